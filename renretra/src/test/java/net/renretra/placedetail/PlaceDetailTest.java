/*
 * Checks what the place page shows and the ways it is reached. The first test signs a new user in
 * and records a rating card with a check-in. It then reads the page's texts, the star bars, who is
 * here, the photo and card strips and the loyalty card. Other tests fill a loyalty card through
 * check-ins and a rating, open a place from a short link after browsing, and open places from
 * links, a search suggestion, search text and an unknown place id. Expected values come from
 * PlaceDetailActivity.CurrentPlace or from the data kept for each place id.
 */
package net.renretra.placedetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import net.renretra.MainActivity;
import net.renretra.R;
import net.renretra.UserManagement;
import net.renretra.entities.places.Comment;
import net.renretra.entities.places.Place;
import net.renretra.entities.ratingcard.RatingCardRequest;
import net.renretra.entities.ratingcard.Vote;
import net.renretra.entities.users.UserInfo;
import net.renretra.ratingcard.RatingCardActivity;
import net.renretra.tools.ServerConnection;
import net.renretra.web.WebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.Gson;

public class PlaceDetailTest extends PlaceTestCase {

	/** What the rating card screen leaves behind: the user's card of the place, with a check-in. */
	static void rateWithCheckIn(int placeId) {
		RatingCardRequest card = new RatingCardRequest();
		card.setPlaceId(placeId);
		card.setUserid(UserManagement.CurrentUser.UserId);
		card.setAutoCheckIn(true);
		card.setVotes(new ArrayList<Vote>());
		// Posts the card as JSON with the current user's id, auto check-in on and no votes, so the
		// place gets a check-in from this user, as the later who-is-here and loyalty checks
		// expect.
		new ServerConnection().postJsonData("ratingcard/add/?rt=1", new Gson().toJson(card, RatingCardRequest.class));
	}

	static int imageOf(Activity activity, int id) {
		return imageOf((ImageView) activity.findViewById(id));
	}

