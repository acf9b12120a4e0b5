/*
 * Robolectric tests of the rating card flow: the card screen that rates a place's items and takes
 * a message, the camera step that adds a photo from the camera or the album and sends the card,
 * and the sharing screen that posts it. openCard and rateAndGoOn carry a place through the card to
 * the camera step, waitOn and shareDialog push the main looper's clock on until delayed dialogs
 * come up, and albumPhoto with pickFromAlbum feed a picked photo back through the media store. The
 * tests share static state through MainActivity.SelectedPlaceId and UserManagement.CurrentUser,
 * and signIn has to run before a card opens, or the card closes and asks for login. BusyCamera
 * makes opening the camera fail, and Photos is a provider that serves images without a file path.
 */
package net.renretra.ratingcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.renretra.AppTestCase;
import net.renretra.MainActivity;
import net.renretra.R;
import net.renretra.UserManagement;
import net.renretra.entities.ratingcard.RatingCardItemValue;
import net.renretra.entities.ratingcard.RatingCardSummary;
import net.renretra.login.LoginActivity;
import net.renretra.placedetail.PlaceDetails;
import net.renretra.social.facebook.RatingCardFacebookSharingActivity;
import net.renretra.tools.ServerConnection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.Device;

public class RatingCardTest extends AppTestCase {

	/**
	 * shareDialog matches on this title so that an earlier dialog, such as the question about
	 * adding a photo, is not taken for the share dialog.
	 */
	private static final String SHARE_TITLE = "Mekan kartınızı paylaşmak ister misiniz?";

	/** Opens the rating card of the place, as its detail screen does, once its items are shown. */
	private static RatingCardActivity openCard(int placeId) {
		// The card reads the place from this static field, not from the intent, so it has to be
		// set before the activity is built.
		MainActivity.SelectedPlaceId = placeId;
		RatingCardActivity card = Robolectric.buildActivity(RatingCardActivity.class).setup().get();
		LinearLayout items = card.findViewById(R.id.pnl_rating_card_items);
		// Waiting also ends when the card finishes, as it does with no user or an unknown place,
		// so those tests get the closed card instead of timing out.
		waitUntil("the card's items", () -> items.getChildCount() > 0 || card.isFinishing());
		return card;
	}

	/** Gives each item its stars, writes the message and goes on to the camera step. */
	private static RatingCardCameraActivity rateAndGoOn(int placeId, String message, int... stars) {
		RatingCardActivity card = openCard(placeId);
		LinearLayout items = card.findViewById(R.id.pnl_rating_card_items);
		// Stars go to the rows in order, so the stars given must not outnumber the rows; rows past
		// the last value keep their default rating.
		for (int i = 0; i < stars.length; i++)
			((RatingBar) items.getChildAt(i).findViewById(R.id.rating_card_item_row_ratingbar)).setRating(stars[i]);
		((EditText) card.findViewById(R.id.rating_card_txt_extra_message)).setText(message);
		// Going on starts the camera step for a result, so the card stays open behind it.
		card.findViewById(R.id.rating_card_next_step).performClick();
		return startedActivity(RatingCardCameraActivity.class);
	}

