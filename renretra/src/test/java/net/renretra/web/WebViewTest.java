/*
 * Tests how WebViewActivity builds the URL it loads and how its WebViewClient handles links. open
 * starts the activity with one URL extra plus place id 3. follow calls the client's
 * shouldOverrideUrlLoading directly and returns true when the app handles the link itself. Links
 * with the mkn scheme open a place, start a sign-in, a check-in or a Facebook link, or close the
 * page. Links on the mobile site get common parameters such as uid appended, a "#blank" link opens
 * in a new page, and links to other hosts are left to the WebView. The last two tests cover an app
 * URL with an @UserId placeholder, which needs a signed-in user.
 */
package net.renretra.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import net.renretra.AppTestCase;
import net.renretra.MainActivity;
import net.renretra.R;
import net.renretra.login.LoginActivity;
import net.renretra.placedetail.PlaceDetailActivity;
import net.renretra.tools.ServerConnection;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WebViewTest extends AppTestCase {

	private static final String INBOX = "http://m.venueapp.example/user/inbox";

	private static WebViewActivity open(String extra, String value) {
		Intent intent = new Intent(app(), WebViewActivity.class).putExtra(extra, value).putExtra(WebViewActivity.EXTRA_PLACE_ID, 3);
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
	}

	private static WebView browser(Activity page) {
		return page.findViewById(R.id.webview_browser);
	}

	/**
	 * The shadow WebView's last loaded URL. It stays null when the activity never loaded anything,
	 * which the last test relies on.
	 */
	private static String loaded(Activity page) {
		return shadowOf(browser(page)).getLastLoadedUrl();
	}

	/** Follows a link of the page as the WebView would ask the app's client; true when the app took it. */
	private static boolean follow(Activity page, String url) {
		WebViewClient client = shadowOf(browser(page)).getWebViewClient();
		return client.shouldOverrideUrlLoading(browser(page), url);
	}

	private static String startedClass() {
		return shadowOf(app()).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void theGivenUrlLoadsWithTheCommonParametersOnlyForTheMobileSite() throws Exception {
		signIn(EMAIL, PASSWORD);
		// The common parameters are appended after the query already present, joined with "&".
		// They include uid=1 for the base class's user.
		String inbox = loaded(open(WebViewActivity.EXTRA_WEB_URL, INBOX + "?sayfa=1"));
		assertTrue(inbox, inbox.startsWith(INBOX + "?sayfa=1&"));
		assertTrue(inbox, inbox.contains("&uid=1"));
		assertTrue(ServerConnection.GetUrlContent(inbox).contains("Okunmamış mesajınız: 3"));

		// A URL on another host is loaded exactly as given, with nothing appended.
		String agreement = "http://www.venue-guide.example/agreement.aspx?ismobile=true";
		assertEquals(agreement, loaded(open(WebViewActivity.EXTRA_WEB_URL, agreement)));
	}

	@Test
	public void appLinksOpenPlacesNewPagesAndCloseThePage() {
		WebViewActivity page = open(WebViewActivity.EXTRA_WEB_URL, INBOX);

		// A places link stores the place id in MainActivity's static SelectedPlaceId and starts
		// PlaceDetailActivity.
		assertTrue(follow(page, "mkn://places/5"));
		assertEquals(5, MainActivity.SelectedPlaceId);
		assertEquals(PlaceDetailActivity.class.getName(), startedClass());

		// "#blank" is stripped, and the rest opens in a new WebViewActivity instead of this one.
		assertTrue(follow(page, "http://m.venueapp.example/users/2#blank"));
		Intent blank = shadowOf(app()).getNextStartedActivity();
		assertEquals("http://m.venueapp.example/users/2", blank.getStringExtra(WebViewActivity.EXTRA_WEB_URL));

		// A plain link on the mobile site is reloaded in this page with the parameters added after
		// "?". A foreign host returns false, so the WebView would load it itself.
		assertTrue(follow(page, "http://m.venueapp.example/users/3"));
		assertTrue(loaded(page), loaded(page).startsWith("http://m.venueapp.example/users/3?"));
		assertFalse(follow(page, "http://www.example.org/"));
		assertFalse(page.isFinishing());

		follow(page, "mkn://back");
		assertTrue(page.isFinishing());
	}

	@Test
	public void signInAndFacebookLinksAreTakenByTheApp() {
		WebViewActivity page = open(WebViewActivity.EXTRA_WEB_URL, INBOX);
		assertTrue(follow(page, "mkn://checkin/2"));
		assertTrue(follow(page, "mkn://fb-connect"));
		assertTrue(follow(page, "mkn://login/withFBConnect"));
		assertTrue(follow(page, "mkn://login"));
	}

	@Test
	public void loginLinkSignsInAndReturnsToThePage() {
		WebViewActivity page = open(WebViewActivity.EXTRA_WEB_URL, INBOX);
		String shown = loaded(page);
		// The login link finishes this page and starts LoginActivity. After the sign-in, a new
		// WebViewActivity must load the URL that was shown, with more parameters after "&" and
		// uid=2 at the end.
		follow(page, "mkn://login");
		assertTrue(page.isFinishing());

		LoginActivity login = startedActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.txt_email_address)).setText("mehmet@mail.example");
		((EditText) login.findViewById(R.id.txt_password)).setText("mehmet123");
		login.findViewById(R.id.btn_Login).performClick();
		waitUntil("the sign-in", login::isFinishing);

		WebViewActivity again = startedActivity(WebViewActivity.class);
		assertTrue(loaded(again), loaded(again).startsWith(shown + "&"));
		assertTrue(loaded(again), loaded(again).endsWith("&uid=2"));
	}

	@Test
	public void checkInSpecialLinkLoadsTheSpecialsCheckInOfThePlace() throws Exception {
		String specials = new ServerConnection().createWebAppUrl(WebUrls.getPlaceSpecialsUrl(3));
		WebViewActivity page = open(WebViewActivity.EXTRA_WEB_URL, specials);
		// With no user, the check-in link asks LoginActivity for a result instead of loading
		// anything.
		follow(page, "mkn://checkin/2");
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivityForResult().intent.getComponent().getClassName());

		signIn("zeynep@mail.example", "zeynep123");
		// Once signed in, the link loads place 3's check-in page with the surprise id from the
		// link as csid=2. Place 3 is the place id given by open.
		assertTrue(follow(page, "mkn://checkin/2"));
		String checkIn = loaded(page);
		assertTrue(checkIn, checkIn.startsWith("http://app.venueguide.example/places/3/checkin?csid=2&"));
		assertTrue(ServerConnection.GetUrlContent(checkIn).contains("Check-in sürprizi: <b>İkinci kahve bizden</b>"));
	}

	@Test
	public void appUrlTakesTheSignedInUsersId() throws Exception {
		// An app URL with @UserId and no signed-in user makes the page ask for login first. After
		// the result, @UserId is replaced by the id of the user now signed in, 4 here.
		WebViewActivity page = open(WebViewActivity.EXTRA_APP_URL, "users/@UserId?");
		Intent login = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		signIn("emre@mail.example", "emre1234");
		shadowOf(page).receiveResult(login, Activity.RESULT_OK, null);
		assertTrue(loaded(page), loaded(page).startsWith("http://app.venueguide.example/users/4?"));
	}

	@Test
	public void appUrlForTheUserLoadsNothingWhenTheSignInIsCancelled() {
		WebViewActivity page = open(WebViewActivity.EXTRA_APP_URL, "users/@UserId?");
		// A cancelled sign-in leaves the placeholder unresolved, and the page loads nothing.
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertNull(loaded(page));
	}
}
