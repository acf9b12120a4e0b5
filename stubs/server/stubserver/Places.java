// Part of the stand-in for the app's API server (see StubServer): place lists (nearby, the city's
// top, sections, search), place details, reviews, check-ins, photos, phone calls and check-in
// specials.
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.renretra.entities.checkin.CheckInPointRecord;
import net.renretra.entities.checkin.CheckInResponse;
import net.renretra.entities.checkin.CheckedInUser;
import net.renretra.entities.checkin.UserForHereNow;
import net.renretra.entities.checkin.UserForLeaderboard;
import net.renretra.entities.checkin.specials.CheckInSpecial;
import net.renretra.entities.nearby.SectionTab;
import net.renretra.entities.nearby.SectionTabPlace;
import net.renretra.entities.places.Category;
import net.renretra.entities.places.Comment;
import net.renretra.entities.places.CommentOverview;
import net.renretra.entities.places.NearByPlace;
import net.renretra.entities.places.Place;
import net.renretra.entities.places.PlaceImage;
import net.renretra.entities.places.SectionPlace;
import net.renretra.entities.places.SimilarPlace;

final class Places {

	private static final Locale TURKISH = new Locale("tr", "TR");

	private Places() {
	}

	static void addRoutes(Map<String, StubServer.Route> routes) {
		routes.put("nearbyplaces", Places::nearbyPlaces);
		routes.put("topplaces", Places::topPlaces);
		routes.put("sectionplaces", Places::sectionPlaces);
		routes.put("searchplaces", Places::searchPlaces);
		routes.put("search", Places::search);
		routes.put("places", Places::place);
		routes.put("places/*/addreview", Places::addReview);
		routes.put("places/*/checkintoplace", Places::checkIntoPlace);
		routes.put("places/*/getcheckedinusers", Places::checkedInUsers);
		routes.put("places/*/addphoto", Places::addPhoto);
		routes.put("tools/logphonecall", Places::logPhoneCall);
		routes.put("nearbycheckinspecials", Places::nearbySpecials);
	}

	private static int pageSize(Request request) {
		return Math.max(1, request.intParam("ps", 10));
	}

	/** The page of pi, where firstPage is the pi of the first page. */
	private static int pageIndex(Request request, int firstPage) {
		return Math.max(0, request.intParam("pi", firstPage) - firstPage);
	}

	private static <T> List<T> page(List<T> all, int pageSize, int pageIndex) {
		int start = Math.min(all.size(), pageIndex * pageSize);
		return all.subList(start, Math.min(all.size(), start + pageSize));
	}

	/** One page of the places as list rows, distances from the given point. */
	private static NearByPlace rows(List<Data.Place> ordered, int pageSize, int pageIndex, double[] from) {
		NearByPlace result = new NearByPlace();
		result.ResultCount = ordered.size();
		result.PageCount = (ordered.size() + pageSize - 1) / pageSize;
		result.Results = new ArrayList<SectionPlace>();
		int number = pageIndex * pageSize;
		for (Data.Place place : page(ordered, pageSize, pageIndex))
			result.Results.add(row(place, from, ++number));
		return result;
	}

	private static SectionTabPlace tabPlaces(NearByPlace rows) {
		SectionTabPlace result = new SectionTabPlace();
		result.PageCount = rows.PageCount;
		result.ResultCount = rows.ResultCount;
		result.Results = rows.Results;
		return result;
	}

	private static SectionPlace row(Data.Place place, double[] from, int number) {
		SectionPlace row = new SectionPlace();
		row.PlaceId = place.Id;
		row.PlaceName = place.Name;
		row.UrlName = place.UrlName;
		row.LogoFileName = place.LogoUrl;
		row.Score = Data.averageRating(place);
		row.AScore = Math.round(row.Score);
		row.Popularity = Data.checkInsAt(place).size();
		List<String> categoryNames = new ArrayList<String>();
		for (int id : place.Categories)
			categoryNames.add(Data.category(id).CatName);
		row.Categories = String.join(", ", categoryNames);
		row.Address = place.Address;
		row.ProvinceId = place.ProvinceId;
		row.ProvinceName = Data.province(place.ProvinceId).name;
		row.Distance = Data.distance(place, from);
		row.ReviewCount = Data.reviewsOf(place).size();
		row.ImageCount = place.Images.size();
		row.CheckInSpecialCount = Data.specialsAt(place).size();
		row.RNo = number;
		row.CoorX = (float) place.Latitude;
		row.CoorY = (float) place.Longitude;
		return row;
	}

