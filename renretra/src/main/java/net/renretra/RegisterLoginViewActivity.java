/*
 * Entry screen for users who are not logged in, offering register, login, Facebook connect and,
 * when the server config allows, continuing without an account. isContinueEnable is a static that
 * MainActivity sets before routing here and onCreate reads once. Facebook login runs through
 * FBConnect, and its authorization result arrives in onActivityResult, which forwards it only
 * after the Facebook button was used.
 */
package net.renretra;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.android.Facebook;

import net.renretra.google.analytics.Tracking;
import net.renretra.login.LoginActivity;
import net.renretra.social.facebook.FBConnect;
import net.renretra.social.facebook.FacebookShare;
import net.renretra.tools.Utilities;
import net.renretra.user.RegisterActivity;

public class RegisterLoginViewActivity extends SuperBaseActivity {

	
	Facebook fb2;
	FBConnect fbConnect;
	
	private LinearLayout lnlGoon;
	
	/**
	 * False by default, which hides the continue option.
	 */
	public static Boolean isContinueEnable = false;
	boolean isFbConnect = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Tracking.trackPageView("/register-login");
		
		Utilities.setApplicationTitle(this);
		
		setContentView(R.layout.register_login_view);
		
		lnlGoon = (LinearLayout) findViewById(R.id.linearLayout2);
		// Read only at creation, so a later change to the flag shows only when this screen is
		// recreated.
		lnlGoon.setVisibility(isContinueEnable ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning here while a user is logged in closes this screen.
		if(UserManagement.isLoginUserLogged(getApplicationContext())){
			finish();
		}
	}

	public void btnGotoRegisterPageClicked(View v){
		// The target is passed as Class.toString(), which is "class " followed by the full class
		// name.
		startActivity(new Intent(getApplicationContext(), RegisterActivity.class).putExtra(RegisterActivity.EXTRA_AFTER_REGISTER_TO_ACTIVITY, MainViewTabActivity.class.toString()));
	}

	public void btnGotoLoginClicked(View v){

		Intent loginIntent = null;
		try {
			loginIntent = new Intent(v.getContext(),LoginActivity.class);
			loginIntent.putExtra("net.renretra.login.ISFROMMAINVIEW", true); 			
			startActivity(loginIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void btnGoOnClicked(View v){
		startActivity(new Intent(getApplicationContext(),MainViewTabActivity.class));
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Forwarded only after the Facebook button has run, since fbConnect is null before that.
		if(isFbConnect){
			fbConnect.authorizeCallback(requestCode, resultCode, data);
		}
	}
	
	public void btnFacebookConnectClicked(final View view) {
		
		isFbConnect = true;
		
		fb2 = new Facebook(FacebookShare.FacebookApplicationId);	
		fbConnect = new FBConnect(this, fb2);
		
		// The static redirect target is set before process() starts the flow.
		FBConnect.RedirectActivity = MainViewTabActivity.class;
		fbConnect.process();
	}
}
