/*
 * Main tabbed screen. onCreate registers login and logout receivers that refresh the title, then
 * builds the tabs from the JSON in the static TabsJson, which MainActivity downloads on a
 * background thread. getTabs spins until isTabFileDownladed is true before parsing that JSON. Each
 * entry becomes an intent with optional string extras and an icon, and is added only if it names
 * no device model or names this one. On each tab change setTabColor repaints the strip, and
 * onDestroy unregisters both receivers.
 */
package net.renretra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import net.renretra.entities.utilities.Tab;
import net.renretra.entities.utilities.TabItem;
import net.renretra.google.analytics.Tracking;
import net.renretra.nearby.NearByPlacesActivity;
import net.renretra.search.SearchResultTabActivity;
import net.renretra.tools.ServerConnection;
import net.renretra.tools.Utilities;
import net.renretra.user.ProfileActivity;
import net.renretra.web.WebUrls;
import net.renretra.web.WebViewActivity;

public class MainViewTabActivity extends TabActivity {

	private Resources res;
	private ProgressDialog mProgressDialog;
	/**
	 * Held so the receivers can pass this activity to setApplicationTitle.
	 */
	private Activity mActivity;

	public static String TabsJson = null;
	
	/**
	 * volatile so the waiting loop in getTabs sees a write made on another thread.
	 */
	public static volatile Boolean isTabFileDownladed = false;
	
	private TabHost.OnTabChangeListener onTabChanged = new TabHost.OnTabChangeListener() {

		public void onTabChanged(String tabId) {
			setTabColor(getTabHost());
		}
	};
	
