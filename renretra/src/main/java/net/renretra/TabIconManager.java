/*
 * Fetches an icon image by URL and caches it on external storage. checkIconImageDownloaded turns a
 * server-relative path into a full URL, then loads the cached file when one exists with data, or
 * else downloads it. The cached file's name is the prefix plus the URL's last path segment. A
 * download is decoded, written to the cache as JPEG and returned. It runs on the calling thread,
 * and any failure yields null.
 */
package net.renretra;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.renretra.tools.ServerConnection;

public class TabIconManager {
	String mExtension = ".jpg";
	String mprefix = "icon_";
	String mfolderPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	Drawable checkIconImageDownloaded(String fileUrl){
		Drawable icon = null;
		// Takes the last path segment, e.g. "/img/tab/home.png" gives "home.png", which is cached
		// as "icon_home.png".
		String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
		// Keeps the dot, giving ".png"; a name without a dot makes lastIndexOf return -1 and
		// substring throw.
		mExtension = fileName.substring(fileName.lastIndexOf("."));
		if(fileUrl.startsWith("/"))
		{
			fileUrl = "http://" + ServerConnection.getBaseUrl() + fileUrl;
		}
		if(isExists(fileName)){
			icon = getImageFromCache(fileName);
		}
		else{
			icon = downloadFile(fileUrl,icon);
		}
		return icon;
	}
	Drawable getImageFromCache(String fileName){
		String filePath = mfolderPath+"/"+mprefix+fileName;
		return new BitmapDrawable(BitmapFactory.decodeFile(filePath));
	}
	boolean isExists(String fileName){
		// fileName already carries its extension, as does the cached file
		File image = new File(mfolderPath+"/"+mprefix+fileName);
		// A zero-length file counts as missing, so an empty cache entry triggers a fresh download.
		return (image.exists() && image.length() > 0)?true:false;
	}
	Drawable downloadFile(String fileUrl,Drawable icon){
		String folderPath = mfolderPath;
		String remoteFileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
		String fileName = mprefix + remoteFileName;
		File outputFile = new File(folderPath,fileName);
		BitmapDrawable drawable;
		try {
			URL myFileUrl = new URL(fileUrl);
			 HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();
			 conn.setDoInput(true);
		    conn.connect();
		    InputStream is = conn.getInputStream();
		    Bitmap bmImg = BitmapFactory.decodeStream(is);
		    is.close();
		    conn.disconnect();
		    // decodeStream returns null for non-image data; throwing sends control to the catch,
		    // so nothing is cached.
		    if (bmImg == null)
		    	throw new IOException("Not an image: " + fileUrl);
		    FileOutputStream fos = new FileOutputStream(outputFile);
		    try {
		    	// Always stored as JPEG even under a ".png" name; decodeFile detects the format
		    	// from the content, so the cache still reads back.
		    	bmImg.compress(CompressFormat.JPEG, 100, fos); 
		    	fos.flush();
		    } finally {
		    	fos.close();
		    }
		    drawable = new BitmapDrawable(bmImg);
		} catch (IOException e) {
			e.printStackTrace();
			// On network or file failure, or content that is no image, callers receive null.
			drawable= null;
		}
		
		return drawable;
	}
}
