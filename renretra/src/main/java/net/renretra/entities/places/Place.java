/*
 * Detailed record of one place, all as public fields: identity, location, contact, ratings and
 * ranks, images, categories, comments, check-in and loyalty settings, and rating-card summaries.
 * toString returns Name, so widgets that render items through toString, such as ArrayAdapter, show
 * the place's name.
 */
package net.renretra.entities.places;

import java.util.ArrayList;
import java.util.Collection;

import net.renretra.entities.checkin.CheckedInUser;
import net.renretra.entities.checkin.specials.CheckInSpecial;
import net.renretra.entities.ratingcard.RatingCardSummary;

public class Place {

	public int Id;
	public String Name;
	public String UrlName;
	public String LogoUrl;
	public int CityId;
    public String CityName;
	public int ProvinceId;
    public String ProvinceName;
	public String Phone;
	public String Address;
	public double Longitude;
	public double Latitude;
	public float AvarageRating;
	public float Distance;
	public float Popularity;
	public int ReviewCount;
	public ArrayList<PlaceImage> PlaceImages;
	public ArrayList<SimilarPlace> SimilarPlaces;
	public int CurrentCheckinCount;
	public String Url;
	public Category MainCategory;
	public ArrayList<Category> Categories;
	public ArrayList<CommentOverview> CommentOverviews;
	public ArrayList<String> Tags;
	public ArrayList<CheckInSpecial> CheckInSpecials;
	public ArrayList<CheckedInUser> CheckedInUserList;
	/**
	 * Typed as Object, so whoever reads it must cast its contents to the expected type.
	 */
	public Object Optional;
	public String MapThumbnailUrl;
	public int GlobalScoreRank;
	public int LocalScoreRank;
	public int GlobalPlaceCount;
	public int LocalPlaceCount;
	public int LocalPlaceNo;
	public ArrayList<Comment> Comments;
	public String LoyaltyCardTitle_Won;
	public String LoyaltyCardTitle_RemainingCheckins;
	public String LoyaltyCardTitle_NoLogin;
	public String LoyaltyCardText;
	/**
	 * These Boolean wrappers are null when unset, and unboxing null in a condition throws
	 * NullPointerException, so check for null first.
	 */
	public Boolean LoyaltyEnabled;
	public Boolean QrCheckinEnabled;
	public String LoyaltyCardURL;
	public int LoyaltyTargetCheckinCount;
	public int LoyaltyProgramId;
	public Collection<RatingCardSummary> RatingCards;
	
	@Override
	public String toString() {
		return this.Name;
	}
}