	static int imageOf(ImageView view) {
		// The resource id the drawable was created from; star and dot images are compared by it.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsThePlaceItsReviewsStripsWhoIsHereAndTheLoyaltyCard() throws Exception {
		UserInfo user = newUser();
		rateWithCheckIn(1);
		PlaceDetailActivity page = openPlace(1);
		Place place = PlaceDetailActivity.CurrentPlace;

		assertEquals("Moda Balıkçısı", text(page, R.id.tv_place_name));
		assertEquals("Moda Cad. No:12", text(page, R.id.tv_address));
		assertEquals("Kadıköy, İstanbul", text(page, R.id.tv_location_info));
		// Star images are expected to be consecutive resources from stars_0, picked by the rounded
		// average: 3.6 rounds to 4, giving stars_0 plus 4.
		assertEquals(R.drawable.stars_0 + Math.round(place.AvarageRating), imageOf(page, R.id.img_place_rating));
		assertTrue(shown(page, R.id.btn_check_in_to_place));
		assertFalse(shown(page, R.id.btn_check_in_to_place_qr));
		assertEquals("Bu mekanda Check-in'e Sürpriz var!", text(page, R.id.tv_check_in_special_exists));

		int reviews = place.Comments.size();
		// At least two reviews keep the bar checks meaningful and the divisor below non-zero.
		assertTrue(reviews >= 2);
		assertEquals(reviews + " Yorum", text(page, R.id.lbl_place_detail_review_count));
		assertEquals("Mekan Yorumları (" + reviews + ")", text(page, R.id.lbl_place_review_sub));
		// Comments[0] is the review the page shows.
		Comment last = place.Comments.get(0);
		assertEquals(last.Username, text(page, R.id.lbl_review_username));
		assertEquals(last.Title, text(page, R.id.lbl_review_title));
		assertEquals(last.Summary, text(page, R.id.lbl_review_body));
		// Characters 0 to 3 (year), 5 and 6 (month), and 8 and 9 (day) of the stored date are
		// reordered into day.month.year, the form the page shows.
		String date = last.Date.substring(8, 10) + "." + last.Date.substring(5, 7) + "." + last.Date.substring(0, 4);
		assertEquals(date, text(page, R.id.lbl_review_date));
		for (int stars = 1; stars <= 5; stars++) {
			int count = 0;
			for (Comment comment : place.Comments)
				count += Math.round(comment.Rate) == stars ? 1 : 0;
			// Bar ids are looked up by name, lbl_rate_1_roll to lbl_rate_5_roll, so every star
			// level needs matching ids in the layout.
			int bar = page.getResources().getIdentifier("lbl_rate_" + stars + "_roll", "id", page.getPackageName());
			// Each bar width is count times 200 divided by the review count in integer arithmetic,
			// so 3 of 4 reviews gives a width of 150.
			assertEquals(count * 200 / reviews, page.findViewById(bar).getLayoutParams().width);
			assertEquals(Integer.toString(count), text(page, page.getResources().getIdentifier("lbl_rate_" + stars + "_roll_comment_count", "id",
					page.getPackageName())));
		}

		Adapter here = whoIsHere(page);
		assertEquals("Kimler Burada (" + here.getCount() + ")", text(page, R.id.lbl_whoshere));
		// The new user's check-in puts them first in who is here, and the check-in button then
		// shows the here text and is disabled.
		assertEquals(user.UserId, here.getItemId(0));
		assertEquals("Buradasın!", text(page, R.id.btn_check_in_to_place));
		assertFalse(page.findViewById(R.id.btn_check_in_to_place).isEnabled());

		AdapterView<?> photos = page.findViewById(R.id.gallery_place_photos);
		assertEquals("Mekan Resimleri (" + place.PlaceImages.size() + ")", text(page, R.id.lbl_place_photos));
		assertEquals(place.PlaceImages.size(), photos.getAdapter().getCount());
		AdapterView<?> cards = page.findViewById(R.id.gallery_place_rating_cards);
		assertEquals("Mekan Kartları (" + place.RatingCards.size() + ")", text(page, R.id.lbl_place_rating_cards));
		assertEquals(place.RatingCards.size(), cards.getAdapter().getCount());
		cards.performItemClick(cards.getChildAt(0), 0, 0);
		Intent cardPage = shadowOf(app()).getNextStartedActivity();
		// Tapping a card opens the place's rating cards page in the web view.
		assertEquals("http://m.venueguide.example/places/1/ratingcards", cardPage.getStringExtra(WebViewActivity.EXTRA_WEB_URL));

		// Place 1's card needs 5 check-ins and the user has the one from rateWithCheckIn, so the
		// first of five dots is full.
		assertEquals("5 check-in yapana hediye! Şu ana kadar 1 check-in yaptınız.", text(page, R.id.tv_loyality_title));
		LinearLayout dots = page.findViewById(R.id.pnl_loyality_items);
		assertEquals(5, dots.getChildCount());
		for (int i = 0; i < 5; i++)
			assertEquals(i < 1 ? R.drawable.ic_dot_full : R.drawable.ic_dot_empty, imageOf((ImageView) dots.getChildAt(i)));
		assertFalse(shown(page, R.id.btn_loyality_won));
	}

