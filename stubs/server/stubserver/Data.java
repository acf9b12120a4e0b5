// Part of the stand-in for the app's API server (see StubServer): the data it loads from
// stubs/data/ and keeps in memory for the life of the JVM (accounts, sessions, places, reviews,
// check-ins, rating cards, uploaded images), with the look-ups and sums the answers share.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.renretra.entities.utilities.Country;

final class Data {

	/** Where the image files of stubs/data/images are published; any image host serves them. */
	static final String IMAGE_URL = "http://img.venues.example/";
	static final String AVATAR_URL = "http://www.venues.example/img/avatars/96w/";
	static final long HOUR = 3600000L;
	/** A check-in counts as "here now" for this long. */
	static final int HERE_NOW_HOURS = 3;

	static final class User {
		int UserId;
		String FirstName;
		String LastName;
		String Username;
		String Email;
		String Password;
		Boolean IsActivated;
		String AvatarFileName;
		Long FBUserId;
		String FBAccessToken;
		int Score;
		int CountryId;
		int CityId;
		int ProvinceId;
		int FriendCount;
		int FriendRequest;
		int UnReadMessageCount;
		int NotificationCount;
		String DeviceToken;
		boolean FriendRequestNotification;
	}

	static final class City {
		int Id;
		int CountryId;
		String Name;
		double CoorX;
		double CoorY;
	}

	static final class Province {
		int Id;
		int CityId;
		String name;
		double CoorX;
		double CoorY;
	}

	static final class Category {
		int CatId;
		int ParentId;
		String CatName;
		String IconFileName;
	}

	static final class Place {
		int Id;
		String Name;
		String UrlName;
		String LogoUrl;
		int ProvinceId;
		String Phone;
		String Address;
		double Latitude;
		double Longitude;
		/** The first one is the main category. */
		List<Integer> Categories;
		List<String> Tags;
		List<String> Images = new ArrayList<String>();
		boolean QrCheckinEnabled;
		int LoyaltyProgramId;
		int LoyaltyTargetCheckinCount;
		int PhoneCalls;
	}

	static final class Review {
		int Id;
		int PlaceId;
		int UserId;
		float Rate;
		String Title;
		String Summary;
		String Date;
	}

	static final class CheckIn {
		int UserId;
		int PlaceId;
		/** Only in the data file: how long before the start the check-in was made. */
		double HoursAgo;
		int Points;
		long Time;
	}

	static final class Special {
		int CheckInSpecialId;
		int PlaceId;
		String Title;
		String Description;
		String Disclaimer;
	}

	static final class RatingItem {
		int Id;
		String Title;
	}

	static final class RatingCard {
		int Id;
		int PlaceId;
		int UserId;
		String Caption;
		String PhotoFileName;
		Map<Integer, Integer> Votes = new LinkedHashMap<Integer, Integer>();
		boolean Shared;
	}

	private static final Gson GSON = new Gson();

	static JsonObject config;
	/** The newest release of the app. */
	static JsonObject packageInfo;
	static List<User> users;
	static List<Country> countries;
	static List<City> cities;
	static List<Province> provinces;
	static List<Category> categories;
	static List<Place> places;
	static List<Review> reviews;
	static List<CheckIn> checkIns;
	static List<Special> specials;
	/** Rating-card items by the id of a top-level category. */
	static Map<Integer, List<RatingItem>> ratingItems;
	static JsonArray galleries;
	static final List<RatingCard> ratingCards = new ArrayList<RatingCard>();
	/** Access token to user id. */
	static final Map<String, Integer> sessions = new HashMap<String, Integer>();
	/** Images sent by the app (photos, rating cards), by file name. */
	static final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	static Path imageFolder;

	private Data() {
	}

	static void load(Path folder) throws IOException {
		config = read(folder, "config.json", new TypeToken<JsonObject>() { });
		packageInfo = read(folder, "packageinfo.json", new TypeToken<JsonObject>() { });
		users = read(folder, "users.json", new TypeToken<List<User>>() { });
		countries = read(folder, "countries.json", new TypeToken<List<Country>>() { });
		cities = read(folder, "cities.json", new TypeToken<List<City>>() { });
		provinces = read(folder, "provinces.json", new TypeToken<List<Province>>() { });
		categories = read(folder, "categories.json", new TypeToken<List<Category>>() { });
		places = read(folder, "places.json", new TypeToken<List<Place>>() { });
		reviews = read(folder, "reviews.json", new TypeToken<List<Review>>() { });
		checkIns = read(folder, "checkins.json", new TypeToken<List<CheckIn>>() { });
		specials = read(folder, "specials.json", new TypeToken<List<Special>>() { });
		ratingItems = read(folder, "ratingitems.json", new TypeToken<Map<Integer, List<RatingItem>>>() { });
		galleries = read(folder, "galleries.json", new TypeToken<JsonArray>() { });
		imageFolder = folder.resolve("images");
		long now = System.currentTimeMillis();
		for (CheckIn checkIn : checkIns)
			checkIn.Time = now - (long) (checkIn.HoursAgo * HOUR);
	}

