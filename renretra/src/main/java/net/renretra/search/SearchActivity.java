/*
 * Searches places by keyword, province or city, and category, and lists the results page by page.
 * onCreate fills a province picker for the selected or nearest city and may start a search from
 * the intent. refreshData runs getPlaces on a background thread; it calls
 * SearchManager.searchCategory with the current filters and posts returnRes, which appends the
 * page to the list and to GoogleMapActivity.PlacesToMarker. mPageIndex advances with each fetch.
 * clearData resets it, and searchPlaces calls clearData before a new search.
 */
package net.renretra.search;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.renretra.MainActivity;
import net.renretra.MainViewTabActivity;
import net.renretra.R;
import net.renretra.SuperBaseActivity;
import net.renretra.UserManagement;
import net.renretra.category.CategoryActivity;
import net.renretra.entities.places.SectionPlace;
import net.renretra.entities.utilities.DataTypes;
import net.renretra.entities.utilities.Province;
import net.renretra.google.analytics.PageUrls;
import net.renretra.google.analytics.Tracking;
import net.renretra.maps.GoogleMapActivity;
import net.renretra.nearby.PlacesAdapter;
import net.renretra.placedetail.PlaceDetailActivity;
import net.renretra.tools.CityChangeActivity;
import net.renretra.tools.CityCountryManager;
import net.renretra.tools.Utilities;

public class SearchActivity extends SuperBaseActivity {

	private ProgressDialog mProgressDialog = null;
	private Runnable mViewPlaces;
	/**
	 * After each fetch this holds only the latest page; the adapter keeps the list it was built
	 * with, and pages are appended to that list.
	 */
	public static ArrayList<SectionPlace> mPlaces;
	private PlacesAdapter mPlacesAdapter;
	private EditText mKeywordTextBox;
	private DataTypes mDataType = DataTypes.SEARCH_PLACES;
	/**
	 * Read and then incremented by getPlaces, so the first request asks for page 0 and the next
	 * for page 1.
	 */
	private int mPageIndex = 0;
	private final int mPageCount = 0;
	private final int mResultCount = 0;
	private int mCategoryId;
	/**
	 * A positive value filters by province; 0 and -1 add no province parameter to the request.
	 */
	private int mProvinceId;
	private int mCityId;
	private String mKeyword;
	private Province mProvince;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Tracking.trackPageView("/search-view/");
		setContentView(R.layout.search_view);

		// Province Change
		CityCountryManager cityCountryManager = new CityCountryManager();
		AutoCompleteTextView actv = (AutoCompleteTextView) findViewById(R.id.autocomplete_provinces);
		mKeywordTextBox = (EditText) findViewById(R.id.txt_keyword);

		// The user's selected city comes first; an id of 0, meaning no selection, falls back to
		// the nearest city.
		int cityId = 0;
		try {
			if (UserManagement.SelectedCity != null) {
				cityId = UserManagement.SelectedCity.Id;
			}
			if (cityId == 0) {
				cityId = cityCountryManager.getNearestCityId();
			}
			ArrayList<Province> pr = cityCountryManager.getProvincesByCityId(cityId);
			mCityId = cityId;
			// Both entries are inserted at index 0, so the list begins with Id -1, then Id 0, then
			// the city's provinces.
			Province prAll = new Province();
			prAll.Id = 0;
			prAll.name = "Tüm Semtler";
			pr.add(0, prAll);

			Province prAll2 = new Province();
			prAll2.Id = -1;
			prAll2.name = "Şimdiki Konumum";
			pr.add(0, prAll2);

			ArrayAdapter<Province> adapter = new ArrayAdapter<Province>(this, android.R.layout.simple_dropdown_item_1line, pr);
			actv.setAdapter(adapter);
			actv.setOnItemClickListener(provinceItemClickListener);

		} catch (Exception e) {
			e.printStackTrace();
		}

		mPlaces = new ArrayList<SectionPlace>();
		mPlacesAdapter = new PlacesAdapter(this, R.layout.row, mPlaces, mDataType);
		bindListView();

		Bundle bundle = this.getIntent().getExtras();
		// getInt returns 0 when the category key is absent. The server query then carries no
		// category. A search intent also has extras (its query); it is fetched below, once.
		if (bundle != null) {
			mCategoryId = bundle.getInt("net.renretra.search.CATEGORY_ID");
			if (!Intent.ACTION_SEARCH.equals(getIntent().getAction()))
				refreshData();
		}

