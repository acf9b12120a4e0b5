package net.renretra.nearby;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.renretra.BaseActivity;
import net.renretra.MainActivity;
import net.renretra.MainViewTabActivity;
import net.renretra.R;
import net.renretra.UserManagement;
import net.renretra.category.CategoryActivity;
import net.renretra.checkin.specials.CheckInSpecialActivity;
import net.renretra.entities.places.SectionPlace;
import net.renretra.entities.users.UserLocation;
import net.renretra.entities.utilities.DataTypes;
import net.renretra.google.analytics.PageUrls;
import net.renretra.google.analytics.Tracking;
import net.renretra.placedetail.PlaceDetailActivity;
import net.renretra.search.SearchResultTabActivity;
import net.renretra.tools.CityChangeActivity;
import net.renretra.tools.Utilities;

/**
 * First tab: the menu rows (categories, check-in specials), then the nearby and the city's top
 * places, each with a more row that opens PagedPlacesActivity for that list.
 */
public class NearByPlacesActivity extends BaseActivity {

	private ArrayList<SectionPlace> mPlaces;
	private PlacesAdapter mPlacesAdapter;
	private ProgressDialog mProgressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Utilities.setApplicationTitle(this);
		setContentView(R.layout.near_by_places);
		Tracking.trackPageView(PageUrls.PAGE_VIEW_NEARBY_AND_TOP_PLACES);

		mPlaces = new ArrayList<SectionPlace>();
		mPlacesAdapter = new PlacesAdapter(this, R.layout.row, mPlaces, DataTypes.NEAR_BY_AND_TOP_PLACES);
		bindListView();
		refreshData();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			startActivity(new Intent(getApplicationContext(), SearchResultTabActivity.class));
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.layout.menu_places, menu);
		return super.onCreateOptionsMenu(menu);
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
			mPlacesAdapter.clear();
			mPlacesAdapter.notifyDataSetChanged();
			refreshData();
			break;
		case R.id.menu_change_city:
			startActivity(new Intent(getApplicationContext(), CityChangeActivity.class));
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The fetch runs on a worker thread and mReturnRes shows its result on the UI thread. As a
	 * tab this activity is embedded in MainViewTabActivity, and a dialog needs the hosting
	 * activity's window, so the parent is the dialog's context when there is one.
	 */
	private void refreshData() {
		new Thread(null, new Runnable() {
			public void run() {
				getPlaces();
			}
		}, "NearByPlacesToBackground").start();
		Activity dialogContext = getParent() != null ? getParent() : this;
		mProgressDialog = ProgressDialog.show(dialogContext, "Lütfen Bekleyiniz...", "Mekanlar listeleniyor...");
	}

	/**
	 * Runs on the worker thread. A failed request leaves the list empty; mReturnRes is posted
	 * either way, so the dialog always closes.
	 */
	private void getPlaces() {
		try {
			UserLocation location = UserManagement.UserLocation;
			mPlaces = new PlacesManager().GetSectionPlaces(location.Latitude, location.Longtitude, DataTypes.NEAR_BY_AND_TOP_PLACES);
		} catch (Exception e) {
			e.printStackTrace();
			mPlaces = null;
		}
		runOnUiThread(mReturnRes);
	}

	private Runnable mReturnRes = new Runnable() {
		public void run() {
			if (mPlaces != null && mPlaces.size() > 0) {
				mPlacesAdapter.items.addAll(mPlaces);
			}
			else {
				Utilities.warnUserWithToast(getApplicationContext(), "Mekanlar yüklenemedi. Lütfen tekrar deneyiniz!");
			}
			mProgressDialog.dismiss();
			mPlacesAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * A more row: PlacesAdapter puts the row's position in the tag of tv_more, and the row's Type
	 * ("NearBy" or "TopPlaces") names the list that PagedPlacesActivity pages through.
	 */
	public void tv_more_clicked(View v) {
		TextView tv = (TextView) v.findViewById(R.id.tv_more);
		if (tv == null || tv.getTag() == null) {
			return;
		}

		SectionPlace moreRow = mPlacesAdapter.getItem(Integer.parseInt(tv.getTag().toString()));
		if ("NearBy".equals(moreRow.Type)) {
			PagedPlacesActivity.DataType = DataTypes.NEAR_BY_PLACES;
		}
		else if ("TopPlaces".equals(moreRow.Type)) {
			PagedPlacesActivity.DataType = DataTypes.TOP_PLACES;
		}
		else {
			return;
		}
		startActivity(new Intent(getApplicationContext(), PagedPlacesActivity.class));
	}

	private void bindListView() {
		final ListView myList = (ListView) findViewById(R.id.lv_near_by_places);
		myList.setAdapter(mPlacesAdapter);
		myList.setTextFilterEnabled(true);

		myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					SectionPlace selectedPlace = (SectionPlace) myList.getItemAtPosition(position);
					if (selectedPlace.IsHeader) {
						// Only the menu rows react; plain section headers do nothing.
						if (selectedPlace.IsMenu && "Categories".equals(selectedPlace.ActionType)) {
							startActivity(new Intent(getApplicationContext(), CategoryActivity.class));
						}
						else if (selectedPlace.IsMenu && "CheckInSpecials".equals(selectedPlace.ActionType)) {
							startActivity(new Intent(getApplicationContext(), CheckInSpecialActivity.class));
						}
					}
					else if (selectedPlace.IsMoreButton) {
						tv_more_clicked(view);
					}
					else {
						// The detail screen reads the chosen place from this static field.
						MainActivity.SelectedPlaceId = selectedPlace.PlaceId;
						startActivity(new Intent(view.getContext(), PlaceDetailActivity.class));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
