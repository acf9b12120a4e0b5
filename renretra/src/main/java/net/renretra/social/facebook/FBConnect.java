/*
 * Authorizes with Facebook, reads the profile from the Graph API, and signs in to the Renretra
 * server with the Facebook id and token. process drives the flow. On authorization success it
 * fetches the profile and calls loginViaFacebook; if that succeeds, it stores the user in
 * UserManagement.CurrentUser, saves preferences, opens RedirectActivity if set, and finishes the
 * host activity. A "user not found" error opens an email dialog that either links an existing
 * account by password or sends the user to RegisterActivity with the profile data. The host
 * activity must pass its onActivityResult data to authorizeCallback for authorization to complete.
 */
package net.renretra.social.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;

import net.renretra.MainActivity;
import net.renretra.R;
import net.renretra.UserManagement;
import net.renretra.entities.facebook.User;
import net.renretra.entities.users.UserInfo;
import net.renretra.tools.ServerConnection;
import net.renretra.tools.Utilities;
import net.renretra.user.RegisterActivity;

/**
 * Signs in through Facebook and maps the account to a Renretra user. If none is linked, it asks
 * for an email, then either links an existing account by password or opens registration.
 */
public class FBConnect {
	protected Facebook mFacebook = null;
	private Activity mActivity = null;
	private UserManagement mUserManagement;
	/**
	 * For example, "class net.renretra.MainActivity" has "class" removed and is trimmed, leaving
	 * the fully qualified name.
	 */
	public static String REDIRECT_TO_AFTER_PROCCESS_COMPLETE = MainActivity.class.toString().replace("class","").trim();
	/**
	 * When set, the activity class opened after a successful sign-in. Because it is static, it
	 * stays set for every later instance until reset.
	 */
	public static Class<?> RedirectActivity = null;
	public FBConnect(Activity activity,Facebook facebook){
		mActivity = activity;
		mFacebook = facebook;
		mUserManagement = new UserManagement();
	}
	/**
	 * Graph API base used for the /me profile request in getUserInfo.
	 */
	private final String mGrapAPIUrl = "https://graph.facebook.com";
	/**
	 * Compared with the message of the exception from loginViaFacebook, to tell an unlinked
	 * Facebook account apart from other failures.
	 */
	private final String LOGIN_ERROR_MESSAGE_USER_NOT_FOUND = "ERROR:User Not Found";
	private net.renretra.entities.facebook.User mFacebookUser;
	/**
	 * Token from the current authorization. onComplete sets it before getUserInfo runs, and
	 * getUserInfo reads it.
	 */
	private String mAccessToken;
	private long mFacebookUserId;
	private UserInfo mRenretraUser;
	/**
	 * Kept so finish can dismiss the email dialog before closing the activity.
	 */
	private AlertDialog mAlert;
	/**
	 * Requests /me with the current token and parses the JSON into User. Returns null on an
	 * IOException, or when the response is null or holds no "{". Valid only after mAccessToken has
	 * been set.
	 */
	public net.renretra.entities.facebook.User getUserInfo()
	{
		
		String url = mGrapAPIUrl+"/me?access_token="+mAccessToken;
		try {
			String json = ServerConnection.GetUrlContent(url);
			if (json !=null && json.contains("{")){
				Gson gSon = new Gson();
				Type userType = new TypeToken<User>() {}.getType();
				return  gSon.fromJson(json, userType);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}	
	public void process(){
		
		mFacebook.authorize(getApplicationContext(), FacebookShare.PERMISSIONS,
				new Facebook.DialogListener() {

					@Override
					public void onFacebookError(FacebookError error) {
						Utilities.warnUserWithToast(getApplicationContext(), "Facebook Hatası: " +error.getMessage());
					}

					@Override
					public void onError(DialogError error) {						
						Utilities.warnUserWithToast(getApplicationContext(), "Hata: " +error.getMessage());
					}

					@Override
					public void onComplete(Bundle values) {
						// Cleared first so a user from an earlier attempt cannot carry over if
						// this attempt fails.
						mRenretraUser = null;
						try {							
							mAccessToken = mFacebook.getAccessToken();
							mFacebookUser = getUserInfo();
							// A null user or a non-numeric id throws here; the attempt ends with
							// a warning.
							mFacebookUserId = Long.valueOf(mFacebookUser.getId());
						} catch (Exception e1) {
							e1.printStackTrace();
							Utilities.warnUserWithToast(getApplicationContext(), "Facebook bilgileriniz alınamadı. Lütfen tekrar deneyiniz.");
							return;
						}
						
						try{
							mRenretraUser = mUserManagement.loginViaFacebook(mFacebookUserId, mAccessToken);
							// A positive UserId marks a real account. A null user, or an id of 0
							// or below, falls through without storing anything or finishing.
							if (mRenretraUser !=null && mRenretraUser.UserId >0 ){
								UserManagement.CurrentUser = mRenretraUser;
								UserManagement.updateUserPreferences(getApplicationContext());
								// The server's stored token is updated only when it differs from
								// the one just obtained.
								if (!mRenretraUser.AccessToken.equals(mAccessToken))
								{
									//update accestoken on Server
									mUserManagement.updateUserFacebookInfo(mRenretraUser.UserId, mFacebookUserId, mAccessToken); 
								}
								if(RedirectActivity !=null)
								{
									Intent intent = new Intent(getApplicationContext(),RedirectActivity);
									getApplicationContext().startActivity(intent);
								}
								finish();
							}
						}catch (Exception e) {							
							String errorMessage = e.getMessage();
							// Only this exact message opens the email dialog; every other error is
							// shown as an alert with the server's message.
							if (LOGIN_ERROR_MESSAGE_USER_NOT_FOUND.equals(errorMessage)){
								String message = "Devam etmek için lütfen e-posta adresinizi giriniz.";	
									
								LayoutInflater factory = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								final View EditTextView = factory.inflate(R.layout.dialog_fb_login,null);
								final EditText txtEmail = (EditText)EditTextView.findViewById(R.id.txt_email_address);
								final EditText txtPass = (EditText)EditTextView.findViewById(R.id.txt_password);
				        		// The dialog works in two stages. The password field starts
				        		// hidden, and its visibility tells the button handler which stage
				        		// it is in.
				        		txtPass.setVisibility(View.GONE);
								Button btnCheckEmail = (Button)EditTextView.findViewById(R.id.btn_check_email);
								btnCheckEmail.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (txtEmail.getText() == null || txtEmail.getText().toString().length() ==0){
											return;
										}
										String email = txtEmail.getText().toString().trim();
										// Stage one looks up the email. If the account exists, the
										// password field is revealed for stage two. Otherwise a
										// toast is shown, and 3000 ms later registration opens and
										// this activity finishes.
										if (txtPass.getVisibility() == View.GONE){
											boolean isExists = mUserManagement.isUserExists(email);
											if (isExists){
								        		txtPass.setVisibility(View.VISIBLE);
								        		Utilities.warnUserWithToast(getApplicationContext(), "Renretra hesabınızla Facebook hesabınızı eşleştirmek için lütfen parolanızı giriniz.");
											}
											else{
												Utilities.warnUserWithToast(getApplicationContext(), "Kayıtlı bir e-posta adresi bulunamadı. Kayıt ekranına yönlendirileceksiniz.");
												new Handler().postDelayed(new Runnable() {
													public void run() {
														redirecToRegisterActivity();
														finish();
													}
												}, 3000);
											}
											return;
							        	}
										else{
											// Stage two signs in by email and password, then
											// attaches the Facebook id and token to that account,
											// both in the saved preferences and on the server.
											String pass = txtPass.getText().toString();
											try {
												UserInfo ui = mUserManagement.GetUserDetail(email,pass);
												
												if (ui !=null && ui.UserId >0){
													UserManagement.CurrentUser = ui;
													UserManagement.CurrentUser.FBAccessToken = mAccessToken;
													UserManagement.CurrentUser.FBUserId = mFacebookUserId;
													UserManagement.updateUserPreferences(getApplicationContext());
													//update facebook profile and accesstoken on server
													mUserManagement.updateUserFacebookInfo(ui.UserId,mFacebookUserId,mAccessToken);
													Utilities.warnUserWithToast(getApplicationContext(), "Giriş başarılı!");
													if (RedirectActivity !=null)
														getApplicationContext().startActivity(new Intent(getApplicationContext(), RedirectActivity));
													finish();
												}
												else{
													Utilities.warnUserWithToast(getApplicationContext(), "Kullanıcı bulunamadı!");
												}
												
											} catch (Exception e1) {
												Utilities.warnUserWithToast(getApplicationContext(), e1.getMessage());
												e1.printStackTrace();
											}
										}
									}
								});
								// Prefills the email from the Facebook profile; the user can edit
								// it before checking.
								txtEmail.setText(mFacebookUser.getEmail());
								AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext());
								builder.setTitle("Bilgilendirme");
								// Not cancelable, so the dialog closes only through finish, which
								// dismisses mAlert.
								builder.setMessage(message)
										.setCancelable(false);
								builder.setView(EditTextView);
				        		builder.setNegativeButton("Hesabım yok, Üye olmak istiyorum!",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										redirecToRegisterActivity();										
										finish();								
									}
								});
								builder.setIcon(R.drawable.ic_dialog_error_alert);
				        		mAlert = builder.create();
				        		mAlert.show();
							}
							else
								Utilities.warnUserWithAlert(getApplicationContext(), errorMessage, true);
					}
					}

					@Override
					public void onCancel() {
					}
				});
	}
	/**
	 * Starts registration prefilled with the Facebook profile and token. The city extra is added
	 * only when the profile has a location. The redirect class is passed in its toString form.
	 */
	private void redirecToRegisterActivity(){
		Intent i = new Intent(getApplicationContext(), RegisterActivity.class);
		if (mFacebookUser.getLocation() != null)
			i.putExtra(RegisterActivity.EXTRA_CITY, mFacebookUser.getLocation().getId());
		i.putExtra(RegisterActivity.EXTRA_FIRSTNAME, mFacebookUser.getFirst_name());
		i.putExtra(RegisterActivity.EXTRA_LASTNAME, mFacebookUser.getLast_name());
		i.putExtra(RegisterActivity.EXTRA_EMAIL, mFacebookUser.getEmail());
		i.putExtra(RegisterActivity.EXTRA_FACEBOOK_USER_ID, mFacebookUser.getId());
		i.putExtra(RegisterActivity.EXTRA_FACEBOOK_ACCESS_TOKEN, mAccessToken);
		if (RedirectActivity != null)
			i.putExtra(RegisterActivity.EXTRA_AFTER_REGISTER_TO_ACTIVITY, RedirectActivity.toString());
		getApplicationContext().startActivity(i);
	}
	/**
	 * Dismisses the email dialog, if one was created, before finishing the host activity, so the
	 * dialog does not outlive that activity's window.
	 */
	protected void finish(){
		if (mAlert != null)
			mAlert.dismiss();
		getApplicationContext().finish();
	}
	/**
	 * Despite the name, returns the host Activity. Every toast, dialog and intent in this class
	 * uses it, and finish closes it.
	 */
	protected Activity getApplicationContext(){
		return mActivity;
	}
	/**
	 * Forwards the host activity's onActivityResult arguments to the Facebook SDK, which completes
	 * the authorize call started in process.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}
}
