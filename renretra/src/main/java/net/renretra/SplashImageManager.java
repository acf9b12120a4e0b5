/*
 * Caches splash images as splash_<n>.jpg files in the external storage root. getImageFromCache
 * decodes one file, and isExists treats a file as present only when it is non-empty. downloadFile
 * fetches an image by appending the same file name to a base URL, decodes it, and re-encodes it as
 * JPEG into that file, so a file written later is found by the same number.
 */
package net.renretra;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SplashImageManager {

	String mExtension = ".jpg";
	String mprefix = "splash_";
	String mServerBaseUrl = "http://www.images.example/img/androidicons/splashes/"; 
	/**
	 * The root path is read once, when the object is created.
	 */
	String mfolderPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	void checkImagesDownloaded(ImageView img){
		
	}
	
	Bitmap getImageFromCache(int number){
		
		// For number 3 the path is <root>/splash_3.jpg; decodeFile returns null when the file is
		// missing or not an image.
		String filePath = mfolderPath + "/" + mprefix + number + mExtension;
		return BitmapFactory.decodeFile(filePath);
	}
	
	boolean isExists(int number){
		File ImageFile = new File(mfolderPath + "/" + mprefix + number + mExtension);
		
		// A zero-length file counts as missing.
		return ImageFile.exists() && ImageFile.length() > 0;
	}
	
	
	
	void downloadFile(String fileUrl,int randomPictureNo) {
		String folderPath = mfolderPath;
		String fileName = mprefix+randomPictureNo+mExtension;
			
		File outputFile = new File(folderPath,fileName);
	    URL u = null;
		try {
			// The file name is appended with no separator, so fileUrl must end in a slash.
			u = new URL(fileUrl+fileName);

	        HttpURLConnection conn = (HttpURLConnection)u.openConnection();
	        conn.setDoInput(true);
	        conn.connect();
	        InputStream is = conn.getInputStream();
	
	        // Decoding comes first, so a response that is not an image throws before the output
	        // file is created.
	        Bitmap bmImg = BitmapFactory.decodeStream(is);
	        is.close();
	        conn.disconnect();
	        if (bmImg == null)
	        	throw new IOException("Not an image: " + u);
	
	        FileOutputStream fos = new FileOutputStream(outputFile);
	        try {
	        	// Re-encoding at quality 100 makes the cached file JPEG whatever the server sent;
	        	// the finally closes the stream even when compress fails.
	        	bmImg.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	        	fos.flush();
	        } finally {
	        	fos.close();
	        }
		} catch (IOException e) {
			// Errors are only printed and nothing is returned, so callers can check the outcome
			// only through isExists.
			e.printStackTrace();
		}
	}
}
