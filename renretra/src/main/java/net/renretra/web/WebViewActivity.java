/*
 * Shows a web page in a WebView and turns links in it into app actions. onCreate calls
 * loadWebView, which takes its URL from a pending static PushNotification or from the intent
 * extras. It adds the common server parameters for the mobile site host and loads the page. The
 * WebViewClient intercepts links on the local scheme or the app's domains: check-in specials,
 * place details, blank-page popups, login, Facebook connect and back. Other domain links are
 * reloaded with the common parameters. Login and Facebook authorization run as separate activities
 * whose results return through onActivityResult, which reloads the page.
 */
package net.renretra.web;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import net.renretra.MainActivity;
import net.renretra.MainViewTabActivity;
import net.renretra.R;
import net.renretra.SuperBaseActivity;
import net.renretra.UserManagement;
import net.renretra.entities.c2dm.PushNotification;
import net.renretra.google.analytics.Tracking;
import net.renretra.login.LoginActivity;
import net.renretra.placedetail.PlaceDetailActivity;
import net.renretra.social.facebook.FacebookShare;
import net.renretra.tools.ServerConnection;
import net.renretra.tools.Utilities;

import java.util.Locale;

public class WebViewActivity extends SuperBaseActivity {

	/**
	 * Extra keys read by LoginActivity: the URL, and the action, to return to after logging in.
	 */
	public static String EXTRA_RETURN_URL = "net.renretra.web.WebViewActivity.RETURN_URL";
	public static String EXTRA_RETURN_ACTION = "net.renretra.web.WebViewActivity.RETURN_ACTION";
	/**
	 * Static and mutable: set to FB_CONNECT before login is started for Facebook, then sent as the
	 * return-action extra.
	 */
	public static ReturnActions RETURN_ACTION = ReturnActions.FB_CONNECT;
	public static String EXTRA_WEB_URL = "net.renretra.web.WebViewActivity.EXTRA_WEB_URL";
	public static String EXTRA_APP_URL = "net.renretra.web.WebViewActivity.EXTRA_APP_URL";
	public static String EXTRA_PLACE_ID = "net.renretra.web.WebViewActivity.EXTRA_PLACE_ID";
	private static String newURL = null;
	/**
	 * getWebUrl consumes this once and clears it, so a pending notification outranks the intent
	 * extras for just the next load.
	 */
	public static PushNotification PushNotification = null;

	private ProgressDialog mProgressDialog;
	private WebView webView;
	private WebViewActivity mContext;
	/**
	 * Request code for the login started from a check-in special link; onActivityResult reloads
	 * only when that login returns RESULT_OK.
	 */
	private int checkInSpecialLoginRequestCode = 1111;
	private String appUrl;
	/**
	 * URL of the page a link was tapped on, or of the page awaiting login. It is reloaded after
	 * Facebook authorization and sent to LoginActivity as the return URL.
	 */
	private String lastUrl;
	/**
	 * Taken from the extras and used to build check-in special URLs; Bundle.getInt gives 0 when
	 * the extra is absent.
	 */
	private int placeId;
	
	public enum ReturnActions {
		FB_CONNECT,
		TWITTER
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		// Window features must be requested before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.webview);

		webView = (WebView) findViewById(R.id.webview_browser);
		webView.getSettings().setJavaScriptEnabled(true);
		// Routes every link click through shouldOverrideUrlLoading below.
		webView.setWebViewClient(client);

		loadWebView(webView);
	}

	// Facebook objects
	protected Facebook fb = new Facebook(FacebookShare.FacebookApplicationId);
	/**
	 * Only onComplete acts; errors and cancellation are ignored and the page stays as it is.
	 */
	protected Facebook.DialogListener fbDialogListener = new Facebook.DialogListener() {

		public void onFacebookError(FacebookError e) {
		}

		public void onError(DialogError e) {
		}

		public void onComplete(Bundle values) {
			updateFacebookUserInfo();

		}

		public void onCancel() {
		}
	};

	/**
	 * With a valid session, the page the link came from reloads at once. Otherwise authorize opens
	 * Facebook login, and the result arrives through authorizeCallback in onActivityResult and
	 * then onComplete.
	 */
	protected void authorizeFacebook() {
		if (fb.isSessionValid()) {
			webView.loadUrl(lastUrl);
		} else {
			fb.authorize(this, FacebookShare.PERMISSIONS, fbDialogListener);
		}
	}

