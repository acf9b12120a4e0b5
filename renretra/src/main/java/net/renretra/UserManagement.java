/*
 * Holds the signed-in user and the location choices in static fields, and wraps the account calls
 * to the server: login by email or Facebook, register, email check, Facebook link update and
 * unread counts. Replies come back as text from ServerConnection; a reply starting with "{" is
 * parsed into an entity, and any other reply is thrown as an Exception carrying the server's text.
 * setUserPreferences saves a user under the "UserProfile" preferences, and isLoginUserLogged reads
 * that user back into CurrentUser. logOut clears both on a background thread.
 * updateUserPreferences needs CurrentUser set first.
 */
package net.renretra;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.MalformedURLException;

import net.renretra.entities.users.UserInfo;
import net.renretra.entities.users.UserLocation;
import net.renretra.entities.utilities.City;
import net.renretra.entities.utilities.Country;
import net.renretra.entities.utilities.NotificationUnReadCount;
import net.renretra.social.facebook.FacebookShare;
import net.renretra.tools.ServerConnection;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectReader;

public class UserManagement {
	public static UserLocation UserLocation = null; //dont remove
	public static int NearestCityId;
	public static int NearestCountryId;
	public static String NearestCityName;
	public static Country SelectedCountry;
	public static City SelectedCity;
	/**
	 * False when no city has been selected.
	 */
	public static boolean isUserSelectDifferentCity(){
		// Example: nearest city 6 with selected city 34 gives true; selecting city 6 gives false.
		if(SelectedCity != null && NearestCityId != SelectedCity.Id)
			return true;
		else
			return false;
	}
	/**
	 * Null means nobody is signed in; SuperBaseActivity reads this field to decide whether to
	 * offer the logout menu item.
	 */
	public static UserInfo CurrentUser = null;
	
