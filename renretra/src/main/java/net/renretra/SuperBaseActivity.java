/*
 * Base activity for the app's screens. onCreate starts analytics tracking, hides the title bar and
 * registers receivers for the log-out and log-in broadcasts; onDestroy unregisters them. Both
 * receivers refresh the window title through the stored activity reference, and the log-out
 * receiver also clears the session first. The options menu adds a log-out item only while a user
 * is signed in; tapping it sends the log-out broadcast, which each open instance's receiver
 * handles. Tracking restarts in onResume and stops in onPause.
 */
package net.renretra;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.Window;

import net.renretra.google.analytics.Tracking;
import net.renretra.tools.SettingsActivity;
import net.renretra.tools.Utilities;

public class SuperBaseActivity extends Activity {
	/**
	 * Assigned in onCreate; both receivers hand it to the title update, so it must be set before
	 * either broadcast is handled.
	 */
	protected Activity mActivity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Tracking.initilaze(this);
		
		super.onCreate(savedInstanceState);
		// Must run before any setContentView; subclasses such as UpdateActivity set their layout
		// only after calling super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.registerReceiver(mLoggedOutReceiver, new IntentFilter(Utilities.LOG_OUT_ACTION));
		super.registerReceiver(mLoggedInReceiver, new IntentFilter(Utilities.LOG_IN_ACTION));
		mActivity = this;
	}
	
	@Override
	protected void onDestroy () {
		super.onDestroy();
		
		// Pairs with the two registrations in onCreate; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		super.unregisterReceiver(mLoggedOutReceiver);
		super.unregisterReceiver(mLoggedInReceiver);
	}
	
	private BroadcastReceiver mLoggedOutReceiver = new BroadcastReceiver() {
		
		public void onReceive(Context context, Intent intent) {
			// Clears the session through the application context before the title is redrawn, so
			// the title reflects the signed-out state.
			UserManagement.logOut(getApplication());

			Utilities.setApplicationTitle(mActivity);
		}
	};
	
	private BroadcastReceiver mLoggedInReceiver = new BroadcastReceiver() {
		
		public void onReceive(Context context, Intent intent) {
			Utilities.setApplicationTitle(mActivity);
		}
	};
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu){
		if (menu != null && UserManagement.CurrentUser != null) {
			final MenuItem miExit = menu.add("Oturumu Kapat");
			miExit.setIcon(R.drawable.ic_menu_exit);
			miExit.setOnMenuItemClickListener(new OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					sendBroadcast(new Intent(Utilities.LOG_OUT_ACTION));
					// Drops the log-out item once used so it cannot be tapped again while signed
					// out.
					menu.removeItem(miExit.getItemId());
					
					return true;
				}
			});
		}
		// The settings item is offered signed in or out.
		if (menu != null) {
			final MenuItem miSettings = menu.add("Ayarlar");
			miSettings.setIcon(android.R.drawable.ic_menu_preferences);
			miSettings.setOnMenuItemClickListener(new OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
					return true;
				}
			});
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onResume () {
		Tracking.initilaze(this);
		super.onResume();
	}
	
	@Override
	protected void onPause () {
		// Paired with the restart in onResume, so tracking runs only while the screen is in the
		// foreground.
		Tracking.stopTracking();
		super.onPause();
	}
}
