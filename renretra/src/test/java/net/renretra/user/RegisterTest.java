/*
 * Tests RegisterActivity's location wheels, the order of its validation messages, and a successful
 * registration. open fixes the device location, builds the activity with MainViewTabActivity as
 * the screen to go to afterwards, and waits until the province wheel has a current item.
 * pressRegister clears old toasts, clicks the first view with the text "Üye Ol" and returns the
 * next toast. Every outcome of that button is read this way. dragUpOneItem sends a down, move and
 * up touch sequence so that the wheel scrolls as it would under a finger.
 */
package net.renretra.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;

import net.renretra.AppTestCase;
import net.renretra.MainViewTabActivity;
import net.renretra.R;
import net.renretra.UserManagement;
import net.renretra.entities.users.UserLocation;
import net.renretra.web.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTestCase {

	private RegisterActivity open() {
		// the device location the app's start found (Kadıköy)
		UserManagement.UserLocation = new UserLocation(40.9903, 29.0290);
		// Class.toString gives "class " followed by the full class name, and that string is what
		// travels in the extra. The last test expects MainViewTabActivity to be started from it.
		Intent intent = new Intent(app(), RegisterActivity.class).putExtra(RegisterActivity.EXTRA_AFTER_REGISTER_TO_ACTIVITY,
				MainViewTabActivity.class.toString());
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
		WheelView provinces = register.findViewById(R.id.wheel_province);
		// A current item of zero or more is taken as the sign that the cities and provinces have
		// loaded. Tests that read the wheels rely on this wait.
		waitUntil("the cities and provinces", () -> provinces.getCurrentItem() >= 0);
		return register;
	}

	/** The items the wheel shows. */
	private static List<String> texts(WheelView wheel) {
		List<String> texts = new ArrayList<String>();
		// Only the wheel's current child views are read, so the list holds the items laid out on
		// screen, not every item of the wheel's data.
		for (int i = 0; i < wheel.getChildCount(); i++)
			texts.add(((TextView) wheel.getChildAt(i)).getText().toString());
		return texts;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Presses "Üye Ol" and gives the toast it leads to. */
	private static String pressRegister(Activity activity) {
		// Without the reset, a toast from an earlier press would end the wait at once, and its
		// text would be returned.
		ShadowToast.reset();
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, "Üye Ol", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		waitUntil("a message", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Drags the wheel up by one item, as a finger would. */
	private static void dragUpOneItem(WheelView wheel) {
		// The finger moves up by one item's height plus one pixel, so it just crosses one item
		// boundary. With items 40 high and the centre at y 200, the move and the release happen at
		// y 159. The final idle lets the scroll settle before the current item is read.
		int height = wheel.getChildAt(0).getHeight();
		long now = SystemClock.uptimeMillis();
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y - height - 1, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y - height - 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void wheelsOfferTheNearestCountrysCitiesAndTheChosenCitysProvinces() {
		RegisterActivity register = open();
		WheelView cities = register.findViewById(R.id.wheel_city);
		WheelView provinces = register.findViewById(R.id.wheel_province);

		// Focusing the location field opens the location panel. The wheels are checked only once
		// that panel is visible.
		register.findViewById(R.id.txt_location_info).requestFocus();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, register.findViewById(R.id.pnl_location).getVisibility());
		// Since the device is in Kadıköy, the nearest country's cities are listed, İstanbul first
		// and selected, and the provinces come from İstanbul.
		assertEquals(List.of("İstanbul", "Ankara", "İzmir"), texts(cities));
		assertEquals(0, cities.getCurrentItem());
		assertTrue(texts(provinces).containsAll(List.of("Kadıköy", "Beşiktaş", "Beyoğlu")));

		// One item up selects Ankara at index 1, and the province wheel must drop İstanbul's
		// districts.
		dragUpOneItem(cities);
		assertEquals(1, cities.getCurrentItem());
		assertFalse(texts(provinces).contains("Kadıköy"));
		// button2 confirms the choice. The location field must then read the first province shown,
		// a comma and the city.
		register.findViewById(R.id.button2).performClick();
		assertEquals(texts(provinces).get(0) + ", Ankara", ((TextView) register.findViewById(R.id.txt_location_info)).getText().toString());
	}

	@Test
	public void eachMissingFieldIsToldInOrderAndATakenEmailGetsTheServersText() {
		RegisterActivity register = open();
		// The checks run in a fixed order: agreement, first name, last name, missing email,
		// malformed email, a password of at least 5 characters, and finally the server's
		// taken-email reply. Each press fixes one field and expects the next message.
		assertEquals("Lütfen Kullanıcı Sözleşmesini okuyup onaylayınız!", pressRegister(register));

		// reading the agreement ticks the box
		register.findViewById(R.id.lbl_agreement).performClick();
		ShadowActivity.IntentForResult agreement = shadowOf(register).getNextStartedActivityForResult();
		assertEquals(WebViewActivity.class.getName(), agreement.intent.getComponent().getClassName());
		// Coming back from the agreement page ticks the box, even with RESULT_CANCELED.
		shadowOf(register).receiveResult(agreement.intent, Activity.RESULT_CANCELED, null);
		assertTrue(((CheckBox) register.findViewById(R.id.cb_agreement)).isChecked());

		assertEquals("Lütfen adınızı giriniz!", pressRegister(register));
		type(register, R.id.txt_first_name, "Ayşe");
		assertEquals("Lütfen soyadınız giriniz!. Sitede soyadınızın sadece ilk harfi gözükecektir.", pressRegister(register));
		type(register, R.id.txt_last_name, "Kara");
		assertEquals("Kayıt olabilmeniz için email adresiniz gereklidir. Lütfen bir email adresi belirtiniz!", pressRegister(register));
		type(register, R.id.txt_email, "ayse@");
		assertEquals("Lütfen geçerli bir email adresi giriniz.", pressRegister(register));
		type(register, R.id.txt_email, EMAIL);
		type(register, R.id.txt_password, "abcd");
		// A password of 4 characters is rejected and one of 5 passes the local checks.
		assertEquals("Lütfen en az 5 karakerden oluşan bir şifre giriniz.", pressRegister(register));
		type(register, R.id.txt_password, "abcde");
		// The base class's EMAIL is already registered on the server, so this message comes from
		// the server and the screen stays open.
		assertEquals("Bu e-posta adresiyle daha önce kayıt olunmuş!", pressRegister(register));
		assertFalse(register.isFinishing());
	}

	@Test
	public void aNewEmailRegistersIsStoredAndGoesOnToTheMainTabs() throws Exception {
		// nanoTime makes the address different on each run, so the server has never seen it.
		String email = "yeni" + System.nanoTime() + "@mail.example";
		RegisterActivity register = open();
		register.findViewById(R.id.cb_agreement).performClick();
		type(register, R.id.txt_first_name, "Deniz");
		type(register, R.id.txt_last_name, "Ak");
		type(register, R.id.txt_email, email);
		type(register, R.id.txt_password, "deniz123");

		assertEquals("Kaydınız başarıyla alınmıştır. Şimdi yönlendirileceksiniz.", pressRegister(register));
		waitUntil("the redirect", register::isFinishing);
		assertEquals(MainViewTabActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		// A successful registration must store the email and the user id under
		// UserManagement.UserPreferences, and the server must then return the new user's details
		// for those credentials.
		SharedPreferences profile = app().getSharedPreferences(UserManagement.UserPreferences, Context.MODE_PRIVATE);
		assertEquals(email, profile.getString("Email", null));
		assertEquals(UserManagement.CurrentUser.UserId, profile.getInt("UserId", 0));
		assertEquals("Deniz", new UserManagement().GetUserDetail(email, "deniz123").FirstName);
	}
}
