/*
 * Splash screen and startup router. onCreate records the cache directory, then startApplication
 * draws the animated splash, loads the device id on the main thread, and starts separate threads
 * for the tab JSON, the user location and the server checks. The server-check thread fetches the
 * config flag and release info, waits 5 seconds, then posts mUpdateResults to the main-thread
 * handler, which opens the update, tab or register/login screen. Each return to this activity asks
 * whether to exit, and declining replays the whole startup. C2DM registration is requested on its
 * own thread when no id is stored.
 */
package net.renretra;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import net.renretra.category.CategoryActivity;
import net.renretra.entities.utilities.RenretraPackageInfo;
import net.renretra.google.analytics.Tracking;
import net.renretra.search.SearchResultTabActivity;
import net.renretra.tools.CityCountryManager;
import net.renretra.tools.ServerConnection;
import net.renretra.tools.Utilities;

import org.json.JSONObject;

import com.google.gson.Gson;

public class MainActivity extends BaseActivity {
	
	/**
	 * Dialog id passed to showDialog in onRestart and matched in onCreateDialog; the platform
	 * keeps the dialog built for an id, so onCreateDialog runs once for it.
	 */
	private static final int DIALOG_REALLY_EXIT_ID = 1;

	public static int SelectedPlaceId = 0;

	public static String CurrentProvinceName;
	
	/**
	 * Static, so it outlives instances of this activity; loadDeviceId fills it only while it is
	 * null or empty.
	 */
	public static String DeviceId;
	
	/**
	 * Preference key that checkC2DMRegistration reads; this class never writes it.
	 */
	public static final String SHARED_PREFERENCE_KEY_REGISTRATION_ID = "C2DM_Registration_ID";

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * there and may start activities.
	 */
	final Handler mHandler = new Handler();

	/**
	 * Written by the startup thread before it posts mUpdateResults, then read by that runnable on
	 * the main thread.
	 */
	private Boolean mIsNewReleaseAvailable = false;

