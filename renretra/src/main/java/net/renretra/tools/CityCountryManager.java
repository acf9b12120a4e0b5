package net.renretra.tools;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import net.renretra.MainActivity;
import net.renretra.UserManagement;
import net.renretra.entities.users.UserLocation;
import net.renretra.entities.utilities.City;
import net.renretra.entities.utilities.Country;
import net.renretra.entities.utilities.Province;

/**
 * Countries, cities and provinces from the server, and where the user is among them. The
 * nearest city and country are those of the location ServerConnection sends (lat, lon), which
 * setUserCurrentLocationInfo takes from the device.
 */
public class CityCountryManager {

	/**
	 * Takes the device's last known location as UserManagement.UserLocation, then asks the server
	 * for the nearest city and country (UserManagement.NearestCityId, NearestCityName,
	 * NearestCountryId) and takes the nearest of that city's provinces as
	 * MainActivity.CurrentProvinceName. Runs on a worker thread: failures are only logged.
	 */
	public void setUserCurrentLocationInfo() {
		try {
			Location location = getLastKnownLocation();
			if (location != null) {
				UserLocation userLocation = new UserLocation(location.getLatitude(), location.getLongitude());
				userLocation.Accuracy = location.getAccuracy();
				UserManagement.UserLocation = userLocation;
			}

			City city = getNearestCity();
			if (city != null) {
				UserManagement.NearestCityId = city.Id;
				UserManagement.NearestCityName = city.Name;
			}

			Country country = getNearestCountry();
			if (country != null) {
				UserManagement.NearestCountryId = country.Id;
			}

			if (city != null && UserManagement.UserLocation != null) {
				Province province = getNearestProvince(getProvincesByCityId(city.Id), UserManagement.UserLocation);
				if (province != null) {
					MainActivity.CurrentProvinceName = province.name;
				}
			}
		} catch (Exception e) {
			Utilities.LogException("CityCountryManager", e);
		}
	}

	/**
	 * The id found by setUserCurrentLocationInfo, else asked from the server; 0 when unknown.
	 */
	public int getNearestCityId() throws IOException {
		if (UserManagement.NearestCityId <= 0) {
			City city = getNearestCity();
			if (city != null) {
				UserManagement.NearestCityId = city.Id;
				UserManagement.NearestCityName = city.Name;
			}
		}
		return UserManagement.NearestCityId;
	}

	/**
	 * The id found by setUserCurrentLocationInfo, else asked from the server; 0 when unknown.
	 */
	public int getNearestCountryId() throws IOException {
		if (UserManagement.NearestCountryId <= 0) {
			Country country = getNearestCountry();
			if (country != null) {
				UserManagement.NearestCountryId = country.Id;
			}
		}
		return UserManagement.NearestCountryId;
	}

	public ArrayList<Country> getCountries() throws IOException {
		Type type = new TypeToken<ArrayList<Country>>() {}.getType();
		return getList("countries/?", type);
	}

	public ArrayList<City> getCitiesByCountryId(int countryId) throws IOException {
		Type type = new TypeToken<ArrayList<City>>() {}.getType();
		return getList("countries/" + countryId + "/cities/?", type);
	}

	public ArrayList<Province> getProvincesByCityId(int cityId) throws IOException {
		Type type = new TypeToken<ArrayList<Province>>() {}.getType();
		return getList("cities/" + cityId + "/provinces/?", type);
	}

	private City getNearestCity() throws IOException {
		Type type = new TypeToken<City>() {}.getType();
		return getObject("cities/nearest/?", type);
	}

	private Country getNearestCountry() throws IOException {
		Type type = new TypeToken<Country>() {}.getType();
		return getObject("countries/nearest/?", type);
	}

	/**
	 * An answer that is not a JSON array gives an empty list.
	 */
	private <T> ArrayList<T> getList(String url, Type type) throws IOException {
		String jSon = new ServerConnection().GetJSONData(url, false);
		if (jSon.startsWith("[")) {
			ArrayList<T> list = new Gson().fromJson(jSon, type);
			if (list != null)
				return list;
		}
		return new ArrayList<T>();
	}

	/**
	 * An answer that is not a JSON object gives null.
	 */
	private <T> T getObject(String url, Type type) throws IOException {
		String jSon = new ServerConnection().GetJSONData(url, false);
		if (jSon.startsWith("{")) {
			return new Gson().fromJson(jSon, type);
		}
		return null;
	}

	/**
	 * The newest of the last known locations of the enabled providers, or null.
	 */
	private Location getLastKnownLocation() {
		Context context = ServerConnection.getCurrentContext();
		if (context == null)
			return null;
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : locationManager.getProviders(true)) {
			try {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime()))
					best = location;
			} catch (SecurityException e) {
				Utilities.LogException("CityCountryManager", e);
			}
		}
		return best;
	}

	/**
	 * Provinces carry their coordinates as CoorX (latitude) and CoorY (longitude), like City.
	 */
	private Province getNearestProvince(ArrayList<Province> provinces, UserLocation userLocation) {
		Province nearest = null;
		float nearestDistance = Float.MAX_VALUE;
		float[] distance = new float[1];
		for (Province province : provinces) {
			Location.distanceBetween(userLocation.Latitude, userLocation.Longtitude, province.CoorX, province.CoorY, distance);
			if (distance[0] < nearestDistance) {
				nearestDistance = distance[0];
				nearest = province;
			}
		}
		return nearest;
	}
}