	/** The rating card screen answers to the same refresh as the QR scanner. */
	@Test
	public void loyaltyCardAsksToSignInThenFillsUpAndOffersTheGift() throws Exception {
		PlaceDetailActivity page = openPlace(13);
		assertEquals("Sadakat kartınızı görmek için giriş yapınız.", text(page, R.id.tv_loyality_title));
		// Signed out, place 13's card shows three dots, all empty.
		assertEquals(3, ((LinearLayout) page.findViewById(R.id.pnl_loyality_items)).getChildCount());
		assertEquals(R.drawable.ic_dot_empty, imageOf((ImageView) ((LinearLayout) page.findViewById(R.id.pnl_loyality_items)).getChildAt(0)));

		UserInfo user = newUser();
		// Two check-ins leave the card one short of the three it needs; the rating further down
		// adds the third.
		checkIn(user, 13);
		checkIn(user, 13);
		page = openPlace(13);
		assertEquals("3 check-in yapana hediye! Şu ana kadar 2 check-in yaptınız.", text(page, R.id.tv_loyality_title));
		whoIsHere(page);
		assertEquals("Buradasın!", text(page, R.id.btn_check_in_to_place));

		clickText(page, "Puan Ver");
		Intent rating = shadowOf(app()).getNextStartedActivity();
		assertEquals(RatingCardActivity.class.getName(), rating.getComponent().getClassName());
		rateWithCheckIn(13);
		// Handing the rating screen's result back makes the page refresh; the wait is for the won
		// button that a full card shows.
		shadowOf(page).receiveResult(rating, Activity.RESULT_OK, null);
		// A final copy of page, for use inside the lambda.
		PlaceDetailActivity refreshed = page;
		waitUntil("the full card", () -> shown(refreshed, R.id.btn_loyality_won));
		assertEquals("Tebrikler! Sadakat kartınız doldu, hediyenizi alabilirsiniz.", text(page, R.id.tv_loyality_title));
		assertFalse(shown(page, R.id.pnl_loyality_items));

		page.findViewById(R.id.btn_loyality_won).performClick();
		String redeem = shadowOf(app()).getNextStartedActivity().getStringExtra(WebViewActivity.EXTRA_WEB_URL);
		// The redeem address carries the place id and the loyalty program id, and the user id
		// follows as uid.
		assertTrue(redeem, redeem.startsWith("http://m.venueguide.example/pages/place/qrredeem.aspx?id=13&programid=513&"));
		assertTrue(redeem, redeem.contains("&uid=" + user.UserId));
	}

	/** The intent Android's search box builds when its first suggestion for the typed text is picked. */
	static Intent suggestion(String typed) {
		Cursor row = app().getContentResolver().query(Uri.parse("content://renretraSearch/search_suggest_query/" + typed), null, null, null, null);
		// Fails the test when the provider returns no suggestion for the typed text.
		assertTrue(row.moveToFirst());
		return new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.USER_QUERY, typed)
				.putExtra(SearchManager.QUERY, row.getString(row.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
	}

	@Test
	public void aLinkAfterBrowsingShowsItsPlaceAndRatesIt() throws Exception {
		newUser();
		assertEquals("Moda Balıkçısı", text(openPlace(1), R.id.tv_place_name));
		// The name check shows that the link's place replaces the place 1 opened just before.
		PlaceDetailActivity page = open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://short.example/m/3")));
		assertEquals("Yeldeğirmeni Kahve Evi", text(page, R.id.tv_place_name));

		clickText(page, "Puan Ver");
		RatingCardActivity card = startedActivity(RatingCardActivity.class);
		waitUntil("the rating card", () -> text(card, R.id.rating_card_creating_place_name_textview).length() > 0);
		assertEquals("Yeldeğirmeni Kahve Evi", text(card, R.id.rating_card_creating_place_name_textview));
	}

	@Test
	public void opensFromALinkAndASearchSuggestionAndClosesOnAnUnknownPlace() {
		PlaceDetailActivity page = open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://links.example/m/3")));
		assertEquals("Yeldeğirmeni Kahve Evi", text(page, R.id.tv_place_name));
		// No user is created in this test; the page shows the QR check-in button and hides the
		// plain one.
		assertTrue(shown(page, R.id.btn_check_in_to_place_qr));
		assertFalse(shown(page, R.id.btn_check_in_to_place));
		shadowOf(page).clickMenuItem(R.id.menu_step_to_main_menu);
		// From a linked page the main menu item starts MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

		page = open(suggestion("Boğaz"));
		assertEquals("Boğaz Kafe", text(page, R.id.tv_place_name));
		// The test expects a digits-only query to open a place, and the word query on the next
		// line to leave the page finishing.
		page = open(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "8"));
		assertEquals("Ortaköy Müzik Evi", text(page, R.id.tv_place_name));
		assertTrue(open(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "müzik")).isFinishing());

		// 999 is an id with no place; the page finishes and shows the load-failure toast.
		MainActivity.SelectedPlaceId = 999;
		page = open(new Intent(app(), PlaceDetailActivity.class));
		assertTrue(page.isFinishing());
		assertEquals("Mekan detay bilgileri yüklenemedi. Lütfen tekrar deneyiniz!", ShadowToast.getTextOfLatestToast());
	}
}
