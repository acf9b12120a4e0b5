package net.renretra.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Patterns;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.renretra.MainActivity;
import net.renretra.MainViewTabActivity;
import net.renretra.R;
import net.renretra.UserManagement;

/**
 * Shared helpers. The warnUser methods may be called from any thread: they post to the main
 * looper.
 */
public class Utilities {

	/**
	 * Set by MainActivity to the application's cache directory; ImageLoader keeps its files there.
	 */
	public static String CACHE_DIRECTORY;

	public static final String LOG_IN_ACTION = "net.renretra.LOG_IN";
	public static final String LOG_OUT_ACTION = "net.renretra.LOG_OUT";

	private static final String LOG_TAG = "Renretra";

	private static final int[] RATING_IMAGES = { R.drawable.stars_0, R.drawable.stars_1, R.drawable.stars_2,
			R.drawable.stars_3, R.drawable.stars_4, R.drawable.stars_5 };

	/**
	 * The application name, followed by the signed-in user's name when there is one.
	 */
	public static void setApplicationTitle(Activity activity) {
		String title = activity.getString(R.string.app_name);
		if (UserManagement.CurrentUser != null && UserManagement.CurrentUser.FullName != null
				&& UserManagement.CurrentUser.FullName.length() > 0) {
			title += " - " + UserManagement.CurrentUser.FullName;
		}
		activity.setTitle(title);
	}

	public static void warnUserWithToast(Context context, String message) {
		warnUserWithToast(context, message, false);
	}

	public static void warnUserWithToast(final Context context, final String message, final boolean isLong) {
		// ServerConnection passes its current context, which is null once the last screen is gone.
		if (context == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(context, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * An alert with an OK button. A dialog needs an activity window, so for any other context
	 * (an application context) the message is shown as a long toast instead.
	 */
	public static void warnUserWithAlert(final Context context, final String message, final boolean cancelable) {
		if (context == null)
			return;
		if (!(context instanceof Activity)) {
			warnUserWithToast(context, message, true);
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Activity activity = (Activity) context;
				if (activity.isFinishing())
					return;
				new AlertDialog.Builder(activity)
					.setMessage(message)
					.setCancelable(cancelable)
					.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.create()
					.show();
			}
		});
	}

	public static void LogException(Exception e) {
		LogException(LOG_TAG, e);
	}

	public static void LogException(String tag, Exception e) {
		Log.e(tag, String.valueOf(e.getMessage()), e);
	}

	/**
	 * Shows 0 to 5 stars; values outside that range show the nearest end.
	 */
	public static void setRatingImage(int rating, ImageView imageView) {
		if (rating < 0)
			rating = 0;
		else if (rating > 5)
			rating = 5;
		imageView.setImageResource(RATING_IMAGES[rating]);
	}

	/**
	 * Text appended to the nearby header: the province and city CityCountryManager found for the
	 * user's location, e.g. " (Kadıköy, İstanbul)", only the city when the province is unknown,
	 * and "" when neither is known.
	 */
	public static String getCurrentLocationInfo(double latitude, double longtitude) {
		String province = MainActivity.CurrentProvinceName;
		String city = UserManagement.NearestCityName;
		boolean hasProvince = province != null && province.length() > 0;
		boolean hasCity = city != null && city.length() > 0;
		if (hasProvince && hasCity)
			return " (" + province + ", " + city + ")";
		else if (hasCity)
			return " (" + city + ")";
		else if (hasProvince)
			return " (" + province + ")";
		return "";
	}

	public static boolean validateEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	public static boolean hasInternetConnection(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	public static String encodeFileName(String fileName) {
		try {
			return URLEncoder.encode(fileName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported
			return fileName;
		}
	}

	/**
	 * The tab structure JSON, read from the bundled res/raw/tabs.json through ServerConnection's
	 * current context. MainViewTabActivity waits for isTabFileDownladed, so it is set when this
	 * ends, whether the file was read or not (null then).
	 */
	public static String getTabFile() {
		StringBuilder json = new StringBuilder();
		try {
			InputStream in = ServerConnection.getCurrentContext().getResources().openRawResource(R.raw.tabs);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					json.append(line).append('\n');
				}
			} finally {
				reader.close();
			}
			return json.toString();
		} catch (IOException e) {
			LogException(e);
			return null;
		} finally {
			MainViewTabActivity.isTabFileDownladed = true;
		}
	}
}
