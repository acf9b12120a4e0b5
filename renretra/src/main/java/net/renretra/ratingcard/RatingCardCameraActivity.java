/*
 * Shows a full-screen rating card built from the static RatingCard and item values in
 * RatingCardActivity, lets the user attach a photo, and posts the card to the server as JSON. A
 * photo can come from an in-activity preview on the SurfaceView (openCamera, takePhoto,
 * photoCallback, savePhoto), from the system camera on small screens, or from the gallery; the
 * last two return through onActivityResult and showPhoto. mCamera is shared state: initCamera
 * opens it, and onPause, switchToFrontCamera and surfaceDestroyed stop and release it.
 * sendRatingCard builds a RatingCardRequest on a worker thread, with the photo rotated by its EXIF
 * tag and Base64-encoded. A positive card id from the server opens a share dialog, which is shown
 * again each time a share target returns.
 */
package net.renretra.ratingcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import net.renretra.MainActivity;
import net.renretra.R;
import net.renretra.UserManagement;
import net.renretra.entities.ratingcard.RatingCard;
import net.renretra.entities.ratingcard.RatingCardItemValue;
import net.renretra.entities.ratingcard.RatingCardRequest;
import net.renretra.entities.ratingcard.Vote;
import net.renretra.google.analytics.Tracking;
import net.renretra.social.facebook.RatingCardFacebookSharingActivity;
import net.renretra.tools.ImageLoader;
import net.renretra.tools.ServerConnection;
import net.renretra.tools.Utilities;

/**
 * One instance drives the whole photo-and-send flow; most public methods taking a View are click
 * handlers.
 */
public class RatingCardCameraActivity extends Activity
{
	/**
	 * Boolean extra read when the request is built; it sets auto check-in on the request, and the
	 * launching intent must carry extras.
	 */
	public static final String EXTRA_CHECK_INTO_PLACE = "EXTRA_CHECK_INTO_PLACE";
	/**
	 * String extra for the caption; getUserMessage reads it with no default, so the launching
	 * intent has to supply it.
	 */
	public static final String EXTRA_USER_MESSAGE = "EXTRA_USER_MESSAGE";
	/**
	 * Set in initCamera to the preview size that is written back to the camera parameters.
	 */
	private Point mCameraResolution;
	/**
	 * The screen size with width as the longer side; findBestPreviewSizeValue reads this field for
	 * its ratio test.
	 */
	private Point mScreenResolution;	
	/**
	 * Preview sizes are filtered by total pixels: 320*240 = 76800 is the floor, so 176x144 = 25344
	 * is skipped.
	 */
	final int	MIN_PREVIEW_PIXELS = 320 * 240; // lower bound for accepted preview sizes
	/**
	 * Ceiling is 384000 pixels: 640x480 = 307200 passes, 1280x720 = 921600 is skipped.
	 */
	final int	MAX_PREVIEW_PIXELS = 800 * 480; // upper bound for accepted preview sizes
	/**
	 * True only between startPreview and a photo or a camera switch; the autofocus loop stops
	 * re-arming once it is false.
	 */
	boolean		mIsCameraInPreview;
	/**
	 * On small screens the SurfaceView is never set up, and the system camera app is used through
	 * openInternalCamera.
	 */
	private boolean mIsSmallScreen = false;
	/**
	 * Once the gallery has been chosen, retake goes back to the gallery instead of the camera.
	 */
	private boolean mSelectFromGallery = false;
	/**
	 * Request codes for startActivityForResult; onActivityResult tells the three result kinds
	 * apart by these values.
	 */
	private int RC_CAMERA_PIC_REQUEST = 432432;
	private int RC_SHARE_POP_UP_REQUEST = 2314232;
	private int RC_SELECT_PICTURE = 5565652;
	/**
	 * Toggled by turnOnOffFlash; mirrors the flash button's selected state.
	 */
	boolean		mIsFlashOn;
	private ProgressDialog mProgresDialog;
	/**
	 * Toggled by switchToFrontCamera; retake uses it to reopen the same camera side.
	 */
	boolean		mIsFrontCameraOn;
	/**
	 * Last share dialog built by openShareScreen; onActivityResult shows it again after a share
	 * target returns.
	 */
	AlertDialog mShareScreen = null;

