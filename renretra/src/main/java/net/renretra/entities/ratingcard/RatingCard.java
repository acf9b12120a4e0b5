package net.renretra.entities.ratingcard;

import java.util.ArrayList;

/**
 * A place's rating card as ratingcard/get/{placeId} sends it, read by Gson: the place, the
 * signed-in user and the items to rate. Field names are the JSON keys.
 */
public class RatingCard {
	private String PlaceName;
	private String ProvinceName;
	private String CityName;
	private String PhotoUrl;
	private String UserName;
	private ArrayList<RatingCardItemValue> Items;

	public String getPlaceName() {
		return PlaceName;
	}

	public String getProvinceName() {
		return ProvinceName;
	}

	public String getCityName() {
		return CityName;
	}

	public String getPhotoUrl() {
		return PhotoUrl;
	}

	public String getUserName() {
		return UserName;
	}

	public ArrayList<RatingCardItemValue> getItems() {
		return Items;
	}
}