	/**
	 * Copies the Facebook id and token into the current user, saves them to preferences, then
	 * sends them to the server. Only a successful server update reloads lastUrl; a false result or
	 * an exception shows a warning toast instead.
	 */
	private void updateFacebookUserInfo() {
		// retrive facebook user id
		Long facebookUserId = fb.getUserId();
		String accessToken = fb.getAccessToken();
		
		// save it in current user
		UserManagement.CurrentUser.FBAccessToken = accessToken;
		UserManagement.CurrentUser.FBUserId = facebookUserId;
		
		int userId = UserManagement.CurrentUser.UserId;
		
		// save in application settings
		UserManagement.updateUserPreferences(getApplicationContext());
		
		try {
			
			// save for server
			boolean isUpdated = new UserManagement().updateUserFacebookInfo(
				userId, 
				facebookUserId, 
				accessToken);
			
			if (!isUpdated)
				Utilities.warnUserWithToast(getApplicationContext(), "Facebook bilgilerinizi sistemlerimizde güncellenemedi. Lütfen daha sonra tekrar deneyiniz.");
			else
			{
				webView.loadUrl(lastUrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utilities.warnUserWithToast(getApplicationContext(), "Facebook bilgilerinizi sistemlerimizde güncellenemedi. Lütfen daha sonra tekrar deneyiniz.");
		}
	}

	private WebViewClient client = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// A new progress dialog opens only if none exists or the previous one was dismissed,
			// so repeated page starts don't stack dialogs.
			boolean visible = false;
			if (mProgressDialog == null) visible = true;
			else if (!mProgressDialog.isShowing()) visible = true;
			
			if (visible) mProgressDialog = ProgressDialog.show(
					mContext, 
					null,
					"Yükleniyor..."); 
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The null and showing checks let a finish event arrive while no dialog is open.
			if (mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();

			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// True tells the WebView this method handled the URL. False lets the WebView load it
			// itself, which happens only for null URLs and links outside the app's scheme and
			// domains.
			boolean shouldOverrideUrlLoading = false;
			
			// save the last url
			lastUrl = view.getOriginalUrl(); 
			
			if (url != null) {

				// If the url belongs to our server or the local scheme
				if (isRenretraServer(url)) {

					// check-in special link
					if (url.startsWith(WebUrls.getLocalCheckInUrl())) {

						// With no current user, login starts under the check-in request code and
						// the extras' page is loaded again meanwhile.
						if (UserManagement.CurrentUser == null) {
							shouldOverrideUrlLoading = true;
							startActivityForResult(new Intent(
								getApplicationContext(), LoginActivity.class),
								checkInSpecialLoginRequestCode);

							loadWebView(webView);

						} else {
							
							shouldOverrideUrlLoading = true;
							
							String specialId = url.replace(
									WebUrls.getLocalCheckInUrl(), "");

							int checkinSpecialId = Integer.parseInt(specialId);
							String segment = WebUrls
									.getSpecialCheckUrl(placeId,
											checkinSpecialId);

							newURL = new ServerConnection().createWebAppUrl(segment);
							Log.i("VenueApp", newURL);

							webView.loadUrl(newURL);
						}
					}
					
					else if (url.startsWith(WebUrls.getLocalPlacesUrl())) {
						
						shouldOverrideUrlLoading = true;
						
						String idUrl = url;
						if (url.contains(WebUrls.getLocalBlankPage()))
							idUrl = url.replace(WebUrls.getLocalBlankPage(), "");
						
						String placeIdS = idUrl.replace(WebUrls.getLocalPlacesUrl(), "");
						int placeId = Integer.parseInt(placeIdS);
						
						MainActivity.SelectedPlaceId = placeId;
						startActivity(new Intent(getApplicationContext(), PlaceDetailActivity.class));
					}
					else if (url.endsWith(WebUrls.getLocalBlankPage())) {
						shouldOverrideUrlLoading = true;
						
						// The page opens in a new WebViewActivity with the marker removed, and
						// this page stays in place.
						newURL = url.replace(WebUrls.getLocalBlankPage(), "");
						openBlankPage(newURL);
					}
					else if (url.startsWith(WebUrls.getLocalLoginWithFacebook())) {
						
						shouldOverrideUrlLoading = true;
						// A logged-in user goes straight to Facebook authorization. Otherwise
						// login starts with lastUrl and FB_CONNECT as return extras, and this
						// activity finishes.
						if (UserManagement.isLoginUserLogged(getApplicationContext()))
						{
							authorizeFacebook();
						} 
						else {// otherwise give user opportunity to login
							RETURN_ACTION = ReturnActions.FB_CONNECT;
							startActivity(new Intent(getApplicationContext(), LoginActivity.class)
								.putExtra(WebViewActivity.EXTRA_RETURN_URL, lastUrl)
								.putExtra(WebViewActivity.EXTRA_RETURN_ACTION, RETURN_ACTION));
							finish();
						}
					}
					else if (url.startsWith(WebUrls.getLocalLogin())) {

						shouldOverrideUrlLoading = true;
						// For a user who is already logged in, the login link is consumed with no
						// action.
						if (!UserManagement.isLoginUserLogged(getApplicationContext()))
						{
							startActivity(new Intent(getApplicationContext(), LoginActivity.class)
								.putExtra(WebViewActivity.EXTRA_RETURN_URL, lastUrl));
							finish();
						}
					}
					else if (url.startsWith(WebUrls.getLocalFBConnect())) {
						
						shouldOverrideUrlLoading = true;
						authorizeFacebook();
					}
					else if (url.startsWith(WebUrls.getBackAction())) {
						
						shouldOverrideUrlLoading = true;
						finish();
					}
					else 
					{
						// Other server links get the common parameters, joined with '&' when a
						// query already exists, e.g. ...?x=1 becomes ...?x=1&params.
						if (url.contains("?"))
							url += "&" + new ServerConnection().getCommonParameters();
						else
							url += "?" + new ServerConnection().getCommonParameters();
						
						webView.loadUrl(url);
						shouldOverrideUrlLoading = true;
					}
				}
			}

			return shouldOverrideUrlLoading;
		}
	};

	

	/**
	 * Matches the local scheme by prefix, and web URLs whose host is one of the two app domains or
	 * a subdomain of one.
	 */
	protected boolean isRenretraServer(String url) {
		return url.startsWith(WebUrls.getUrlPrefix()) ||
		isHostInDomain(url, "venueapp.example") ||
		isHostInDomain(url, "venueapp-short.example");
	}

	private static String getHost(String url) {
		String host = Uri.parse(url).getHost();
		// Lower-cased with a fixed locale so the domain test ignores case whatever the device
		// language; null when Uri finds no host.
		return host == null ? null : host.toLowerCase(Locale.ENGLISH);
	}

	private static boolean isHostInDomain(String url, String domain) {
		String host = getHost(url);
		// The leading dot means only the domain itself or its subdomains match, not a host that
		// merely shares its last letters.
		return host != null && (host.equals(domain) || host.endsWith("." + domain));
	}

	protected void openBlankPage(String url) {

		startActivity(new Intent(getApplicationContext(),
				WebViewActivity.class).putExtra(EXTRA_WEB_URL, url));
	}

	private int AUTH_REQUIRED = 2313;
	private void loadWebView(WebView webView) {

		String webUrl = getWebUrl(this);
		// Extras' web url takes priority; appUrl is used only without one. "@UserId" becomes the
		// logged-in user's id, otherwise login starts, the url is kept in lastUrl and nothing loads
		// until the login ends.
		if (webUrl == null && appUrl != null) {
			webUrl = new ServerConnection().createWebAppUrl(appUrl);
			if (webUrl.contains("@UserId")) {
				
				if (UserManagement.isLoginUserLogged(getApplicationContext()))
					webUrl = webUrl.replace("@UserId", Integer.toString(UserManagement.CurrentUser.UserId));
				else {
					
					lastUrl = webUrl;
					startActivityForResult(new Intent(getApplicationContext(), LoginActivity.class), AUTH_REQUIRED);
					return;
				}
			}
			
			Log.d("VenueApp", webUrl);
		}
		
		// With neither a web URL nor an app URL there is nothing to show, so the activity closes.
		if (webUrl == null)
			finish();
		else
		{
			// Only the mobile site host gets the common parameters, joined with '&' or '?' as in
			// the link handler; other hosts load unchanged.
			if ("m.venueapp.example".equals(getHost(webUrl)))
			{
				if (webUrl.contains("?"))
					webUrl += "&" + new ServerConnection().getCommonParameters();
				else
					webUrl += "?" + new ServerConnection().getCommonParameters();
				
				webView.loadUrl(webUrl);
			}
			else
				webView.loadUrl(webUrl);
			
			Log.i("VenueApp", webUrl);
		}
		
		// The login branch above returns early, so a page waiting for login is tracked only when
		// it loads after login.
		Tracking.trackPageView(webUrl);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The check-in login reloads only on RESULT_OK. AUTH_REQUIRED reloads whenever a user is
		// logged in afterwards, whatever the result code, and loadWebView rebuilds the URL from
		// the extras.
		if (requestCode == checkInSpecialLoginRequestCode && resultCode == RESULT_OK){
			loadWebView(webView);
		}		
		else if (requestCode == AUTH_REQUIRED) {
			
			if (UserManagement.isLoginUserLogged(getApplicationContext())) {
				lastUrl = lastUrl.replace("@UserId", Integer.toString(UserManagement.CurrentUser.UserId));
				loadWebView(webView);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);

		// Facebook Authorize&oncomplete...
		fb.authorizeCallback(requestCode, resultCode, data);
	}

	/**
	 * Also sets appUrl and placeId from the extras, but skips them when a push notification is
	 * pending, so those fields then keep their previous values.
	 */
	private String getWebUrl(WebViewActivity webViewActivity) {
		String webUrl = null;
		if (PushNotification == null) {
			Bundle extras = webViewActivity.getIntent().getExtras();
			if (extras != null) {
				webUrl = extras.getString(EXTRA_WEB_URL);
				appUrl = extras.getString(EXTRA_APP_URL);
				placeId = extras.getInt(EXTRA_PLACE_ID);
			}
		} else {
			webUrl = PushNotification.getData();
			PushNotification = null;
		}
		return webUrl;
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Adds a menu item whose click opens MainViewTabActivity; returning true marks the click
        // handled.
        MenuItem miHome = menu.add("Anasayfa");
        
        miHome.setIcon(R.drawable.ic_menu_home);
        miHome.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			public boolean onMenuItemClick(MenuItem item) {

				startActivity(new Intent(getApplicationContext(),
						MainViewTabActivity.class));
				
				return true;
			}
		});

        return super.onCreateOptionsMenu(menu);
    }
}