	private static List<Data.Place> byDistance(List<Data.Place> places, double[] from) {
		List<Data.Place> sorted = new ArrayList<Data.Place>(places);
		sorted.sort(Comparator.comparingDouble(p -> Data.distance(p, from)));
		return sorted;
	}

	/** The city's places (all places without a city), best first. */
	private static List<Data.Place> topOf(Data.City city) {
		List<Data.Place> top = Data.filter(Data.places, p -> city == null || Data.cityOf(p) == city);
		top.sort(Data.BY_SCORE);
		return top;
	}

	/** The city of cid, else the city nearest the device. */
	private static Data.City requestedCity(Request request) {
		Data.City city = Data.city(request.intParam("cid", 0));
		return city != null ? city : Data.nearestCity(request.location());
	}

	/** Distances in a city's list run from the city the user picked (clat, clon), else from the device. */
	private static double[] cityListOrigin(Request request) {
		double[] cityPoint = Request.point(request.doubleParam("clat"), request.doubleParam("clon"));
		return cityPoint != null ? cityPoint : request.location();
	}

	private static void nearbyPlaces(Request request) throws IOException {
		double[] here = request.location();
		if (here == null)
			request.text("ERROR:Konumunuz bulunamadı. Lütfen konum servislerinizi açınız.");
		else
			request.json(rows(byDistance(Data.places, here), pageSize(request), pageIndex(request, 1), here));
	}

	private static void topPlaces(Request request) throws IOException {
		request.json(rows(topOf(requestedCity(request)), pageSize(request), pageIndex(request, 1), cityListOrigin(request)));
	}

	private static void sectionPlaces(Request request) throws IOException {
		List<SectionTab> tabs = new ArrayList<SectionTab>();
		double[] here = request.location();
		if (here != null)
			tabs.add(tab(1, "Yakınımdaki En İyiler", tabPlaces(rows(byDistance(Data.places, here), pageSize(request), 0, here))));
		Data.City city = requestedCity(request);
		String topName = city == null ? "Şehrin En İyileri" : "Şehrin En İyileri - " + city.Name;
		tabs.add(tab(2, topName, tabPlaces(rows(topOf(city), pageSize(request), 0, cityListOrigin(request)))));
		tabs.add(tab(3, "Check-in Sürprizleri", null));
		request.json(tabs);
	}

	private static SectionTab tab(int id, String name, SectionTabPlace places) {
		SectionTab tab = new SectionTab();
		tab.Id = id;
		tab.Name = name;
		tab.Places = places;
		return tab;
	}

	/** searchplaces: o=1 orders by distance; rad (km) bounds a search with no province or city. */
	private static void searchPlaces(Request request) throws IOException {
		Set<Integer> categoryIds = null;
		String cats = request.param("cats");
		if (cats != null && !cats.trim().isEmpty()) {
			categoryIds = new HashSet<Integer>();
			for (String id : cats.split(","))
				categoryIds.addAll(Data.withSubcategories(Integer.parseInt(id.trim())));
		}
		int provinceId = request.intParam("pid", 0);
		int cityId = request.intParam("cid", 0);
		double[] here = request.location();
		Double radius = provinceId <= 0 && cityId <= 0 ? request.doubleParam("rad") : null;
		List<Data.Place> found = matching(request.param("k"), provinceId, cityId, categoryIds, here, radius);
		answerSearch(request, found, request.intParam("o", 0) == 1 && here != null);
	}

