/*
 * Robolectric tests of checking in: the QR button on a place page, the result screen with earned
 * points and the leader board, and the social share screen that passes the check-in to the web.
 * Users and check-ins are created through PlaceTestCase helpers. Static fields such as
 * PlaceDetailActivity.CurrentPlace and CheckInResultActivity.CheckInResponseData are set before
 * building the activity that reads them. rows flattens list rows into text so that points and
 * ranks can be compared as strings.
 */
package net.renretra.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.zxing.client.android.CaptureActivity;

import net.renretra.R;
import net.renretra.entities.users.UserInfo;
import net.renretra.placedetail.PlaceDetailActivity;
import net.renretra.placedetail.PlaceDetails;
import net.renretra.placedetail.PlaceTestCase;
import net.renretra.web.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class CheckInTest extends PlaceTestCase {

	/** The rows of a list as "text | text" lines. */
	static String rows(ListView list) {
		// Reads each row's cells in a fixed id order and skips ids the row lacks. Each cell is
		// followed by a space and each row by a newline, so a title "Check-in" with 10 points
		// becomes "Check-in 10 \n". Only rows currently laid out as children are read.
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			for (int id : new int[] { R.id.checkin_earned_point_title, R.id.checkin_earned_point, R.id.checkin_row_rank, R.id.checkin_row_username,
					R.id.checkin_row_point }) {
				View cell = list.getChildAt(i).findViewById(id);
				if (cell != null)
					rows.append(((TextView) cell).getText()).append(' ');
			}
			rows.append('\n');
		}
		return rows.toString();
	}

	@Test
	public void qrScannerReturnsAndThePageShowsTheUserHere() throws Exception {
		// Checks in another user at place 3 first, so the who-is-here list already has someone in
		// it and the new user's position can be checked.
		checkIn(newUser(), 3);
		UserInfo user = newUser();
		PlaceDetailActivity page = openPlace(3);
		// Count taken before this user checks in; later exactly one more is expected.
		int here = whoIsHere(page).getCount();
		assertEquals("QR ile Check-in", text(page, R.id.btn_check_in_to_place_qr));

		page.findViewById(R.id.btn_check_in_to_place_qr).performClick();
		Intent scan = shadowOf(app()).getNextStartedActivity();
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		// When set up here, the scanner finishes at once with RESULT_CANCELED.
		assertTrue(scanner.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
		// The code at the counter checked the user in.
		checkIn(user, 3);
		// Even a cancelled result makes the page reload. By now the server records the user as
		// checked in.
		shadowOf(page).receiveResult(scan, Activity.RESULT_CANCELED, null);

		waitUntil("the user to be here", () -> "Buradasın!".equals(text(page, R.id.btn_check_in_to_place_qr)));
		assertFalse(page.findViewById(R.id.btn_check_in_to_place_qr).isEnabled());
		Adapter users = whoIsHere(page);
		assertEquals(here + 1, users.getCount());
		assertEquals("Kimler Burada (" + (here + 1) + ")", text(page, R.id.lbl_whoshere));
		// The newest check-in heads the list.
		assertEquals(user.UserId, users.getItemId(0));
		assertFalse(shown(page, R.id.pnl_loyality));
	}

	@Test
	public void resultShowsEarnedPointsAndTheLeaderBoardAndEarlierVisitsOnlyAfterThem() throws Exception {
		UserInfo user = newUser();
		PlaceDetails places = new PlaceDetails();
		PlaceDetailActivity.CurrentPlace = places.GetPlaceDetail(5);
		// The check-in is made directly through PlaceDetails, and its response reaches the result
		// screen through the static field that screen reads on create.
		CheckInResultActivity.CheckInResponseData = places.checkIn(5, user.UserId, user.AccessToken);
		CheckInResultActivity result = Robolectric.buildActivity(CheckInResultActivity.class).setup().get();
		assertEquals("Kadıköy Sahnesi mekanına check-in yaptınız.", text(result, R.id.checkin_general_info));
		// The first visit earns 10 for the check-in plus 20 for a first check-in here, so the
		// board shows 30. The second check-in earns only 10, giving 40, and the message adds the
		// count of earlier visits.
		assertEquals("Check-in 10 \nBu mekana ilk check-in 20 \n", rows(result.findViewById(R.id.checkin_result_view_list_earned_points)));
		assertTrue(rows(result.findViewById(R.id.checkin_result_view_list_leader_board)).contains(". " + user.Username + " 30 \n"));

		CheckInResultActivity.CheckInResponseData = places.checkIn(5, user.UserId, user.AccessToken);
		result = Robolectric.buildActivity(CheckInResultActivity.class).setup().get();
		assertEquals("Kadıköy Sahnesi mekanına check-in yaptınız. Daha önce burada 1 kez bulunmuştunuz.", text(result, R.id.checkin_general_info));
		assertEquals("Check-in 10 \n", rows(result.findViewById(R.id.checkin_result_view_list_earned_points)));
		assertTrue(rows(result.findViewById(R.id.checkin_result_view_list_leader_board)).contains(". " + user.Username + " 40 \n"));

		// With no response data the result screen finishes right away.
		CheckInResultActivity.CheckInResponseData = null;
		assertTrue(Robolectric.buildActivity(CheckInResultActivity.class).setup().get().isFinishing());
	}

	@Test
	public void socialShareSendsMessageAndFacebookChoiceToTheWebCheckIn() throws Exception {
		newUser();
		PlaceDetailActivity.CurrentPlace = new PlaceDetails().GetPlaceDetail(5);
		SocialShareActivity share = Robolectric.buildActivity(SocialShareActivity.class).setup().get();
		assertEquals("Kadıköy Sahnesi", text(share, R.id.tv_social_share_place_name));
		ToggleButton facebook = share.findViewById(R.id.tb_facebook);
		facebook.performClick();
		waitUntil("the Facebook answer", () -> ShadowToast.getTextOfLatestToast() != null);
		// The device has no Facebook account, so turning sharing on is refused with a toast and
		// the toggle stays off.
		assertEquals("Hata: Bu cihazda bir Facebook hesabı bulunmuyor.", ShadowToast.getTextOfLatestToast());
		assertFalse(facebook.isChecked());
		clickText(share, "Check-in Yap");
		// With sharing off and no message, the web check-in URL carries fbShare=false and an empty
		// sm.
		assertTrue(shadowOf(app()).getNextStartedActivity().getStringExtra(WebViewActivity.EXTRA_WEB_URL).startsWith(
				"http://app.venueguide.example/checkin/index/5?fbShare=false&sm=&"));
		assertTrue(share.isFinishing());

		signIn(EMAIL, PASSWORD);
		ActivityController<SocialShareActivity> controller = Robolectric.buildActivity(SocialShareActivity.class).setup();
		share = controller.get();
		((EditText) share.findViewById(R.id.txt_social_share_message)).setText("Oyun başlıyor!");
		// A keyboard slid out is handled by the screen itself: the upper button shows, the message stays.
		Configuration keyboardOut = new Configuration(share.getResources().getConfiguration());
		keyboardOut.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
		controller.configurationChange(keyboardOut);
		assertTrue(shown(share, R.id.btn_social_share_check_in_up));
		// The toggle is looked up again after the configuration change.
		facebook = share.findViewById(R.id.tb_facebook);
		facebook.performClick();
		assertTrue(facebook.isChecked());
		clickText(share, "Check-in Yap");
		Intent checkIn = shadowOf(app()).getNextStartedActivity();
		assertTrue(checkIn.getStringExtra(WebViewActivity.EXTRA_WEB_URL).startsWith(
				"http://app.venueguide.example/checkin/index/5?fbShare=true&sm=Oyun+ba%C5%9Fl%C4%B1yor%21&"));
		assertEquals(5, checkIn.getIntExtra(WebViewActivity.EXTRA_PLACE_ID, 0));
	}
}
