/*
 * Checks the actions of the place page: calling, sharing, reporting, checking in, the specials,
 * the options menu, and where a signed-out user is sent by the buttons that need an account. The
 * helpers started and dialog take the latest started intent or alert dialog, assert its class or
 * title, and return it. Each step therefore checks the most recent thing the page opened. Because
 * getNextStartedActivity removes what it returns, every check consumes its start and cannot see an
 * older one.
 */
package net.renretra.placedetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import net.renretra.MainViewTabActivity;
import net.renretra.R;
import net.renretra.category.CategoryActivity;
import net.renretra.entities.users.UserInfo;
import net.renretra.login.LoginActivity;
import net.renretra.web.WebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PlaceActionsTest extends PlaceTestCase {

	static Intent started(Class<?> type) {
		// Removes the intent it returns, so two calls check two different starts.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static AlertDialog dialog(String title) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle());
		return dialog;
	}

	@Test
	public void callIsLoggedThenDialled() {
		PlaceDetailActivity page = openPlace(2);
		page.findViewById(R.id.btn_call_place).performClick();
		AlertDialog call = dialog("Aranacak numara:");
		assertEquals("02163450202", shadowOf(call).getMessage());
		call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper's pending tasks lets the work queued by the positive button
		// finish before the dial intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:02163450202", dial.getDataString());
	}

	@Test
	public void signedInUserSharesReportsChecksInAndOpensTheSpecials() throws Exception {
		UserInfo user = newUser();
		PlaceDetailActivity page = openPlace(1);

		clickText(page, "Paylaş");
		AlertDialog share = dialog("Mekanı paylaş");
		// Three share items in this order; item 1 is SMS.
		assertEquals("[Facebook, SMS, Diğer]", java.util.Arrays.toString(shadowOf(share).getItems()));
		shadowOf(share).clickOnItem(1);
		Intent sms = shadowOf(app()).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		// The SMS body ends with the place's name and its short link.
		assertTrue(sms.getStringExtra("sms_body").endsWith("Moda Balıkçısı mekanını inceledim. Sen de mutlaka göz at: http://short.example/m/1"));

		page.findViewById(R.id.pnl_report_to_renretra).performClick();
		// Item 2 of the report dialog is the closed-place report; its text ends the email subject,
		// after the place name and id 1.
		shadowOf(dialog("Renretra'e Bildir")).clickOnItem(2);
		Intent chooser = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The email intent is wrapped in a chooser under EXTRA_INTENT.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Android - Geri Bildirim - Moda Balıkçısı - 1 - Bu mekan kapandı.", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("feedback@placeapp.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		page.findViewById(R.id.btn_check_in_to_place).performClick();
		String checkIn = started(WebViewActivity.class).getStringExtra(WebViewActivity.EXTRA_WEB_URL);
		assertTrue(checkIn, checkIn.startsWith("http://app.venueguide.example/places/1/checkin?&"));
		// The check-in address ends with the signed-in user's id as uid.
		assertTrue(checkIn, checkIn.endsWith("&uid=" + user.UserId));

		page.findViewById(R.id.pnl_check_in_special_exists).performClick();
		Intent specials = started(WebViewActivity.class);
		assertTrue(specials.getStringExtra(WebViewActivity.EXTRA_WEB_URL).startsWith("http://app.venueguide.example/places/1/pre-checkin?&"));
		// The specials page also receives the place id as an extra.
		assertEquals(1, specials.getIntExtra(WebViewActivity.EXTRA_PLACE_ID, 0));

		clickText(page, "Seçenekler");
		// Tapping the options text opens the options menu, which the shadow reads back.
		Menu menu = shadowOf(page).getOptionsMenu();
		assertEquals("Check-in", menu.findItem(R.id.menu_place_detail_check_in).getTitle());
		page.closeOptionsMenu();
		page.openOptionsMenu();
		assertEquals("Kategoriler", shadowOf(page).getOptionsMenu().findItem(R.id.menu_step_to_categories).getTitle());
		shadowOf(page).clickMenuItem(R.id.menu_place_detail_check_in);
		assertTrue(started(WebViewActivity.class).getStringExtra(WebViewActivity.EXTRA_WEB_URL).startsWith(
				"http://app.venueguide.example/places/1/checkin?&"));
		shadowOf(page).clickMenuItem(R.id.menu_step_to_categories);
		started(CategoryActivity.class);
		shadowOf(page).clickMenuItem(R.id.menu_step_to_main_menu);
		started(MainViewTabActivity.class);
	}

	@Test
	public void signedOutUserIsSentToSignInToWriteShareCheckInOrAddAPhoto() {
		PlaceDetailActivity page = openPlace(1);
		// Each of these buttons needs an account; after each click the next started activity must
		// be the sign-in screen.
		int[] buttons = { R.id.btn_write_review, R.id.btn_check_in_to_place, R.id.btn_take_photo_and_send };
		for (int button : buttons) {
			page.findViewById(button).performClick();
			started(LoginActivity.class);
		}
		// Share and the menu's add-review item are also expected to send a signed-out user to sign
		// in.
		clickText(page, "Paylaş");
		started(LoginActivity.class);
		shadowOf(page).clickMenuItem(R.id.menu_place_detail_add_review);
		started(LoginActivity.class);
	}
}