	/** search: with no province or city it searches around the device, nearest first. */
	private static void search(Request request) throws IOException {
		int categoryId = request.intParam("cat", 0);
		int provinceId = request.intParam("p", 0);
		int cityId = request.intParam("c", 0);
		double[] here = request.location();
		Set<Integer> categoryIds = categoryId > 0 ? Data.withSubcategories(categoryId) : null;
		List<Data.Place> found = matching(request.param("k"), provinceId, cityId, categoryIds, here, null);
		answerSearch(request, found, provinceId <= 0 && cityId <= 0 && here != null);
	}

	private static void answerSearch(Request request, List<Data.Place> found, boolean nearestFirst) throws IOException {
		double[] here = request.location();
		if (nearestFirst)
			found = byDistance(found, here);
		else
			found.sort(Data.BY_SCORE);
		request.json(tabPlaces(rows(found, pageSize(request), pageIndex(request, 0), here)));
	}

	private static List<Data.Place> matching(String keyword, int provinceId, int cityId, Set<Integer> categoryIds, double[] here,
			Double radius) {
		return Data.filter(Data.places, p -> (provinceId <= 0 || p.ProvinceId == provinceId)
				&& (cityId <= 0 || Data.cityOf(p).Id == cityId)
				&& (categoryIds == null || Data.inAnyCategory(p, categoryIds))
				&& (radius == null || here == null || Data.distance(p, here) <= radius)
				&& hasWords(p, keyword));
	}

	/** Every word of the keyword is in the place's name, address, district, city, tags or categories. */
	private static boolean hasWords(Data.Place place, String keyword) {
		if (keyword == null || keyword.trim().isEmpty())
			return true;
		StringBuilder text = new StringBuilder(place.Name).append(' ').append(place.Address).append(' ')
				.append(Data.province(place.ProvinceId).name).append(' ').append(Data.cityOf(place).Name);
		for (String tag : place.Tags)
			text.append(' ').append(tag);
		for (int id : place.Categories)
			text.append(' ').append(Data.category(id).CatName);
		String haystack = text.toString().toLowerCase(TURKISH);
		for (String word : keyword.trim().toLowerCase(TURKISH).split("\\s+"))
			if (!haystack.contains(word))
				return false;
		return true;
	}

	private static void place(Request request) throws IOException {
		Data.Place place = Data.place(request.intParam("id", 0));
		if (place == null)
			request.text("ERROR:Mekan bulunamadı!");
		else
			request.json(detail(place, request));
	}

