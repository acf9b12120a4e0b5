/*
 * Fetches places from the server through ServerConnection and flattens them into one list of
 * SectionPlace rows, mixing real places with synthetic header and more rows that PlacesAdapter
 * draws. The paged near-by and top calls read a single NearByPlace object with Jackson, while
 * GetSectionPlaces reads a JSON array of SectionTab with Gson to build the sectioned start list.
 * The DataTypes argument decides where more rows go: after each section in the combined view, or
 * at the end of each page in a single-kind view. Parse, URL and IO errors are printed and the rows
 * gathered so far are returned.
 */
package net.renretra.nearby;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;

import net.renretra.UserManagement;
import net.renretra.entities.nearby.SectionPlaces;
import net.renretra.entities.nearby.SectionTab;
import net.renretra.entities.places.NearByPlace;
import net.renretra.entities.places.SectionPlace;
import net.renretra.entities.utilities.DataTypes;
import net.renretra.tools.ServerConnection;
import net.renretra.tools.Utilities;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectReader;

public class PlacesManager {

	public ArrayList<SectionPlace> GetNearByAndTopPlaces(double latitude, double longtitude, int pageIndex, DataTypes dataType) throws Exception {
		ArrayList<SectionPlace> places = new ArrayList<SectionPlace>();

		SectionPlace s1 = new SectionPlace();
		SectionPlace s2 = new SectionPlace();

		SectionPlace btnMore = new SectionPlace();
		SectionPlace btnMore2 = new SectionPlace();

		// Only these three exception kinds are caught; the plain Exception thrown for a null parse
		// result passes up to the caller.
		try {

			ArrayList<SectionPlace> nearByResult = this.GetNearByPlacesByPageIndex(latitude, longtitude, pageIndex, dataType);
			if (nearByResult != null && nearByResult.size() > 0) {
				s1.IsHeader = true;
				s1.HeaderTitle = "Yakınımdaki En İyiler" + Utilities.getCurrentLocationInfo(latitude, longtitude);
				places.add(s1);
				places.addAll(nearByResult);

				// The paged calls add no more row for the combined kind, so this is the only one
				// the section gets.
				if (dataType == DataTypes.NEAR_BY_AND_TOP_PLACES) {
					btnMore.IsMoreButton = true;
					btnMore.Type = "NearBy";
					places.add(btnMore);
				}
			}

			// The top-places request runs even when the near-by one returned nothing, so either
			// section can appear alone.
			ArrayList<SectionPlace> topPlacesResult = this.GetTopPlacesByPageIndex(latitude, longtitude, pageIndex, dataType);
			if (topPlacesResult != null && topPlacesResult.size() > 0) {
				s2.IsHeader = true;
				s2.HeaderTitle = "Şehrin En İyileri";
				places.add(s2);
				places.addAll(topPlacesResult);

				if (dataType == DataTypes.NEAR_BY_AND_TOP_PLACES) {
					btnMore2.IsMoreButton = true;
					btnMore2.Type = "TopPlaces";
					places.add(btnMore2);
				}
			}

		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return places;
	}

	public ArrayList<SectionPlace> GetTopPlacesByPageIndex(double latitude, double longtitude, int pageIndex, DataTypes dataType) throws Exception {
		ArrayList<SectionPlace> places = new ArrayList<SectionPlace>();
		SectionPlace btnMore2 = new SectionPlace();

		try {

			ServerConnection con = new ServerConnection();
			// e.g. pageIndex 3 gives topplaces?ps=10&pi=3 before the city part is added.
			String url = "topplaces?ps=10&pi=" + pageIndex;
			// A chosen city sends its coordinates and id; otherwise only the nearest city id is
			// sent.
			if (UserManagement.isUserSelectDifferentCity()) {
				url += "&clat=" + UserManagement.SelectedCity.CoorX + "&clon=" + UserManagement.SelectedCity.CoorY + "&cid=" + UserManagement.SelectedCity.Id;
			}
			else {
				url += "&cid=" + UserManagement.NearestCityId;
			}
			
			final String jSon = con.GetJSONData(url, false);

			// Any response not starting with { returns an empty list without error.
			if (jSon.startsWith("{")) {
				ObjectMapper mapper = new ObjectMapper();
				ObjectReader reader = mapper.reader(NearByPlace.class);
				NearByPlace result = reader.readValue(jSon);
				if(result == null) {
					throw new Exception(jSon);
				}
				places.addAll(result.Results);

				// A more row closes the page only in the single-kind views; in the combined view
				// the caller adds its own.
				Boolean showMoreButton = (dataType == DataTypes.NEAR_BY_PLACES) | (dataType == DataTypes.TOP_PLACES);

				if (showMoreButton) {
					btnMore2.IsMoreButton = true;
					btnMore2.Type = "TopPlaces";
					// PageIndex records the page just loaded.
					btnMore2.PageIndex = pageIndex;
					places.add(btnMore2);
				}
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return places;
	}

	public ArrayList<SectionPlace> GetNearByPlacesByPageIndex(double latitude, double longtitude, int pageIndex, DataTypes dataType) throws Exception {
		ArrayList<SectionPlace> places = new ArrayList<SectionPlace>();		
		
		SectionPlace btnMore = new SectionPlace();

		try {

			ServerConnection con = new ServerConnection();
			// Unlike the top-places request, this one carries only the page parameters.
			final String jSon = con.GetJSONData("nearbyplaces?ps=10&pi=" + pageIndex, false);

			if (jSon.startsWith("{")) {

				ObjectMapper mapper = new ObjectMapper();
				ObjectReader reader = mapper.reader(NearByPlace.class);
				NearByPlace result = reader.readValue(jSon);
				if(result == null)
				{
					places.clear();
					throw new Exception(jSon);
				}	
				
				places.addAll(result.Results);

				Boolean showMoreButton = (dataType == DataTypes.NEAR_BY_PLACES) | (dataType == DataTypes.TOP_PLACES);

				if (showMoreButton) {
					btnMore.IsMoreButton = true;
					btnMore.Type = "NearBy";
					btnMore.PageIndex = pageIndex;
					places.add(btnMore);
				}
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return places;
	}

	public ArrayList<SectionPlace> GetSectionPlaces(double latitude, double longtitude, DataTypes dataType) throws Exception {
		ArrayList<SectionPlace> places = new ArrayList<SectionPlace>();
		try {

			ServerConnection con = new ServerConnection();
			// Always asks for page 0.
			String url = "sectionplaces?ps=10&pi=" + 0;
			if (UserManagement.isUserSelectDifferentCity()) {
				url += "&clat=" + UserManagement.SelectedCity.CoorX + "&clon=" + UserManagement.SelectedCity.CoorY + "&cid=" + UserManagement.SelectedCity.Id;
			}
			else {
				url += "&cid=" + UserManagement.NearestCityId;
			}
			final String jSon = con.GetJSONData(url, false);

			// Here the response must be a JSON array; anything else is thrown as a plain Exception
			// carrying the response text, which the catches below let through.
			if (jSon.startsWith("[")) {

				Gson gson = new Gson();
				java.lang.reflect.Type collectionType = new TypeToken<Collection<SectionTab>>() { }.getType();
				Collection<SectionTab> coll = gson.fromJson(jSon, collectionType);

				SectionPlace s1 = new SectionPlace();
				SectionPlace s2 = new SectionPlace();
				SectionPlace s3 = new SectionPlace();
				SectionPlace s4 = new SectionPlace();
				// When the response is an array, the categories menu is always the first row.
				s4.IsMenu = true;
				s4.IsHeader = true;
				s4.HeaderTitle = "Kategoriler";
				s4.ActionType = "Categories";
				places.add(s4);

				SectionPlace btnMore = new SectionPlace();
				SectionPlace btnMore2 = new SectionPlace();

				for (SectionTab sectionTab : coll) {

					// Tab ids 1, 2 and 3 select the near-by, top and check-in-specials sections;
					// tabs with other ids add nothing.
					Boolean isNearBySection = sectionTab.Id == 1;
					Boolean isRenretraTopSection = sectionTab.Id == 2;
					Boolean isCheckInSpecialSection = sectionTab.Id == 3;

					// Each header object exists once, so a repeated tab id adds the same object
					// again.
					if (isNearBySection && sectionTab.Places != null) {
						s1.IsHeader = true;
						s1.HeaderTitle = "Yakınımdaki En İyiler" + Utilities.getCurrentLocationInfo(latitude, longtitude);
						places.add(s1);
						places.addAll(sectionTab.Places.Results);

						// A more row is added only when the section has more than one page and the
						// combined view asked for it.
						if (sectionTab.Places.PageCount > 1 && dataType == DataTypes.NEAR_BY_AND_TOP_PLACES) {
							btnMore.IsMoreButton = true;
							btnMore.Type = "NearBy";
							places.add(btnMore);
						}
					}
					else if (isRenretraTopSection && sectionTab.Places != null) {
						s2.IsHeader = true;
						s2.HeaderTitle = sectionTab.Name;
						places.add(s2);

						places.addAll(sectionTab.Places.Results);
						if (sectionTab.Places.PageCount > 1 && dataType == DataTypes.NEAR_BY_AND_TOP_PLACES) {
							btnMore2.IsMoreButton = true;
							btnMore2.Type = "TopPlaces";
							places.add(btnMore2);
						}
					}
					else if (isCheckInSpecialSection) {
						s3.HeaderTitle = sectionTab.Name;
						s3.IsHeader = true;
						s3.IsMenu = true;
						s3.ActionType = "CheckInSpecials";
						// The check-in specials menu goes right below the categories menu
						places.add(1, s3);
					}
				}
			}
			else {
				throw new Exception(jSon);
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return places;
	}
	
	/**
	 * Reads the whole response as one SectionPlaces object and returns it in a one-element list; a
	 * response not starting with { is thrown as a plain Exception.
	 */
	public ArrayList<SectionPlaces> OldGetSectionPlaces(double latitude, double longtitude) throws Exception {
		ArrayList<SectionPlaces> places = new ArrayList<SectionPlaces>();
		try {

			ServerConnection con = new ServerConnection();
			final String jSon = con.GetJSONData("sectionplaces?ps=10&pi=0", false);

			if (jSon.startsWith("{")) {
				ObjectMapper mapper = new ObjectMapper();
				ObjectReader reader = mapper.reader(SectionPlaces.class);
				places.add((SectionPlaces) reader.readValue(jSon));				
			}
			else {
				throw new Exception(jSon);
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return places;
	}
	
	/**
	 * Returns true only when the response text parses as true, ignoring case; an IO failure
	 * returns false.
	 */
	public boolean callPlace(int placeId)
	{
		boolean result = false;		
		String url = "tools/logphonecall/?pid=" + placeId;
		try {
			ServerConnection con = new ServerConnection();
			String jsonResult = con.GetJSONData(url, false);
			result = Boolean.parseBoolean(jsonResult);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return result;
	}
}
