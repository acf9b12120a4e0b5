package net.renretra.web;

import net.renretra.UserManagement;

public class WebUrls {

	
	/**
	 * Ends in "?" so query parameters can be appended directly; placeId 42 gives
	 * "places/42/pre-checkin?".
	 */
	public static String getPlaceSpecialsUrl(int placeId) {
		return "places/" + placeId + "/pre-checkin?";
	}
	
	/**
	 * Place 42 and special 7 give "places/42/checkin?csid=7", which WebViewActivity passes to
	 * createWebAppUrl.
	 */
	public static String getSpecialCheckUrl(int placeId, int checkinSpecialId) {
		return "places/" + placeId + "/checkin?csid=" + checkinSpecialId;
	}
	
	public static String getNearBySpecials() {
        return "nearby-specials?";
	}
	
	
    /**
     * Every local action link starts with this prefix, and isRenretraServer treats any URL
     * starting with it as the app's own.
     */
    public static String getUrlPrefix() {
        return "mkn://";
    }
    
    public static String getLocalCheckInUrl() {
        return getUrlPrefix() + "checkin/";
    }
    
    public static String getLocalPlacesUrl() {
        return getUrlPrefix() + "places/";
    }

    public static String getBackAction() {
        return getUrlPrefix() + "back";
    }

    public static String getCheckInUrl(int placeId) {
    	return "places/" + placeId + "/checkin" + "?";
    }
    
	public static String getUserProfile(int userId) {
		return "http://m.venueapp.example/users/" + userId;
	}

	/**
	 * Fragment marker: a link ending in it is opened in a new WebViewActivity with the marker
	 * stripped.
	 */
	public static String getLocalBlankPage() {
		return "#blank";
	}

    public static String getLocalLogin() {
        return getUrlPrefix() + "login";
    }
    
    /**
     * This URL also starts with the plain login URL, so the link dispatch must test it first.
     */
    public static String getLocalLoginWithFacebook() {
        return getUrlPrefix() + "login/withFBConnect";
    }
    
    public static String getLocalFBConnect() {
        return getUrlPrefix() + "fb-connect";
    }
    
    /**
     * Reads UserManagement.CurrentUser directly, so it needs a logged-in user; with CurrentUser
     * null the field access throws NullPointerException.
     */
    public static String getMyProfileUrl() {
    	return "http://m.venueapp.example/users/" + UserManagement.CurrentUser.UserId;
    }
    
    public static String getMyMessagesUrl() {
    	return "http://m.venueapp.example/user/inbox";
    }
    
    public static String getMyFriendShipRequestsUrl() {
    	return "http://m.venueapp.example/user/friendshiprequests";
    }

    public static String getMyNotificationsUrl() {
    	return "http://m.venueapp.example/user/notifications";
    }
}
