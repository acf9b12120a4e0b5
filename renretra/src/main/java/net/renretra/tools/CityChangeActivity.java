package net.renretra.tools;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import java.util.ArrayList;

import net.renretra.BaseActivity;
import net.renretra.MainViewTabActivity;
import net.renretra.R;
import net.renretra.UserManagement;
import net.renretra.category.CategoryActivity;
import net.renretra.entities.utilities.City;
import net.renretra.entities.utilities.Country;
import net.renretra.google.analytics.PageUrls;
import net.renretra.google.analytics.Tracking;

/**
 * Lets the user pick the city whose places the lists show. The cities offered are those of the
 * selected country, or of the nearest one while none is selected; the country can be changed
 * from the menu.
 */
public class CityChangeActivity extends BaseActivity {

	private ProgressDialog mProgressDialog;
	private Country mSelectedCountry;
	private ArrayList<City> mCities;
	private ArrayList<Country> mCountries;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Utilities.setApplicationTitle(this);
		mSelectedCountry = UserManagement.SelectedCountry;
		showCityView();
	}

	private void showCityView() {
		setContentView(R.layout.city_view);
		Tracking.trackPageView(PageUrls.PAGE_VIEW_CHANGE_CITY);

		AutoCompleteTextView actv = (AutoCompleteTextView) findViewById(R.id.autocomplete_city);
		actv.setThreshold(1);
		actv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UserManagement.SelectedCity = (City) parent.getItemAtPosition(position);
				// Still null when the nearest country's cities were offered.
				UserManagement.SelectedCountry = mSelectedCountry;
				finish();
			}
		});

		new Thread(null, mLoadCities, "LoadingCities").start();
		mProgressDialog = ProgressDialog.show(this, "Lütfen Bekleyiniz...", "Şehirler yükleniyor...");
	}

	private Runnable mLoadCities = new Runnable() {
		public void run() {
			mCities = null;
			try {
				CityCountryManager cityCountryManager = new CityCountryManager();
				int countryId = (mSelectedCountry != null) ? mSelectedCountry.Id : cityCountryManager.getNearestCountryId();
				mCities = cityCountryManager.getCitiesByCountryId(countryId);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				runOnUiThread(mShowCities);
			}
		}
	};

	private Runnable mShowCities = new Runnable() {
		public void run() {
			mProgressDialog.dismiss();
			if (mCities == null) {
				Utilities.warnUserWithToast(getApplicationContext(), "Şehir bilgileri yüklenemedi...");
				return;
			}
			AutoCompleteTextView actv = (AutoCompleteTextView) findViewById(R.id.autocomplete_city);
			actv.setAdapter(new ArrayAdapter<City>(CityChangeActivity.this, R.layout.autocomplete_list_item, mCities));
		}
	};

	private void showCountryView() {
		setContentView(R.layout.country_view);
		Tracking.trackPageView(PageUrls.PAGE_VIEW_CHANGE_COUNTRY);

		final ListView countryList = (ListView) findViewById(R.id.list_countries);
		countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The country is kept for the city picked next; it is stored only with that city.
				mSelectedCountry = (Country) countryList.getItemAtPosition(position);
				showCityView();
			}
		});

		new Thread(null, mLoadCountries, "LoadingCountries").start();
		mProgressDialog = ProgressDialog.show(this, "Lütfen Bekleyiniz...", "Ülkeler yükleniyor...");
	}

	private Runnable mLoadCountries = new Runnable() {
		public void run() {
			mCountries = null;
			try {
				mCountries = new CityCountryManager().getCountries();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				runOnUiThread(mShowCountries);
			}
		}
	};

	private Runnable mShowCountries = new Runnable() {
		public void run() {
			mProgressDialog.dismiss();
			if (mCountries == null) {
				Utilities.warnUserWithToast(getApplicationContext(), "Ülke bilgileri yüklenemedi...");
				return;
			}
			ListView countryList = (ListView) findViewById(R.id.list_countries);
			countryList.setAdapter(new ArrayAdapter<Country>(CityChangeActivity.this, R.layout.country_layout, R.id.country_name, mCountries));
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.layout.menu_city, menu);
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
		case R.id.menu_change_country:
			showCountryView();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