		Intent searchIntent = getIntent();
		// A search intent supplies the keyword in its query extra; the category read above is
		// kept.
		if (Intent.ACTION_SEARCH.equals(searchIntent.getAction())) {
			mKeyword = searchIntent.getStringExtra("query");
			Tracking.trackPageView(PageUrls.getUrl("/search-view/@Category/@Keyword", mCategoryId, mKeyword));
			refreshData();
		}
	}

	private AdapterView.OnItemClickListener provinceItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only remembered here; it takes effect in the next searchPlaces call.
			mProvince = (Province) parent.getItemAtPosition(position);
		}
	};

	private void bindListView() {
		final ListView myList = (ListView) findViewById(R.id.lst_search_result);
		myList.setAdapter(this.mPlacesAdapter);
		myList.setTextFilterEnabled(true);

		myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					SectionPlace selectedPlace = (SectionPlace) myList.getItemAtPosition(position);
					// Header rows do nothing on tap and the more row loads the next page; any
					// other row stores its place id in MainActivity.SelectedPlaceId, after which
					// PlaceDetailActivity is opened.
					if ((selectedPlace.IsMoreButton | selectedPlace.IsHeader)) {
						if (selectedPlace.IsMoreButton) {
							tv_more_clicked(view);
						}
					} else {
						MainActivity.SelectedPlaceId = selectedPlace.PlaceId;
						Intent myIntent = new Intent(view.getContext(), PlaceDetailActivity.class);
						startActivityForResult(myIntent, 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void getPlaces() {

		try {
			if (mDataType == DataTypes.SEARCH_PLACES) {
				SearchManager placeDA = new SearchManager();
				// The page index is advanced while the arguments are evaluated, so it moves
				// forward even if the request then fails.
				mPlaces = placeDA.searchCategory(mProvinceId, mCityId, mCategoryId, mKeyword, mPageIndex++, mPageCount, mResultCount);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failed request becomes an empty page, which makes returnRes show the no-results
			// toast.
			mPlaces = new ArrayList<SectionPlace>();
		}
		// Always posted, so the progress dialog closes on success and failure alike.
		runOnUiThread(returnRes);
	}

	private void refreshData() {
		mViewPlaces = new Runnable() {
			@Override
			public void run() {
				getPlaces();
			}
		};

		Thread th = new Thread(null, mViewPlaces, "searchPlacesToBackground");
		th.start();
		// Shown after the thread starts; the result is posted from that thread, so it runs after
		// this method returns and finds the dialog already set.
		mProgressDialog = ProgressDialog.show(SearchActivity.this, "Lütfen Bekleyiniz...", "Mekanlar aranıyor...");
	}

	private void clearData() {
		mPageIndex = 0;
		mPlaces.clear();
		mPlacesAdapter.clear();
		mPlacesAdapter.notifyDataSetChanged();
		// The map gets a new empty list rather than the old list object.
		GoogleMapActivity.PlacesToMarker = new ArrayList<SectionPlace>();
		GoogleMapActivity.PlacesToMarker.clear();
	}

	private Runnable returnRes = new Runnable() {

		@Override
		public void run() {

			if (mPlaces != null && mPlaces.size() > 0) {
				GoogleMapActivity.PlacesToMarker.addAll(mPlaces);
				// Pages are appended, so the list and the map markers grow with each more tap
				// until clearData runs.
				mPlacesAdapter.items.addAll(mPlaces);
			}

			mProgressDialog.dismiss();
			mPlacesAdapter.notifyDataSetChanged();
			// The toast reflects this page only, so an empty later page also shows it while the
			// earlier rows stay.
			if (mPlaces == null || mPlaces.size() == 0) {
				Utilities.warnUserWithToast(getApplicationContext(), "Arama kriterlerinize uygun mekan bulunamadı.");
			}
		}
	};

	public void tv_more_clicked(View v) {
		// The tapped row's tv_more tag picks the action: "Search" refetches with the current
		// filters, and any other tag is read as the adapter position of a row to remove first.
		TextView tv = (TextView) v.findViewById(R.id.tv_more);
		if (tv != null) {
			String tag = tv.getTag().toString();
			if (tag.equals("Search")) {
				mDataType = DataTypes.SEARCH_PLACES;
			} else {
				ListView lst = null;
				// getClass is compared exactly, so a subclass of either view leaves lst null and
				// nothing is removed.
				if (v.getClass() == LinearLayout.class) {
					lst = (ListView) v.getParent();
				} else if (v.getClass() == TextView.class) {
					lst = (ListView) v.getParent().getParent();
				}
				if (lst != null) {
					int adapterPostion = Integer.valueOf(tag).intValue();
					PlacesAdapter adapter = (PlacesAdapter) lst.getAdapter();
					adapter.remove(adapter.getItem(adapterPostion));
					adapter.notifyDataSetChanged();
				}
			}
			// Runs for both tags; mPageIndex has already advanced, so this fetches the following
			// page.
			refreshData();
		}
	}

	public void searchPlaces(View v) {
		// Clearing first resets paging, so a new search starts at page 0 with an empty list.
		clearData();
		mKeyword = mKeywordTextBox.getText().toString();
		if (mKeyword != null) {
			// With no province picked, the previous mProvinceId and mCityId are reused. Id -1 also
			// zeroes the city, so the request carries neither filter. Id 0 restores the selected
			// city, or else the nearest one. A positive id keeps the current city and adds the
			// province.
			if (mProvince != null) {
				mProvinceId = mProvince.Id;

				if (mProvinceId == -1) {

					mProvinceId = -1;
					mCityId = 0;
				} else if (mProvinceId == 0) {
					mCityId = (UserManagement.SelectedCity != null) ? UserManagement.SelectedCity.Id : UserManagement.NearestCityId;
				}
			}
			refreshData();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.menu_search, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Refills the map list from mPlaces, which after paging holds only the most recent page.
		if (mPlaces.size() > 0) {
			GoogleMapActivity.PlacesToMarker.clear();
			GoogleMapActivity.PlacesToMarker.addAll(mPlaces);
		}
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

		case R.id.menu_change_city:
			showCityView();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showCityView() {
		startActivity(new Intent(getApplicationContext(), CityChangeActivity.class));
	}
}
