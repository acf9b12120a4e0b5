/*
 * Screen that publishes a rating card to Facebook through the app's own web server rather than the
 * Facebook SDK. It needs the card id extra and, for a logged-in user, fills the text box from the
 * message extra. Users who are not logged in are sent to LoginActivity, and the screen closes if
 * they come back still logged out. shareOnFacebook builds a server path carrying the card id, the
 * stored Facebook token and the encoded text, calls it on a worker thread, and treats only the
 * reply "OK" as success.
 */
package net.renretra.social.facebook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.io.IOException;

import net.renretra.R;
import net.renretra.UserManagement;
import net.renretra.login.LoginActivity;
import net.renretra.tools.ServerConnection;
import net.renretra.tools.Utilities;

public class RatingCardFacebookSharingActivity extends Activity {
	
	public final static String EXTRA_RATING_CARD_ID = "EXTRA_RATING_CARD_ID";
	public final static String EXTRA_RATING_CARD_FACEBOOK_MESSAGE = "EXTRA_RATING_CARD_FACEBOOK_MESSAGE";


	private int mRatingCardId;
	private ProgressDialog mProgressDialog;
	private EditText mStatusEditText;
	private int mLoginRequestCode = 98999;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook_share);

		mStatusEditText = (EditText) findViewById(R.id.facebook_share_status_edittext);

		Bundle extras = getIntent().getExtras();
		// getInt returns 0 when the key is missing.
		mRatingCardId = extras.getInt(EXTRA_RATING_CARD_ID);

		if(!UserManagement.isLoginUserLogged(this)) {
        	Intent loginIntent = new Intent(this, LoginActivity.class);
    		this.startActivityForResult(loginIntent, mLoginRequestCode);
        } else {
        	if(!hasFacebookConnection()) {
        		warnUserHasNoFBConnection();
        	}
        	
        	mStatusEditText.setHint("Paylaşım için düşüncelerinizi girin...");
        	// Only runs for a user who is already logged in, so after a login through
        	// LoginActivity the text box is not filled.
        	mStatusEditText.setText(getIntent().getExtras().get(EXTRA_RATING_CARD_FACEBOOK_MESSAGE).toString());
        }

	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		if (requestCode == mLoginRequestCode && resultCode == RESULT_OK) {
			if (!hasFacebookConnection()) {
				warnUserHasNoFBConnection();
			}

		} else if (requestCode == mLoginRequestCode && !UserManagement.isLoginUserLogged(this)) {
			finish();
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	private boolean hasFacebookConnection() {
		return net.renretra.UserManagement.CurrentUser != null && net.renretra.UserManagement.CurrentUser.FBAccessToken != null;
	}

	private void warnUserHasNoFBConnection() {
		Utilities.warnUserWithAlert(this, "Renretra hesabınızla ilişkilendirilmiş bir Facebook hesabı bulunamadı!", true);
		
	}

	public void shareOnFacebook(final View v) {
		mProgressDialog = ProgressDialog.show(this, "", "Paylaşılıyor...");
		final RatingCardFacebookSharingActivity activity = this; 
		
		Thread th = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Example: card 7 gives "facebook/publishratingcard/7/?fat=" followed by the
					// token as stored, then "&fbm=" and the text; only the text is encoded, by
					// getMessage.
					String url = "facebook/publishratingcard/" + mRatingCardId + "/?fat=" + 
							UserManagement.CurrentUser.FBAccessToken + "&fbm=" + getMessage();
					
					ServerConnection conn = new ServerConnection();
					String result = conn.GetJSONData(url, false);
					if(mProgressDialog != null && mProgressDialog.isShowing())
						mProgressDialog.dismiss();
					
					// The reply must be exactly "OK"; on success RESULT_OK is set for the caller
					// before the screen closes, and every toast, alert and finish is posted to the
					// UI thread.
					if(result.equals("OK")) {
						setResult(RESULT_OK);
						
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Utilities.warnUserWithToast(activity, "Mekan kartı başarıyla paylaşıldı! Teşekkürler.", true);
								finish();
								
							}
						});
					} else {
						
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Utilities.warnUserWithAlert(activity, "Mekan kartı paylaşımı başarısız oldu!", true);
							}
						});
					}
					
					
				} catch (IOException e) {
					if(mProgressDialog != null && mProgressDialog.isShowing())
						mProgressDialog.dismiss();
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Utilities.warnUserWithAlert(activity, "Mekan kartı paylaşımı başarısız oldu! Lütfen tekrar deneyiniz.", true);
						}
					});
				}
			}
		});
		
		th.start();
	}

	/**
	 * An empty text box yields "", so fbm is sent with no value.
	 */
	protected String getMessage() {
		if(mStatusEditText.getText() != null && mStatusEditText.getText().toString().length() > 0) {
			return ServerConnection.encodeUrlString(mStatusEditText.getText().toString());
		}
		
		return "";
	}
}
