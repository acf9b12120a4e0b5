/*
 * Builds signed request URLs for the app's API server and fetches or posts data through them. Each
 * instance method that calls the API appends the same query tail: the api key with a timestamped
 * MD5 code from GetHashedCode, then location, device and user parameters read from static state in
 * UserManagement and MainActivity. GET callers choose a raw reader (GetData), a string with status
 * prefixes (GetJSONData) or a RenretraJson carrying a status (GetRenretraJSONData). postJsonData
 * sends a JSON body through Apache HttpClient. The static Context is used for toasts and the
 * connection check, and URLs are passed through hideSecrets before they are logged.
 */
package net.renretra.tools;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;

import net.renretra.MainActivity;
import net.renretra.UserManagement;
import net.renretra.entities.users.UserLocation;
import net.renretra.entities.utilities.RenretraJson;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class ServerConnection {
	
	public static String AppVersion = "2.6";
	public static String ApiVersion = "3.5";
	
	/**
	 * Shared by every instance and thread; setCurrentContext and releaseContext replace it.
	 */
	private static Context mContext;
	
	private static String baseUrl = "api.venueguide.example/V3.5/";
	
	private static String mNoInternetConnection = "Aktif internet bağlantısı bulunamadı!";
	
	public static String MobileWebAppUrl = "http://m.venueguide.example/";
	private String webAppBaseUrl = "app.venueguide.example/";
	
	
	/**
	 * Sent in the query of every signed request.
	 */
	private String apiKey = "YOUR_API_KEY";
	/**
	 * Never sent itself; only its MD5 hash, combined with a timestamp, leaves the device.
	 */
	private String secretKey = "YOUR_SECRET_KEY";
	private String mAccessDeniedMessage = "Lütfen internet bağlantınızı kontrol ediniz! Yetkilendirme istenen bir ağda olabilirsiniz. Örnek: TTNET Wifi";
	
	
	@SuppressWarnings("unused")
	private static void checkInternetConnection()
	{
		if(!Utilities.hasInternetConnection(getCurrentContext()))
		{
			Utilities.warnUserWithToast(getCurrentContext(), mNoInternetConnection);
		}
	}
	/**
	 * If you need to pass parameters. Its better to use this method. 
	 * 
	 * @param params Example : "getplaces?lat=12&lon=21"
	 */
	public BufferedReader GetData(String params, boolean useHttps) throws IOException
	{
		Log.i("Renretra", params);
		// The appended parts each start with "&", so params must already contain its own "?"; for
		// example "getplaces?lat=12" becomes scheme + baseUrl +
		// "getplaces?lat=12&apikey=...&code=...&ts=..." followed by the location, device and user
		// parts.
		if (useHttps)
			params = "https://" + baseUrl + params + this.GetHashedCode() + GetUserLocationInfo() + GetUserPhoneInfo() + GetUserInfo();
		else
			params = "http://" + baseUrl + params + this.GetHashedCode() + GetUserLocationInfo() + GetUserPhoneInfo() + GetUserInfo();
		Log.i("Renretra", hideSecrets(params));
		// Delegates to the static overload, which opens the stream without looking at the status
		// code.
		return GetData(params);
	}
	
	/**
	 * Returns the body for 200, "ERR:" plus the body for 403 (after a toast), "NOTFOUND:" plus the
	 * body for 404, and an empty string for any other code; I/O errors propagate, and the
	 * connection is disconnected in the finally block either way.
	 */
	public String GetJSONData(String params, boolean useHttps) throws IOException
	{
		Log.i("Renretra", params);
		String returnValue = "";
		
		if (useHttps)
			params = "https://" + baseUrl + params + this.GetHashedCode() + GetUserLocationInfo() + GetUserPhoneInfo() + GetUserInfo();
		else
			params = "http://" + baseUrl + params + this.GetHashedCode() + GetUserLocationInfo() + GetUserPhoneInfo() + GetUserInfo();
		
		Log.i("Renretra", hideSecrets(params));
		HttpURLConnection urlConnection = null;
		try
		{
			URL renretraServer = new URL(params);
			
			Log.i("Renretra", "GetData-Url:" + hideSecrets(params));
			urlConnection = (HttpURLConnection) renretraServer.openConnection();
			
			if ( urlConnection.getResponseCode() == 200)
			{
				returnValue = getResponseContent(urlConnection);
				
			}
			else if (urlConnection.getResponseCode() == 403) // forbidden
			{
				Utilities.warnUserWithToast(getCurrentContext(), mAccessDeniedMessage);
				returnValue = "ERR:" + getResponseContent(urlConnection);
			}
			else if (urlConnection.getResponseCode() == 404)
			{
				returnValue = "NOTFOUND:" + getResponseContent(urlConnection);
			}
		}
		catch (IOException e) {
			throw e;
		}
		finally
		{
			if (urlConnection != null)
			{
				urlConnection.disconnect();
			}
		}
		return returnValue;
	}
	
	/**
	 * Reads the error stream for codes of 400 and above, because HttpURLConnection's
	 * getInputStream throws for them; lines are joined with no separator, so line breaks in the
	 * body are lost.
	 */
	private String getResponseContent(HttpURLConnection urlConnection) throws IOException
	{
		BufferedReader in;
		StringBuilder returnValue = new StringBuilder();
		in = new BufferedReader(new InputStreamReader(urlConnection.getResponseCode() >= 400 ? urlConnection.getErrorStream() : urlConnection.getInputStream()));
		String inputLine;
		do {
			inputLine = in.readLine();
			if (inputLine != null) 
				returnValue.append(inputLine);
		} while (inputLine != null);
		return returnValue.toString();
	}
	
	/**
	 * Uses the same status mapping as GetJSONData, but as a RenretraJson; for any other code,
	 * Status and Data keep whatever values a new RenretraJson starts with.
	 */
	public RenretraJson GetRenretraJSONData(String params, boolean useHttps)throws IOException
	{
		RenretraJson returnValue = new RenretraJson();
		
		Log.i("Renretra", params);
		
		if (useHttps)
			params = "https://" + baseUrl + params + this.GetHashedCode() + GetUserLocationInfo() + GetUserPhoneInfo() + GetUserInfo();
		else
			params = "http://" + baseUrl + params + this.GetHashedCode() + GetUserLocationInfo() + GetUserPhoneInfo() + GetUserInfo();
		
		Log.i("Renretra", hideSecrets(params));
		HttpURLConnection urlConnection = null;
		try
		{
			URL renretraServer = new URL(params);
			Log.i("Renretra", "GetData-Url:" + hideSecrets(params));
			urlConnection = (HttpURLConnection) renretraServer.openConnection();
			
			if ( urlConnection.getResponseCode() == 200)
			{
				returnValue.Status = RenretraJson.JsonStatus.SUCCEED; 
				returnValue.Data = getResponseContent(urlConnection);
			}
			else if (urlConnection.getResponseCode() == 403) // forbidden
			{
				Utilities.warnUserWithToast(getCurrentContext(), mAccessDeniedMessage);
				returnValue.Status = RenretraJson.JsonStatus.ERROR; 
				returnValue.Data = getResponseContent(urlConnection);
			}
			else if (urlConnection.getResponseCode() == 404)
			{
				returnValue.Status = RenretraJson.JsonStatus.NOTFOUND; 
				returnValue.Data = getResponseContent(urlConnection);
			}
		}
		catch (IOException e) {
			throw e;
		}
		finally
		{
			if (urlConnection != null)
			{
				urlConnection.disconnect();
			}
		}
		return returnValue;
		
	}

	/**
	 * Expects a complete URL; no signing or user parameters are added here.
	 */
	public static String GetUrlContent(String params) throws IOException
	{
		StringBuilder returnValue = new StringBuilder();
		BufferedReader in = GetData(params);
		if (in != null)
		{
			String inputLine;
			do {
				inputLine = in.readLine();
				if (inputLine != null) 
					returnValue.append(inputLine);
			} while (inputLine != null);
			in.close();
			return returnValue.toString();
		}
		return "";
	}
	
	/**
	 * The caller owns the returned reader and must close it; an HTTP error status surfaces as the
	 * IOException thrown by getInputStream.
	 */
	public static BufferedReader GetData(String params) throws IOException
	{
		BufferedReader myReader = null;
		try
		{
			final URL myURL = new URL(params);
			Log.i("Renretra", "GetData-Url:" + hideSecrets(params));
			final URLConnection tc = myURL.openConnection();
			myReader = new BufferedReader(new InputStreamReader(tc.getInputStream()));
		} catch (IOException e) { throw e; }
		
		return myReader;
	}
	
	/**
	 * Returns an empty string when no location is known; the numbers are concatenated without URL
	 * encoding.
	 */
	private String GetUserLocationInfo()
	{
		String locationInfo ="";
		UserLocation mUserLocation =  UserManagement.UserLocation;
		if (mUserLocation != null)
		{
			locationInfo ="&lat=" + mUserLocation.Latitude + "&lon=" + mUserLocation.Longtitude + "&aac=" + mUserLocation.Accuracy;
		}
		return locationInfo;
	}
	
	private String GetUserPhoneInfo()
	{
		String deviceInfo = "";
		// Each step assigns deviceInfo, so if a later step throws, the swallowed exception leaves
		// the prefix built so far as the result.
		try
		{
			deviceInfo = "&did=" + MainActivity.DeviceId;
			deviceInfo +=  "&ios=" + android.os.Build.VERSION.RELEASE;
			deviceInfo +=  "&dtid=" + android.os.Build.DEVICE;
			deviceInfo +=  "&isAndroid=true&ver=" + AppVersion + "&apiVer=" + ApiVersion;
		}
		catch (Exception e){}
		return deviceInfo;
	}
	
	private String GetHashedCode()	{
		
		// Produces a 17-digit stamp down to milliseconds in the device's default time zone; ts is
		// sent alongside code so the exact hashed string's time part travels with the request.
		SimpleDateFormat dateFormater = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		java.util.Date date = new java.util.Date();
		Log.i("Renretra", date.toString());
		String formatedDate = dateFormater.format(date) ;
		return "&apikey=" + apiKey + "&code=" + ServerConnection.GetMD5(secretKey + formatedDate) + "&ts=" + formatedDate;  
	}
	
	// Cuts the api key, hash code and user token parameters off a url before it is logged
	private static String hideSecrets(String url)
	{
		if (url == null)
			return null;
		// Everything from the first "&apikey=" onward is dropped, including the location, device
		// and user parts appended after it; a URL without that marker is returned whole.
		int cut = url.indexOf("&apikey=");
		return cut < 0 ? url : url.substring(0, cut);
	}
	
	/**
	 * Returns 32 lowercase hex digits; it returns null for null input or when the MD5 algorithm is
	 * unavailable. The bytes come from the platform default charset.
	 */
	public static String GetMD5(String inputString)	{
		//md5 hash code generation  
		if (inputString != null) {  
			byte[] defaultBytes = inputString.getBytes();  
			try{  
				MessageDigest algorithm = MessageDigest.getInstance("MD5");  
				algorithm.reset();  
				algorithm.update(defaultBytes);  
				byte messageDigest[] = algorithm.digest();  
				StringBuffer hexString = new StringBuffer();  
				for (int i=0;i<messageDigest.length;i++) {  
					// The 0xFF mask turns the signed byte into 0..255: byte -1 gives "ff", while
					// byte 5 gives "5", which the next step pads to "05".
					String hex=Integer.toHexString(0xFF &messageDigest[i]);  
					if(hex.length()==1)  
						hexString.append('0');  
					hexString.append(hex);  
				}  
				return hexString.toString();  
			}catch (NoSuchAlgorithmException nsae) { 
				nsae.printStackTrace();
 	        } 
		}
		return null;		
	}
	
	public static String encodeUrlString(String str)	{
		// The single-argument encode uses the platform default encoding and turns spaces into "+".
		return URLEncoder.encode(str);
	}
	
	public String createUrl(String urlPart)	{
		// Always uses plain http, whatever the request.
		return "http://" + baseUrl + urlPart + this.GetHashedCode() + GetUserLocationInfo() + GetUserPhoneInfo() + GetUserInfo();
	}
	
	public String createUrl(String urlPart, String baseUrl)	{
		// The baseUrl parameter shadows the static field, so the caller supplies the host and path
		// prefix.
		return "http://" + baseUrl + urlPart + this.GetHashedCode() + GetUserLocationInfo() + GetUserPhoneInfo() + GetUserInfo();
	}
	
	public String createWebAppUrl(String urlPart)	{
		// Built on the separate web-app host rather than the API host.
		String appUrl= "http://" + webAppBaseUrl + urlPart + this.GetHashedCode() + GetUserLocationInfo() + GetUserPhoneInfo() + GetUserInfo();
		Log.i("APP_URL", hideSecrets(appUrl));
		return appUrl;
	}
	
	private String GetUserInfo()
	{
		String userInfo = "";
		
		// No "&at" or "&uid" is sent when no user is logged in.
		if (UserManagement.CurrentUser != null)
		{
			userInfo = "&at=" + UserManagement.CurrentUser.AccessToken + "&uid=" + UserManagement.CurrentUser.UserId;
		}
		
		return userInfo; 
	}
	
	public static void releaseContext()
	{
		setCurrentContext(null);
	}
	
	public static void setCurrentContext(Context context)
	{
		mContext = context;
	}
	
	public static Context getCurrentContext()
	{
		return mContext;
	}
	
	public String getCommonParameters()
	{
		// Starts with "&", so the caller's URL must already hold a "?".
		return  GetHashedCode() + GetUserLocationInfo() + GetUserPhoneInfo() + GetUserInfo();
	}
	
	public static String getBaseUrl()
	{
		return baseUrl;
	}
	
	/**
	 * Posts JSON data as the request body to the given api method
	 * @param url relative api method url
	 * @param postData JSON data to post
	 * @return ALL data returned from api, or the error message on an I/O failure
	 */
	public String postJsonData(String url, String postData)	{
		
		String jSon = "";
		
		try	{
			
			// Always plain http; url is reassigned from the relative method path to the full
			// signed URL.
			url = "http://" + baseUrl + url + this.GetHashedCode() + GetUserLocationInfo() + GetUserPhoneInfo() + GetUserInfo();
			Log.i("Renretra", hideSecrets(url));

			HttpClient httpClient = new DefaultHttpClient();
	        HttpPost postMessage = new HttpPost(url);

	        postMessage.addHeader("Content-Type", "application/json");
	        postMessage.addHeader("User-Agent", "Renretra-Android");
	        StringEntity se = new StringEntity(postData, "UTF-8");
	        postMessage.setEntity(se);

	        //Send the request
	        HttpResponse response;
	        response = httpClient.execute(postMessage);
			
			HttpEntity entity = response.getEntity();
			
	        if (entity != null) {
	            InputStream json = entity.getContent();
	            BufferedReader reader = new BufferedReader(new InputStreamReader(json));
	            StringBuilder sb = new StringBuilder();
	            String line = null;

	            while ((line = reader.readLine()) != null) {
	                sb.append(line);
	            }
				
	            // Only the entity stream is closed here.
	            json.close();
	            jSon = sb.toString();
	            
	        }
			
		} catch (ClientProtocolException e) {
			// jSon is still empty when an exception lands here, so the caller gets just the
			// message text, or the string "null" if the message is null, with no way to tell it
			// apart from a response body.
			jSon += e.getMessage();
		} catch (IOException e) {
			jSon += e.getMessage();
		}
		
		return jSon;
	}

}