	private BroadcastReceiver mLoggedOutReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// A logout broadcast clears the user state through UserManagement before refreshing
			// the title; a login broadcast only refreshes it.
			UserManagement.logOut(getApplication());
			Utilities.setApplicationTitle(mActivity);
		}
	};
	private BroadcastReceiver mLoggedInReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			Utilities.setApplicationTitle(mActivity);
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Tracking.trackPageView("/main-tab");
		
		mActivity = this;		
		setContentView(R.layout.main_tab_view);

		// Both receivers are unregistered in onDestroy, and the two steps must stay paired.
		registerReceiver(mLoggedOutReceiver, new IntentFilter(Utilities.LOG_OUT_ACTION));
		registerReceiver(mLoggedInReceiver, new IntentFilter(Utilities.LOG_IN_ACTION));
			
		res = getResources();
		TabHost tabHost = getTabHost();
		
		// BURASI ONEMLI, YUKARIDA AKTIVITEYI TANIMLARKEN DOGRUDAN ACCESLEDIGIMIZ TABHOST A JSON DENEN DOSYANIN ICINDEKILERI TAB OLARAK EKLEYEN METOTU YAZDIK. 
		initilazeCustomTabs(tabHost, res);

		// Styling walks the tab widget's current children, so it must follow tab creation.
		setTabHostItemTextSizes(tabHost);
		setTabColor(tabHost);
		
		tabHost.setOnTabChangedListener(onTabChanged);
	}
	
	private void setTabHostItemTextSizes(TabHost tabHost) {

		// Each indicator's title view gets white text at size 11; an indicator without a title
		// view throws and is skipped by the catch.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			try {
				// un-selected
				TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
				tv.setTextColor(Color.WHITE);
				tv.setTextSize(11.0f);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void initilazeCustomTabs(TabHost tabHost,Resources res) {
		
		
		String deviceModel = 												Build.DEVICE;
		// Blocks until the tab flag is set; a null parse result adds no tabs.
		Tab tabs = 															getTabs();
		
		if(tabs != null) {
			for (TabItem tabItem : tabs.getItems())
			{
				// tabs bound to another device model are skipped
				if(	tabItem.getDeviceModel() == null ||
					tabItem.getDeviceModel() != null && tabItem.getDeviceModel().equals(deviceModel)
				) {
					Intent intent = null;
					
					// "myprofile" maps straight to ProfileActivity; any other key uses the
					// activity class name given in the JSON.
					if(tabItem.getKey().equals("myprofile")) {
						intent = new Intent(getApplicationContext(),ProfileActivity.class);
					} else {
						intent = new Intent().setClassName (getApplicationContext(),tabItem.getActivity());
					}
					
					Drawable tabIconImage = null;
					if(tabItem.getIconFilename() != null) {
						// getIdentifier returns 0 when no drawable of that name exists in this
						// package, and the generic search icon is used instead. A tab with neither
						// a file name nor a URL gets no icon.
						int tabIconDrawableId = res.getIdentifier(getTabIconFileName(tabItem.getIconFilename(),false), "drawable", getPackageName());
						if(tabIconDrawableId > 0) {
							tabIconImage = res.getDrawable(tabIconDrawableId);
						} else {
							tabIconImage = res.getDrawable(R.drawable.search_tab_1_icon);
						}
					} else if(tabItem.getIconUrl() != null) {
						tabIconImage = new TabIconManager().checkIconImageDownloaded(tabItem.getIconUrl());
					}
					
					// activity params come as "key###value"
					if(tabItem.getActivityParams() != null && tabItem.getActivityParams().size() > 0) {
						for (String activityParamString : tabItem.getActivityParams())
						{
							// Every entry must contain the separator or paramPieces[1] throws; for
							// "a###b###c" only "a" mapped to "b" is stored.
							String[]paramPieces =activityParamString.split("###");
							intent.putExtra(paramPieces[0], paramPieces[1]);
						}
					}
					
					TabHost.TabSpec spec = tabHost.newTabSpec(tabItem.getKey()).setIndicator(tabItem.getTitle(),tabIconImage).setContent(intent);
					tabHost.addTab(spec);
				}
			}
		}
	}
	
	private String getTabIconFileName(String defaultFileName,boolean isSelected) {
		if(isSelected) {
			return defaultFileName+"_selected";
		} else {
			return defaultFileName+"_selected";
		}
	}

	/**
	 * Static, so it accepts any TabHost. It paints every tab #333333, then the current one black;
	 * per-tab failures are printed and skipped, and a failure on the current tab is ignored.
	 */
	public static void setTabColor(TabHost tabhost) {
		
		for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
			try {
				// un-selected
				tabhost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#333333")); 
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		try {
			// selected
			tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundColor(Color.BLACK); 
		}
		catch(Exception e) {}
	}
	
	private Tab getTabs() {
		
		// Busy-waits on the calling thread, which is the main thread during onCreate, until
		// another thread sets the flag.
		while(!isTabFileDownladed){
			//this is waiting for tab file download
		}
		Gson gson = new Gson();
		// The TypeToken tells Gson to build a Tab; a null TabsJson gives a null result.
		Type type = new TypeToken<Tab>(){}.getType();
    	return gson.fromJson(TabsJson, type);
		
	}
		
	private void initilazeDefaultTabs(TabHost tabHost)
	{
		Intent intent = new Intent().setClass(getApplicationContext(),NearByPlacesActivity.class);
		TabHost.TabSpec spec = tabHost.newTabSpec("nearby").setIndicator("Yakınımdakiler",res.getDrawable(R.drawable.search_tab_1_icon)).setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(getApplicationContext(),WebViewActivity.class);
		intent.putExtra(WebViewActivity.EXTRA_WEB_URL, new ServerConnection().createWebAppUrl(WebUrls.getNearBySpecials()));
		spec = tabHost.newTabSpec("check_in_specials").setIndicator("Sürprizler",res.getDrawable(R.drawable.search_tab_1_icon)).setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(getApplicationContext(),SearchResultTabActivity.class);		
		spec = tabHost.newTabSpec("search").setIndicator("Arama",res.getDrawable(R.drawable.search_tab_1_icon)).setContent(intent);
		tabHost.addTab(spec);
		
		tabHost.setCurrentTab(0);
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mLoggedOutReceiver);
		unregisterReceiver(mLoggedInReceiver);
	}
}
