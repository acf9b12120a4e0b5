// Part of the stand-in for the app's API server (see StubServer): rating cards: the card a user
// fills in for a place, the cards sent with their votes and photo, and their sharing on Facebook.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.renretra.entities.ratingcard.RatingCardSummary;

final class RatingCards {

	private RatingCards() {
	}

	static void addRoutes(Map<String, StubServer.Route> routes) {
		routes.put("ratingcard/get/*", RatingCards::card);
		routes.put("ratingcard/add", RatingCards::add);
		routes.put("facebook/publishratingcard/*", RatingCards::publish);
	}

	/** The card the signed-in user fills in for the place, in the keys of the app's RatingCard. */
	private static void card(Request request) throws IOException {
		Data.Place place = Data.place(request.ids.get(0));
		if (request.user == null) {
			request.text("ERROR:Mekan kartı oluşturabilmek için giriş yapmalısınız.");
		} else if (place == null) {
			request.text("ERROR:Mekan bulunamadı!");
		} else {
			Map<String, Object> card = new LinkedHashMap<String, Object>();
			card.put("PlaceName", place.Name);
			card.put("ProvinceName", Data.province(place.ProvinceId).name);
			card.put("CityName", Data.cityOf(place).Name);
			card.put("PhotoUrl", Data.avatarUrl(request.user));
			card.put("UserName", request.user.Username);
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (Data.RatingItem ratingItem : Data.ratingItemsOf(place)) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("Id", ratingItem.Id);
				item.put("Title", ratingItem.Title);
				item.put("Value", 0);
				items.add(item);
			}
			card.put("Items", items);
			request.json(card);
		}
	}

	/** A member of the sent RatingCardRequest (or Vote), null when it is missing or null. */
	private static JsonElement member(JsonObject sent, String name) {
		JsonElement value = sent.get(name);
		return value == null || value.isJsonNull() ? null : value;
	}

	private static int intOf(JsonObject sent, String name) {
		JsonElement value = member(sent, name);
		return value == null ? 0 : value.getAsInt();
	}

	/** ratingcard/add: the card's id as text, "0" or a message when it is refused. */
	private static void add(Request request) throws IOException {
		JsonObject sent;
		try {
			sent = JsonParser.parseString(new String(request.body, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (RuntimeException e) {
			request.text("0");
			return;
		}
		Data.Place place = Data.place(intOf(sent, "placeId"));
		if (request.user == null || request.user.UserId != intOf(sent, "userid")) {
			request.text("Mekan kartı gönderebilmek için giriş yapmalısınız.");
			return;
		}
		if (place == null) {
			request.text("Mekan bulunamadı!");
			return;
		}
		Data.RatingCard card = new Data.RatingCard();
		Set<Integer> itemIds = new HashSet<Integer>();
		for (Data.RatingItem item : Data.ratingItemsOf(place))
			itemIds.add(item.Id);
		JsonElement votes = member(sent, "votes");
		for (JsonElement vote : votes == null ? new ArrayList<JsonElement>() : votes.getAsJsonArray()) {
			int itemId = intOf(vote.getAsJsonObject(), "ratingItemId");
			int value = intOf(vote.getAsJsonObject(), "vote");
			if (!itemIds.contains(itemId) || value < 0 || value > 5) {
				request.text("0");
				return;
			}
			card.Votes.put(itemId, value);
		}
		JsonElement photo = member(sent, "photoData");
		byte[] image = photo == null ? null : Web.decodeImage(photo.getAsString());
		if (photo != null && image == null) {
			request.text("Fotoğraf okunamadı. Lütfen tekrar deneyiniz.");
			return;
		}
		card.Id = Data.ratingCards.size() + 1;
		card.PlaceId = place.Id;
		card.UserId = request.user.UserId;
		JsonElement caption = member(sent, "caption");
		card.Caption = caption == null ? null : caption.getAsString();
		if (image != null)
			card.PhotoFileName = Web.storeUpload("rc" + card.Id, ".png", image);
		Data.ratingCards.add(card);
		JsonElement autoCheckIn = member(sent, "autoCheckIn");
		if (autoCheckIn != null && autoCheckIn.getAsBoolean())
			Places.checkIn(request.user, place);
		request.text(Integer.toString(card.Id));
	}

	/** The place's cards as Place.RatingCards lists them: average vote and picture. */
	static ArrayList<RatingCardSummary> summariesOf(Data.Place place) {
		ArrayList<RatingCardSummary> summaries = new ArrayList<RatingCardSummary>();
		for (Data.RatingCard card : Data.filter(Data.ratingCards, c -> c.PlaceId == place.Id)) {
			RatingCardSummary summary = new RatingCardSummary();
			summary.AverageRating = averageVote(card);
			summary.URL = Data.IMAGE_URL + "ratingcards/" + (card.PhotoFileName != null ? card.PhotoFileName : "ratingcard.png");
			summaries.add(summary);
		}
		return summaries;
	}

	/** The average of the items voted on (0 votes are items left out). */
	static double averageVote(Data.RatingCard card) {
		int sum = 0;
		int count = 0;
		for (int vote : card.Votes.values()) {
			if (vote > 0) {
				sum += vote;
				count++;
			}
		}
		return count == 0 ? 0 : (double) sum / count;
	}

	/** facebook/publishratingcard/{id}: OK when the signed-in owner of the card has a Facebook token. */
	private static void publish(Request request) throws IOException {
		Data.RatingCard card = Data.find(Data.ratingCards, c -> c.Id == request.ids.get(0));
		String token = request.param("fat");
		if (card == null) {
			request.text("Mekan kartı bulunamadı.");
		} else if (request.user == null || request.user.UserId != card.UserId) {
			request.text("Bu mekan kartını yalnızca sahibi paylaşabilir.");
		} else if (token == null || token.isEmpty() || token.equals("null") || request.user.FBAccessToken == null) {
			request.text("Hesabınıza bağlı bir Facebook hesabı bulunamadı.");
		} else {
			card.Shared = true;
			request.text("OK");
		}
	}
}
