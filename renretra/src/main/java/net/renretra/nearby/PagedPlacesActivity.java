/*
 * Lists places one page at a time, near-by or top places as chosen by the static DataType.
 * onCreate binds an adapter over an empty list and starts the first load; refreshData runs
 * getPlaces on a new thread behind a progress dialog. getPlaces fetches the next page from
 * PlacesManager and posts returnRes, which appends that page to the adapter on the UI thread.
 * Tapping a more row removes it and appends the following page, which brings its own more row.
 * mCurrentPageIndex is shared by both threads and is reset to 1 by clearData.
 */
package net.renretra.nearby;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.renretra.BaseActivity;
import net.renretra.MainActivity;
import net.renretra.MainViewTabActivity;
import net.renretra.R;
import net.renretra.UserManagement;
import net.renretra.category.CategoryActivity;
import net.renretra.entities.places.SectionPlace;
import net.renretra.entities.users.UserLocation;
import net.renretra.entities.utilities.DataTypes;
import net.renretra.google.analytics.Tracking;
import net.renretra.placedetail.PlaceDetailActivity;
import net.renretra.search.SearchResultTabActivity;
import net.renretra.tools.CityChangeActivity;
import net.renretra.tools.Utilities;

public class PagedPlacesActivity extends BaseActivity {
	/**
	 * Static, so the kind chosen by a more tap stays set for later instances and feeds the adapter
	 * built in onCreate.
	 */
	public static DataTypes DataType = DataTypes.NEAR_BY_PLACES;
	private UserLocation mCurrentLocation;
	private ArrayList<SectionPlace> places;
	private PlacesAdapter mPlacesAdapter;
	private Runnable mViewPlaces;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Read and advanced on the worker thread: a request uses the current value and then moves it
	 * on, e.g. the first load asks for page 1 and leaves 2.
	 */
	private int mCurrentPageIndex = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Utilities.setApplicationTitle(this);
		setContentView(R.layout.near_by_places);
		mCurrentLocation = UserManagement.UserLocation;
		places = new ArrayList<SectionPlace>();
		this.mPlacesAdapter = new PlacesAdapter(this, R.layout.row, places, DataType);
		bindListView();
		refreshData();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    boolean handled = true;
	    switch (keyCode) {
	    case KeyEvent.KEYCODE_SEARCH:
	    	startActivity(new Intent(getApplicationContext(), SearchResultTabActivity.class));
	    	break;
	    default:
	        handled = super.onKeyUp(keyCode, event);
	        break;
	    }
	    return handled;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_step_to_main_menu:
			startActivity(new Intent(getApplicationContext(), MainViewTabActivity.class));
			break;
		case R.id.menu_step_to_categories:
			startActivity(new Intent(getApplicationContext(), CategoryActivity.class));
			break;
		case R.id.menu_refresh:
			clearData();
			refreshData();
			break;
		case R.id.menu_change_city:
			showCityView();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showSearchView() {
	    startActivity(new Intent(getApplicationContext(), SearchResultTabActivity.class));
	}
	