	/** Runs the main looper, its clock going on (the share dialog comes 1.5 s after sending). */
	private static void waitOn(String what, BooleanSupplier condition) {
		waitUntil(what, () -> {
			// Each poll moves the clock on 100 ms, so the share dialog, posted 1.5 s after
			// sending, is due after about 15 polls.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	private static AlertDialog shareDialog() {
		waitOn("the share dialog", () -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// isShowing skips a dialog with the right title that has already been dismissed, such
			// as the one closed before returning from the sharing screen.
			return dialog != null && dialog.isShowing() && SHARE_TITLE.equals(String.valueOf(shadowOf(dialog).getTitle()));
		});
		// Once the wait has passed, the latest dialog is the one that matched.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Puts the image into the device's album, as a photo the user took earlier. */
	private static Uri albumPhoto(String image) throws Exception {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "moda.png");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// The insert gives a new row in the media store, and the DATA column of that row names the
		// file the row stands for.
		Uri photo = app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try (Cursor stored = app().getContentResolver().query(photo, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			stored.moveToFirst();
			File file = new File(stored.getString(0));
			// The row's file path can point into folders that do not exist yet, and the copy would
			// fail without them.
			file.getParentFile().mkdirs();
			// Files.copy without REPLACE_EXISTING throws if the target file is already there.
			Files.copy(Paths.get(image), file.toPath());
		}
		return photo;
	}

	/** Chooses the album in the photo menu and answers with the photo the user picks there. */
	private static void pickFromAlbum(RatingCardCameraActivity camera, Uri photo) {
		camera.findViewById(R.id.rating_card_camera_open).performClick();
		// Item 1 of the photo menu is the album and item 0 is the camera, as the tests that open
		// each one show.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The result answers the very intent the step started, so the activity takes it as the
		// reply to its album request.
		shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(photo));
	}

	/** The device's camera while another app holds it: opening it fails as it does on a device. */
	@Implements(Camera.class)
	public static class BusyCamera extends ShadowCamera {
		@Implementation
		protected static Camera open(int cameraId) {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	/** A photos provider that keeps its images with no file path and gives scanned files a Uri. */
	public static class Photos extends ContentProvider {
		/**
		 * Whatever the method, the answer holds the same fixed image Uri under EXTRA_STREAM.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
			return out;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// The single row holds one null value, so it only fits a projection of one column; a
			// wider projection makes addRow throw IllegalArgumentException. The null in the DATA
			// column means the image has no file path.
			MatrixCursor photos = new MatrixCursor(projection);
			photos.addRow(new Object[] { null });
			return photos;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return "image/jpeg"; }
		/**
		 * The provider stores nothing: insert gives no Uri, and delete and update change no rows.
		 */
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void theCardRatesEachItemCountsTheMessageDownAndHandsBothChoicesToTheCamera() throws Exception {
		// Without a signed-in user the card closes at once and opens login, as
		// withoutUserOrWithoutCardTheCardCloses checks.
		signIn(EMAIL, PASSWORD);
		RatingCardActivity card = openCard(1);
		assertEquals("Moda Balıkçısı", text(card, R.id.rating_card_creating_place_name_textview));
		LinearLayout items = card.findViewById(R.id.pnl_rating_card_items);
		// Place 1 has four items, one row each.
		assertEquals(4, items.getChildCount());
		assertTrue(Device.visibleTexts(card).containsAll(Arrays.asList("Lezzet", "Servis", "Fiyat/Performans", "Ortam")));
		// The third item is left at 0, to check that an unrated item is handed on as 0 and not
		// dropped.
		int[] stars = { 5, 3, 0, 4 };
		for (int i = 0; i < stars.length; i++)
			((RatingBar) items.getChildAt(i).findViewById(R.id.rating_card_item_row_ratingbar)).setRating(stars[i]);

		EditText message = card.findViewById(R.id.rating_card_txt_extra_message);
		// The counter shows how many characters are left, so an empty message reads 140.
		assertEquals("140", text(card, R.id.rating_card_tv_character_count));
		// The field keeps only the first 140 of 150 characters, so nothing is left and the counter
		// reads 0.
		message.setText("a".repeat(150));
		assertEquals(140, message.length());
		assertEquals("0", text(card, R.id.rating_card_tv_character_count));
		message.setText("Balık çok tazeydi");
		// The message has 17 characters, and 140 - 17 = 123.
		assertEquals("123", text(card, R.id.rating_card_tv_character_count));
		// Turns on the check-in, which the camera intent has to carry as true.
		card.findViewById(R.id.tbtn_check_in_to_place).performClick();

		card.findViewById(R.id.rating_card_next_step).performClick();
		IntentForResult next = shadowOf(card).getNextStartedActivityForResult();
		assertEquals(RatingCardCameraActivity.class.getName(), next.intent.getComponent().getClassName());
		assertTrue(next.intent.getBooleanExtra(RatingCardCameraActivity.EXTRA_CHECK_INTO_PLACE, false));
		assertEquals("Balık çok tazeydi", next.intent.getStringExtra(RatingCardCameraActivity.EXTRA_USER_MESSAGE));
		List<Integer> values = new ArrayList<Integer>();
		// The ratings are read back from the card's static list, in the same item order as the
		// rows.
		for (RatingCardItemValue item : RatingCardActivity.RatingCardItemValues)
			values.add(item.getValue());
		assertEquals(Arrays.asList(5, 3, 0, 4), values);

		// once the card is sent the camera step answers OK, and the card closes with it
		shadowOf(card).receiveResult(next.intent, Activity.RESULT_OK, null);
		// An OK from the camera step closes the card with OK as well, so the whole flow closes
		// together.
		assertTrue(card.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
	}

	@Test
	public void withoutUserOrWithoutCardTheCardCloses() throws Exception {
		// No one is signed in, so the card finishes during setup and starts the login screen.
		RatingCardActivity card = Robolectric.buildActivity(RatingCardActivity.class).setup().get();
		assertTrue(card.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

		signIn(EMAIL, PASSWORD);
		// Place 999 has no card to load, so the card closes and shows the failure toast.
		card = openCard(999);
		assertTrue(card.isFinishing());
		assertEquals("Mekan kartı yüklenemedi. Lütfen tekrar deneyiniz!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCardWithAnAlbumPhotoIsStoredAndSharedOnFacebook() throws Exception {
		signIn(EMAIL, PASSWORD);
		// nanoTime makes the caption unique, so the pattern on the web page later matches this
		// run's card and not one left by an earlier run.
		String caption = "Albüm fotoğraflı kart " + System.nanoTime();
		RatingCardCameraActivity camera = rateAndGoOn(1, caption, 5, 3, 4, 4);
		assertTrue(Device.visibleTexts(camera).containsAll(Arrays.asList("Ayşe Y", "Moda Balıkçısı", "Kadıköy, İstanbul", caption, "Lezzet", "Ortam")));
		LinearLayout items = camera.findViewById(R.id.rating_card_camera_items_panel);
		// The expected star images follow the ratings 5, 3, 4, 4 given above.
		int[] stars = { R.drawable.star_5, R.drawable.star_3, R.drawable.star_4, R.drawable.star_4 };
		for (int i = 0; i < stars.length; i++) {
			// In each item row the second child is the star image.
			ImageView star = (ImageView) ((ViewGroup) items.getChildAt(i)).getChildAt(1);
			assertEquals(stars[i], shadowOf(star.getDrawable()).getCreatedFromResId());
		}

		// Storage has to be mounted, or opening the photo menu shows the SD card message instead,
		// as takingAPhotoNeedsTheCardAndUsesTheDevicesCamera checks.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		camera.findViewById(R.id.rating_card_camera_open).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
		// The started intent is a chooser, and the album request sits inside it under
		// EXTRA_INTENT.
		Intent album = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		assertEquals("image/*", album.getType());
		Uri photo = albumPhoto("stubs/data/images/p1a.png");
		shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
		// With a photo, the preview shows and the send button that first asks about a photo is
		// hidden, so rating_card_camera_send is used instead.
		assertEquals(View.VISIBLE, camera.findViewById(R.id.rating_card_image_preview).getVisibility());
		assertEquals(View.GONE, camera.findViewById(R.id.btn_send_rating_card).getVisibility());

		camera.findViewById(R.id.rating_card_camera_send).performClick();
		// Item 0 of the share dialog opens the Facebook sharing screen.
		shadowOf(shareDialog()).clickOnItem(0);
		RatingCardFacebookSharingActivity sharing = startedActivity(RatingCardFacebookSharingActivity.class);
		// The card id comes to the sharing screen as an extra, and reads 0 if it is missing.
		int cardId = sharing.getIntent().getIntExtra(RatingCardFacebookSharingActivity.EXTRA_RATING_CARD_ID, 0);
		// The status text holds each item with its stars and a link to the place.
		assertEquals("Moda Balıkçısı - Lezzet: 5, Servis: 3, Fiyat/Performans: 4, Ortam: 4 http://www.venues.example/mekan/1",
				text(sharing, R.id.facebook_share_status_edittext));
		boolean photoStored = false;
		for (RatingCardSummary summary : new PlaceDetails().GetPlaceDetail(1).RatingCards)
			photoStored |= summary.URL.contains("/rc" + cardId + "-");
		assertTrue("the card's photo is stored", photoStored);

		sharing.findViewById(R.id.facebook_share_button_send).performClick();
		// Sharing is finished on a background step, so the test waits for the thanks toast.
		waitUntil("the thanks", () -> "Mekan kartı başarıyla paylaşıldı! Teşekkürler.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(sharing.isFinishing());
		String page = ServerConnection.GetUrlContent(ServerConnection.MobileWebAppUrl + "places/1/ratingcards");
		// The stars 5, 3, 4, 4 average 16 / 4 = 4.0, and [.,] accepts either decimal separator.
		assertTrue(page, page.matches(".*Ayşe Y</b>: " + caption + " \\(ortalama 4[.,]0\\) - Facebook'ta paylaşıldı.*"));
	}

	@Test
	public void withoutPhotoItAsksFirstAndWithoutFacebookTheCardIsNotShared() throws Exception {
		signIn("mehmet@mail.example", "mehmet123");
		// Place 3 is rated on three items, and the message is left empty.
		RatingCardCameraActivity camera = rateAndGoOn(3, "", 4, 4, 4);
		// An empty message hides the message line on the camera step.
		assertEquals(View.GONE, camera.findViewById(R.id.rating_card_camera_message).getVisibility());
		camera.findViewById(R.id.btn_send_rating_card).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Kartınıza fotoğraf eklemek ister misiniz?", String.valueOf(shadowOf(ask).getMessage()));
		// Answering no sends the card without a photo, and the share dialog follows.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		shadowOf(shareDialog()).clickOnItem(0);
		// The sharing screen's start request is kept so the test can answer it later, as the
		// screen would on coming back.
		IntentForResult facebook = shadowOf(camera).getNextStartedActivityForResult();
		RatingCardFacebookSharingActivity sharing = startedActivity(RatingCardFacebookSharingActivity.class);
		sharing.findViewById(R.id.facebook_share_button_send).performClick();
		// This user's sharing fails and shows an alert, and the sharing screen stays open.
		waitUntil("the failure", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Mekan kartı paylaşımı başarısız oldu!".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertFalse(sharing.isFinishing());

		// back from Facebook the share dialog is there again; closing it ends the camera step with OK
		shadowOf(camera).receiveResult(facebook.intent, Activity.RESULT_CANCELED, null);
		AlertDialog share = shareDialog();
		// Item 3 closes the share dialog, and that finishes the camera step with OK, which in turn
		// closes the card.
		shadowOf(share).clickOnItem(3);
		assertTrue(camera.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
	}

	@Test
	public void aRefusedCardShowsTheErrorAndSharingWithoutUserAsksForLogin() throws Exception {
		signIn(EMAIL, PASSWORD);
		RatingCardCameraActivity camera = rateAndGoOn(1, "Oturum düştü", 3, 3, 3, 3);
		// the server no longer knows the session
		UserManagement.CurrentUser.AccessToken = "suresi-dolmus";
		camera.findViewById(R.id.btn_send_rating_card).performClick();
		// No to the photo question, so the card is sent without a photo and the refusal comes
		// back.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitOn("the error", () -> "Puan kartı gönderilirken hata oluştu! Lütfen tekrar deneyiniz.".equals(ShadowToast.getTextOfLatestToast()));
		// The camera step stays open so the card can be sent again.
		assertFalse(camera.isFinishing());

		UserManagement.CurrentUser = null;
		// Clearing the stored preferences as well as CurrentUser leaves no user to restore when
		// the screen starts.
		app().getSharedPreferences(UserManagement.UserPreferences, 0).edit().clear().commit();
		Intent intent = new Intent(app(), RatingCardFacebookSharingActivity.class).putExtra(RatingCardFacebookSharingActivity.EXTRA_RATING_CARD_ID, 1);
		RatingCardFacebookSharingActivity sharing = Robolectric.buildActivity(RatingCardFacebookSharingActivity.class, intent).setup().get();
		assertFalse(sharing.isFinishing());
		// The sharing screen stays open and starts login.
		assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void takingAPhotoNeedsTheCardAndUsesTheDevicesCamera() throws Exception {
		signIn(EMAIL, PASSWORD);
		RatingCardCameraActivity camera = rateAndGoOn(1, "", 2, 2, 2, 2);
		// With storage removed, the camera button shows the SD card message instead of the photo
		// menu.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		camera.findViewById(R.id.rating_card_camera_open).performClick();
		assertEquals("Fotoğraf çekmek için SD kart gerekmektedir.", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		camera.findViewById(R.id.rating_card_camera_open).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Running the looper lets the in-app camera come up after the menu choice.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, camera.findViewById(R.id.rating_card_camera_buttons).getVisibility());
		assertEquals(View.GONE, camera.findViewById(R.id.rating_card_camera_open).getVisibility());

		camera.findViewById(R.id.rating_card_camera_shot_button).performClick();
		// The picture arrives asynchronously, so the test waits for the panel shown after a shot.
		waitUntil("the shot", () -> camera.findViewById(R.id.rating_card_camera_after_picture_taken_panel).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, camera.findViewById(R.id.rating_card_camera_buttons).getVisibility());
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void aBusyCameraTakesNoPhotoAndItsButtonsDoNoHarm() throws Exception {
		signIn(EMAIL, PASSWORD);
		RatingCardCameraActivity camera = rateAndGoOn(1, "", 2, 2, 2, 2);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		camera.findViewById(R.id.rating_card_camera_open).performClick();
		// With BusyCamera, opening the camera fails; the flash and shot clicks that follow must
		// not throw, and no photo panel shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		camera.findViewById(R.id.rating_card_camera_flash_button).performClick();
		camera.findViewById(R.id.rating_card_camera_shot_button).performClick();
		assertEquals(View.INVISIBLE, camera.findViewById(R.id.rating_card_camera_after_picture_taken_panel).getVisibility());
	}

	@Test
	@Config(qualifiers = "small")
	public void onASmallScreenACancelledCameraLeavesTheCardToBeSentWithoutPhoto() throws Exception {
		// as on a device, a file holding no image decodes to nothing
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		signIn(EMAIL, PASSWORD);
		RatingCardCameraActivity camera = rateAndGoOn(1, "", 2, 2, 2, 2);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		camera.findViewById(R.id.rating_card_camera_open).performClick();
		// the device's media store, which scans the camera's file
		Robolectric.setupContentProvider(Photos.class, "media");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
		// On a small screen the camera choice starts the system capture intent instead of the
		// in-app camera.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// A cancelled capture leaves no photo, yet sending still reaches the share dialog.
		shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
		camera.findViewById(R.id.btn_send_rating_card).performClick();
		shareDialog();
	}

	@Test
	public void anAlbumPhotoWithoutFileIsNotTakenAndAnUprightOneStaysUpright() throws Exception {
		signIn(EMAIL, PASSWORD);
		RatingCardCameraActivity camera = rateAndGoOn(1, "", 4, 4, 4, 4);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a photos app whose provider keeps no file path for its images
		Robolectric.setupContentProvider(Photos.class, "photos.example");
		pickFromAlbum(camera, Uri.parse("content://photos.example/images/7"));
		// Without a file the photo is not taken: the open button stays and no preview shows.
		assertEquals(View.VISIBLE, camera.findViewById(R.id.rating_card_camera_open).getVisibility());
		assertEquals(View.GONE, camera.findViewById(R.id.rating_card_image_preview).getVisibility());

		// a landscape photo whose orientation tag says it needs no turning
		File upright = new File(app().getCacheDir(), "upright.jpg");
		try (FileOutputStream out = new FileOutputStream(upright)) {
			// An 80x60 image, wider than tall.
			Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ExifInterface exif = new ExifInterface(upright.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
		exif.saveAttributes();
		pickFromAlbum(camera, albumPhoto(upright.getPath()));
		Bitmap shown = ((BitmapDrawable) ((ImageView) camera.findViewById(R.id.rating_card_image_preview)).getDrawable()).getBitmap();
		// The preview is 40x30, half of 80x60 on each side and still wider than tall, so the photo
		// was scaled down but not turned.
		assertEquals("40x30", shown.getWidth() + "x" + shown.getHeight());
	}
}
