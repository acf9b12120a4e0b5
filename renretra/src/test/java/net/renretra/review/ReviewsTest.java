/*
 * Robolectric tests of a place's reviews: the full list opened from the place page, and the form
 * that writes a new review. Each test signs a fresh user in through newUser, adds a review either
 * straight through PlaceDetails or through the form, and then checks how the place page or the
 * list shows it. Rows are compared with PlaceDetailActivity.CurrentPlace.Comments, the static
 * place that opening the page loads, so the page has to be opened before that list is read.
 */
package net.renretra.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import net.renretra.R;
import net.renretra.entities.places.Comment;
import net.renretra.entities.users.UserInfo;
import net.renretra.placedetail.PlaceDetailActivity;
import net.renretra.placedetail.PlaceDetails;
import net.renretra.placedetail.PlaceTestCase;
import net.renretra.tools.ServerConnection;
import net.renretra.web.WebViewActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class ReviewsTest extends PlaceTestCase {

	/** A tall screen, so every row of the list is laid out. */
	@Test
	@Config(qualifiers = "h1400dp")
	public void reviewsListShowsEveryReviewWithItsDatePointsAndTitleColour() throws Exception {
		newUser();
		// Adds one more review of place 3 by the new user, with 4 points.
		new PlaceDetails().AddReview(3, "Sakin bir köşe", "Sabahları çok sakin.", 4, false);
		PlaceDetailActivity page = openPlace(3);
		page.findViewById(R.id.pnl_place_reviews).performClick();
		PlaceReviewsActivity reviews = startedActivity(PlaceReviewsActivity.class);
		ListView list = reviews.findViewById(R.id.lv_place_reviews);
		// The count comes from the place the page loaded; the tall screen lets the list lay out
		// all those rows at once.
		int count = PlaceDetailActivity.CurrentPlace.Comments.size();
		waitUntil("the reviews", () -> list.getChildCount() == count);

		Set<String> titles = new HashSet<String>();
		for (int i = 0; i < count; i++) {
			Comment comment = PlaceDetailActivity.CurrentPlace.Comments.get(i);
			View row = list.getChildAt(i);
			assertEquals(comment.Username, text(row, R.id.lbl_review_username));
			assertEquals(comment.Title, text(row, R.id.lbl_review_title));
			assertEquals(comment.Summary, text(row, R.id.lbl_review_body));
			assertEquals("Puan\n" + comment.UserScore, text(row, R.id.lbl_review_user_point));
			// The first ten characters of Date hold year, month and day as yyyy-MM-dd, and they
			// are put back in dd.MM.yyyy order.
			String date = comment.Date.substring(8, 10) + "." + comment.Date.substring(5, 7) + "." + comment.Date.substring(0, 4);
			assertEquals(date, text(row, R.id.lbl_review_date));
			String title = text(row, R.id.lbl_review_user_title);
			// Guru rows get green, Gezgin rows orange, and any other title gray.
			int colour = title.equals("Guru") ? Color.argb(255, 122, 203, 50) : title.equals("Gezgin") ? Color.argb(255, 234, 147, 4) : Color.GRAY;
			assertEquals(title, colour, ((ColorDrawable) row.findViewById(R.id.lbl_review_user_title).getBackground()).getColor());
			titles.add(title);
		}
		// Place 3's reviews carry three different titles, so each colour case is checked.
		assertEquals(3, titles.size());

		list.getChildAt(0).findViewById(R.id.lbl_review_username).performClick();
		String profile = shadowOf(app()).getNextStartedActivity().getStringExtra(WebViewActivity.EXTRA_WEB_URL);
		// Tapping a username opens the web view on that user's profile, ending in the user id.
		assertEquals("http://m.venueapp.example/users/" + PlaceDetailActivity.CurrentPlace.Comments.get(0).UserId, profile);
	}

	@Test
	public void storedReviewShowsOnThePlacePageAndARefusalShowsTheServersText() throws Exception {
		UserInfo user = newUser();
		PlaceDetailActivity page = openPlace(4);
		page.findViewById(R.id.btn_write_review).performClick();
		AddReviewActivity form = startedActivity(AddReviewActivity.class);
		assertEquals("Bahariye Tatlıcısı", text(form, R.id.tv_place_name));
		((RatingBar) form.findViewById(R.id.ratingbar_place_review_rate)).setRating(4);
		((EditText) form.findViewById(R.id.txt_review_title)).setText("Şöbiyet çok iyi");
		((EditText) form.findViewById(R.id.txt_review_body)).setText("Tatlılar taze, çay da güzel.");
		form.findViewById(R.id.btn_add_review).performClick();
		// The form closes once the review is stored.
		waitUntil("the review to be sent", form::isFinishing);
		assertEquals("Yorumunuz için teşekkür ederiz!", ShadowToast.getTextOfLatestToast());

		// Opening the page again loads the place anew, and the new review shows in the page's
		// review fields.
		page = openPlace(4);
		assertEquals(user.Username, text(page, R.id.lbl_review_username));
		assertEquals("Şöbiyet çok iyi", text(page, R.id.lbl_review_title));
		assertEquals("Tatlılar taze, çay da güzel.", text(page, R.id.lbl_review_body));
		// The date shows as today's, in dd.MM.yyyy.
		assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date()), text(page, R.id.lbl_review_date));

		// The session ends on the server while the form is open.
		page.findViewById(R.id.btn_write_review).performClick();
		AddReviewActivity second = startedActivity(AddReviewActivity.class);
		// Logging out on the server ends the session the open form still holds.
		new ServerConnection().GetJSONData("logout/?", true);
		((EditText) second.findViewById(R.id.txt_review_title)).setText("İkinci");
		second.findViewById(R.id.btn_add_review).performClick();
		waitUntil("the refusal", () -> "Yorum yazabilmek için giriş yapmalısınız.".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the form stays open, so the review is not lost.
		assertFalse(second.isFinishing());
	}
}
