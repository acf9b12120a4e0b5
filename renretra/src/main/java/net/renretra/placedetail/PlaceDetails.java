/*
 * Wraps the place-detail server calls: fetching a place, posting a review, checking in and listing
 * checked-in users. Each call builds a relative path, fetches text through ServerConnection and
 * maps the JSON to entities with Jackson or Gson. A body that does not start with the expected
 * bracket is thrown as an Exception holding the raw text. That exception escapes the narrower
 * catch blocks and reaches the caller, while caught parse and I/O errors are printed and give
 * null.
 */
package net.renretra.placedetail;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;

import net.renretra.entities.checkin.CheckInResponse;
import net.renretra.entities.placedetail.CheckedInUser;
import net.renretra.entities.places.Place;
import net.renretra.entities.utilities.RenretraJson;
import net.renretra.tools.ServerConnection;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectReader;

public class PlaceDetails {

	public Place GetPlaceDetail(int Id) throws Exception
	{
		try 
		{			
			String jSon = new ServerConnection().GetJSONData("places?id=" + Id, false);
			
			// Any body not starting with an opening brace is treated as a server error message and
			// thrown to the caller unchanged.
			if (!jSon.startsWith("{")) {
				throw new Exception(jSon);
			}
			
			ObjectMapper mapper = new ObjectMapper();
			ObjectReader reader = mapper.reader(Place.class);
			Place place = reader.readValue(jSon);
			
			if (place != null) {
				return place;
			}
			
			
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();	
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;		
	}
	
	public RenretraJson AddReview(int placeId, String reviewTitle, String reviewBody, int reviewPoint, boolean isFacebookSharing) throws Exception
	{
		RenretraJson mj = null;
		
		try 
		{
			// Title and body are URL-encoded, while the rating and the boolean go in raw, the
			// boolean written as true or false. Any failure is swallowed, and mj stays null.
			mj = new ServerConnection().GetRenretraJSONData("places/" + placeId + "/addreview/" +
					"?t=" + ServerConnection.encodeUrlString(reviewTitle) + "&rv=" + ServerConnection.encodeUrlString(reviewBody) + 
					"&rat=" + reviewPoint + "&fbShare=" + isFacebookSharing, false);			
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return mj;
	}

	public CheckInResponse checkIn(int placeId, int userId, String accessToken) throws Exception 
	{
		try 
		{			
			String jSon = new ServerConnection().GetJSONData("places/" + placeId + "/checkintoplace?uid=" + userId + "&at=" + accessToken, false);
			
			Log.i("Renretra", jSon);
			
			if (!jSon.startsWith("{")) {
				throw new Exception(jSon);
			}				

			Gson gson = new Gson();	
			Type objeType = new TypeToken<CheckInResponse>() {}.getType();
			// Gson reports parse failures as unchecked exceptions, which are not among the caught
			// types, so they reach the caller.
			CheckInResponse cir = gson.fromJson(jSon, objeType);
			
			if (cir != null) {
				return cir;
			}
			
			
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();	
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;	
	}

	public ArrayList<CheckedInUser> GetCheckedInUsers(int mPlaceId) throws Exception 
	{
		try 
		{			
			String jSon = new ServerConnection().GetJSONData("places/" + mPlaceId + "/getcheckedinusers/?", false);
			
			// The user list has to arrive as a JSON array. The parsed collection is then copied
			// into a new ArrayList, the type CheckInAdapter takes.
			if (!jSon.startsWith("[")) {
				throw new Exception(jSon);
			}		
			
			Gson gson = new Gson();
			Type collectionType = new TypeToken<Collection<CheckedInUser>>(){}.getType();
			Collection<CheckedInUser> coll = gson.fromJson(jSon, collectionType);
			
			ArrayList<CheckedInUser> list = new ArrayList<CheckedInUser>();
			list.addAll(coll);
			
			return list;				
						
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();	
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;	
	}

}
