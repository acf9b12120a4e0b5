/*
 * Shows a preference screen from R.xml.settings with a friend-request notification checkbox, a
 * log-in/log-out entry and an uninstall entry. onCreate loads the screen and sets the checkbox
 * summary and the login entry title from current state. While resumed, a shared-preference
 * listener keeps that summary in sync and reports the new setting to the server on a background
 * thread. Both clickable entries share one listener that branches on the preference key, and the
 * activity finishes itself whenever it is paused.
 */
package net.renretra.tools;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.io.IOException;

import net.renretra.R;
import net.renretra.UserManagement;
import net.renretra.google.analytics.Tracking;
import net.renretra.login.LoginActivity;

public class SettingsActivity extends PreferenceActivity {
	
	
	final String SUMMARY_FRIEND_REQUEST_PUSH_NOTIFICATION_ON = "Bir Renretra kullanıcısı sizi eklediğinde bir uyarı alırsınız.";
	final String SUMMARY_FRIEND_REQUEST_PUSH_NOTIFICATION_OFF = "Bir Renretra kullanıcısı sizi eklediğinde bir uyarı almazsınız.";
	final String PREFERENCE_KEY_FRIEND_REQUEST = "preferenceFriendRequestPushNotification";
	final String PREFERENCE_KEY_LOGOUT = "preferenceLogOut";
	final String PREFERENCE_KEY_UNINSTALL = "preferenceUninstalL";
	private ProgressDialog mProgressDialog;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		Tracking.trackPageView("/settings");
		// With readAgain false, the XML defaults are written only if defaults have never been set
		// before.
		PreferenceManager.setDefaultValues(getApplicationContext(), R.xml.settings, false);
		addPreferencesFromResource(R.xml.settings);
		SharedPreferences sp = this.getPreferenceScreen().getSharedPreferences();
		
		final CheckBoxPreference preferencFriendRequestPushNotification = (CheckBoxPreference) findPreference(PREFERENCE_KEY_FRIEND_REQUEST);
		// A value that was never stored counts as enabled.
		preferencFriendRequestPushNotification.setChecked(sp.getBoolean(PREFERENCE_KEY_FRIEND_REQUEST, true));
		if (preferencFriendRequestPushNotification.isChecked())
			preferencFriendRequestPushNotification.setSummary(SUMMARY_FRIEND_REQUEST_PUSH_NOTIFICATION_ON);
		else
			preferencFriendRequestPushNotification.setSummary(SUMMARY_FRIEND_REQUEST_PUSH_NOTIFICATION_OFF);
		
		Preference preferenceLogOut = findPreference(PREFERENCE_KEY_LOGOUT);
		preferenceLogOut.setOnPreferenceClickListener(onPreferenceClickListener);
		findPreference(PREFERENCE_KEY_UNINSTALL).setOnPreferenceClickListener(onPreferenceClickListener);
		
		// The title reflects the login state only as it was when the screen was created.
		if (UserManagement.isLoginUserLogged(getApplicationContext()))
			preferenceLogOut.setTitle("Oturumu Kapat");
		else
			preferenceLogOut.setTitle("Giriş Yap");
		
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		// Unregistering here pairs with registering in onResume, so the listener fires only while
		// the screen is in front; finishing means leaving the screen always closes it.
		this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(sharedPreferencesChangedListener);
		finish();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(sharedPreferencesChangedListener);
	}
	
	
	private SharedPreferences.OnSharedPreferenceChangeListener sharedPreferencesChangedListener = 
	new SharedPreferences.OnSharedPreferenceChangeListener() 
	{
		
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) 
		{
			Preference pref = findPreference(key);
			
			// Changes to any other key are ignored, which is why the cast to CheckBoxPreference is
			// done only inside this branch.
			if (key.equals(PREFERENCE_KEY_FRIEND_REQUEST))
			{
				boolean isFriendRequestNotificationEnabled = ((CheckBoxPreference)pref).isChecked();
				
				if (isFriendRequestNotificationEnabled)
					pref.setSummary(SUMMARY_FRIEND_REQUEST_PUSH_NOTIFICATION_ON);
				else
					pref.setSummary(SUMMARY_FRIEND_REQUEST_PUSH_NOTIFICATION_OFF);
				
				updateNotificationSettings(isFriendRequestNotificationEnabled);
			}
		}
	};
	private Preference.OnPreferenceClickListener onPreferenceClickListener = new Preference.OnPreferenceClickListener() {
		
		@Override
		public boolean onPreferenceClick(final Preference preference) {
			
			boolean result = true;
			
			if (preference.getKey().equals(PREFERENCE_KEY_LOGOUT))
			{
				
				if (UserManagement.isLoginUserLogged(getApplicationContext()))
				{
					// Logout runs on a worker thread; the title change is posted back with
					// runOnUiThread, since views may only be touched on the main thread.
					new Thread(new Runnable() {
						public void run() 
						{
							try
							{
								UserManagement.logOut(getApplicationContext());
							}
							catch (Exception e)
							{
								e.printStackTrace();
							} 
							finally
							{
								// Inside finally, so the title switches to the login label even
								// when logOut threw.
								runOnUiThread(new Runnable() {
									public void run() 
									{
										if (mProgressDialog != null && mProgressDialog.isShowing())
											mProgressDialog.dismiss();
										preference.setTitle("Giriş Yap");
									}
								});
							}
						}
					}).start();
				}
				else
				{
					Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
					startActivity(loginIntent);
				}
			}
			else if (preference.getKey().equals(PREFERENCE_KEY_UNINSTALL))
			{
				Intent intent = new Intent(Intent.ACTION_DELETE);
			    // Opens the system uninstall prompt for the package named here.
			    intent.setData(Uri.parse("package:"+"net.renretra"));
			    startActivity(intent);
			}
			else
			{
				// Returning false tells the framework that this click was not handled.
				result = false;
			}
			return result;
		}
	};

	protected void updateNotificationSettings(boolean isFriendRequestNotificationEnabled) 
	{
		String registrationId = getC2DMRegistrationId();
		// "n/a" is the default when no registration id is stored, and in that case nothing is
		// sent.
		if (!registrationId.equals("n/a"))
		{
			// The registration id and flag are concatenated unencoded; GetJSONData appends the
			// signing and user parameters, and its result is discarded.
			final String callUrl = "notification/register?dtkn=" + registrationId + "&frn=" + isFriendRequestNotificationEnabled; 
			new Thread(new Runnable() {
				public void run() 
				{
					try 
					{
						new ServerConnection().GetJSONData(callUrl, false);
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	private String getC2DMRegistrationId() {
		return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("C2DM_Registration_ID", "n/a");
	}
	
}
