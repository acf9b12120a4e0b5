/*
 * Posts place shares and check-ins to the current user's Facebook feed through one Facebook SDK
 * client per instance. The constructor and each share call first try to copy the token stored on
 * UserManagement.CurrentUser into that client. When neither this object's token nor the SDK
 * session is usable, sharePlace and checkInToPlace open the SDK authorize dialog. Its completion
 * handler saves the new token and user id locally and on the web server before posting. Both paths
 * end in postToWall, which sends a POST to me/feed, and the hosting activity must pass its results
 * to authorizeCallback so the dialog can finish.
 */
package net.renretra.social.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Random;

import net.renretra.UserManagement;
import net.renretra.entities.places.Place;
import net.renretra.entities.users.UserInfo;
import net.renretra.tools.Utilities;

public class FacebookShare {

	private Context mContext;
	/**
	 * Read when each instance builds mFacebook, so a change here only affects FacebookShare
	 * objects created afterwards.
	 */
	public static String FacebookApplicationId = "YOUR_FACEBOOK_APP_ID";
	
	/**
	 * Scopes requested by every authorize call in this class.
	 */
	public static final String[] PERMISSIONS =
        new String[] {"publish_stream", "user_checkins", "read_stream", "offline_access", "email"};

	/**
	 * Token last copied from the stored user or received from the dialog; isAuthorized only checks
	 * that it is non-empty, not that Facebook still accepts it.
	 */
	private String mAccessToken;

	private Facebook mFacebook = new Facebook(FacebookApplicationId);

	public FacebookShare(Context context) {
		this.mContext = context;

		setAccessToken();
	}

	/**
	 * Leaves mAccessToken and the client unchanged when the login check fails or the stored token
	 * is null or empty, so an earlier token survives. It is called again before each share so a
	 * token stored since construction is picked up.
	 */
	private void setAccessToken() {
		if(UserManagement.isLoginUserLogged(mContext)) {
			UserInfo ui = net.renretra.UserManagement.CurrentUser;
			if(ui.FBAccessToken != null && ui.FBAccessToken.length() > 0) {
				mAccessToken = ui.FBAccessToken;
				mFacebook.setAccessToken(mAccessToken);
			}
		}
	}

