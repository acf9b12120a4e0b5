package net.renretra.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import net.renretra.AppTestCase;
import net.renretra.R;
import net.renretra.tools.CityCountryManager;
import net.renretra.tools.ServerConnection;

import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowTabActivity;
import org.robolectric.shadows.ShadowTabHost;

/** Helpers for the tests of the place lists, the city change, the categories, the search and the map. */
@Config(shadows = { BrowsingTestCase.ShadowTabActivityWithLayout.class, BrowsingTestCase.ShadowTabHostWithIndicators.class })
public abstract class BrowsingTestCase extends AppTestCase {

	/**
	 * Robolectric's TabActivity hands out a TabHost of its own, outside the screen; this one gives
	 * the layout's, as Android does.
	 */
	@Implements(TabActivity.class)
	public static class ShadowTabActivityWithLayout extends ShadowTabActivity {
		@RealObject
		private TabActivity mActivity;

		@Override
		@Implementation
		protected TabHost getTabHost() {
			return (TabHost) mActivity.findViewById(android.R.id.tabhost);
		}
	}

	/**
	 * Robolectric's TabHost keeps the tab specs but, unlike Android, puts no indicator into the
	 * TabWidget; this one also adds one, so screens that style their tab indicators can start.
	 */
	@Implements(TabHost.class)
	public static class ShadowTabHostWithIndicators extends ShadowTabHost {
		@RealObject
		private TabHost mTabHost;

		@Override
		@Implementation
		protected void addTab(TabHost.TabSpec spec) {
			super.addTab(spec);
			TextView indicator = new TextView(mTabHost.getContext());
			indicator.setId(android.R.id.title);
			indicator.setText(shadowOf(spec).getIndicatorLabel());
			mTabHost.getTabWidget().addView(indicator);
		}
	}

	/** Finds the device's place, nearest city and district, as MainActivity does at start. */
	protected static void locate() {
		ServerConnection.setCurrentContext(app());
		new CityCountryManager().setUserCurrentLocationInfo();
	}

	/** Waits until the last progress dialog has gone and gives the list. */
	protected static ListView loaded(Activity activity, int listId) {
		waitUntil("the list to load", () -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog == null || !dialog.isShowing();
		});
		return (ListView) activity.findViewById(listId);
	}

	/** The list's row at position, scrolled into sight. */
	protected static View row(ListView list, int position) {
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The texts the row shows, joined by "|". */
	protected static String text(ListView list, int position) {
		return texts(row(list, position)).substring(1);
	}

	private static String texts(View view) {
		String texts = "";
		if (view.getVisibility() != View.VISIBLE)
			return texts;
		if (view instanceof TextView)
			texts += "|" + ((TextView) view).getText();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts += texts(((ViewGroup) view).getChildAt(i));
		return texts;
	}

	protected static void tap(ListView list, int position) {
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
	}

	/** Taps the "more" text of the row at position. */
	protected static void tapMore(ListView list, int position) {
		row(list, position).findViewById(R.id.tv_more).performClick();
	}

	/** Taps the shown view that reads the text. */
	protected static void clickText(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		found.get(0).performClick();
	}

	/** The class the app started last. */
	protected static String started() {
		return shadowOf(app()).getNextStartedActivity().getComponent().getClassName();
	}

	/** Picks the item of the activity's options menu. */
	protected static void menu(Activity activity, int itemId) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		MenuItem item = menu.findItem(itemId);
		assertNotNull("no such menu item", item);
		activity.onOptionsItemSelected(item);
	}

	/** Types the start of a suggestion into the box and picks the first suggestion. */
	protected static void pick(AutoCompleteTextView box, String typed) {
		waitUntil("the suggestions", () -> box.getAdapter() != null);
		box.setText(typed);
		waitUntil("the filter", () -> box.getAdapter().getCount() > 0
				&& box.getAdapter().getItem(0).toString().toLowerCase().startsWith(typed.toLowerCase()));
		box.showDropDown();
		ListView dropDown = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
		dropDown.performItemClick(row(dropDown, 0), 0, dropDown.getItemIdAtPosition(0));
	}

	/** The width of the image shown: 16 for the image hosts' files. */
	protected static int imageWidth(ImageView image) {
		Drawable drawable = image.getDrawable();
		return drawable == null ? -1 : drawable.getIntrinsicWidth();
	}
}
