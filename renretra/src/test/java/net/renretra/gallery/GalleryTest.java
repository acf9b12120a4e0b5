/*
 * Robolectric tests of the gallery list and the gallery detail pager: filtering, paging, sharing
 * by mail, SMS and Facebook, going to a page's place, the grid view, a failed load, and leaving
 * the list while it loads. Helpers open a detail screen and idle the looper, find a pager page by
 * its "n / total" label, click a view by its text, and take the next started intent. Several
 * assertions read static state, such as MainActivity.SelectedPlaceId and the latest dialog
 * Robolectric recorded.
 */
package net.renretra.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import net.renretra.AppTestCase;
import net.renretra.MainActivity;
import net.renretra.R;
import net.renretra.placedetail.PlaceDetailActivity;
import net.renretra.social.facebook.FacebookSharingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import host.Device;
import stubserver.StubServer;

public class GalleryTest extends AppTestCase {

	private static GalleryDetailActivity openGallery(int id) {
		Intent intent = new Intent(app(), GalleryDetailActivity.class).putExtra("id", id);
		GalleryDetailActivity detail = Robolectric.buildActivity(GalleryDetailActivity.class, intent).setup().get();
		// Runs queued main-thread work so the pager's pages exist by the time the helper returns.
		shadowOf(Looper.getMainLooper()).idle();
		return detail;
	}