	/**
	 * The link and picture are built from the place's Id and LogoUrl, and the message text is one
	 * of three fixed phrases picked at random.
	 */
	public void sharePlace(Activity activity, final Context context, Place currentPlace) {

		String link = "http://links.example/m/" + currentPlace.Id;
		final String message = getRandomMessage();
		String picture = "http://img.venues.example/logos/96/" + currentPlace.LogoUrl;

		setAccessToken();

		// The dialog is shown only when both checks fail; a non-empty cached token alone is enough
		// to skip it and post directly.
		if(!isAuthorized() && !isSessionValid()) {

			
			 mFacebook.authorize(activity, PERMISSIONS, new Facebook.DialogListener() {

	                public void onComplete(Bundle values) {
	                	
	                	// Runs once the SDK holds a token: it is stored on CurrentUser, persisted
	                	// with updateUserPreferences, then sent to the web server.
	                	final Long facebookUserId = mFacebook.getUserId();
	                	final String accessToken = mAccessToken = mFacebook.getAccessToken();

	                	//set user fb infos
	        				UserManagement.CurrentUser.FBAccessToken = mAccessToken;
	        				UserManagement.CurrentUser.FBUserId = facebookUserId;
	        				final int userId = net.renretra.UserManagement.CurrentUser.UserId;
	        				UserManagement.updateUserPreferences(mContext);

	        				//update facebook access token on web server, too.
	                	try {
							UserManagement usrMgm = new UserManagement();
							Boolean result = usrMgm.updateUserFacebookInfo(userId, facebookUserId, accessToken);
							
							// A false reply from the server shows a warning and skips the share;
							// an exception is only printed, and the post still goes ahead.
							if(result == false) {
								Utilities.warnUserWithToast(mContext, "Facebook bilgilerinizi sistemlerimizde güncellenemedi. Lütfen daha sonra tekrar deneyiniz.");
								return;
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
	                	
	                	
	                	// shareIt
						boolean isShareSuccessfull = postToWall(message, null, link, picture);

						if(!isShareSuccessfull) {
							Utilities.warnUserWithToast(context, "Paylaşma başarısız oldu!");
						} else {
							Utilities.warnUserWithToast(context, "Mekanı paylaştığınız için teşekkür ederiz!");
						}
	                }

	                public void onFacebookError(FacebookError error) {
	                	Utilities.warnUserWithToast(context, "Facebook Hatası: " + error.getMessage());
	                }

	                public void onError(DialogError e) {
	                	Utilities.warnUserWithToast(context, "Hata: " + e.getMessage());
	                }

	                // Cancelling the dialog posts nothing and shows no message.
	                public void onCancel() {
	                }
	            });
		} else {

			mFacebook.setAccessToken(mAccessToken);
			boolean isShareSuccessfull = postToWall(message, null, link, picture);

			if(!isShareSuccessfull) {
				Utilities.warnUserWithToast(context, "Paylaşma başarısız oldu!");
			} else {
				Utilities.warnUserWithToast(context, "Mekanı paylaştığınız için teşekkür ederiz!");
			}
		}
	}
	
	/**
	 * Runs the same permission dialog with the caller's listener; nothing is stored here, so that
	 * listener must save the token itself.
	 */
	public void authorizeUser(Activity activity, Facebook.DialogListener loginListener) {
		 mFacebook.authorize(activity, PERMISSIONS, loginListener);
	}

	/**
	 * Returns true for any non-null response except the exact text "false"; exceptions are logged
	 * and yield false, so callers never see them.
	 */
	public boolean postToWall(String status, String description, String link, String picture) {
		boolean isSuccessfull = false;
		setAccessToken();
		Bundle parameters = new Bundle();

		// Null or empty status and description are left out, while caption, link and picture are
		// always put, even when null.
		if(status != null && status.length() > 0)
			parameters.putString("message", status);
		if(description != null && description.length() > 0)
			parameters.putString("description", description);

		parameters.putString("caption", "Renretra");
		parameters.putString("link", link);
		parameters.putString("picture", picture);


		try {
			final String graphPath = "me/feed";
			String response = mFacebook.request(graphPath, parameters, "POST");
			
			if(response == null || response.equals("false")) {
				isSuccessfull = false;
			} else {
				isSuccessfull = true;
			}
		} catch (Exception e) {
			Utilities.LogException("FBShare", e);
		}
		
		return isSuccessfull;
	}

	/**
	 * Check-in variant: the picture is a static map of the place, the description is built from
	 * its name, and the status is passed through as given.
	 */
	public void checkInToPlace(Activity activity, final Context context, Place currentPlace, final String status) {
		String link = "http://links.example/m/" + currentPlace.Id;
		final String picture = getMapImage(currentPlace);

		final String description = "Az önce " + currentPlace.Name + " mekanına check-in yaptım.";

		
		setAccessToken();

		// Same authorize-then-post flow as sharePlace, but only a failed post is reported to the
		// user.
		if(!isAuthorized() && !isSessionValid()) {

			
			 mFacebook.authorize(activity, PERMISSIONS, new Facebook.DialogListener() {

	                public void onComplete(Bundle values) {
	                	
	                	final Long facebookUserId = mFacebook.getUserId();
	                	final String accessToken = mAccessToken = mFacebook.getAccessToken();

	                	//set user fb infos
	        				UserManagement.CurrentUser.FBAccessToken = mAccessToken;
	        				UserManagement.CurrentUser.FBUserId = facebookUserId;
	        				final int userId = net.renretra.UserManagement.CurrentUser.UserId;
	        				UserManagement.updateUserPreferences(mContext);

	        				//update facebook access token on web server, too.
	                	try {
							UserManagement usrMgm = new UserManagement();
							Boolean result = usrMgm.updateUserFacebookInfo(userId, facebookUserId, accessToken);
							
							if(result == false) {
								Utilities.warnUserWithToast(mContext, "Facebook bilgilerinizi sistemlerimizde güncellenemedi. Lütfen daha sonra tekrar deneyiniz.");
								return;
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
	                	
	                	
	                	// shareIt
						if(!postToWall(status, description, link, picture))
							Utilities.warnUserWithToast(context, "Paylaşma başarısız oldu!");
	                }

	                public void onFacebookError(FacebookError error) {
	                	Utilities.warnUserWithToast(context, "Facebook Hatası: " + error.getMessage());
	                }

	                public void onError(DialogError e) {
	                	Utilities.warnUserWithToast(context, "Hata: " + e.getMessage());
	                }

	                public void onCancel() {
	                }
	            });
		} else {

			mFacebook.setAccessToken(mAccessToken);
			if(!postToWall(status, description, link, picture))
				Utilities.warnUserWithToast(context, "Paylaşma başarısız oldu!");
		}

	}

	/**
	 * For Latitude 41.0 and Longitude 29.0 the center becomes "41.0,29.0" on a 90x90 map at zoom
	 * 15. Only the markers value, which holds a "|" and an icon URL, is passed through
	 * Utilities.encodeFileName.
	 */
	private String getMapImage(Place currentPlace) {
		StringBuilder fbImgUrl = new StringBuilder()
		.append("http://maps.google.com/maps/api/staticmap?center=")
		.append(currentPlace.Latitude)
		.append(",")
		.append(currentPlace.Longitude)
		.append("&zoom=15&size=90x90&sensor=false&markers=")
		.append(Utilities.encodeFileName(
				"icon:http://www.venues.example/img/markers/mapicon.png|"
						+ currentPlace.Latitude + ","
						+ currentPlace.Longitude));

		return fbImgUrl.toString();
	}

	/**
	 * Must be called from the hosting activity's onActivityResult so the SDK can complete a login
	 * started by authorize.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}

	/**
	 * Logs out the SDK client only; mAccessToken and the token on CurrentUser stay set, so
	 * isAuthorized can still return true afterwards.
	 */
	public void logOut(Context context) throws MalformedURLException, IOException {
		mFacebook.logout(context);

	}

	private String getRandomMessage() {
		String [] messages = new String[] { "Bu mekanı tavsiye ederim!", "Görmen lazım!", "Harika bir mekan!" };
		
		Random rand = new Random();

		int min =0;
		int max = messages.length - 1;
		// With min 0 and max 2 this is nextInt(3), giving indexes 0 to 2, each equally likely.
		int randomNum = rand.nextInt((max - min) + 1) + min;

		return messages[randomNum];
	}

	public boolean isAuthorized() {
		return mAccessToken != null && mAccessToken.length() > 0;
	}

	/**
	 * Asks the SDK client, which may be valid even when mAccessToken is empty.
	 */
	public boolean isSessionValid() {
		return mFacebook.isSessionValid();
	}

	/**
	 * Returns the client's token, which can differ from mAccessToken after logOut or a dialog
	 * login.
	 */
	public String getAccessToken() {
		return mFacebook.getAccessToken();
	}
	
	public Long getUserId() {
		return mFacebook.getUserId();
	}
}
