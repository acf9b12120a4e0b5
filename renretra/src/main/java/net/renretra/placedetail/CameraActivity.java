/*
 * Shows a photo and uploads it to the current place's addphoto endpoint as a Base64 form field.
 * The photo comes from the file at PhotoFileUri or, failing that, from SelectedImagePath. onCreate
 * decodes it into picture. The send button starts a worker thread running uploadPhoto and shows a
 * progress dialog. uploadPhoto sets isSucced and errorMessage and then posts returnRes to the UI
 * thread, which closes the dialog and reports the result. On success the camera file is deleted
 * and the OK button finishes the activity; on failure a retry button runs the send path again.
 */
package net.renretra.placedetail;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.renretra.R;
import net.renretra.SuperBaseActivity;
import net.renretra.google.analytics.Tracking;
import net.renretra.tools.ServerConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class CameraActivity extends SuperBaseActivity  {
	
	public static Object ImageRawData;
	/**
	 * Static inputs read in onCreate. PhotoFileUri is preferred over SelectedImagePath when both
	 * are set, and only the PhotoFileUri file is deleted after a successful upload.
	 */
	public static String SelectedImagePath;
	public static Uri PhotoFileUri;
	private ImageView img = null;
	private Bitmap picture = null;
	
	private ProgressDialog mFileUploadProgressDialog;
	private Runnable mFileUploadThread;
	
	/**
	 * Written by the upload thread and read by returnRes on the UI thread. It starts false and
	 * becomes true only when the server body is exactly true.
	 */
	private Boolean isSucced = false;
	private String errorMessage;
	private Context mContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
	    super.onCreate(savedInstanceState);	 
	    Tracking.trackPageView("/camera");
	    setContentView(R.layout.send_photo);
	    
	    mContext = this;
	    
	    img = (ImageView) findViewById(R.id.img_taken_from_camera);
	    if (img != null) {
	    	if (PhotoFileUri != null) {
	    		picture = BitmapFactory.decodeFile(PhotoFileUri.getPath());
	    	} else {
	    		if (SelectedImagePath != null) {
	    			picture = BitmapFactory.decodeFile(SelectedImagePath);	
	    		}
	    	}
	    	
	    	// decodeFile gives null when no source is set or the file cannot be decoded. That
	    	// leaves the view empty and picture null, which uploadPhoto then rejects.
	    	if (picture != null) {
	    		img.setImageBitmap(picture);
	    	}
	    }
	}
	
	private void uploadPhoto() {
		// This check sits outside the try, so returnRes has to be posted here by hand; the finally
		// below does not cover this path.
		if (picture == null) {
			errorMessage = "Lütfen resim seçiniz!";
			runOnUiThread(returnRes);
			return;
		} 
		
		Tracking.trackEvent("Clicks", "/send-photo", "sent", PlaceDetailActivity.CurrentPlace.Id);
		
		// Cleared before the try so the catch blocks append exception messages to an empty string,
		// not to text from an earlier attempt.
		errorMessage = "";
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inTempStorage = new byte[8192];
			options.outHeight = 500;
			options.outWidth = 500;
			// Decoding the re-encoded JPEG with inSampleSize 2 halves each side. For example, a
			// 1000x800 picture becomes 500x400 before the second quality-80 JPEG pass.
			options.inSampleSize = 2;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			picture.compress(Bitmap.CompressFormat.JPEG, 80, baos);
			byte[] data = baos.toByteArray();
			
			Bitmap bmpResized = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			
			ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
			bmpResized.compress(Bitmap.CompressFormat.JPEG, 80, baos1);
			byte[] resizedData = baos1.toByteArray();
			
			// The place id comes from the static PlaceDetailActivity.CurrentPlace, so a place has
			// to be set before an upload starts.
			String url = "places/" + PlaceDetailActivity.CurrentPlace.Id + "/addphoto?&ir=0";
			url = new ServerConnection().createUrl(url, "api.venueguide.example/V3/");
			Log.i("URL", url);
			// NO_WRAP keeps the Base64 text on a single line before it is form-URL-encoded as the
			// only field, photo.
			String photoData = android.util.Base64.encodeToString(resizedData, Base64.NO_WRAP);
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		        nameValuePairs.add(new BasicNameValuePair("photo", photoData));
		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		        
				HttpResponse serverResp = httpclient.execute(httppost);
				HttpEntity entity = serverResp.getEntity();

				if (entity != null) {
					    InputStream instream = entity.getContent();    
					    BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
					    StringBuilder str = new StringBuilder();
					    String line = null;
					    // readLine drops line breaks, so a body of true followed by a newline
					    // still compares equal to true.
					    while((line = reader.readLine()) != null) {
					            str.append(line);
					    }
					    instream.close();          
					    errorMessage = str.toString();
					    
					    // the server answers "true" when the photo was accepted
					    isSucced = errorMessage.equals("true");
					    // Returning here still runs the finally block, so returnRes is posted both
					    // for success and for an error body. With a null entity, control falls
					    // through and isSucced is left unchanged.
					    return;
				} 
			} catch (ClientProtocolException e) {
				errorMessage += e.getMessage();
			} catch (IOException e) {
				errorMessage += e.getMessage();
			}
		} 
		catch (Exception e) {
			errorMessage += e.getMessage();
		}
		finally {
			runOnUiThread(returnRes);
		}
	}
	
	public void buttonSendPhoto_Clicked(View v)
	{
		mFileUploadThread = new Runnable() {
			  public void run() {
				  
				uploadPhoto();
				  
			  }
			};

	    // Starting the thread before showing the dialog works because runOnUiThread from the
	    // worker queues returnRes. The queued call runs only after this click handler returns and
	    // mFileUploadProgressDialog has been assigned.
	    Thread th = new Thread(null, mFileUploadThread, "FileUpload7373");
	    th.start();
			
		mFileUploadProgressDialog = ProgressDialog.show(
				CameraActivity.this, "Lütfen Bekleyiniz...", "Fotoğraf Gönderiliyor...");

	}
	
	private Runnable returnRes = new Runnable() {

        public void run() {
        	
        	mFileUploadProgressDialog.dismiss();
        	
        	String msg;
        	
        	if (isSucced) {
        		msg = "Teşekkürler! Fotoğrafınız gönderilmiştir. Editörlerimiz tarafından onaylandıktan sonra yayına girecektir.";
        	} else {				
				msg = "Fotoğraf gönderimi başarız oldu! Hata mesajı: " + errorMessage;
        	}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("Bilgilendirme");
			builder.setMessage(msg)
					.setCancelable(false)
					.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					});
			
			if (!isSucced) {
				builder.setNegativeButton("Tekrar Dene!",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {							
							// Retry passes a null view, which buttonSendPhoto_Clicked never reads,
							// and starts a new upload thread with the same picture.
							buttonSendPhoto_Clicked(null);
						}
					});
				
				builder.setIcon(R.drawable.ic_dialog_error_alert);
			} else {
				 builder.setIcon(R.drawable.process_ok);
			}
			
			AlertDialog alert = builder.create();
			alert.show();
			
			// The file is removed only after success and only for the camera URI, never for a path
			// that came through SelectedImagePath.
			if (isSucced && PhotoFileUri != null) {
				try {
					File f = new File(PhotoFileUri.getPath());
		        	if (f.exists()) {
		        		f.delete();
		            } 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
        }
    };
}