	private void showCityView() {
	    startActivity(new Intent(getApplicationContext(), CityChangeActivity.class));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.layout.menu_places, menu);
		return super.onCreateOptionsMenu(menu);
	}

	private void refreshData() {
		mViewPlaces = new Runnable() {
			public void run() {
				getPlaces();
			}
		};
		Thread th = new Thread(null, mViewPlaces, "PagePlacesToBackground");
		th.start();
		// Assigning the dialog after start still works, since returnRes is posted to the UI thread
		// and can run only after this method returns.
		mProgressDialog = ProgressDialog.show(this, "Lütfen Bekleyiniz...", "Mekanlar listeleniyor...");
	}
	
	/**
	 * Appends the latest page to the adapter's backing list, then closes the dialog and redraws;
	 * an empty page only closes the dialog.
	 */
	private Runnable returnRes = new Runnable() {
		public void run() {
			if (places != null && places.size() > 0) {
				mPlacesAdapter.items.addAll(places);
			}
			mProgressDialog.dismiss();
			mPlacesAdapter.notifyDataSetChanged();
		}
	};	

	/**
	 * Runs on the worker thread. returnRes is posted whether or not the request throws, so the
	 * dialog always closes; a request that throws leaves no page to append.
	 */
	private void getPlaces() {
		try {
			if (DataType == DataTypes.NEAR_BY_PLACES) {
				places = new PlacesManager().GetNearByPlacesByPageIndex(this.mCurrentLocation.Latitude, this.mCurrentLocation.Longtitude, this.mCurrentPageIndex++, DataType);
				// The tracked value is the index after the increment, e.g. loading page 1 logs 2.
				Tracking.trackEvent("Clicks", "/nearby-more", "clicked", this.mCurrentPageIndex);
			}
			else if (DataType == DataTypes.TOP_PLACES) {
				places = new PlacesManager().GetTopPlacesByPageIndex(this.mCurrentLocation.Latitude, this.mCurrentLocation.Longtitude, this.mCurrentPageIndex++, DataType);
				Tracking.trackEvent("Clicks", "/top-places-more", "clicked", this.mCurrentPageIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
			places = new ArrayList<SectionPlace>();
		}

		runOnUiThread(returnRes);
	}

	/**
	 * A tag of NearBy or TopPlaces switches the list kind and starts over from page 1; any other
	 * tag is the more row's adapter position, as set by PlacesAdapter, and that row is removed
	 * before the next page is appended.
	 */
	public void tv_more_clicked(View v) {

		TextView tv = (TextView) v.findViewById(R.id.tv_more);

		if (tv != null) {			
			String tag = tv.getTag().toString();

			if (tag.equals("NearBy")) {
				DataType = DataTypes.NEAR_BY_PLACES;
				clearData();
			}
			else if (tag.equals("TopPlaces")) {
				DataType = DataTypes.TOP_PLACES;
				clearData();
			}
			else {
				ListView lst = null;
				// v is either the row, whose parent is the ListView, or the tv_more TextView
				// itself, one level deeper.
				if (v.getClass() == LinearLayout.class) {
					lst = (ListView)v.getParent();
				}
				else if (v.getClass() == TextView.class) {
					lst = (ListView)v.getParent().getParent();
				}

				if (lst != null) {
					int adapterPostion = Integer.parseInt(tag);
					PlacesAdapter adapter = (PlacesAdapter)lst.getAdapter();
					adapter.remove(adapter.getItem(adapterPostion));
					adapter.notifyDataSetChanged();
				}
			}
			
			// Runs for every tag, so each case ends in a fresh background load.
			refreshData();
		}
	}

	private void clearData() {
		mCurrentPageIndex = 1;
		// After the first load, places holds the last fetched page rather than the adapter's list,
		// so the adapter is cleared separately.
		places.clear();
		mPlacesAdapter.clear();
		mPlacesAdapter.notifyDataSetChanged();
	}

	private void bindListView() {
		ListView myList = (ListView) findViewById(R.id.lv_near_by_places);
		myList.setAdapter(mPlacesAdapter);
		myList.setTextFilterEnabled(true);
		
		myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				try {
					SectionPlace selectedPlace = (SectionPlace)myList.getItemAtPosition(arg2);
					// Header rows do nothing, more rows load the next page, and any other row
					// opens its detail screen.
					if (selectedPlace.IsMoreButton | selectedPlace.IsHeader) {
						if (selectedPlace.IsMoreButton) tv_more_clicked(arg1);
					}
					else {
						// The chosen id travels through the static MainActivity.SelectedPlaceId;
						// the intent carries no extras.
						MainActivity.SelectedPlaceId = selectedPlace.PlaceId;
						Intent myIntent = new Intent(arg1.getContext(), PlaceDetailActivity.class);
						PagedPlacesActivity.this.startActivityForResult(myIntent, 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
