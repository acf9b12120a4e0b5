/*
 * Lets the user write a message and check in at the place held in
 * PlaceDetailActivity.CurrentPlace, with an optional Facebook share. Switching the Facebook toggle
 * on while the current user has no token starts Facebook authorization. On success the token and
 * Facebook user id are stored on UserManagement.CurrentUser, saved locally and sent to the server,
 * and any failure switches the toggle back off. The share handler opens the web check-in page
 * carrying the message and the toggle state. When sharing is on, it also posts the Facebook
 * check-in on a background thread, then closes this screen. Configuration changes show the upper
 * share button only while a hardware keyboard is exposed.
 */
package net.renretra.checkin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import net.renretra.R;
import net.renretra.UserManagement;
import net.renretra.entities.places.Place;
import net.renretra.google.analytics.Tracking;
import net.renretra.placedetail.PlaceDetailActivity;
import net.renretra.social.facebook.FacebookShare;
import net.renretra.tools.ImageLoader;
import net.renretra.tools.ServerConnection;
import net.renretra.tools.Utilities;
import net.renretra.web.WebViewActivity;

public class SocialShareActivity extends Activity {

	private Place mCurrentPlace;
	private ToggleButton mFacebookToggleButton;
	private Button mCheckInShareButtonUp;
	private EditText mSocialMessage;
	private ImageView mPlaceLogoImage;
	private TextView mPlaceName;
	/**
	 * Static, so the value is shared across instances. It is -1 until the first configuration
	 * change, after which it holds View.VISIBLE or View.GONE.
	 */
	private static int mKeyboardVisibility = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.social_share);
		
		Tracking.trackPageView("/social-share");

		// Must already be set by the place screen. Its LogoUrl, Name and Id are read below and in
		// the share handler.
		mCurrentPlace = PlaceDetailActivity.CurrentPlace;
		mFacebookToggleButton = (ToggleButton) findViewById(R.id.tb_facebook);
		
		mSocialMessage = (EditText)findViewById(R.id.txt_social_share_message);
		mPlaceLogoImage = (ImageView)findViewById(R.id.img_social_share_place_logo);
		mPlaceName = (TextView)findViewById(R.id.tv_social_share_place_name);
		mCheckInShareButtonUp = (Button)findViewById(R.id.btn_social_share_check_in_up);
		
        // The logo address is the fixed base path with the place's LogoUrl appended.
        ImageLoader.getInstance().load(mPlaceLogoImage,"http://img.placeholder.example/logos/96/" + mCurrentPlace.LogoUrl);
        mPlaceName.setText(mCurrentPlace.Name);
        
		mFacebookToggleButton
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The listener fires on both check and uncheck. isFacebookSharing limits
				// authorization to switching on, and only when the stored token is null or empty.
				if (isFacebookSharing() && (UserManagement.CurrentUser.FBAccessToken == null || UserManagement.CurrentUser.FBAccessToken.equals(""))) {
					checkFacebookAuthorization();
				}
			}
		});
	}

	private void checkFacebookAuthorization() {
		
		final FacebookShare fbShare = new FacebookShare(getApplicationContext());
		final Context context = getApplicationContext();
		// The non-short-circuit & evaluates both calls. A connection counts only when both are
		// true.
		boolean userHasFacebookConnection = (fbShare.isAuthorized() & fbShare.isSessionValid());

		// When a valid session already exists no dialog opens, and CurrentUser's token fields are
		// left as they are.
		if (!userHasFacebookConnection) {
			fbShare.authorizeUser(this, new Facebook.DialogListener() {

				public void onFacebookError(FacebookError e) {
					Utilities.warnUserWithToast(context, "Facebook Hatası: " + e.getMessage());
					// Unchecking fires the listener again, but isFacebookSharing is then false, so
					// no new authorization starts.
					mFacebookToggleButton.setChecked(false);
				}

				public void onError(DialogError e) {
					Utilities.warnUserWithToast(context, "Hata: " + e.getMessage());
					mFacebookToggleButton.setChecked(false);
				}

				public void onComplete(Bundle values) {
					Long facebookUserId = fbShare.getUserId();
					String accessToken = fbShare.getAccessToken();
					UserManagement.CurrentUser.FBAccessToken = accessToken;
					UserManagement.CurrentUser.FBUserId = facebookUserId;
					int userId = UserManagement.CurrentUser.UserId;
					// The token is saved locally before the server update. If the server update
					// fails or throws, the toggle is switched off but the local token stays.
					UserManagement.updateUserPreferences(context);
					try {
						boolean isUpdated = new UserManagement().updateUserFacebookInfo(userId, facebookUserId, accessToken);
						if(!isUpdated){
							Utilities.warnUserWithToast(getApplicationContext(), "Facebook bilgilerinizi sistemlerimizde güncellenemedi. Lütfen daha sonra tekrar deneyiniz.");
							mFacebookToggleButton.setChecked(false);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Utilities.warnUserWithToast(getApplicationContext(), "Facebook bilgilerinizi sistemlerimizde güncellenemedi. Lütfen daha sonra tekrar deneyiniz.");
						mFacebookToggleButton.setChecked(false);
					}
				}

				// On cancel the toggle is switched off, as there is no token.
				public void onCancel() {
					mFacebookToggleButton.setChecked(false);
				}
			});
		}
	}


	public void btn_social_share_clicked(View v){
		Intent checkInIntent = new Intent(getApplicationContext(), WebViewActivity.class);
		// For place 42 with the toggle on, the path is "checkin/index/42?fbShare=true&sm="
		// followed by the message after encodeUrlString. createWebAppUrl turns that path into the
		// full address.
		checkInIntent.putExtra(
				WebViewActivity.EXTRA_WEB_URL, 
				new ServerConnection().createWebAppUrl("checkin/index/" + mCurrentPlace.Id + "?fbShare=" + isFacebookSharing() + "&sm=" + ServerConnection.encodeUrlString(getSocialMessage()))
		);
		checkInIntent.putExtra(
				WebViewActivity.EXTRA_PLACE_ID, 
				mCurrentPlace.Id
		);
		
		// The toggle is read again here, so the extra Facebook post happens only while it is on at
		// the moment of tapping.
		if(isFacebookSharing()){
			// Sends the Facebook check-in asynchronously.
			Thread t = new Thread(new Runnable() {
				public void run() {
					// getSocialMessage reads the EditText from this background thread.
					new FacebookShare(getApplicationContext()).checkInToPlace(getParent(), getApplicationContext(), mCurrentPlace, getSocialMessage());
				}
			});
			t.start();
		}
		
		startActivity(checkInIntent);
		// Finishing removes this form from the back stack, so back from the web page skips it.
		finish();
		
	}
	
	private String getSocialMessage(){
		Editable e = mSocialMessage.getText();
		// A null Editable yields an empty message rather than null.
		return e != null ? e.toString() : "";
	}
	
	private boolean isFacebookSharing(){
		return mFacebookToggleButton.isChecked();
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    mKeyboardVisibility = View.GONE;
	    // HARDKEYBOARDHIDDEN_NO means a hardware keyboard is exposed. For example, opening a
	    // slide-out keyboard shows the upper button, and closing it hides the button.
	    if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
	        mKeyboardVisibility = View.VISIBLE;
	    } else {
	        mKeyboardVisibility = View.GONE;
	    }
	    // onConfigurationChanged runs on the main thread, so runOnUiThread executes this at once.
	    runOnUiThread(new Runnable() {
			public void run() {
				mCheckInShareButtonUp.setVisibility(mKeyboardVisibility);
			}
		});
	}
	
}