	private static Place detail(Data.Place place, Request request) {
		double[] here = request.location();
		Data.Province province = Data.province(place.ProvinceId);
		Data.City city = Data.city(province.CityId);
		List<Data.Review> reviews = Data.reviewsOf(place);
		Place detail = new Place();
		detail.Id = place.Id;
		detail.Name = place.Name;
		detail.UrlName = place.UrlName;
		detail.Url = place.UrlName;
		detail.LogoUrl = place.LogoUrl;
		detail.CityId = city.Id;
		detail.CityName = city.Name;
		detail.ProvinceId = province.Id;
		detail.ProvinceName = province.name;
		detail.Phone = place.Phone;
		detail.Address = place.Address;
		detail.Latitude = place.Latitude;
		detail.Longitude = place.Longitude;
		detail.AvarageRating = Data.averageRating(place);
		detail.Distance = Data.distance(place, here);
		detail.Popularity = Data.checkInsAt(place).size();
		detail.ReviewCount = reviews.size();
		detail.MapThumbnailUrl = Data.IMAGE_URL + "maps/" + place.Id + "/map.png";
		detail.Tags = new ArrayList<String>(place.Tags);

		detail.PlaceImages = new ArrayList<PlaceImage>();
		for (String image : place.Images) {
			PlaceImage placeImage = new PlaceImage();
			placeImage.Name = Data.IMAGE_URL + "places/96/" + image;
			placeImage.BigSizeName = Data.IMAGE_URL + "places/big/" + image;
			detail.PlaceImages.add(placeImage);
		}

		detail.Categories = new ArrayList<Category>();
		for (int id : place.Categories) {
			Category category = new Category();
			category.Id = id;
			category.Name = Data.category(id).CatName;
			detail.Categories.add(category);
		}
		detail.MainCategory = detail.Categories.get(0);

		List<Data.Place> all = topOf(null);
		detail.SimilarPlaces = new ArrayList<SimilarPlace>();
		for (Data.Place other : all) {
			if (other != place && other.Categories.get(0).equals(place.Categories.get(0)) && detail.SimilarPlaces.size() < 3) {
				SimilarPlace similar = new SimilarPlace();
				similar.Id = other.Id;
				similar.Name = other.Name;
				similar.LogoUrl = other.LogoUrl;
				similar.Score = Data.averageRating(other);
				similar.ProvinceName = Data.province(other.ProvinceId).name;
				detail.SimilarPlaces.add(similar);
			}
		}

		detail.Comments = new ArrayList<Comment>();
		detail.CommentOverviews = new ArrayList<CommentOverview>();
		for (int rating = 1; rating <= 5; rating++) {
			CommentOverview overview = new CommentOverview();
			overview.RatingNo = rating;
			detail.CommentOverviews.add(overview);
		}
		for (Data.Review review : reviews) {
			detail.Comments.add(comment(review));
			int rating = Math.round(review.Rate);
			if (rating >= 1 && rating <= 5)
				detail.CommentOverviews.get(rating - 1).CommentCount++;
		}

		detail.CheckInSpecials = new ArrayList<CheckInSpecial>();
		for (Data.Special special : Data.specialsAt(place))
			detail.CheckInSpecials.add(special(special, here));
		detail.CheckedInUserList = new ArrayList<CheckedInUser>();
		for (Data.CheckIn checkIn : Data.hereNow(place)) {
			Data.User user = Data.user(checkIn.UserId);
			CheckedInUser checkedIn = new CheckedInUser();
			checkedIn.UserId = user.UserId;
			checkedIn.Username = user.Username;
			checkedIn.AvatarFileName = user.AvatarFileName;
			checkedIn.CheckedInDate = Data.date(checkIn.Time);
			detail.CheckedInUserList.add(checkedIn);
		}

		List<Data.Place> local = topOf(city);
		detail.GlobalScoreRank = all.indexOf(place) + 1;
		detail.GlobalPlaceCount = all.size();
		detail.LocalScoreRank = local.indexOf(place) + 1;
		detail.LocalPlaceCount = local.size();

		detail.QrCheckinEnabled = place.QrCheckinEnabled;
		int target = place.LoyaltyTargetCheckinCount;
		detail.LoyaltyEnabled = target > 0;
		if (target > 0) {
			int mine = request.user == null ? 0 : Data.filter(Data.checkInsAt(place), c -> c.UserId == request.user.UserId).size();
			detail.CurrentCheckinCount = Math.min(mine, target);
			detail.LoyaltyProgramId = place.LoyaltyProgramId;
			detail.LoyaltyTargetCheckinCount = target;
			detail.LoyaltyCardURL = "http://m.venueguide.example/places/" + place.Id + "/loyalty";
			detail.LoyaltyCardTitle_Won = "Tebrikler! Sadakat kartınız doldu, hediyenizi alabilirsiniz.";
			detail.LoyaltyCardTitle_RemainingCheckins = "Hediyeye " + (target - detail.CurrentCheckinCount) + " check-in kaldı.";
			detail.LoyaltyCardTitle_NoLogin = "Sadakat kartınızı görmek için giriş yapınız.";
			detail.LoyaltyCardText = target + " check-in yapana hediye! Şu ana kadar " + detail.CurrentCheckinCount + " check-in yaptınız.";
		}
		detail.RatingCards = RatingCards.summariesOf(place);
		return detail;
	}

