/*
 * Shows the child categories of a parent id taken from the launching intent, where 0 stands for
 * the top level. The list is loaded on a background thread while a progress dialog is shown, and
 * the adapter is then filled on the UI thread. Tapping a row opens another copy of this activity
 * for that child category. The "Tümü" row opens search for the current category, and an empty
 * result opens that search and closes this screen. The search key opens the search screen from any
 * level.
 */
package net.renretra.category;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import net.renretra.R;
import net.renretra.SuperBaseActivity;
import net.renretra.entities.category.CategoryList;
import net.renretra.google.analytics.PageUrls;
import net.renretra.google.analytics.Tracking;
import net.renretra.search.SearchResultTabActivity;
import net.renretra.tools.Utilities;

public class CategoryActivity extends SuperBaseActivity{

	private ProgressDialog mProgressDialog;
	private ArrayList<CategoryList> mCategories;
	private CategoryAdapter mCategoriesAdapter;
	private Runnable mViewCategories;
	/**
	 * Read by the background loader and by startSearch. It stays 0 when no parent id was passed.
	 */
	public int SelectedCategoryId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Utilities.setApplicationTitle(this);
		setContentView(R.layout.categories);

		mCategories = new ArrayList<CategoryList>();
		mCategoriesAdapter = new CategoryAdapter(this,R.layout.category_row, mCategories);

		Bundle extras = getIntent().getExtras();
		if(extras != null){
			// getInt gives 0 when the key is absent, so a missing extra behaves like the top
			// level.
			SelectedCategoryId = extras.getInt("net.renretra.category.PARENT_CATEGORY_ID");
		}
		
		// Send google Analytics request
		if(SelectedCategoryId > 0)
			Tracking.trackPageView(PageUrls.getUrl("/categories", SelectedCategoryId));
		else
			Tracking.trackPageView("/categories");
		
		// The adapter is bound to the list first, so the results posted later by refreshData have
		// a view to show in.
		bindListView();
		refreshData();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_SEARCH){
			Intent searchActivity = new Intent(getApplicationContext(), SearchResultTabActivity.class);
			startActivity(searchActivity);
			return true;
		}else{
			return super.onKeyUp(keyCode, event);
		}
	}

	private void refreshData(){
		mViewCategories = new Runnable(){
			public void run() {
				getCategories(SelectedCategoryId);
			}
		};
		Thread th = new Thread(null, mViewCategories, "ShowCategoriesToBackground");
		th.start();
		// mReturnRes dismisses this dialog on every path, whether the result is a list, an empty
		// list or null.
		mProgressDialog = ProgressDialog.show(CategoryActivity.this, "Lütfen Bekleyiniz...", "Kategoriler yükleniyor...");  
	}

	private void getCategories(int selectedCategoryId){
		// Runs on the background thread. It only swaps the field, and the adapter is touched
		// solely inside mReturnRes on the UI thread.
		mCategories = new CategoryManager().getCategories(selectedCategoryId);
		runOnUiThread(mReturnRes);
	}

	/**
	 * An empty result means there are no subcategories, so this goes straight to search for the
	 * selected category and closes. A failed request yields null instead, which is reported to the
	 * user.
	 */
	private Runnable mReturnRes = new Runnable() {

		public void run() {

			if(mCategories != null){
				mCategoriesAdapter.items.clear();
				if(mCategories.size() == 0){
					mProgressDialog.dismiss();
					startSearch();
					CategoryActivity.this.finish();
					return;
				}

				// The extra row is added only below the top level. For example, parent 5 with
				// three children shows four rows, and the first one (CatId -1) searches within
				// category 5.
				if(SelectedCategoryId > 0){
					CategoryList ct = new CategoryList();
					ct.CatId = -1;
					ct.CatName = "Tümü";
					mCategories.add(0, ct);
				}

				mCategoriesAdapter.items.addAll(mCategories);
			}
			else
				Utilities.warnUserWithToast(getApplicationContext(), "Kategoriler yüklenemedi. Lütfen tekrar deneyiniz!");

			mProgressDialog.dismiss();
			mCategoriesAdapter.notifyDataSetChanged();

		}};

		private void startSearch() {
			Intent searchIntent = new Intent(getApplicationContext(), SearchResultTabActivity.class);
			searchIntent.putExtra("net.renretra.search.SEARCH_CATEGORY_ID", SelectedCategoryId);
			startActivity(searchIntent);
		}

		private void bindListView(){

			final ListView myList = (ListView)findViewById(R.id.lv_categories);
			myList.setAdapter(mCategoriesAdapter);
			myList.setTextFilterEnabled(true);

			myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// arg2 is the tapped position, and the row objects are the CategoryList items
					// held by the adapter.
					CategoryList selectedCategory = (CategoryList)myList.getItemAtPosition(arg2);

					if(selectedCategory.CatId == -1){
						startSearch();
					}else{
						int childCategoryId = selectedCategory.CatId;
						// Each level is a new activity on the back stack, so pressing back returns
						// to the parent list.
						Intent catIntent = new Intent(getApplicationContext(), CategoryActivity.class);
						catIntent.putExtra("net.renretra.category.PARENT_CATEGORY_ID", childCategoryId);
						startActivity(catIntent);
					}
				}
			});
		}

}
