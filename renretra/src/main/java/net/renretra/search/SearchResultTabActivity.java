/*
 * Hosts search results in two tabs: a list backed by SearchActivity and a map backed by
 * GoogleMapActivity. The incoming category id is forwarded to the list tab. onCreate builds both
 * tabs, paints their backgrounds, and installs a listener that swaps the selected and unselected
 * drawables whenever the current tab changes. Two broadcast receivers, registered in onCreate and
 * unregistered in onDestroy, refresh the window title on log in and log out, and the log-out one
 * also logs the user out through UserManagement.
 */
package net.renretra.search;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import net.renretra.R;
import net.renretra.UserManagement;
import net.renretra.maps.GoogleMapActivity;
import net.renretra.tools.Utilities;

public class SearchResultTabActivity extends TabActivity {
	protected Activity mActivity = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.near_by_places_map_viewed);
		// Each registration here is matched by an unregisterReceiver call in onDestroy, so adding
		// a receiver means adding it in both places.
		registerReceiver(mLoggedOutReceiver, new IntentFilter(Utilities.LOG_OUT_ACTION));
		registerReceiver(mLoggedInReceiver, new IntentFilter(Utilities.LOG_IN_ACTION));
		res = getResources(); // Resource object to get Drawables
	    TabHost tabHost = getTabHost();
	    
	    // Tab for the result list
	    TabHost.TabSpec searchResultSpec = tabHost.newTabSpec("search_result");
	    // setting Title and Icon for the Tab
	    Intent searchIntent = new Intent().setClass(getApplicationContext(), SearchActivity.class);
	    // The category id is read under one key and re-sent under another. When the key is absent,
	    // Bundle.getInt yields 0, so the list receives category 0.
	    Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
            int categoryId =extras.getInt("net.renretra.search.SEARCH_CATEGORY_ID");
            searchIntent.putExtra("net.renretra.search.CATEGORY_ID", categoryId);
        }
	    searchResultSpec.setIndicator("Liste", res.getDrawable(R.drawable.search_tab_1_icon))
	                  .setContent(searchIntent);
	    tabHost.addTab(searchResultSpec); // Adding list tab
	    
	    // Tab for the map
	    TabHost.TabSpec searchOnMapSpec = tabHost.newTabSpec("search_result_on_map");        
	    searchOnMapSpec.setIndicator("Harita", res.getDrawable(R.drawable.search_tab_2_icon))
	                  .setContent(new Intent().setClass(getApplicationContext(), GoogleMapActivity.class));
	    tabHost.addTab(searchOnMapSpec); // Adding map tab
	    
	    //make first current
	    tabHost.setCurrentTab(0);
	    tabHost.setBackgroundColor(Color.parseColor("#ffffff"));

	    
	    //setting tab backgrounds, first tab selected
	    final TabWidget tw = (TabWidget) tabHost.findViewById(android.R.id.tabs);     
        // Child indices follow the order of the addTab calls above: 0 is the list and 1 is the
        // map. Reordering the tabs requires swapping these two.
        tabView = tw.getChildTabViewAt(0);
        tabView2 = tw.getChildTabViewAt(1);
        tabView.setBackgroundDrawable(res.getDrawable(R.drawable.search_tab_selected));
        tabView2.setBackgroundDrawable(res.getDrawable(R.drawable.search_tab_not_selected));
	    
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {  
     	   public void onTabChanged(String tabId) {
     	      // Only the list tab's id is tested, so any other id, here the map tab, takes the
     	      // else branch.
     	      if(tabId.equals("search_result")){
     	    	 tabView.setBackgroundDrawable(res.getDrawable(R.drawable.search_tab_selected));
     	    	 tabView2.setBackgroundDrawable(res.getDrawable(R.drawable.search_tab_not_selected));
     	      }else{
     	    	 tabView2.setBackgroundDrawable(res.getDrawable(R.drawable.search_tab_selected));
     	    	 tabView.setBackgroundDrawable(res.getDrawable(R.drawable.search_tab_not_selected));
     	      }
     	   }    
  	   });
	}
	private View tabView;
	private View tabView2;
	private Resources res;
	private ProgressDialog mProgressDialog;
	/**
	 * Runs on the main thread when a LOG_OUT_ACTION broadcast arrives. It logs out through the
	 * application object, then refreshes the title of this activity via mActivity.
	 */
	private BroadcastReceiver mLoggedOutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UserManagement.logOut(getApplication());
            Utilities.setApplicationTitle(mActivity);
        }
    };
    private BroadcastReceiver mLoggedInReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	Utilities.setApplicationTitle(mActivity);
        }
    };
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mLoggedOutReceiver);
		unregisterReceiver(mLoggedInReceiver);
	}
}