	private static Comment comment(Data.Review review) {
		Data.User user = Data.user(review.UserId);
		Comment comment = new Comment();
		comment.Id = review.Id;
		comment.Date = review.Date;
		comment.Rate = review.Rate;
		comment.Title = review.Title;
		comment.Summary = review.Summary;
		comment.UserId = user.UserId;
		comment.UserPhoto = user.AvatarFileName;
		comment.UserScore = user.Score;
		comment.UserTitle = Data.title(user);
		comment.Username = user.Username;
		comment.FriendCount = user.FriendCount;
		comment.TotalCommentCount = Data.filter(Data.reviews, r -> r.UserId == user.UserId).size();
		return comment;
	}

	private static CheckInSpecial special(Data.Special special, double[] from) {
		Data.Place place = Data.place(special.PlaceId);
		CheckInSpecial result = new CheckInSpecial();
		result.CheckInSpecialId = special.CheckInSpecialId;
		result.PlaceId = place.Id;
		result.Name = place.Name;
		result.Title = special.Title;
		result.Description = special.Description;
		result.Disclaimer = special.Disclaimer;
		result.LogoURL = Data.IMAGE_URL + "logos/96/" + place.LogoUrl;
		result.Distance = Data.distance(place, from);
		return result;
	}

	private static void addReview(Request request) throws IOException {
		Data.Place place = Data.place(request.ids.get(0));
		if (request.user == null) {
			request.status(403, "Yorum yazabilmek için giriş yapmalısınız.");
		} else if (place == null) {
			request.status(404, "Yorum yazmak istediğiniz mekan bulunamadı.");
		} else {
			Data.Review review = new Data.Review();
			for (Data.Review other : Data.reviews)
				review.Id = Math.max(review.Id, other.Id);
			review.Id++;
			review.PlaceId = place.Id;
			review.UserId = request.user.UserId;
			review.Rate = request.intParam("rat", 0);
			review.Title = request.param("t");
			review.Summary = request.param("rv");
			review.Date = Data.date(System.currentTimeMillis());
			Data.reviews.add(review);
			request.text("Yorumunuz kaydedildi. Teşekkürler!");
		}
	}

	private static void checkIntoPlace(Request request) throws IOException {
		Data.Place place = Data.place(request.ids.get(0));
		if (request.user == null)
			request.text("ERROR:Check-in yapabilmek için giriş yapmalısınız.");
		else if (place == null)
			request.text("ERROR:Check-in yapmak istediğiniz mekan bulunamadı.");
		else
			request.json(checkIn(request.user, place));
	}

	/** Stores a check-in of the user at the place: 10 points, 20 more for a first visit. */
	static CheckInResponse checkIn(Data.User user, Data.Place place) {
		int before = Data.filter(Data.checkInsAt(place), c -> c.UserId == user.UserId).size();
		CheckInResponse response = new CheckInResponse();
		response.PlaceId = place.Id;
		response.PlaceName = place.Name;
		response.LogoFilename = place.LogoUrl;
		response.Lat = place.Latitude;
		response.Lng = place.Longitude;
		response.ResponseType = 1;
		response.PreviousCheckInCount = before;
		response.earnedPoints = new ArrayList<CheckInPointRecord>();
		response.earnedPoints.add(points("CheckIn", "Check-in", 10));
		if (before == 0)
			response.earnedPoints.add(points("FirstVisit", "Bu mekana ilk check-in", 20));

		Data.CheckIn checkIn = new Data.CheckIn();
		checkIn.UserId = user.UserId;
		checkIn.PlaceId = place.Id;
		checkIn.Time = System.currentTimeMillis();
		for (CheckInPointRecord record : response.earnedPoints)
			checkIn.Points += record.Points;
		Data.checkIns.add(checkIn);
		user.Score += checkIn.Points;

		response.hereNow = new ArrayList<UserForHereNow>();
		for (Data.CheckIn recent : Data.hereNow(place)) {
			Data.User here = Data.user(recent.UserId);
			UserForHereNow hereNow = new UserForHereNow();
			hereNow.UserId = here.UserId;
			hereNow.Username = here.Username;
			hereNow.UserImageUrl = Data.avatarUrl(here);
			hereNow.UserImageFilename = here.AvatarFileName;
			hereNow.CheckInDate = Data.date(recent.Time);
			response.hereNow.add(hereNow);
		}

		// The place's leader board: check-in points of the last 7 days
		long since = System.currentTimeMillis() - 7 * 24 * Data.HOUR;
		Map<Integer, Integer> scores = new HashMap<Integer, Integer>();
		for (Data.CheckIn earlier : Data.checkInsAt(place))
			if (earlier.Time >= since)
				scores.merge(earlier.UserId, earlier.Points, Integer::sum);
		List<Integer> ranked = new ArrayList<Integer>(scores.keySet());
		ranked.sort(Comparator.comparingInt((Integer id) -> -scores.get(id)).thenComparingInt(id -> id));
		response.leaderBoard = new ArrayList<UserForLeaderboard>();
		for (int id : ranked.subList(0, Math.min(5, ranked.size()))) {
			Data.User leader = Data.user(id);
			UserForLeaderboard row = new UserForLeaderboard();
			row.UserId = id;
			row.Username = leader.Username;
			row.UserImageURL = Data.avatarUrl(leader);
			row.UserImageFilename = leader.AvatarFileName;
			row.Score7Days = scores.get(id);
			row.Rank = response.leaderBoard.size() + 1;
			response.leaderBoard.add(row);
		}
		return response;
	}

