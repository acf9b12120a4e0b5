/*
 * Screen that lets a logged-in user post a status, with an optional description, link and image,
 * to their Facebook feed. The content and the result messages come from intent extras. onCreate
 * sends users who are not logged in to LoginActivity and warns when no Facebook token is stored,
 * and onActivityResult repeats that warning after a successful login. shareOnFacebook runs
 * FacebookShare.postToWall on a worker thread while a progress dialog is shown.
 */
package net.renretra.social.facebook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import net.renretra.R;
import net.renretra.UserManagement;
import net.renretra.login.LoginActivity;
import net.renretra.tools.Utilities;

public class FacebookSharingActivity extends Activity {

	public final static String EXTRA_FACEBOOK_STATUS = "FACEBOOK_STATUS";
	public final static String EXTRA_FACEBOOK_DESCRIPTION = "FACEBOOK_DESCRIPTION";
	public final static String EXTRA_FACEBOOK_GO_TO_LINK = "FACEBOOK_GO_TO_LINK";
	public final static String EXTRA_FACEBOOK_IMAGE_URL = "FACEBOOK_IMAGE_URL";
	public final static String EXTRA_FACEBOO_SHARING_SUCCESSFULL_MESSAGE = "FACEBOOK_SHARING_SUCCESSFULL_MESSAGE";
	public final static String EXTRA_FACEBOO_SHARING_FAILED_MESSAGE = "FACEBOOK_SHARING_FAILED_MESSAGE";
	
	private String mStatus;
	private String mDescription;
	private String mLink;
	private String mImageUrl;
	private ProgressDialog mProgressDialog;
	private EditText mStatusEditText;
	
	/**
	 * These defaults apply only when no extras Bundle arrives; with extras, any missing key
	 * overwrites them with null.
	 */
	private String mSuccedMessage = "Paylaşıldı. Teşekkürler!";
	private String mFailedMessage = "Paylaşım başarısız oldu! Lütfen tekrar deneyiniz.";
	
	/**
	 * Request code that lets onActivityResult recognise the return from LoginActivity.
	 */
	private int mLoginRequestCode = 42342;
	
	 @Override
     protected void onCreate(final Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.facebook_share);

         mStatusEditText = (EditText) findViewById(R.id.facebook_share_status_edittext);
         
         Bundle extras = getIntent().getExtras();
         // The hint is set only when extras are present.
         if(extras != null) {
         	mDescription = extras.getString(EXTRA_FACEBOOK_DESCRIPTION);
         	mStatus = extras.getString(EXTRA_FACEBOOK_STATUS);
         	mImageUrl = extras.getString(EXTRA_FACEBOOK_IMAGE_URL);
         	mLink = extras.getString(EXTRA_FACEBOOK_GO_TO_LINK);
         	mSuccedMessage = extras.getString(EXTRA_FACEBOO_SHARING_SUCCESSFULL_MESSAGE);
         	mFailedMessage = extras.getString(EXTRA_FACEBOO_SHARING_FAILED_MESSAGE);
         	
         	mStatusEditText.setHint("Paylaşım için düşüncelerinizi girin...");
         }
         
         // The screen stays open underneath while LoginActivity runs, and the check resumes in
         // onActivityResult.
         if(!UserManagement.isLoginUserLogged(this)) {
         	Intent loginIntent = new Intent(this, LoginActivity.class);
     		this.startActivityForResult(loginIntent, mLoginRequestCode);
         } else if(!hasFacebookConnection()) {
         	warnUserHasNoFBConnection();
         }
         
     }
	 
	 public void shareOnFacebook(final View v) {
		 mProgressDialog = ProgressDialog.show(this, "", "Paylaşılıyor...");
		 
		 final Context activity = this;
		 Thread th = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				FacebookShare fbShare = new FacebookShare(activity);
				try {
					
					// Non-empty typed text replaces the status from the extras; otherwise the
					// extra's status is posted unchanged.
					if(mStatusEditText.getText() != null && mStatusEditText.getText().toString().length() > 0) {
						mStatus = mStatusEditText.getText().toString();
					}
					
					// postToWall catches its own errors and returns false, so the catch below
					// handles other exceptions, such as one from building FacebookShare.
					boolean isShared = fbShare.postToWall(mStatus, mDescription, mLink, mImageUrl);
					if(mProgressDialog != null && mProgressDialog.isShowing())
						mProgressDialog.dismiss();
					
					// On success a toast is shown and the screen closes on the UI thread; on
					// failure it stays open so the user can try again.
					if(isShared) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Utilities.warnUserWithToast(activity, mSuccedMessage, false);
								finish();
							}
						});
					} else {
						Utilities.warnUserWithAlert(activity, mFailedMessage, true);
					}
					
					
				} catch (Exception e) {
					if(mProgressDialog != null && mProgressDialog.isShowing())
						mProgressDialog.dismiss();
					
					Utilities.warnUserWithAlert(activity, mFailedMessage, true);
				}
			}
		});
		 
		 th.start();
	 }
	 
	 @Override
	    protected void onActivityResult(final int requestCode, final int resultCode,
	            final Intent data) {
			// Only a successful return from this login request re-checks the connection; a
			// cancelled login leaves the screen open.
			if (requestCode == mLoginRequestCode && resultCode == RESULT_OK) {
				if (!hasFacebookConnection()) {
					warnUserHasNoFBConnection();
				}

			}

		    super.onActivityResult(requestCode, resultCode, data);
		    
	    }
	 
	 /**
	  * Checks only that a token is non-null, so an empty token counts as connected.
	  */
	 private boolean hasFacebookConnection() {
		return net.renretra.UserManagement.CurrentUser != null && net.renretra.UserManagement.CurrentUser.FBAccessToken != null;
	}
	 
	 private void warnUserHasNoFBConnection() {
		Utilities.warnUserWithAlert(this, "Renretra hesabınızla ilişkilendirilmiş bir Facebook hesabı bulunamadı!", true);
	}
}