	/** The pager's page that shows the label "n / total". */
	private static View page(ViewPager pager, String label) {
		// Searches only the pages the pager has created as children. If no created page has the
		// label, the helper throws an AssertionError.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (label.equals(((TextView) page.findViewById(R.id.gallery_detail_column_current_page)).getText().toString()))
				return page;
		}
		throw new AssertionError("no page " + label);
	}

	/**
	 * Clicks the first view in the page whose text matches; found.get(0) throws if nothing
	 * matches.
	 */
	private static void click(View page, String button) {
		ArrayList<View> found = new ArrayList<View>();
		page.findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/**
	 * Returns null when nothing was started, which the failed-load test relies on.
	 */
	private static Intent started() {
		return shadowOf(app()).getNextStartedActivity();
	}

	@Test
	public void theListFiltersByShortTitleAsTheUserTypesAndATapOpensTheGallery() {
		GalleryActivity galleries = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		ListView list = galleries.getListView();
		waitUntil("the galleries", () -> list.getChildCount() == 2);
		assertTrue(Device.visibleTexts(galleries).containsAll(Arrays.asList("En İyi Balıkçılar", "Kahve Molası")));

		EditText search = galleries.findViewById(R.id.txt_gallery_search_box);
		// Index 2 is the right-hand compound drawable. It is absent while the box is empty and
		// appears once text is typed.
		assertNull(search.getCompoundDrawables()[2]);
		search.setText("KAHVE");
		// "KAHVE" in upper case still leaves "Kahve Molası", so the filter ignores case. The
		// single remaining row opens the gallery with id 2.
		waitUntil("the filtered list", () -> list.getChildCount() == 1);
		assertNotNull(search.getCompoundDrawables()[2]);
		shadowOf(list).performItemClick(0);
		Intent open = started();
		assertEquals(GalleryDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(2, open.getIntExtra("id", 0));

		long now = SystemClock.uptimeMillis();
		// A touch released 2 px inside the right edge, at half the height, lands on the clear
		// icon. It empties the box, removes the icon and brings back both rows.
		search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, search.getWidth() - 2, search.getHeight() / 2, 0));
		assertEquals("", search.getText().toString());
		assertNull(search.getCompoundDrawables()[2]);
		waitUntil("the whole list", () -> list.getChildCount() == 2);
	}

	@Test
	public void eachPageShowsItsPlaceInTheGalleryAndIsSharedOrLeadsToItsPlace() throws Exception {
		signIn(EMAIL, PASSWORD);
		GalleryDetailActivity detail = openGallery(1);
		ViewPager pager = detail.findViewById(R.id.awesomepager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("Moda Balıkçısı", ((TextView) page(pager, "1 / 3").findViewById(R.id.gallery_detail_column_page_title)).getText().toString());
		// Moving to index 2 makes the pager create the third page, which is found after idling by
		// its "3 / 3" label.
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		View third = page(pager, "3 / 3");
		assertEquals("Galata Meyhanesi", ((TextView) third.findViewById(R.id.gallery_detail_column_page_title)).getText().toString());
		third.findViewById(R.id.handle_panel).performClick();
		// Gives the panel one second of idle time after the click, so the description text and the
		// close icon can be checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(Device.visibleTexts(detail).contains("Galata'nın yokuşunda meze ve fasıl."));
		assertEquals(R.drawable.ic_gallery_detail_column_drag_close,
				shadowOf(((ImageView) third.findViewById(R.id.gallery_detail_column_drag_open_close)).getDrawable()).getCreatedFromResId());

		click(third, "E-posta");
		// The mail button starts a chooser, and the actual mail intent sits in its EXTRA_INTENT.
		Intent email = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("En İyi Balıkçılar - Placely Galeri", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Placely Galerisi'ne göz at:\n http://www.placely.example/galeriler/istanbulun-en-iyi-balikcilari/3",
				email.getStringExtra(Intent.EXTRA_TEXT));

		click(third, "Mekana Git");
		// Going to the place stores its id, 10, in MainActivity.SelectedPlaceId before the place
		// screen starts.
		assertEquals(10, MainActivity.SelectedPlaceId);
		assertEquals(PlaceDetailActivity.class.getName(), started().getComponent().getClassName());

		// RoboMenu supplies a menu, so the options items can be selected directly.
		RoboMenu menu = new RoboMenu(detail);
		detail.onCreateOptionsMenu(menu);
		detail.onOptionsItemSelected(menu.findItem(R.id.menu_gallery_share));
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Galeriyi paylaş", String.valueOf(shadowOf(share).getTitle()));
		// Item 1 of the share dialog sends the same text as the mail body, as the sms_body extra
		// of the started intent.
		shadowOf(share).clickOnItem(1);
		assertEquals(email.getStringExtra(Intent.EXTRA_TEXT), started().getStringExtra("sms_body"));
		detail.findViewById(R.id.gallery_detail_btn_share).performClick();
		// The share button opens the share dialog as well.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		detail.onOptionsItemSelected(menu.findItem(R.id.menu_gallery_go_to_place));
		assertEquals(PlaceDetailActivity.class.getName(), started().getComponent().getClassName());

		// the Facebook stand-in takes no post, and the screen says so
		click(third, "Facebook");
		FacebookSharingActivity facebook = startedActivity(FacebookSharingActivity.class);
		assertEquals("http://www.placely.example/galeriler/istanbulun-en-iyi-balikcilari/3",
				facebook.getIntent().getStringExtra(FacebookSharingActivity.EXTRA_FACEBOOK_GO_TO_LINK));
		((EditText) facebook.findViewById(R.id.facebook_share_status_edittext)).setText("Balıkçılara bakın");
		facebook.findViewById(R.id.facebook_share_button_send).performClick();
		// The failure arrives asynchronously as an alert dialog, and the Facebook screen stays
		// open.
		waitUntil("the failure", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Galeri paylaşımı başarısız oldu!".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertFalse(facebook.isFinishing());
	}

	@Test
	public void leavingTheListWhileItLoadsClosesItsProgressDialog() {
		// the main looper does not run, so the galleries are still loading when the screen goes
		Robolectric.buildActivity(GalleryActivity.class).create().start().resume().pause().stop().destroy();
		// Destroying the screen while it is still loading must dismiss its progress dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aGalleryThatFailedToLoadShowsNoPagesAndItsButtonsAndMenuStartNothing() {
		// Takes the server down while the gallery loads. The finally brings it back even if
		// opening throws, so other tests are unaffected.
		StubServer.setDown(true);
		GalleryDetailActivity detail;
		try {
			detail = openGallery(1);
		} finally {
			StubServer.setDown(false);
		}
		assertEquals(0, ((ViewPager) detail.findViewById(R.id.awesomepager)).getAdapter().getCount());
		detail.findViewById(R.id.gallery_detail_btn_grid_view).performClick();
		detail.findViewById(R.id.gallery_detail_btn_share).performClick();
		RoboMenu menu = new RoboMenu(detail);
		detail.onCreateOptionsMenu(menu);
		detail.onOptionsItemSelected(menu.findItem(R.id.menu_gallery_share));
		detail.onOptionsItemSelected(menu.findItem(R.id.menu_gallery_go_to_place));
		// With nothing loaded, no button or menu item starts an activity or shows a dialog.
		assertNull(started());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void theGridShowsEveryPageAndTheTappedOneOpensInThePager() {
		GalleryDetailActivity detail = openGallery(1);
		detail.findViewById(R.id.gallery_detail_btn_grid_view).performClick();
		// The slide button is deselected when the grid opens and selected again after the detail
		// screen gets the grid's result.
		assertFalse(detail.findViewById(R.id.gallery_detail_btn_slide_view).isSelected());
		// The grid is started for a result. Its intent is kept so the grid's result can be handed
		// back to the detail screen by hand.
		IntentForResult toGrid = shadowOf(detail).getNextStartedActivityForResult();
		GalleryGridViewActivity grid = startedActivity(GalleryGridViewActivity.class);
		assertTrue(grid.findViewById(R.id.gallery_detail_btn_grid_view).isSelected());
		GridView thumbnails = grid.findViewById(R.id.gallery_grid_view);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, thumbnails.getChildCount());
		// Thumbnails load asynchronously; the third one getting a drawable shows that loading has
		// run.
		waitUntil("the thumbnails", () -> ((ImageView) thumbnails.getChildAt(2).findViewById(R.id.imageView1113)).getDrawable() != null);

		shadowOf(thumbnails).performItemClick(2);
		assertTrue(grid.isFinishing());
		// The grid's result code and intent are passed to the detail screen here, which then moves
		// the pager to the tapped index 2.
		shadowOf(detail).receiveResult(toGrid.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
		assertEquals(2, ((ViewPager) detail.findViewById(R.id.awesomepager)).getCurrentItem());
		assertTrue(detail.findViewById(R.id.gallery_detail_btn_slide_view).isSelected());
	}
}