	private static CheckInPointRecord points(String type, String description, int points) {
		CheckInPointRecord record = new CheckInPointRecord();
		record.Type = type;
		record.Description = description;
		record.Points = points;
		return record;
	}

	private static void checkedInUsers(Request request) throws IOException {
		Data.Place place = Data.place(request.ids.get(0));
		if (place == null) {
			request.text("ERROR:Mekan bulunamadı!");
			return;
		}
		List<net.renretra.entities.placedetail.CheckedInUser> users = new ArrayList<net.renretra.entities.placedetail.CheckedInUser>();
		for (Data.CheckIn checkIn : Data.hereNow(place)) {
			Data.User user = Data.user(checkIn.UserId);
			net.renretra.entities.placedetail.CheckedInUser here = new net.renretra.entities.placedetail.CheckedInUser();
			here.UserId = user.UserId;
			here.UserName = user.Username;
			here.AvatarFileName = user.AvatarFileName;
			users.add(here);
		}
		request.json(users);
	}

	/** /V3/places/{id}/addphoto: the form's photo, base64, becomes one of the place's images. */
	private static void addPhoto(Request request) throws IOException {
		Data.Place place = Data.place(request.ids.get(0));
		byte[] photo = Web.decodeImage(request.param("photo"));
		if (request.user == null) {
			request.text("Fotoğraf gönderebilmek için giriş yapmalısınız.");
		} else if (place == null) {
			request.text("Mekan bulunamadı!");
		} else if (photo == null) {
			request.text("Fotoğraf okunamadı. Lütfen tekrar deneyiniz.");
		} else {
			place.Images.add(Web.storeUpload("p" + place.Id, ".jpg", photo));
			request.text("true");
		}
	}

	private static void logPhoneCall(Request request) throws IOException {
		Data.Place place = Data.place(request.intParam("pid", 0));
		if (place != null)
			place.PhoneCalls++;
		request.text(Boolean.toString(place != null));
	}

	/** nearbycheckinspecials: pages from 0, nearest first. */
	private static void nearbySpecials(Request request) throws IOException {
		double[] here = request.location();
		if (here == null)
			request.status(404, "Konumunuz bulunamadı. Lütfen konum servislerinizi açınız.");
		else
			request.json(page(specialsNear(here), pageSize(request), pageIndex(request, 0)));
	}

	/** The check-in specials, nearest the point first. */
	static List<CheckInSpecial> specialsNear(double[] from) {
		List<CheckInSpecial> specials = new ArrayList<CheckInSpecial>();
		for (Data.Special special : Data.specials)
			specials.add(special(special, from));
		specials.sort(Comparator.comparingDouble(s -> s.Distance));
		return specials;
	}
}
