/*
 * Signs a user in with email and password and then routes them onward. A background thread fetches
 * the user and leaves its outcome in mErrorMessage, mUserInfo and the static
 * UserManagement.CurrentUser. It then posts mLoginResult to the UI thread, which either shows the
 * error or saves the user, broadcasts the login and goes to the main tab, a return web page or
 * Facebook authorization. onActivityResult hands Facebook results to whichever helper started the
 * flow, chosen by isFbConnect.
 */
package net.renretra.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import net.renretra.MainViewTabActivity;
import net.renretra.R;
import net.renretra.SuperBaseActivity;
import net.renretra.UserManagement;
import net.renretra.animation.ShakeAnimation;
import net.renretra.entities.users.UserInfo;
import net.renretra.google.analytics.PageUrls;
import net.renretra.google.analytics.Tracking;
import net.renretra.review.AddReviewActivity;
import net.renretra.search.SearchResultTabActivity;
import net.renretra.social.facebook.FBConnect;
import net.renretra.social.facebook.FacebookShare;
import net.renretra.tools.Utilities;
import net.renretra.user.RegisterActivity;
import net.renretra.web.WebViewActivity;

public class LoginActivity extends SuperBaseActivity
{
	/**
	 * When true, onCreate prefills the credential fields for manual testing.
	 */
	private boolean mIsDebug = false;
	
	public static Class<?> RedirectActivity;
	private EditText mEmail;
	private EditText mPassword;
	private ProgressDialog mProgressDialog;	
	private String mErrorMessage;
	private UserInfo mUserInfo = null;
	/**
	 * These are set from the launching intent and decide where mLoginResult sends the user after a
	 * successful login.
	 */
	private boolean mIsFromMainView;
	private String  mReturnUrl;
	private WebViewActivity.ReturnActions mReturnAction;	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_view);
		
		Tracking.trackPageView(PageUrls.PAGE_VIEW_LOGIN);
		
        mEmail = (EditText)findViewById(R.id.txt_email_address);
        mPassword = (EditText)findViewById(R.id.txt_password);
        
        mPassword.setTransformationMethod(new PasswordTransformationMethod());        
        
        if(mIsDebug)
        {
        	mEmail.setText("user@mail.example");
        	mPassword.setText("");
        }
        
        Bundle bundle = getIntent().getExtras();
        
        if(bundle != null)
        {
        	mIsFromMainView = bundle.getBoolean("net.renretra.login.ISFROMMAINVIEW");
        	mReturnUrl = bundle.getString(WebViewActivity.EXTRA_RETURN_URL);
        	// If the extra is absent, mReturnAction stays null, and a successful login then just
        	// opens mReturnUrl in WebViewActivity.
        	mReturnAction = (WebViewActivity.ReturnActions) bundle.get(WebViewActivity.EXTRA_RETURN_ACTION);
        }        
	}
	
	