	public UserInfo GetUserDetail(String email, String password) throws Exception {
		// An empty email or password returns null without contacting the server.
		if (email.equals("") | password.equals(""))
			return null;
		else
			try {
				String jSon = (new ServerConnection()).GetJSONData("login?e="
						+ ServerConnection.encodeUrlString(email) + "&p="
						+ ServerConnection.encodeUrlString(password),true);

				// A successful reply is a JSON object; any other text is treated as the server's
				// error message and thrown.
				if (!jSon.startsWith("{")) {
					// This Exception is not caught by the catch blocks below, so the server's
					// message reaches the caller, while parse and network failures become null.
					throw new Exception(jSon);
				} else {
					ObjectMapper mapper = new ObjectMapper();
					ObjectReader reader = mapper.reader(UserInfo.class);
					return reader.readValue(jSon);
				}

			} catch (JsonParseException e) {
				e.printStackTrace();
				return null;
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
	}
	
	public static boolean isLoginUserLogged(Context context){
		SharedPreferences settings = context.getSharedPreferences(UserPreferences, Activity.MODE_PRIVATE);
		if(settings != null){
			UserInfo userInfo = new UserInfo();
			userInfo.UserId = settings.getInt("UserId", 0);
			userInfo.Username = settings.getString("Username", "");
			userInfo.Email = settings.getString("Email", "");
			userInfo.FullName = settings.getString("FullName", "");
			userInfo.FirstName = settings.getString("FirstName", "");
			userInfo.LastName = settings.getString("LastName", "");
			userInfo.AccessToken = settings.getString("AccessToken", "");
			// Unlike the other strings, a missing Facebook token defaults to null rather than "".
			userInfo.FBAccessToken = settings.getString("FBAccessToken", null);
			userInfo.FBUserId = settings.getLong("FBUserId", 0);
			// The read default of 0 means no stored user; only a positive id restores CurrentUser.
			if(userInfo.UserId>0){
				CurrentUser = userInfo;
				return true;
			}
		}
		return false;
	}
	static public String UserPreferences = "UserProfile";
	public static void setUserPreferences(Context context, UserInfo userInfo){
		SharedPreferences settings = context.getSharedPreferences(UserPreferences, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("UserId", userInfo.UserId);
		editor.putString("Username",  userInfo.Username);
		editor.putString("Email", userInfo.Email);
		editor.putString("FullName", userInfo.FullName);
		editor.putString("FirstName",  userInfo.FirstName);
		editor.putString("LastName", userInfo.LastName);
		editor.putString("AccessToken",  userInfo.AccessToken);
		editor.putString("FBAccessToken",  userInfo.FBAccessToken);
		// FBUserId is a boxed Long; null is stored as 0, matching the read default.
		editor.putLong("FBUserId", userInfo.FBUserId!=null?userInfo.FBUserId:0);
		// commit writes synchronously, so the saved user can be read back as soon as this returns.
		editor.commit();
	}
	public static void logOut(final Context context){
		// Runs off the calling thread, so CurrentUser is still set when logOut returns.
		// Preferences are cleared even if the server logout fails.
		Thread logOutThread = new Thread(new Runnable() {
			public void run() {
				try {
					new ServerConnection().GetJSONData("logout/?",true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				SharedPreferences settings = context.getSharedPreferences(UserPreferences, Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.clear();
				editor.commit();
				// The user is cleared only after the server call and the preference wipe, so
				// readers on other threads can still see the old user until then.
				CurrentUser = null;
				
				// The Facebook session is ended last, and a failure there is only printed, so the
				// local logout stays in effect.
				FacebookShare facebookShare = new FacebookShare(context);
				try {
					facebookShare.logOut(context);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		logOutThread.start();
	}
	public boolean updateUserFacebookInfo(int userId, long facebookUserId, String accessToken) throws Exception{
		// The user id and the Facebook id are numbers and go into the URL as they are; only the
		// token is encoded.
		String jSon = (new ServerConnection()).GetJSONData("users/SetFacebookAccessInfo/" + userId 
				+"?fbuid=" + facebookUserId 
				+"&fbaccesstoken=" + ServerConnection.encodeUrlString(accessToken),true);
		// Only the exact reply "true" counts as success.
		return jSon.equals("true");
	}
	public static void updateUserPreferences(Context mContext) {
		// CurrentUser must not be null here.
		setUserPreferences(mContext, CurrentUser);
	}
	
	
	
	public UserInfo register(String firstName,String lastName,String email,String password,int countryId,int cityId,int provinceId,String facebookUserId, String facebookAccessToken) throws Exception {
		// Same empty-input rule as GetUserDetail. The username sent is the first name plus the
		// first letter of the last name, so "Jane" and "Doe" give "Jane D". An empty last name
		// makes substring throw.
		if (email.equals("") | password.equals(""))
			return null;
		else
			try {
				String url = "register?e=" + ServerConnection.encodeUrlString(email) 
						+ "&p=" + ServerConnection.encodeUrlString(password)
						+ "&f=" + ServerConnection.encodeUrlString(firstName)
						+ "&l=" + ServerConnection.encodeUrlString(lastName)
						+ "&u="+  ServerConnection.encodeUrlString(firstName + " " + lastName.substring(0, 1))
						+ "&lv=false"
						+ "&coid="+countryId+"&ciid="+cityId+"&pid="+provinceId;
				
				// The Facebook parameters are added only when they are given, so a plain email
				// registration leaves them out.
				if(facebookUserId!=null)
					url+="&fbuid="+facebookUserId;
				if(facebookAccessToken!=null)
					url+="&fbat="+facebookAccessToken;
				
				String jSon = (new ServerConnection()).GetJSONData(url,true);
				
				if (!jSon.startsWith("{")) {
					throw new Exception(jSon);
				} else {
					// Any "ERROR:" text inside the object is removed before parsing.
					jSon = jSon.replace("ERROR:", "");
					ObjectMapper mapper = new ObjectMapper();
					ObjectReader reader = mapper.reader(UserInfo.class);
					return reader.readValue(jSon);
				}

			} catch (JsonParseException e) {
				e.printStackTrace();
				return null;
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
	}

	public UserInfo loginViaFacebook(Long facebookUserId, String accessToken) throws Exception {

		try {
			// facebookUserId is a boxed Long, so a null id goes into the URL as the text "null".
			String jSon = (new ServerConnection()).GetJSONData("androidfblogin?fbuid=" + facebookUserId 
					+ "&fbat=" + ServerConnection.encodeUrlString(accessToken),true);

			if (!jSon.startsWith("{")) {
				throw new Exception(jSon);
			} else {
				ObjectMapper mapper = new ObjectMapper();
				ObjectReader reader = mapper.reader(UserInfo.class);
				return reader.readValue(jSon);
			}
			
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
		// Reached only after a parse or network failure.
		return null;
	}

	public boolean isUserExists(String email)
	{
		try
		{
			// Any exception other than IOException, such as the NumberFormatException below,
			// reaches the caller.
			String jSonData = (new ServerConnection()).GetJSONData("checkemail?e=" + ServerConnection.encodeUrlString(email),true);
			// True only when the server answers 0; any other number gives false, and a non-numeric
			// reply throws NumberFormatException.
			return (Integer.parseInt(jSonData)==0)?true:false;
		}catch(IOException ex){
			ex.printStackTrace();
			return false;
		}
	}

	public NotificationUnReadCount getUnreadCounts() throws IOException {
		// Unlike the other calls, an IOException here is not caught and reaches the caller.
		String jSonData = (new ServerConnection()).GetJSONData("notification/unreadcount/?",false);
		// A reply that is not a JSON object yields null.
		if(jSonData.startsWith("{"))
		{
			Gson gSon = new Gson();
			// The TypeToken resolves to the plain NotificationUnReadCount class, so Gson parses
			// the object directly into it.
			Type type = new TypeToken<NotificationUnReadCount>(){}.getType();
			return gSon.fromJson(jSonData, type);
		} else {
			return null;
		}
	}
}