	private static <T> T read(Path folder, String name, TypeToken<T> type) throws IOException {
		try (Reader in = Files.newBufferedReader(folder.resolve(name), StandardCharsets.UTF_8)) {
			return GSON.fromJson(in, type.getType());
		}
	}

	static <T> T find(List<T> list, Predicate<T> test) {
		for (T item : list)
			if (test.test(item))
				return item;
		return null;
	}

	static <T> List<T> filter(List<T> list, Predicate<T> test) {
		List<T> found = new ArrayList<T>();
		for (T item : list)
			if (test.test(item))
				found.add(item);
		return found;
	}

	static User user(int id) {
		return find(users, u -> u.UserId == id);
	}

	static Place place(int id) {
		return find(places, p -> p.Id == id);
	}

	static Province province(int id) {
		return find(provinces, p -> p.Id == id);
	}

	static City city(int id) {
		return find(cities, c -> c.Id == id);
	}

	static Category category(int id) {
		return find(categories, c -> c.CatId == id);
	}

	static User signedInUser(String accessToken, int userId) {
		Integer owner = accessToken == null ? null : sessions.get(accessToken);
		return owner != null && owner == userId ? user(userId) : null;
	}

	/** Signs the user in: a new access token that works until logout. */
	static String newSession(User user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, user.UserId);
		return token;
	}

	/** Great-circle distance in km. */
	static double km(double latitude1, double longitude1, double latitude2, double longitude2) {
		double dLat = Math.toRadians(latitude2 - latitude1);
		double dLon = Math.toRadians(longitude2 - longitude1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(latitude1))
				* Math.cos(Math.toRadians(latitude2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** km from the point to the place, 0 without a point. */
	static float distance(Place place, double[] from) {
		return from == null ? 0 : (float) km(from[0], from[1], place.Latitude, place.Longitude);
	}

	static City cityOf(Place place) {
		return city(province(place.ProvinceId).CityId);
	}

	static City nearestCity(double[] from) {
		if (from == null)
			return null;
		List<City> sorted = new ArrayList<City>(cities);
		sorted.sort(Comparator.comparingDouble(c -> km(from[0], from[1], c.CoorX, c.CoorY)));
		return sorted.get(0);
	}

	/** Newest first. */
	static List<Review> reviewsOf(Place place) {
		List<Review> found = filter(reviews, r -> r.PlaceId == place.Id);
		found.sort(Comparator.comparing((Review r) -> r.Date).reversed());
		return found;
	}

	static float averageRating(Place place) {
		List<Review> placeReviews = reviewsOf(place);
		float sum = 0;
		for (Review review : placeReviews)
			sum += review.Rate;
		return placeReviews.isEmpty() ? 0 : sum / placeReviews.size();
	}

	/** Best rated first, then most reviewed. */
	static final Comparator<Place> BY_SCORE = Comparator.comparingDouble((Place p) -> -averageRating(p))
			.thenComparingInt(p -> -reviewsOf(p).size()).thenComparingInt(p -> p.Id);

	static List<CheckIn> checkInsAt(Place place) {
		return filter(checkIns, c -> c.PlaceId == place.Id);
	}

	/** The latest check-in of each user who checked in here in the last hours, latest first. */
	static List<CheckIn> hereNow(Place place) {
		long since = System.currentTimeMillis() - HERE_NOW_HOURS * HOUR;
		List<CheckIn> recent = filter(checkInsAt(place), c -> c.Time >= since);
		recent.sort(Comparator.comparingLong((CheckIn c) -> -c.Time));
		Set<Integer> seen = new HashSet<Integer>();
		return filter(recent, c -> seen.add(c.UserId));
	}

	static String date(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	static String title(User user) {
		return user.Score < 100 ? "Üye" : user.Score < 500 ? "Gezgin" : "Guru";
	}

	static String avatarUrl(User user) {
		return AVATAR_URL + user.AvatarFileName;
	}

	static List<Special> specialsAt(Place place) {
		return filter(specials, s -> s.PlaceId == place.Id);
	}

	/** The category and all below it. */
	static Set<Integer> withSubcategories(int categoryId) {
		Set<Integer> ids = new HashSet<Integer>();
		ids.add(categoryId);
		for (boolean grown = true; grown;) {
			grown = false;
			for (Category category : categories)
				grown |= ids.contains(category.ParentId) && ids.add(category.CatId);
		}
		return ids;
	}

	static boolean inAnyCategory(Place place, Set<Integer> categoryIds) {
		for (int id : place.Categories)
			if (categoryIds.contains(id))
				return true;
		return false;
	}

	/** The rating-card items of the top-level category above the place's main category. */
	static List<RatingItem> ratingItemsOf(Place place) {
		Category category = category(place.Categories.get(0));
		while (category.ParentId != 0)
			category = category(category.ParentId);
		return ratingItems.get(category.CatId);
	}
}
