/*
 * Holds analytics path strings for page views and events, some with "@Name" path segments as
 * placeholders, and fills them in through getUrl. Callers pass one of these constants and its
 * values in placeholder order. Constants without placeholders are used as they stand.
 */
package net.renretra.google.analytics;

import java.util.ArrayList;

public class PageUrls {
	public static final String PAGE_VIEW_HOME = "/home";
	public static final String PAGE_VIEW_MAIN_TAB = "/main-tab";
	public static final String PAGE_VIEW_NEARBY_AND_TOP_PLACES = "/nearby-and-top-places";
	
	public static final String EVENT_MAIN_MENU = "/main-menu";
	public static final String EVENT_TOP_PLACES_MORE="/top-places-more";
	public static final String EVENT_NEARBY_MORE="/nearby-more";
		
	
	public static final String PAGE_VIEW_CAMERA = "/camera";
	
	public static final String PAGE_VIEW_NEARBY = "/nearby-places";	
	public static final String PAGE_VIEW_TOP_PLACES = "/top-places";
	public static final String PAGE_VIEW_CATEGORIES = "/categories";
	public static final String PAGE_VIEW_SUB_CATEGORIES = "/categories/@CategoryId"; 
	public static final String PAGE_VIEW_CATEGORY_PLACE = "/places-in-category/@CategoryId"; 
	public static final String PAGE_VIEW_SEARCH_KEYWORD = "/search-view/@Keyword";	
	public static final String PAGE_VIEW_SEARCH_CATEGORY = "/search-view/@Category/@Keyword";
	public static final String PAGE_VIEW_SEARCH = "/search-view/";
	public static final String PAGE_VIEW_MAP = "/map";
	public static final String PAGE_VIEW_PLACE_MAP = "/map/@PlaceId";
	public static final String PAGE_VIEW_CHANGE_CITY = "/change-city";
	public static final String PAGE_VIEW_CHANGE_COUNTRY = "/change-country";
	public static final String PAGE_VIEW_SETTINGS = "/settings";
	public static final String PAGE_VIEW_REGISTER_LOGIN = "/register-login";
	public static final String PAGE_VIEW_MESSAGE_RECEIVED = "/push-notification-message-received";
	public static final String PAGE_VIEW_UPDATE_NOTIFICATION = "/update-new-release";
	
	public static final String EVENT_SEND_REVIEW = "/send-review/";
	public static final String EVENT_SEND_PHOTO = "/send-photo";
	
	public static final String PAGE_VIEW_PLACE="/place/@PlaceUrl";
	public static final String PAGE_VIEW_ADD_REVIEW = "/add-review/@PlaceId";
	public static final String PAGE_VIEW_REVIEWS = "/reviews/@PlaceId";
	public static final String PAGE_VIEW_REVIEW_DETAIL = "/review-detail/@ReviewId";
	public static final String PAGE_VIEW_PROFILE = "/user-profile/@UserId";
	public static final String PAGE_VIEW_LOGIN = "/login";
	public static final String PAGE_VIEW_GALLERY = "/gallery/@PlaceId";
	
	public static final String PAGE_VIEW_SOCIAL_SHARE = "/social-share";	
	public static final String PAGE_VIEW_CHECK_IN_SPECIAL = "/check-in-specials";
	public static final String PAGE_VIEW_CHECK_IN_RESULT = "/check-in-result";
	
	// Replaces each "@Name" path segment, in order, with the matching value.
	public static String getUrl(String pageUrl, Object... values) {
		// Null or empty values return the template unchanged, placeholders included.
		if (values != null && values.length>0) {
			// A leading slash yields an empty first segment, and the @ test below skips it.
			String[] arr = pageUrl.split("/");
			ArrayList<String> at = new ArrayList<String>();

			for (String string : arr) {
				// Only whole segments that begin with @ count, so a placeholder must follow a
				// slash and run up to the next one.
				if (string.startsWith("@"))
					at.add(string);
			}
			for (int i = 0; i < at.size(); i++) {
				// Placeholders are matched to values by position, so there must be at least as
				// many values as placeholders; extra values are ignored. String.replace swaps
				// every occurrence of the token, not just the first.
				pageUrl = pageUrl.replace(at.get(i), values[i].toString());
			}
		}
		return pageUrl;
	}
}