	private SurfaceView	mCameraSurface;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * The surface's layout background, held while the surface is painted white; openCamera puts it
	 * back and clears the field.
	 */
	Drawable	mDrawableForSurfaceBackground;
	/**
	 * Display size from initializeUIElements; initCamera swaps the two so width is the larger
	 * value.
	 */
	int			mScreenWidth, mScreenHeight;
	/**
	 * Both handlers are created on the main thread, so their posted runnables run there even when
	 * posted from the upload thread.
	 */
	private Handler mHandlerForAutoFocusCallback,mHandlerForFacebookSharingPopUp;
	private Camera	mCamera;
	/**
	 * Null means no photo. savePhoto, openInternalCamera and gallery results set it; getPhotoData
	 * and rotateImageIfNeeded read the file.
	 */
	private File mPhotoFile;
	/**
	 * Both default to 0 and are filled by setDefaultCameraIds.
	 */
	int			mBackCameraId, mFrontCameraId;
	/**
	 * The same list object as RatingCardActivity.RatingCardItemValues; getVotes turns it into the
	 * request's votes.
	 */
	ArrayList<RatingCardItemValue> mRatingCardItemsValues;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// Page view path carries the currently selected place id.
		Tracking.trackPageView("/rating_card_camera/"
        		+MainActivity.SelectedPlaceId);
		Window window = getWindow();
		// The title feature has to be requested before setContentView, as the platform requires.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		window.addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
		setContentView( R.layout.rating_card_camera );
		// Must be set before initializeUIElements, which skips the camera surface setup on small
		// screens.
		this.mIsSmallScreen = isSmallScreen();
		initializeUIElements();
		createRatingCardItemLayout();
		// Runs after setContentView because it enables the front camera button through
		// findViewById.
		setDefaultCameraIds();
		// Created here on the main thread so the delayed share dialog from the upload thread is
		// shown on it.
		mHandlerForFacebookSharingPopUp = new Handler();
		this.mIsSmallScreen = isSmallScreen();

	}

	private boolean isSmallScreen()
	{
		Configuration conf = getResources().getConfiguration();
		// Masks out the size bits of screenLayout; only the SMALL bucket counts, so NORMAL and
		// larger return false.
		return ( ( conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) == Configuration.SCREENLAYOUT_SIZE_SMALL );
	}

	/**
	 * Initializes UI Elements
	 */
	private void initializeUIElements()
	{
		// On small screens mCameraSurface stays null and no view of it is touched below.
		if( !mIsSmallScreen )
		{
            mCameraSurface = ( SurfaceView ) findViewById( R.id.rating_card_camera_surface_view );
            mCameraSurface.setFocusable( true );
            mCameraSurface.setFocusableInTouchMode( true );
            mDrawableForSurfaceBackground = mCameraSurface.getBackground();
            // The surface shows plain white until openCamera restores the saved background.
            mCameraSurface.setBackgroundColor(Color.WHITE);
		}

		((LinearLayout)findViewById( R.id.rating_card_place_panel )).getBackground().setAlpha(200);
		((LinearLayout)findViewById( R.id.black_panel )).getBackground().setAlpha(200);
		ImageView userAvatar = ( ImageView ) findViewById( R.id.rating_card_camera_user_avatar );
        TextView username = (TextView)findViewById(R.id.rating_card_camera_username);
		TextView message =  (TextView)findViewById(R.id.rating_card_camera_message);
		// Static state from RatingCardActivity; it must be filled before this activity starts or
		// the reads below fail.
		RatingCard ratingCard =RatingCardActivity.RatingCard;
        TextView placeName = (TextView)findViewById(R.id.rating_card_camera_tv_place_name);
		TextView location = (TextView)findViewById(R.id.rating_card_camera_tv_place_location);
		TextView checkindate = (TextView)findViewById(R.id.rating_card_camera_tv_check_in_date);
		placeName.setText(ratingCard.getPlaceName()); 
		location.setText(ratingCard.getProvinceName()+", "+ratingCard.getCityName());
		// Check-in time is the moment the screen is built, as day, full month name, year and
		// 24-hour time in the default locale.
		DateFormat dateFormat = new SimpleDateFormat("d MMMM yyyy @ HH:mm");
		Date date = new Date();
		String timeStamp = dateFormat.format(date);
		checkindate.setText(timeStamp);
		ImageLoader.getInstance().load(userAvatar , ratingCard.getPhotoUrl(), true);
		username.setText(ratingCard.getUserName());
		// The extra is required; an empty string hides the message view instead of showing a blank
		// line.
		String userMessage = getUserMessage();
		if(userMessage.length()>0)
		{
		message.setText(userMessage);
		message.setVisibility(View.VISIBLE);
		}
		else
		{
			message.setVisibility(View.GONE);
		}

		// Hidden until a photo is taken or picked; showPhoto and photoCallback make it visible.
		getAfterPictureTakenPanel().setVisibility( View.INVISIBLE );

		if( !mIsSmallScreen )
		{
			mSurfaceHolder = mCameraSurface.getHolder();
			// surfaceCallback opens the back camera once the surface exists, because
			// setPreviewDisplay needs a live surface.
			mSurfaceHolder.addCallback( surfaceCallback );
			// Push buffers are needed for camera preview on older platform versions and are
			// ignored on newer ones.
			mSurfaceHolder.setType( SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS );
            mScreenHeight = this.getWindow().getWindowManager().getDefaultDisplay().getHeight();
            mScreenWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
            // The surface buffer is fixed at the display size; surfaceChanged does nothing with
            // later sizes.
            mSurfaceHolder.setFixedSize( mScreenWidth, mScreenHeight );
		}
	}
	
	/**
	 * Each of these getters looks its view up again with findViewById on every call.
	 */
	private Button getSendButton()
	{
		return (Button)findViewById( R.id.btn_send_rating_card );
	}

	private ImageView getOpenCameraImageView()
	{
		return (ImageView)findViewById( R.id.rating_card_camera_open );
	}
	
	private Button getFrontCameraButton()
	{
		return (Button)findViewById( R.id.rating_card_camera_switch_to_front_button );
	}
	
	private Button getFlashButton()
	{
		return (Button)findViewById( R.id.rating_card_camera_flash_button );
	}

	private LinearLayout getCameraButtonsPanel()
	{
		return (LinearLayout)findViewById( R.id.rating_card_camera_buttons );
	}

	private LinearLayout getAfterPictureTakenPanel()
	{
		return (LinearLayout)findViewById( R.id.rating_card_camera_after_picture_taken_panel );
	}

	private LinearLayout getRatingCardItemsPanel()
	{
		return (LinearLayout)findViewById( R.id.rating_card_camera_items_panel );
	}
	
	/**
	 * Create Rating Card Item Layouts
	 */
	private void createRatingCardItemLayout()
	{
		// Holds the same list object as the static field, so values changed on that list also
		// reach getVotes.
		mRatingCardItemsValues = RatingCardActivity.RatingCardItemValues; 
		ViewGroup mRatingCardItemsPanel = getRatingCardItemsPanel();
		for( RatingCardItemValue ratingCardItemValue : mRatingCardItemsValues )
			mRatingCardItemsPanel.addView( createRatingCardItem( ratingCardItemValue ) );
	}
	/**
	 * Create a rating card item
	 */
	private View createRatingCardItem( RatingCardItemValue ratingCardItemValue )
	{
		// Inflated with no parent, so the row's layout params come from the panel when addView
		// adds it.
		View v = getLayoutInflater().inflate( R.layout.rating_card_item_row_vertical, null );
		TextView title = ( TextView ) v.findViewById( R.id.rating_card_item_row_title );
		ImageView rating = ( ImageView ) v.findViewById( R.id.img_star );
		title.setText( ratingCardItemValue.getTitle() );
		// The star image takes the item's id as its view id, one id for each rating item.
		rating.setId( ratingCardItemValue.getId() );
		// A value of 0, or any value outside 1 to 5, keeps the image set in the row layout.
		switch( ratingCardItemValue.getValue() )
		{
			case 0:
				break;
			case 1:
				rating.setImageResource( R.drawable.star_1 );
				break;
			case 2:
				rating.setImageResource( R.drawable.star_2 );
				break;
			case 3:
				rating.setImageResource( R.drawable.star_3 );
				break;
			case 4:
				rating.setImageResource( R.drawable.star_4 );
				break;
			case 5:
				rating.setImageResource( R.drawable.star_5 );
				break;
		}
		
		return v;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
        // Releases the camera so other apps can open it; nulling it makes later calls reopen it
        // through initCamera.
        if( mCamera != null )
        {
    		mCamera.stopPreview();
    		mCamera.release();
            mCamera = null;
        }
		super.onPause();
	}
	
	private void setDefaultCameraIds()
	{
		// Below API 9 there is no per-id camera API, so both ids stay 0 and Camera.open() is used
		// in initCamera.
		if(Build.VERSION.SDK_INT<9)
		{
			mBackCameraId = 0;
			mFrontCameraId = 0;
		}
		else
		{
		try {
			// Scans every camera; when several face the same way, the last one found keeps its id.
			// The front button is enabled only when a front camera exists.
			int numberOfCameraCount = Camera.getNumberOfCameras();
			if (numberOfCameraCount > 0) {
				CameraInfo cameraInfo = new CameraInfo();
				for (int i = 0; i < numberOfCameraCount; i++) {
					Camera.getCameraInfo(i, cameraInfo);
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						mFrontCameraId = i;
						getFrontCameraButton().setEnabled(true);
					} else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
						mBackCameraId = i;
					}
				}
			}
		}
		 catch( Exception e )
         {
         // A failure here leaves the ids found so far and the defaults of 0.
         e.printStackTrace();
         }
		}

	}
	
	/**
	 * Initialize the camera
	 */
	private boolean initCamera( int cameraId )
	{
		// On small screens nothing is opened and true is returned, since the system camera is used
		// there.
		boolean isInitialized = true;
		if( !mIsSmallScreen )
		{
			try
			{
                // Initialize camera
                if(Build.VERSION.SDK_INT>8)
                mCamera = Camera.open( cameraId );
                else
                mCamera = Camera.open();
                
                // Setup camera parameters
                mCamera.setPreviewDisplay( mSurfaceHolder );
                // Setup camera options
                Camera.Parameters p = mCamera.getParameters();
                // orientation
                if( getApplication().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
                {
                    // Landscape shows the preview unrotated, while portrait rotates the display by
                    // 90 degrees to stay upright; the string "orientation" parameter is set
                    // alongside.
                    p.set( "orientation", "landscape" );
                    mCamera.setDisplayOrientation( 0 );
                }
                else
                {
                    p.set( "orientation", "portrait" );
                    mCamera.setDisplayOrientation( 90 );
                }
                try{
                // A failure setting the focus mode is printed and the rest of the setup goes on.
                p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO );
                }
                catch( Exception e )
                {
                    e.printStackTrace();
                }

                // preview sizes
                if( mScreenWidth < mScreenHeight )
                {
                	// Example: a 480x800 portrait display becomes width 800, height 480, so the
                	// ratio test always compares landscape sizes.
                	int temp = mScreenWidth;
                	mScreenWidth = mScreenHeight;
                	mScreenHeight = temp;
                }
                mScreenResolution = new Point( mScreenWidth, mScreenHeight );
                // Called with portrait false, so widths are compared to widths.
                mCameraResolution = findBestPreviewSizeValue( p, mScreenResolution, false );
                // The size applied is read back from the parameters' current preview size and
                // written again with setPreviewSize.
                Camera.Size supportedPreviewSize = p.getPreviewSize();
                mCameraResolution = new Point( supportedPreviewSize.width, supportedPreviewSize.height );
                p.setPreviewSize(mCameraResolution.x, mCameraResolution.y);
                // A null flash mode means the camera reports no flash, so the flash button is
                // disabled.
                if( p.getFlashMode() == null )
                {
                	this.getFlashButton().setEnabled( false );
                }
                // Save
				mCamera.setParameters( p );
			}
			catch( Exception e )
			{
				// Camera.open throws when the camera is busy, leaving mCamera as it was.
				if( mCamera != null )
					mCamera.release();
				mCamera = null;
				isInitialized = false;
			}
		}
		return isInitialized;
	}

    /**
     * Picks the supported preview size in the pixel bounds whose aspect ratio is nearest the
     * screen's, by cross-multiplying instead of dividing. Example: screen 800x480 against 640x480
     * gives |800*480 - 480*640| = 76800, while 800x480 gives 0 and is taken at once. With no size
     * in bounds, the current preview size is returned.
     */
    private Point findBestPreviewSizeValue(Camera.Parameters parameters, Point screenResolution, boolean portrait) {
      Point bestSize = null;
      int diff = Integer.MAX_VALUE;
      for (Camera.Size supportedPreviewSize : parameters.getSupportedPreviewSizes()) {
        int supportedPreviewWidth = supportedPreviewSize.width;
        int supportedPreviewHeight = supportedPreviewSize.height;
        int newSize = supportedPreviewWidth * supportedPreviewHeight;
        if(newSize < MIN_PREVIEW_PIXELS || newSize > MAX_PREVIEW_PIXELS)
        	 continue;
        int newX = (portrait ? supportedPreviewHeight : supportedPreviewWidth);
        int newY = (portrait ? supportedPreviewWidth : supportedPreviewHeight);
        // Reads the field mScreenResolution, which initCamera sets just before the call, rather
        // than the screenResolution parameter.
        int newDiff = Math.abs(mScreenResolution.x * newY - mScreenResolution.y * newX);
        // An exact ratio match ends the search, so later sizes with the same ratio are not looked
        // at.
        if (newDiff == 0) {
          bestSize = new Point(newX, newY);
          break;
        }
        if (newDiff < diff) {
          bestSize = new Point(newX, newY);
          diff = newDiff;
        }
      }
      // Used when every supported size fell outside the pixel bounds.
      if (bestSize == null) {
        Camera.Size defaultSize = parameters.getPreviewSize();
        bestSize = new Point(defaultSize.width, defaultSize.height);
      }
      return bestSize;
    }

	/**
	 * Writes to a new timestamped path from getFilePathForRatingCard; on success mPhotoFile points
	 * at that file for showPhoto and the upload.
	 */
	private void savePhoto( Bitmap mutableBitmap )
	{
        try
        {
            // Create Photo File
        	mPhotoFile = new File(getFilePathForRatingCard());
        	
            // Save photo
            FileOutputStream fos = new FileOutputStream( mPhotoFile.getPath() );
            // JPEG quality 80. The stream is closed whatever happens; on any failure mPhotoFile is
            // cleared, so no missing or partial file is taken for the photo.
            try
            {
                mutableBitmap.compress( Bitmap.CompressFormat.JPEG, 80, fos );
                fos.flush();
            }
            finally
            {
                fos.close();
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
            mPhotoFile = null;
        }
	}

	/**
	 * Handles surface callback
	 */
	private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback()
	{
		public void surfaceDestroyed( SurfaceHolder holder )
		{
			// Stops and releases whatever camera is open when the surface goes away.
			if (mCamera != null) {
				mCamera.stopPreview();
				mCamera.release();
			}
		}
		public void surfaceCreated( SurfaceHolder holder )
		{
			// Opens the back camera even when the front one was chosen; a failure leaves mCamera
			// null and is not reported.
			initCamera(mBackCameraId);
		}
		public void surfaceChanged( SurfaceHolder holder, int format, int width, int height )
		{
		}
	};
	/**
	 * Take Photo
	 */
	public void takePhoto( View v )
	{
		// mCamera is null when the camera could not be opened.
		if( mCamera != null )
			mCamera.takePicture( null, null, photoCallback );
	}
	/**
	 * Handles the photo callback
	 */
	private PictureCallback photoCallback = new PictureCallback()
	{
		@Override
		public void onPictureTaken( final byte[] data, Camera camera )
		{
			// Decoding and saving run on a new thread; view changes are posted back with
			// runOnUiThread.
			Thread thread = new Thread( new Runnable() {
				@Override
				public void run() 
				{
					// Stopping the preview and clearing the flag first makes the pending autofocus
					// runnable skip its next focus call.
					mCamera.stopPreview();
					mIsCameraInPreview = false;
					runOnUiThread( new Runnable()
					{
						@Override
						public void run()
						{
							getCameraButtonsPanel().setVisibility( View.GONE );
							getAfterPictureTakenPanel().setVisibility( View.VISIBLE );
						}
					} );
					try
					{
						// decode bytes
		                BitmapFactory.Options options=new BitmapFactory.Options();
		                // 8 KB scratch buffer the decoder uses while reading the JPEG bytes.
		                options.inTempStorage=new byte[8192];
		                options.outHeight = 500;
		                options.outWidth = 500;
		                // A sample size of 2 halves each side, e.g. 2592x1944 decodes to 1296x972,
		                // a quarter of the pixels.
		                options.inSampleSize=2;
		                // Bitmap
		                Bitmap mBmp = BitmapFactory.decodeByteArray( data, 0, data.length,options );
						savePhoto( mBmp );
						// The saved file holds the image now, so the bitmap's memory is freed at
						// once.
						mBmp.recycle();
					}
					catch( Exception e )
					{
						e.printStackTrace();
					}
				}
			} );
			thread.start();
		}
	};
	
	/**
	 * Open the camera
	 */
	public void openCamera( View v )
	{
		Tracking.trackEvent("RATING_CARD_CAMERA",
                "OPEN_CAMERA", "open_camera_touched", 0);
        // Photos are written to external storage, so without mounted storage only a warning dialog
        // is shown.
        if( !Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) )
        {
            Tracking.trackEvent("RATING_CARD_CAMERA",
                    "OPEN_CAMERA", "no_sd_card", 0);
        	new AlertDialog.Builder(this)
            .setMessage("Fotoğraf çekmek için SD kart gerekmektedir.")
            .setIcon(R.drawable.ic_dialog_warning_icon)
            .setCancelable(true)
            .show();
        }
        else
        {
            // The click handler matches these labels by text, so a label and its check must change
            // together.
            final CharSequence[] items = { "Fotoğraf Çek", "Albümden Seç" };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Fotoğraf Gönder");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                	String action = items[item].toString();
                	if( action.equals("Fotoğraf Çek"))
                	{
				    	 // Small screens hand off to the system camera; the result returns in
				    	 // onActivityResult.
				    	 if( mIsSmallScreen )
					     {
                             openInternalCamera();
                             Tracking.trackEvent("RATING_CARD_CAMERA",
                                     "OPEN_CAMERA", "small_screen_detected_internal_camera_opened", 0);
					     }
                         else
                         {
                             Tracking.trackEvent("RATING_CARD_CAMERA",
                                     "OPEN_CAMERA", "camera_opened", 0);
                             // onClick already runs on the main thread, so this runs at once,
                             // before the preview starts below.
                             runOnUiThread( new Runnable()
					         {
						        @Override
						        public void run()
						        {
							        getOpenCameraImageView().setVisibility(View.GONE);
							        getSendButton().setVisibility(View.GONE);
							        // Puts back the background saved in initializeUIElements and
							        // clears the saved reference.
							        mCameraSurface.setBackgroundDrawable( mDrawableForSurfaceBackground );
							        mDrawableForSurfaceBackground = null;
							        mCameraSurface.setVisibility( View.VISIBLE );
							        getCameraButtonsPanel().setVisibility( View.VISIBLE );
						         }
					         } );
						    // The camera may have been released by onPause or a failed open; it is
						    // reopened on the back camera here.
						    if( mCamera == null )
                            {
                            	if( !initCamera(mBackCameraId) )
                            		return;
                            }
                            mCamera.startPreview();
                            mIsCameraInPreview = true;
                            // Created on first preview; autoFocusCallback re-arms only when this
                            // handler exists.
                            if( mHandlerForAutoFocusCallback == null )
                                mHandlerForAutoFocusCallback = new Handler();
                            focus();
                       }
                	}
                	else if( action.equals("Albümden Seç") )
                	{
                		// Remembered so retake returns to the gallery.
                		mSelectFromGallery = true;
                        Tracking.trackEvent("RATING_CARD_CAMERA",
                                "OPEN_CAMERA", "SELECT_FROM_ALBUM", 0);
                		Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        // The picked image comes back with RC_SELECT_PICTURE in onActivityResult.
                        startActivityForResult(Intent.createChooser(intent, "Fotoğraf seç"),RC_SELECT_PICTURE); 
                	}
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
	}
	
	private void openInternalCamera()
	{
		// An empty file is created first and its Uri passed as EXTRA_OUTPUT, so the system camera
		// writes into mPhotoFile.
		String path = getFilePathForRatingCard();
		mPhotoFile = new File(path);
		try {
			if (!mPhotoFile.exists()) {
				mPhotoFile.getParentFile().mkdirs();
				mPhotoFile.createNewFile();
			}
		} catch (Exception e) {
			// If the file can't be made, the camera is not started and mPhotoFile keeps the new
			// path.
			Utilities.LogException(e);
			return;
		}
		Uri mFileUri = Uri.fromFile(mPhotoFile);
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,mFileUri);
		startActivityForResult(cameraIntent, RC_CAMERA_PIC_REQUEST);
	}
	
	private String getFilePathForRatingCard()
	{
		// mkdir makes just the folder under the storage root; an existing folder is left alone.
		File imageFileFolder = new File(Environment.getExternalStorageDirectory(),"RenretraRatingCards");
		imageFileFolder.mkdir();
		// Names carry a 17-digit timestamp from year to milliseconds, so two calls in the same
		// millisecond give the same path.
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		Date date = new Date();
		String timeStamp = dateFormat.format(date);
		File file = new File(imageFileFolder, "rating_card_photo_"+timeStamp+".jpg");
		return file.getPath();
	}
	
	/**
	 * Focus to take photo
	 */
	private void focus()
	{
		// Any failure, including a null or released camera, is swallowed, which also ends the
		// autofocus loop.
		try
		{
			mCamera.autoFocus( autoFocusCallback );
		}
		catch( Exception e )
		{
		}
	}
	
	/**
	 * Each autofocus result, success or not, schedules another focus 2000 ms later while the
	 * preview runs, giving a steady refocus loop.
	 */
	private AutoFocusCallback autoFocusCallback = new AutoFocusCallback()
	{
		@Override
		public void onAutoFocus( boolean success, Camera camera )
		{
			if( mHandlerForAutoFocusCallback != null )
			    mHandlerForAutoFocusCallback.postDelayed( new Runnable() {
				    @Override
				    public void run() {
				      if( mIsCameraInPreview )
					      focus();
				    }
			    }, 2000 );
		}
	};
	
	/**
	 * Turn on off flashlight
	 */
	public void turnOnOffFlash( View v )
	{
		// With no open camera the flash state is left unchanged.
		if( mCamera == null )
			return;
		// The flag flips first, then the button state and the camera's flash mode follow it.
		mIsFlashOn = !mIsFlashOn;
		Camera.Parameters params = mCamera.getParameters();
		if( mIsFlashOn )
		{
		    getFlashButton().setSelected(true);
			params.setFlashMode( Camera.Parameters.FLASH_MODE_ON );
		}
		else
		{
            getFlashButton().setSelected(false);
			params.setFlashMode( Camera.Parameters.FLASH_MODE_OFF );
		}
		mCamera.setParameters( params );
	}
	
	/**
	 * Switch between camera modes
	 */
	public void switchToFrontCamera( View v )
	{
		// The flag flips first, so the button state and the id picked below follow the new side.
		mIsFrontCameraOn = !mIsFrontCameraOn;
		// Stop camera
		if( mCamera != null )
		{
            // The open camera is released before the other one is opened.
            mIsCameraInPreview = false;
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
		}
		// Start camera
		boolean cameraInitilazed = false;
		if( mIsFrontCameraOn )
		{
            v.setSelected(true);
			cameraInitilazed = initCamera( mFrontCameraId );
		}
		else
		{
            v.setSelected(false);
			cameraInitilazed = initCamera( mBackCameraId );
		}
		// On a failed open no preview starts, and the flag still shows the requested side.
		if( cameraInitilazed )
		{
			mCamera.startPreview();
			mIsCameraInPreview = true;
			focus();
		}
	}
	
	/**
	 * Retake
	 */
	public void retake( View v )
	{
		// Small screens start the system camera again, and mPhotoFile moves to a fresh file.
		if( this.mIsSmallScreen )
		{
            openInternalCamera();
		}
		else
		{
		    // Called from a click on the main thread, so the panels switch before the preview
		    // restarts.
		    runOnUiThread( new Runnable()
	        {
		        @Override
		        public void run()
		        {
		        	getAfterPictureTakenPanel().setVisibility( View.GONE );
			    	getCameraButtonsPanel().setVisibility( View.VISIBLE );
		        }
	        } );
		    if(mSelectFromGallery)
	        {
                Tracking.trackEvent("RATING_CARD_CAMERA",
                        "RE_TAKE", "SELECT_FROM_ALBUM", 0);
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Fotoğraf seç"),RC_SELECT_PICTURE); 
	        }
	        else
	        {
                Tracking.trackEvent("RATING_CARD_CAMERA",
                        "RE_TAKE", "OPEN_CAMERA", 0);
		    	if( mCamera == null )
		    	{
		    		// Reopens the side the user last chose, falling back to the back camera id.
		    		int cameraId = mBackCameraId;
		    		if( mIsFrontCameraOn )
		    			cameraId = mFrontCameraId;
		    		if( !initCamera( cameraId ) )
		    			return;
		    	}
		    	mCamera.startPreview();
		    	mIsCameraInPreview = true;
		    	focus();
	        }
		}
	}
	
	/**
	 * Send Rating Card
	 */
	public void sendRatingCard( View v )
	{
		// With no photo the user is asked first: the positive button opens the photo picker, the
		// negative one sends without a photo.
		if( mPhotoFile == null )
		{
            AlertDialog alert = new AlertDialog.Builder(this).setMessage("Kartınıza fotoğraf eklemek ister misiniz?").setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  openCamera( null );
                }
              }).setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                 sendRatingCardWithoutWarning();
                }
              }).create();
				alert.show();
		}
		else
		{
            sendRatingCardWithoutWarning();
		}
	}
	
	private void sendRatingCardWithoutWarning()
	{
		// The dialog shows on the main thread; building and posting run on a worker thread because
		// the photo is decoded and encoded and the server is called.
		mProgresDialog = ProgressDialog.show(this, "Lütfen bekleyiniz...", "Gönderiliyor...");
		new Thread(new Runnable() {
			@Override
			public void run() 
			{
				RatingCardRequest ratingCardRequest = new RatingCardRequest();
				// The extras are required here as in getUserMessage.
				boolean checkIntoPlace= getIntent().getExtras().getBoolean(EXTRA_CHECK_INTO_PLACE);
				ratingCardRequest.setAutoCheckIn(checkIntoPlace);
				ratingCardRequest.setCaption(getUserMessage());
				// Null when there is no usable photo; Gson leaves null fields out of the JSON by
				// default.
				ratingCardRequest.setPhotoData(getPhotoData());
				ratingCardRequest.setPlaceId(MainActivity.SelectedPlaceId);
				ratingCardRequest.setUserid(UserManagement.CurrentUser.UserId);
				ratingCardRequest.setVotes(getVotes());
				String result = null;
				try
				{
					Type type = new TypeToken<RatingCardRequest>() {}.getType();
					String jSon = new Gson().toJson(ratingCardRequest, type);
					Log.i("Renretra", "Vote Count: "+ratingCardRequest.getVotes().size());
					Log.i("Renretra", jSon);
					ServerConnection serverConnection = new ServerConnection();
					// The server's reply is expected to be the new card id as a decimal string.
					result = serverConnection.postJsonData("ratingcard/add/?rt=1",jSon);
					Log.i("Renretra", result);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if( mProgresDialog != null && mProgresDialog.isShowing() )
					{
						mProgresDialog.dismiss();
					}
					if( result!=null && result.length() > 0 )
					{
						try
						{
							// Example: "1234" gives 1234 and the share dialog 1.5 s later; "0", a
							// negative number, text that doesn't parse, an empty reply or none
							// shows the error alert.
							final int ratingCardId = Integer.parseInt( result );
							if( ratingCardId > 0 )
							{
								  // Posted through the handler made in onCreate so the dialog is
								  // built on the main thread.
								  mHandlerForFacebookSharingPopUp.postDelayed(new Runnable() {
									    @Override
									    public void run()
									    {
									    	openShareScreen(ratingCardId);
									    }
								    }, 1500);
							}
							else
								Utilities.warnUserWithAlert( getApplicationContext(), "Puan kartı gönderilirken hata oluştu! Lütfen tekrar deneyiniz.", true );
						}
						catch( NumberFormatException e )
						{
							e.printStackTrace();
							Utilities.warnUserWithAlert( getApplicationContext(), "Puan kartı gönderilirken hata oluştu! Lütfen tekrar deneyiniz.", true );
						}
					}
					else
						Utilities.warnUserWithAlert( getApplicationContext(), "Puan kartı gönderilirken hata oluştu! Lütfen tekrar deneyiniz.", true );
				}
			}
		}).start();
	}
	
	protected String getUserMessage()
	{
		// The extra is read fresh from the launching intent on every call.
		return getIntent().getExtras().getString(EXTRA_USER_MESSAGE);
	}

	
	protected void openShareScreen(final int ratingCardId) 
	{
        Tracking.trackEvent("RATING_CARD_CAMERA",
                "SHARE_POP_UP", "share_touched_after_sent", 0);
		// The shared link points at the place, built from the selected place id, not at the card
		// id.
		final String ratingCardUrl = "http://www.venues.example/mekan/" + MainActivity.SelectedPlaceId;
		final String sharingMessage = getDefaultMessageForRatingCard() + " " + ratingCardUrl;
        // Handled by label text below; any item not matched, the last one here, sets RESULT_OK and
        // closes the activity.
        final CharSequence[] items = { "Facebook", "SMS", "Diğer","Kapat" };
        // The dialog is built for each sent card, with its ratingCardId and message, and kept so
        // that onActivityResult shows it again after a share target returns.
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle("Mekan kartınızı paylaşmak ister misiniz?");
	        final RatingCardCameraActivity activity = this;
	        builder.setItems(items, new DialogInterface.OnClickListener() 
	        {
	            public void onClick(DialogInterface dialog, int item) 
	            {
	            	String action = items[item].toString();
	            	if( action.equals("Facebook") )
	            	{
	            		// Starts the social sharing activity with the card id and message; its
	            		// return reshows this dialog.
	            		Intent fbIntent = new Intent(activity,RatingCardFacebookSharingActivity.class);
	            		fbIntent.putExtra("EXTRA_RATING_CARD_ID", ratingCardId);
	            		fbIntent.putExtra("EXTRA_RATING_CARD_FACEBOOK_MESSAGE", sharingMessage);
	            		startActivityForResult(fbIntent, RC_SHARE_POP_UP_REQUEST);
                        Tracking.trackEvent("RATING_CARD_CAMERA",
                                "SHARE_POP_UP", "facebook_share", 0);
	            	}
	            	else if( action.equals("Diğer") )
	            	{
	            		shareViaEmail("Renretra Mekan Kartım ", sharingMessage);
                        Tracking.trackEvent("RATING_CARD_CAMERA",
                                "SHARE_POP_UP", "Email", 0);
	            	}
	            	else if( action.equals("SMS") )
	            	{
	            		shareViaSms(sharingMessage);
                        Tracking.trackEvent("RATING_CARD_CAMERA",
                                "SHARE_POP_UP", "SMS", 0);
	            	}
	            	else
	            	{
                        setResult(RESULT_OK);
                        finish();
	            	}
	            }
	            
	            private void shareViaSms(String bodyOrDescription)
	            {
					// Opens the messaging app through ACTION_VIEW with the mms-sms type and the
					// text in sms_body.
					Intent sharingIntent = new Intent(Intent.ACTION_VIEW);
					sharingIntent.putExtra("sms_body", bodyOrDescription); 
					sharingIntent.setType("vnd.android-dir/mms-sms");
					startActivityForResult(sharingIntent, RC_SHARE_POP_UP_REQUEST);
	            }
	            
	            private void shareViaEmail(String titleOrSubject, String bodyOrDescription )
	            {
	                // A plain-text ACTION_SEND offered through a chooser, so any app that takes
	                // text can be picked.
	                Intent sendIntent = new Intent();
	                sendIntent.setAction(Intent.ACTION_SEND);
	                sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, titleOrSubject);
					sendIntent.putExtra(Intent.EXTRA_TEXT, bodyOrDescription);
					try
					{
						// If one particular known share activity can handle the intent, a hashtag
						// is added to the text for every target, since all share one intent.
						List<ResolveInfo> appList = activity.getPackageManager().queryIntentActivities(sendIntent, 0);
						int appListSize = appList.size();
						for(int i=0; i<appListSize; i++)
						{
					        String activityName = appList.get(i).activityInfo.name;
					        if( "com.twitter.android.PostActivity".equals(activityName))
					        {
					        	sendIntent.removeExtra(Intent.EXTRA_TEXT);
					        	sendIntent.putExtra(Intent.EXTRA_TEXT, bodyOrDescription+" #renretra");
					        	break;
					        }
						}
					}  
					catch(ActivityNotFoundException anfe)
					{
				        Log.i("shareuser", "no twitter native", anfe);
					}
					// The chooser's return comes back with RC_SHARE_POP_UP_REQUEST, so the share
					// dialog reappears.
					startActivityForResult(Intent.createChooser(sendIntent, "Paylaş"), RC_SHARE_POP_UP_REQUEST);
	            }
	        });
	        // Kept so onActivityResult can show it again.
	        this.mShareScreen = builder.create();
        this.mShareScreen.show();
	}
	
	private String getDefaultMessageForRatingCard()
	{
		// Example: place "Cafe" with items Service 4 and Price 3 gives "Cafe - Service: 4, Price:
		// 3"; no comma follows the last item.
		StringBuilder sb = new StringBuilder();
		String placename = RatingCardActivity.RatingCard.getPlaceName();
		sb.append(placename); 
		sb.append(" - ");
		ArrayList<RatingCardItemValue> voteList = RatingCardActivity.RatingCardItemValues;
		for (int i=0; i<voteList.size();i++) {
			RatingCardItemValue vote = voteList.get(i);
			sb.append(vote.getTitle());
			sb.append(": ");
			sb.append(vote.getValue());
			if(i<voteList.size()-1) sb.append(", ");
		} 
		
		return sb.toString();
	}

	private Collection<Vote> getVotes() 
	{
		// One vote for each rating item, including items left at 0.
		ArrayList<Vote> votes = new ArrayList<Vote>();
		for( RatingCardItemValue ratingCardItemValue : mRatingCardItemsValues )
		{
			Vote vote = new Vote();
			vote.setRatingItemId( ratingCardItemValue.getId() );
			vote.setVote( ratingCardItemValue.getValue() );
			votes.add( vote );
		}
		return votes;
	}

	/**
	 * Decodes, rotates and re-encodes the file on each call; nothing is cached between calls.
	 */
	private String getPhotoData() 
	{
		String photoData = null;
		if( mPhotoFile != null && mPhotoFile.exists() )
		{
			Bitmap bmp = rotateImageIfNeeded();
			// The photo is sent as PNG bytes in Base64 with NO_WRAP, so no line breaks end up
			// inside the JSON string. The value is null when there is no photo file or it does not
			// decode.
			if( bmp != null )
				photoData = Base64.encodeToString(getByteArrayOfBitmap(bmp), Base64.NO_WRAP);
		}
		return photoData;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	// A gallery pick returns a content Uri, which is resolved to a file path; a Uri whose provider
	// gives no path leaves mPhotoFile as it was. A camera capture may return no Uri, and then the
	// mPhotoFile set in openInternalCamera is kept.
	if(resultCode == RESULT_OK && (requestCode == RC_CAMERA_PIC_REQUEST || requestCode == RC_SELECT_PICTURE)) {
		// the camera writes to mPhotoFile and may return no data
		Uri selectedImageUri = data != null ? data.getData() : null;
		String selectedImagePath = selectedImageUri != null ? getGalleryImagePath(selectedImageUri) : null;
		if(selectedImagePath != null)
			mPhotoFile = new File(selectedImagePath);
		if(mPhotoFile != null)
			showPhoto();
	}
	// Any share target's return reshows the dialog, whatever its result code.
	if(requestCode==RC_SHARE_POP_UP_REQUEST && this.mShareScreen != null)
	{
		this.mShareScreen.show();
	}
	super.onActivityResult(requestCode, resultCode, data);
	}
    
	public String getGalleryImagePath(Uri uri) 
	{
		// Asks the content provider for the DATA column, which holds the file path of a media
		// image.
		String[] projection = { MediaStore.Images.Media.DATA };
		// managedQuery ties the cursor to the activity's lifecycle, which manages closing it.
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		// Reads the first row only, as a single picked image yields one row.
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	private void showPhoto() 
	{
		// The open-camera image and send button are hidden once a photo exists.
		this.getOpenCameraImageView().setVisibility(View.GONE);
		ImageView imgPreview = getPreviewImage();
        // Shows the same rotated, recompressed bitmap that would be uploaded; a null result clears
        // the preview image.
        Bitmap originalImage = rotateImageIfNeeded();
			imgPreview.setImageBitmap( originalImage );
			imgPreview.setVisibility( View.VISIBLE );
		this.getSendButton().setVisibility(View.GONE);
		this.getAfterPictureTakenPanel().setVisibility( View.VISIBLE );
	}

	private byte[] getByteArrayOfBitmap(Bitmap bmp) 
	{
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless and ignores the quality value; the encoded bytes are held in memory in
		// full.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}
	
	private Bitmap rotateImageIfNeeded()
	{
		Bitmap originalImage = null;
		if( mPhotoFile != null )
		{
			BitmapFactory.Options options=new BitmapFactory.Options();
	        options.inTempStorage=new byte[8192];
	        options.outHeight = 500;
	        options.outWidth = 500;
	        // A sample size of 2 halves each side, e.g. 3264x2448 loads as 1632x1224.
	        options.inSampleSize=2;
	        Bitmap bmp = BitmapFactory.decodeFile(mPhotoFile.getPath(),options);
	        // An empty file (the system camera was cancelled) or a broken one decodes to null.
	        if( bmp == null )
	        	return null;
			// The EXIF tag is read from the file itself, so only files whose writer recorded it
			// give a value other than UNDEFINED.
			int rotation = getOrientation(mPhotoFile.getPath());
			Log.i("Renretra","Rotation: "+rotation);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Orientations not listed in the switch leave degrees at 0.
			int degrees = 0;
			// NORMAL is left unrotated. UNDEFINED, which is also what a photo without an orientation
			// tag gives (savePhoto writes none), is rotated 90 degrees, the same as ROTATE_90.
			// ROTATE_270 is rotated -90 and the flip orientations are left unrotated. Changing
			// this table changes both the on-screen preview and the uploaded image.
			switch (rotation) {
			case ExifInterface.ORIENTATION_NORMAL:
				degrees = 0;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = -90;
				break;
			case ExifInterface.ORIENTATION_UNDEFINED:
				degrees = 90;
				break;
			case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
				break;
			case ExifInterface.ORIENTATION_FLIP_VERTICAL:
				break;
			}
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			// Rotating by 90 or -90 swaps the sides, e.g. 1632x1224 becomes 1224x1632; filtering
			// is off.
			Bitmap rotatedPhoto = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),bmp.getHeight(), matrix, false);
			// Round-trips the rotated bitmap through JPEG at quality 80 and decodes it again. The
			// bitmap returned is the recompressed one, not the raw rotation. Returns null when
			// mPhotoFile is null or does not decode.
			rotatedPhoto.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			byte[] resizedPhoto = bos.toByteArray();
			originalImage = BitmapFactory.decodeByteArray(resizedPhoto, 0,resizedPhoto.length);

		}
			
		return originalImage;
	}
	private int getOrientation(String filePath) 
	{
		// Returns UNDEFINED if the EXIF data cannot be read or the tag is missing.
		// rotateImageIfNeeded turns that into a 90 degree rotation.
		int rotate = ExifInterface.ORIENTATION_UNDEFINED;
		try {
			ExifInterface exif = new ExifInterface(filePath);
			rotate = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rotate;
	}


	private ImageView getPreviewImage() 
	{
		  return (ImageView)this.findViewById(R.id.rating_card_image_preview);
	}
	
    /**
     * Writes the first byte array it is given to a file named with a millisecond timestamp,
     * reporting no progress.
     */
    class SavePhotoTask extends AsyncTask<byte[], String, String> {
        @Override
        protected String doInBackground(byte[]... params) 
        {
            DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            Date date = new Date();
            String timeStamp = dateFormat.format(date);
            // Writes raw bytes to the external storage root, not to the RenretraRatingCards
            // folder. Errors are ignored and the task always returns null.
            File photo = new File(Environment.getExternalStorageDirectory(),"rating_card_photo_"+timeStamp+".jpg");
            try {
                FileOutputStream fos = new FileOutputStream(photo.getPath());
                fos.write(params[0]);
                fos.close();
            } catch (Exception e) {}
            return(null);
        }
    }
}