	// Create runnable for posting
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			// Routing priority: a pending update wins, then a logged-in user goes to the tabs, and
			// anyone else goes to register/login.
			if(mIsNewReleaseAvailable){
				startActivity(new Intent(getApplicationContext(),UpdateActivity.class)); //Link To UpdateActivity
			}
			else if(UserManagement.isLoginUserLogged(getApplicationContext())){
				startActivity(new Intent(getApplicationContext(),MainViewTabActivity.class)); //Link To MainViewTabActivity
			}
			else{
				startActivity(new Intent(getApplicationContext(),RegisterLoginViewActivity.class)); //Link To RegisterLoginViewActivity
			}
		}
	};
	
	/**
	 * Reads the server config flag that decides whether the register/login screen offers
	 * continuing without an account. Only the exact string "1" enables it; a network or JSON
	 * failure, including a missing key, yields false.
	 */
	private Boolean isContinueEnable()
	{		
		Boolean isEnable = false;
		try 
		{
			ServerConnection serverConnection = new ServerConnection();
			String parameters = "config/?";
			String jsonData = serverConnection.GetJSONData(parameters, false);
			String isEnableString = new JSONObject(jsonData).getString("android.intro.continue-enabled").toString();
			isEnable = isEnableString.equals("1");

		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return isEnable;
	}

	/**
	 * Asks the server for the newest release; when it is newer than the installed one, UpdateActivity
	 * gets its text and url.
	 */
	private Boolean isNewReleaseAvailable()
	{
		Boolean isAvailable = false;
		try 
		{
			String jsonData = new ServerConnection().GetJSONData("packageinfo/?", false);
			RenretraPackageInfo packageInfo = new Gson().fromJson(jsonData, RenretraPackageInfo.class);
			// Compares integer version codes: a server code of 12 against an installed 11 means an
			// update, while equal codes do not. Any failure in fetching, parsing or this lookup is
			// caught and reported as no update, so startup still proceeds.
			if (packageInfo.VersionCode > getPackageManager().getPackageInfo(getPackageName(), 0).versionCode)
			{
				// These statics are written before the routing thread is started, so they are in
				// place when UpdateActivity opens.
				UpdateActivity.WhatsNew = packageInfo.WhatsNew;
				UpdateActivity.GoToURL = packageInfo.Url;
				isAvailable = true;
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return isAvailable;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		

		Utilities.CACHE_DIRECTORY = getCacheDir().getPath();
		// true selects the 5-second splash pause before routing.
		startApplication(true);
		
		checkC2DMRegistration();
		
		Tracking.trackPageView("/home");
	}

	private void checkC2DMRegistration() {
		
		Thread t = new Thread(new Runnable()
		{

			public void run()
			{
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				// "n/a" is the default returned when nothing is stored, so it marks an
				// unregistered device.
				String registrationId = sp.getString(SHARED_PREFERENCE_KEY_REGISTRATION_ID, "n/a");
				if (registrationId.equals("n/a")) 
				{
					Log.w("C2DM", "This device is not registered for C2DM!");
					
					// The PendingIntent identifies this app to the C2DM service, and the sender
					// extra names the account allowed to push to it.
					Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
			        registrationIntent.putExtra("app", PendingIntent.getBroadcast(getApplicationContext(), 0, registrationIntent, 0));
			        registrationIntent.putExtra("sender", "YOUR_C2DM_SENDER_ID");
			        startService(registrationIntent);
				}
			}
		}, "C2DM Registration");
		t.start();
	}

	/**
	 * isLongRunTime true adds a 5-second pause before routing, while false routes as soon as the
	 * server checks finish. Runs from onCreate and again when the exit dialog is declined, which
	 * re-inflates the layout and starts every thread anew.
	 */
	private void startApplication(final boolean isLongRunTime) {
		Utilities.setApplicationTitle(MainActivity.this);
		setContentView(R.layout.main_view); // Show Splash Screen
		splashScreenImages();
		showLoadingPanel();
		
		// Runs on the main thread, so DeviceId is set before any thread below starts.
		loadDeviceId();

		getTabStructure();

		// get user country, city and province information
		updateUserLocationInfo();
		
		Thread t = new Thread()
		{
			@Override
			public void run()
			{
				// Both server calls run in order on this thread, and routing is posted only after
				// both finish, so the flag and mIsNewReleaseAvailable are ready when the runnable
				// reads them.
				RegisterLoginViewActivity.isContinueEnable = isContinueEnable();
				mIsNewReleaseAvailable = isNewReleaseAvailable();
				
				if(isLongRunTime) {
					startLongRuningOperation();
				}
				else {
					mHandler.post(mUpdateResults);
				}
			}
		};

		t.start();
	}

	 
	private void showLoadingPanel()
	{
	}

	/**
	 * Stores the downloaded tab definition in the static MainViewTabActivity.TabsJson, which the
	 * tab screen parses later. A failure is only printed and leaves the field unchanged.
	 */
	private void getTabStructure()
	{
		Thread th = new Thread(new Runnable()
		{	
			public void run()
			{
				try
				{
					MainViewTabActivity.TabsJson = Utilities.getTabFile();
					Log.w("Renretra", MainViewTabActivity.TabsJson);
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		th.start();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		boolean result;

		// The hardware search key opens the search screen and consumes the event; every other key
		// goes to the base class.
		if (keyCode == android.view.KeyEvent.KEYCODE_SEARCH) {
			startActivity(new Intent(getApplicationContext(), SearchResultTabActivity.class));
			result = true;
		}
		else {
			result = super.onKeyUp(keyCode, event);
		}

		return result;
	}

	/**
	 * Keeps an existing id. Otherwise it asks the telephony service, and falls back to
	 * createUniqueDeviceId when that returns null or throws.
	 */
	private void loadDeviceId() {
		try {
			if (DeviceId == null || DeviceId.length() <= 0) {
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				DeviceId = tm.getDeviceId();
				if(DeviceId == null) {
					DeviceId = createUniqueDeviceId();
				}
			}
		} catch (Exception e) {
			DeviceId = createUniqueDeviceId();
			e.printStackTrace();
		}
	}

	private String createUniqueDeviceId() {
		// The expression starts with the string "35", so each length%10 is appended as a digit
		// rather than added: a BOARD of length 7 gives "7", and a BRAND of length 12 gives "2".
		// The result is "35" plus 13 digits, 15 characters in all, built only from build fields,
		// so devices with equal build strings get equal ids.
		return "35"
		+ Build.BOARD.length()%10 + Build.BRAND.length()%10
		+ Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10
		+ Build.DISPLAY.length()%10 + Build.HOST.length()%10
		+ Build.ID.length()%10 + Build.MANUFACTURER.length()%10
		+ Build.MODEL.length()%10 + Build.PRODUCT.length()%10
		+ Build.TAGS.length()%10 + Build.TYPE.length()%10
		+ Build.USER.length()%10; //13 digits

	}

	/**
	 * Starts CityCountryManager's location lookup on its own thread; nothing in this class waits
	 * for it or reads its result.
	 */
	private void updateUserLocationInfo()
	{
		Thread t = new Thread()
		{
			@Override
			public void run()
			{
				CityCountryManager cm = new CityCountryManager();
				cm.setUserCurrentLocationInfo();
			}
		};

		t.start();
	}

	private void startLongRuningOperation() 
	{
		Thread t = new Thread() 
		{
			@Override
			public void run() 
			{
				try 
				{
					// Holds the splash for 5 seconds off the main thread, then hands routing to
					// the handler; an interruption skips routing altogether.
					Thread.sleep(5000);
					mHandler.post(mUpdateResults);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};

		t.start();
	}
	
	private void splashScreenImages(){
		ImageView imgSmallCap = (ImageView) findViewById(R.id.img_splash_small_cap);
		ImageView imgBigCap = (ImageView) findViewById(R.id.img_splash_big_cap);
		
		// Each image fades in from transparent over 500 ms and repeats 8 more times, about 4.5
		// seconds per run.
		final Animation alphaAnimationForSmallCap = getAlphaAnimation(false);
		imgSmallCap.setAnimation(alphaAnimationForSmallCap);
		
		final Animation alphaAnimationForBigCap = getAlphaAnimation(false);
		imgBigCap.setAnimation(alphaAnimationForBigCap);
		
		// Starting the small-cap animation also starts the big-cap one, and the big-cap end
		// restarts the small-cap one, so the pair keeps cycling while the splash shows.
		alphaAnimationForSmallCap.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				alphaAnimationForBigCap.start();
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {}
			
		});
		
		alphaAnimationForBigCap.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				alphaAnimationForSmallCap.start();
			}
		});
	}
	
	/**
	 * opened true fades out (1 to 0) and false fades in (0 to 1); this class only asks for
	 * fade-in.
	 */
	private Animation getAlphaAnimation(boolean opened){
		
		Animation andEffect;
		
		if(opened){
			andEffect = new AlphaAnimation(1.0f, 0.0f);
		}else{
			andEffect = new AlphaAnimation(0.0f, 1.0f);
		}
		
		andEffect.setDuration(500);
		andEffect.setRepeatCount(8);
		
		return andEffect;
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.menu_home, menu);

		return(super.onCreateOptionsMenu(menu));
	}

	/**
	 * Both handled items start their screen and still return the base class's result.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		
		  switch (item.getItemId()) {
		  case R.id.menu_step_to_main_menu:
			   
			  startActivity(new Intent(getApplicationContext(),MainViewTabActivity.class)); //Link To MainViewTabActivity
		   break;
		  
		  case R.id.menu_step_to_categories:
			   
			  startActivity(new Intent(getApplicationContext(),CategoryActivity.class)); //Link To CategoryActivity
		   break;
		 
		  }
		  return (super.onOptionsItemSelected(item));
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Runs each time this stopped activity comes back to the foreground.
		showDialog(DIALOG_REALLY_EXIT_ID); 
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		switch (id) {

		case DIALOG_REALLY_EXIT_ID:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder
			.setMessage("Uygulamadan çıkmak istiyor musunuz?").setCancelable(false)
			.setPositiveButton("Evet",new DialogInterface.OnClickListener() 
			{
				public void onClick(
						@SuppressWarnings("unused") DialogInterface dialog,
						@SuppressWarnings("unused") int id) {
					// Yes ends the whole process, not just this activity.
					System.exit(0);
				}
			})
			.setNegativeButton("Hayır",new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog,
						@SuppressWarnings("unused") int id) {						
					// No replays the splash, the server checks and the routing from the start.
					startApplication(true);
				}
			});

			dialog = builder.create();
			break;
		}

		return dialog;
	}
}
