/*
 * Drives sending a photo from the place page. The photo button opens a two-item dialog: item 1
 * leads to the album and item 0 to the camera. The result handed back to the page starts
 * CameraActivity. The tests read the message dialog shown after the send button is tapped, in
 * three cases: a pick that yields no file path, a successful post, and a post refused after the
 * server session ended, then retried after signing in again. Photo counts in the place page's
 * label are compared before and after each accepted upload.
 */
package net.renretra.placedetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import net.renretra.R;
import net.renretra.entities.users.UserInfo;
import net.renretra.tools.ServerConnection;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

public class CameraTest extends PlaceTestCase {

	/** Picks the photo from the album on the place page, as the user does, and gives the upload screen. */
	static CameraActivity pick(PlaceDetailActivity page, Uri picked) {
		page.findViewById(R.id.btn_take_photo_and_send).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Fotoğraf Gönder", shadowOf(choice).getTitle());
		// Item 1 is the album; the page answers with a chooser intent, and receiveResult hands the
		// page the picked address as the user's choice.
		shadowOf(choice).clickOnItem(1);
		Intent album = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, album.getAction());
		shadowOf(page).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
		return startedActivity(CameraActivity.class);
	}

	static AlertDialog answer(String startingWith) {
		// String.valueOf turns a null message into the text null, which matches no expected start,
		// so the wait keeps polling.
		waitUntil("the answer", () -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith(startingWith));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** An album whose provider gives no cursor for the photo leaves the upload screen asking for one. */
	@Test
	public void aPickedPhotoWithoutAFilePathAsksForAPhoto() throws Exception {
		newUser();
		CameraActivity camera = pick(openPlace(12), Uri.parse("content://com.example.photos/images/7"));
		clickText(camera, "Fotoğrafı Gönder");
		// The upload screen answers with its failure dialog, whose error text asks for a photo to
		// be chosen.
		answer("Fotoğraf gönderimi başarız oldu! Hata mesajı: Lütfen resim seçiniz!");
	}

	@Test
	public void pickedPhotoIsPostedAndARefusalOffersARetry() throws Exception {
		UserInfo user = newUser();
		File photo = new File(app().getCacheDir(), "album.jpg");
		// An 80 by 60 JPEG in the cache directory is the file the album's provider reports for the
		// picked address; the upload screen later decodes it by this path.
		Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(40, 120, 200));
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// A one-element array lets the anonymous provider record the argument of call for the
		// assertion further down.
		String[] scanned = { null };
		// The album: MediaStore's provider stands in with the one photo, and scans the camera's file.
		ContentProvider media = new ContentProvider() {
			@Override
			public Bundle call(String method, String arg, Bundle extras) {
				scanned[0] = arg;
				Bundle out = new Bundle();
				// The reply names a second media address under EXTRA_STREAM.
				out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
				return out;
			}

			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
				// The cursor uses the caller's projection; only the picked address gets a row,
				// holding the file path in its first column, and any other address gives an empty
				// cursor.
				MatrixCursor album = new MatrixCursor(projection);
				if (uri.equals(picked))
					album.addRow(new Object[] { photo.getPath() });
				return album;
			}

			public boolean onCreate() {
				return true;
			}

			public String getType(Uri uri) {
				return "image/jpeg";
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String selection, String[] selectionArgs) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
				return 0;
			}
		};
		ProviderInfo mediaInfo = new ProviderInfo();
		mediaInfo.authority = "media";
		// Attaching under the authority media and registering with Robolectric's resolver routes
		// queries for media addresses to this provider.
		media.attachInfo(app(), mediaInfo);
		ShadowContentResolver.registerProviderInternal("media", media);

		PlaceDetailActivity page = openPlace(12);
		int photos = PlaceDetailActivity.CurrentPlace.PlaceImages.size();
		// The camera is opened first and left without a photo; its file lies on the SD card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		page.findViewById(R.id.btn_take_photo_and_send).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent capture = shadowOf(app()).getNextStartedActivity();
		// scanned[0] is also the assertion's message, so a failure shows the path that was given;
		// with storage mounted, the camera file must lie under the external storage directory.
		assertTrue(scanned[0], scanned[0].startsWith(Environment.getExternalStorageDirectory().getPath() + "/"));
		// A cancelled result with no data leaves the page ready for the album pick that follows.
		shadowOf(page).receiveResult(capture, Activity.RESULT_CANCELED, null);

		CameraActivity camera = pick(page, picked);
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) camera.findViewById(R.id.img_taken_from_camera)).getDrawable();
		// getCreatedFromPath shows the preview bitmap was decoded from the file written above.
		assertEquals(photo.getPath(), shadowOf(shown.getBitmap()).getCreatedFromPath());
		clickText(camera, "Fotoğrafı Gönder");
		answer("Teşekkürler! Fotoğrafınız gönderilmiştir.").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the upload screen to close", camera::isFinishing);
		// Opening the page anew reloads the place, so the label is expected to count one photo
		// more than at the start.
		assertEquals("Mekan Resimleri (" + (photos + 1) + ")", text(openPlace(12), R.id.lbl_place_photos));

		// The session ends on the server before the second photo is sent; signed in again, the retry goes through.
		camera = pick(page, picked);
		// The logout endpoint is called directly, ending the server session without the app's own
		// sign-out.
		new ServerConnection().GetJSONData("logout/?", true);
		clickText(camera, "Fotoğrafı Gönder");
		AlertDialog refused = answer("Fotoğraf gönderimi başarız oldu! Hata mesajı: Fotoğraf gönderebilmek için giriş yapmalısınız.");
		signIn(user.Email, "deniz123");
		// The negative button of the refusal dialog retries; it is pressed only after signIn, so
		// the second post is accepted.
		refused.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		answer("Teşekkürler!");
		// Two photos more than at the start: the first upload and the retried one.
		assertEquals("Mekan Resimleri (" + (photos + 2) + ")", text(openPlace(12), R.id.lbl_place_photos));
	}
}