public void btn_register_clicked(View view)
	{
		// Class.toString adds a "class " prefix, so the extra is "class
		// net.renretra.login.LoginActivity", not the bare class name.
		startActivity(new Intent(getApplicationContext(), RegisterActivity.class)
		.putExtra(RegisterActivity.EXTRA_AFTER_REGISTER_TO_ACTIVITY, LoginActivity.class.toString()));
	}
	
	 @Override
	    protected void onRestart()
	    {   	    	
		 super.onRestart();
		 
		 // A login finished elsewhere, such as in the register screen, closes this screen when the
		 // user comes back to it.
		 if(UserManagement.isLoginUserLogged(getApplicationContext()))
		 {
			 finish();
		 }	     	        
	    }
	 
	 @Override
	 protected void onResume()
	 {	    	 
		 super.onResume();
		 
		 if(UserManagement.isLoginUserLogged(getApplicationContext()))
		 {
			 finish();
		 }	 
	 }
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean result = false;
		
		if(keyCode==KeyEvent.KEYCODE_SEARCH)
		{
			startActivity(new Intent(getApplicationContext(), SearchResultTabActivity.class));
			result = true;
		}
		else
		{
			result = super.onKeyUp(keyCode, event);
		}
		
		return result;
	}
		
	public void btn_login_clicked(View view)
	{
		boolean isProblem = false;
		
		// If either field is empty, isProblem is true and nothing happens, with no message to the
		// user.
		isProblem |= (mEmail.getText().length() == 0);
		isProblem |= (mPassword.getText().length() == 0);
		
		if(!isProblem)
		{
		    final String email = mEmail.getText().toString();
			final String password = mPassword.getText().toString();
			
			// The network call runs off the UI thread. mErrorMessage is reset first so that an
			// earlier failure does not show again.
			Thread thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					try
					{
						mErrorMessage = "";
						
						UserManagement userManagement= new UserManagement();
						mUserInfo = userManagement.GetUserDetail(email, password);
						UserManagement.CurrentUser = mUserInfo;
											
					}
					catch(Exception e)
					{
						String result = e.getMessage();
						// A message such as "ERROR:Wrong password" shows as "Wrong password". A
						// null message or any other text gets the generic Turkish retry message.
						if(result!=null && result.startsWith("ERROR:"))
						{
							mErrorMessage = result.replace("ERROR:", "");
						}
						else
						{
							mErrorMessage = "Hata oluştu lütfen tekrar deneyiniz.";
						}
					}
					finally
					{
						// Running this in finally means the dialog is always dismissed, whether
						// the call succeeded or threw.
						runOnUiThread(mLoginResult);
					}
					
				}
			});
			
			thread.start();
	        mProgressDialog = ProgressDialog.show(this, null, "Giriş yapılıyor...");	         
		}
	}
		
	Runnable mLoginResult = new Runnable() 
	{		
		@Override
		public void run()
		{			
			if(mProgressDialog != null && mProgressDialog.isShowing())
			{
				mProgressDialog.dismiss();
			}
			
			// A non-empty error takes priority. Success needs a positive UserId. If neither holds,
			// the dialog is only dismissed.
			if(mErrorMessage != null && mErrorMessage.length()>0)
			{
				findViewById(R.id.lyt_login).startAnimation(new ShakeAnimation());
				Utilities.warnUserWithToast(getApplicationContext(), mErrorMessage);
				
				Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		        vibrator.vibrate(500);
			}
			else if(mUserInfo != null && mUserInfo.UserId > 0)
			{
				UserManagement.setUserPreferences(getApplicationContext(), mUserInfo);
				
				sendBroadcast(new Intent(Utilities.LOG_IN_ACTION));
				setResult(RESULT_OK);
				
				if(mIsFromMainView)
				{
					startActivity(new Intent(getApplicationContext(), MainViewTabActivity.class));			
					finish();
				}
				else
				{	
					if(mReturnUrl!=null)
					{
						if(mReturnAction!=null)
						{
							// For FB_CONNECT, authorization starts only when the user has neither
							// a positive Facebook id nor a token. Otherwise nothing opens, and the
							// screen still finishes.
							if(WebViewActivity.ReturnActions.FB_CONNECT == mReturnAction)
							{
								UserInfo ui = UserManagement.CurrentUser;
								if((ui.FBUserId ==null || ui.FBUserId <=0) && (ui.FBAccessToken == null || ui.FBAccessToken.length()<=0))
								{
									authorizeFacebook();
								}
							}
						}
						else
						{
							startActivity(new Intent(getApplicationContext(), WebViewActivity.class).putExtra(WebViewActivity.EXTRA_WEB_URL, mReturnUrl));
						}
					}
					
					finish();
				}
			}
		}
	};
		
	protected Facebook fb = new Facebook(FacebookShare.FacebookApplicationId);
	
	/**
	 * Only onComplete acts: it stores the new credentials. Errors and cancel are ignored.
	 */
	protected Facebook.DialogListener fbDialogListener = new Facebook.DialogListener() {
		
		@Override
		public void onFacebookError(FacebookError e) {}
		
		@Override
		public void onError(DialogError e) {}
		
		@Override
		public void onComplete(Bundle values) 
		{
			updateFacebookUserInfo();
		}
		
		@Override
		public void onCancel() {}
	};
	
	protected void updateFacebookUserInfo()
	{
		// Local preferences are updated before the server call, so the device keeps the token even
		// if the server update fails.
		Long facebookUserId = fb.getUserId();
		String accessToken = fb.getAccessToken();
		
		UserManagement.CurrentUser.FBAccessToken = accessToken;
		UserManagement.CurrentUser.FBUserId = facebookUserId;
		int userId = UserManagement.CurrentUser.UserId;

		UserManagement.updateUserPreferences(getApplicationContext());
		
		try{
		 UserManagement um = new UserManagement();
		 boolean isUpdated = um.updateUserFacebookInfo(userId,facebookUserId, accessToken);
				
		if(!isUpdated)
		{
			Utilities.warnUserWithToast(getApplicationContext(), "Facebook bilgilerinizi sistemlerimizde güncellenemedi. Lütfen daha sonra tekrar deneyiniz.");
			return;
		}
		else
		{
			// This runs only after the server confirms the update, and then opens the page the
			// login was started for.
			startActivity(new Intent(getApplicationContext(), WebViewActivity.class).putExtra(WebViewActivity.EXTRA_WEB_URL, mReturnUrl));
		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	protected void authorizeFacebook()
	{
		fb.authorize(this, FacebookShare.PERMISSIONS, fbDialogListener);
	}
	  
	/**
	 * This second Facebook instance serves only the connect button. isFbConnect records which
	 * instance should get activity results.
	 */
	FBConnect fbConnect;
	Facebook fb2;
	boolean isFbConnect=false;
	
    @Override
      public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	
      super.onActivityResult(requestCode, resultCode, data);
      
      // The flag is never reset, so after the connect button is pressed, every later result goes
      // to fbConnect.
      if(isFbConnect)
    	  fbConnect.authorizeCallback(requestCode, resultCode, data);
      else
    	  fb.authorizeCallback(requestCode, resultCode, data);
    }
    
    private void showReviewView(View v) {
		try {
			Intent addReviewIntent = new Intent(v.getContext(),
							AddReviewActivity.class);
			startActivity(addReviewIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    
	public void btnFacebookConnectClicked(View view)
	{
		isFbConnect=true;
		fb2 = new Facebook(FacebookShare.FacebookApplicationId);
        fbConnect = new FBConnect(LoginActivity.this, fb2);
        fbConnect.process();
		
	}
}
