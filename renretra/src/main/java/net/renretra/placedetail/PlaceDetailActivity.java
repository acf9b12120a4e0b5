/*
 * Shows the detail screen for one place. It works out a place id from the launching intent, then
 * loads the place and its checked-in users on two worker threads. Each worker posts a runnable
 * back through runOnUiThread, and that runnable binds the result to the layout. The loaded place
 * sits in the static CurrentPlace, which the click handlers, map, sharing, feedback mail and
 * loyalty panel all read, so those handlers expect a successful load. onActivityResult uses the
 * request codes set here to reload check-ins or the loyalty panel, or to hand a captured or chosen
 * photo to CameraActivity.
 */
package net.renretra.placedetail;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.renretra.BaseActivity;
import net.renretra.MainActivity;
import net.renretra.MainViewTabActivity;
import net.renretra.R;
import net.renretra.UserManagement;
import net.renretra.category.CategoryActivity;
import net.renretra.entities.placedetail.CheckedInUser;
import net.renretra.entities.places.Comment;
import net.renretra.entities.places.CommentOverview;
import net.renretra.entities.places.Place;
import net.renretra.entities.places.SectionPlace;
import net.renretra.google.analytics.PageUrls;
import net.renretra.google.analytics.Tracking;
import net.renretra.login.LoginActivity;
import net.renretra.maps.GoogleMapActivity;
import net.renretra.nearby.PlacesManager;
import net.renretra.place.photogallery.ImageAdapter;
import net.renretra.place.photogallery.PlacePhotoGalleryActivity;
import net.renretra.ratingcard.RatingCardActivity;
import net.renretra.review.AddReviewActivity;
import net.renretra.review.PlaceReviewsActivity;
import net.renretra.search.SearchResultTabActivity;
import net.renretra.social.Sharing;
import net.renretra.social.facebook.FacebookShare;
import net.renretra.tools.ImageLoader;
import net.renretra.tools.ServerConnection;
import net.renretra.tools.Utilities;
import net.renretra.web.WebUrls;
import net.renretra.web.WebViewActivity;

/**
 * Button handlers with a View parameter are public so the layout can bind them by name. Several of
 * them are also called from the options menu with a null view.
 */
public class PlaceDetailActivity extends BaseActivity  {
	/**
	 * Extra key. When it is true in the launch extras, onCreate opens RatingCardActivity right
	 * after it starts both loads.
	 */
	public static final String EXTRA_SHOW_RATING_CARD= "EXTRA_SHOW_RATING_CARD";
	/**
	 * Set to null before each load in getPlaceDetails, so it stays null when that load fails.
	 * refreshLoyalityPanel replaces it only with a non-null result. Because it is static, it keeps
	 * its value across instances of this activity.
	 */
	public static Place CurrentPlace;
	private ProgressDialog mProgressDialog;
	private Runnable mViewPlaceDetails;
	private Runnable mCheckInUserRunner;
	private ProgressDialog mpdChecking;
	/**
	 * Zero means no id was resolved. onCreate fills it from the intent, and bindGeneralPlaceInfo
	 * later overwrites it with the id the server returns.
	 */
	private int mPlaceId = 0;
	/**
	 * Written on a worker thread by getCheckedInUsers. Read on the UI thread by
	 * checkInButtonEnabling, bindChekedInUsers and the gallery click listener, which indexes it by
	 * item position.
	 */
	private ArrayList<CheckedInUser> CheckedInUsers;
	/**
	 * Stays empty until bindGeneralPlaceInfo copies CurrentPlace.Phone into it. The call dialog
	 * shows it and dials it.
	 */
	private String mPhoneNo="";
	/**
	 * Each request code picks a branch in onActivityResult. RC_QR_CHECK_IN_REQUEST is shared by
	 * the QR scanner, the rating card screen, the redeem page and the QR web view launched from
	 * onCreate. All of these reload the loyalty panel and the checked-in users when they return.
	 */
	private int RC_CAMERA_PIC_REQUEST = 1500;
	private int RC_SELECT_PICTURE = 1501;
	private int RC_CHECK_IN_RESPONSE = 1502;
	private int RC_QR_CHECK_IN_REQUEST = 4531254;
	/**
	 * Target file for a camera capture. It is created empty before ACTION_IMAGE_CAPTURE is sent,
	 * and its Uri goes to the camera as EXTRA_OUTPUT.
	 */
	protected File mPhotoFile;
	protected Uri mFileUri;
	private String errorMessage = "";	
	/**
	 * Forwarded activity results in onActivityResult only when it is non-null.
	 */
	private FacebookShare facebookShare = null;
	/**
	 * True only when the activity was opened by an ACTION_VIEW link with a numeric last segment.
	 * In that case the main-menu item goes to MainActivity instead of MainViewTabActivity.
	 */
	private boolean mIsFromLink = false;
	/**
	 * True only while btnOptionMenuClicked is inside openOptionsMenu. onPrepareOptionsMenu reads
	 * it to choose the custom menu.
	 */
	private boolean mIsButtonPressed;
	private String renretraLogErrorTag = "Renretra-Error";
    private String imageFilePath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utilities.setApplicationTitle(this);
		setContentView(R.layout.place_detail);   
		mIsFromLink = false;
		// A launch with no action comes from inside the app, so the id is taken from the static
		// MainActivity.SelectedPlaceId.
		if(getIntent().getAction() == null){
			this.mPlaceId = MainActivity.SelectedPlaceId;
		}
		else{
			final Intent intent = getIntent();
			if(intent != null && intent.getAction() != null){
			
				if (intent.getAction().equals(Intent.ACTION_VIEW)) {
		
					// A link is accepted only if its text contains "m" and its last path segment
					// has 1 to 9 digits. For example, a path ending in /m/1234 gives id 1234. The
					// 9-digit limit keeps parseInt within int range, since 999,999,999 is below
					// 2,147,483,647. A link that does not match leaves mPlaceId at 0, and this
					// branch does not finish.
					final Uri uri = intent.getData();
					if(uri.toString().contains("m") && uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("[0-9]{1,9}")){
						this.mPlaceId = Integer.parseInt(uri.getLastPathSegment());
						mIsFromLink = true;
					}
					
				} else if (intent.getAction().equals(Intent.ACTION_SEARCH)) {
					
					// For a search, the "_id" extra wins. The query text is used only when it is
					// all digits, and if neither yields an id the activity finishes before any
					// thread starts.
					String query = intent.getStringExtra("query");
					String clickedPlace = intent.getStringExtra("_id");
					
					if(clickedPlace!=null){
						this.mPlaceId = Integer.parseInt(clickedPlace);
					}
					else if(query != null && query.matches("[0-9]{1,9}")){
						this.mPlaceId = Integer.parseInt(query);
					}
					
					if(this.mPlaceId == 0){
						finish();
						return;
					}
				}
			}
		}
		// Written back so the static selection matches the place shown, including ids that came
		// from links or searches.
		MainActivity.SelectedPlaceId = this.mPlaceId;
	
		// Mekan detaylarını bilgilerini getiren metodu yeni bir Thread olarak
		// çalıştırıyoruz.
		mViewPlaceDetails = new Runnable() {
			public void run() {
				getPlaceDetails();
			}
		};
		Thread thread = new Thread(null, mViewPlaceDetails, "PlaceDetails");
		thread.start();
		// The dialog is shown after the worker starts. The dismiss still finds it, because
		// runOnUiThread from the worker only queues returnRes, and the UI thread cannot run it
		// until onCreate returns.
		mProgressDialog = ProgressDialog.show(PlaceDetailActivity.this,
				"Lütfen Bekleyiniz...", "Mekan detayları yükleniyor...");
		
		// Kept as a field so onActivityResult can run it again. Every run needs a fresh Thread,
		// because Looper.prepare throws on a thread that already has a looper. The empty message
		// is dispatched synchronously, and then the looper is quit.
		mCheckInUserRunner = new Runnable() {
			public void run() {		
				Looper.prepare(); 				
				Handler h = new Handler();				
				Message message = h.obtainMessage();	
				
				getCheckedInUsers();
				
				h.dispatchMessage(message);
				Looper.myLooper().quit();
			}
		};
		
		Thread thread2 = new Thread(mCheckInUserRunner);
		thread2.start();	
		
		// A QR web-view URL is opened for RC_QR_CHECK_IN_REQUEST, so coming back from it refreshes
		// the loyalty panel and the check-ins.
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			String qrWebView =  extras.getString("EXTRA_QR_WEBVIEW_URL");
			if(qrWebView != null){
				final Intent webviewIntent = new Intent(this, WebViewActivity.class);
				webviewIntent.putExtra(WebViewActivity.EXTRA_WEB_URL, qrWebView);				
				startActivityForResult(webviewIntent, RC_QR_CHECK_IN_REQUEST);
				
			}
			
			// getBoolean returns false when the key is absent, so a missing extra skips the rating
			// card.
			Boolean showRatingCard = extras.getBoolean(EXTRA_SHOW_RATING_CARD);
			if(showRatingCard){
				Intent ratingcardActivity = new Intent(this,RatingCardActivity.class);
				startActivity(ratingcardActivity);
				
			}
		}
	}
	

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean returnValue = false;
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			Intent searchIntent = new Intent(getApplicationContext(),
					SearchResultTabActivity.class);
			startActivity(searchIntent);
			returnValue = true;
		} else {
			returnValue = super.onKeyUp(keyCode, event);
		}

		return returnValue;
	}

	/**
	 * Mekan detaylarını getiren metod
	 */
	private void getPlaceDetails() {
		// CurrentPlace is cleared first, so any failure leaves it null. bindPlaceDetails treats
		// null as a failed load, warns the user and finishes.
		PlaceDetails pd = new PlaceDetails();	
		CurrentPlace = null;
		try {
			
			CurrentPlace = pd.GetPlaceDetail(mPlaceId);
			// The page view is tracked with the place's own Url. If the fetch or the tracking
			// throws, the catch returns early.
			Tracking.trackPageView(PageUrls.getUrl("/place/@PlaceUrl", CurrentPlace.Url));
			
		} catch (Exception e) {
			e.printStackTrace();
			return;
	    } finally{
	    	// A finally block still runs after the return in the catch, so the UI thread is always
	    	// told the load ended.
	    	runOnUiThread(returnRes);
		}
		
	}
	
	/**
	 * Mekandaki kullanıcıları getiren metod
	 */
	private void getCheckedInUsers() {
		try {			
			// The list shown stays untouched until returnResOfCheckIn binds the new one.
			PlaceDetails pd = new PlaceDetails();
			// The field is replaced only when the call returns. If it throws, the earlier list, or
			// null on a first run, stays in place. The finally block still posts
			// returnResOfCheckIn.
			CheckedInUsers = pd.GetCheckedInUsers(mPlaceId);			
			
		} catch (Exception e) {
			e.printStackTrace();
			Utilities.LogException(renretraLogErrorTag, e);
			return;
	    } finally{
	    	runOnUiThread(returnResOfCheckIn);
		}
	}
	
	/**
	 * Runs on the UI thread as part of returnResOfCheckIn. It looks for the current user's id
	 * among the checked-in users. On the first match it relabels and disables both check-in
	 * buttons, because only one of them is visible depending on QrCheckinEnabled. With no match
	 * the buttons are left as they are.
	 */
	private void checkInButtonEnabling(){
		// With no logged-in user or no loaded list, there is nothing to compare.
		if(UserManagement.CurrentUser == null||CheckedInUsers == null)
	    	return;
		
	    for (CheckedInUser user : CheckedInUsers) {
			if(user.UserId == UserManagement.CurrentUser.UserId){				
				
				runOnUiThread(new Thread(new Runnable() {
	    		public void run() {	    						
	    				Button btnQRCheckIn = ((Button)findViewById(R.id.btn_check_in_to_place_qr));
	    				btnQRCheckIn.setText("Buradasın!");
	    				btnQRCheckIn.setEnabled(false);	    				
	    				
	    				Button btnCheckIn = ((Button)findViewById(R.id.btn_check_in_to_place));
	    				btnCheckIn.setText("Buradasın!");
	    				btnCheckIn.setEnabled(false);
	    			
	    	    	}
	    	    }));
				
				return;
			}
		}   
	}

	/**
	 * thread olarak çalıtırdığımız metodun ui bağlanızı sağlayan thread
	 */
	private Runnable returnRes = new Runnable() {

		public void run() {
			// Dismissed before binding, so the failure path in bindPlaceDetails also closes the
			// dialog before the activity finishes.
			mProgressDialog.dismiss();
			bindPlaceDetails(); // entity ile view bağlanıyor.
		}

	};
	
	/**
	 * thread olarak çalıtırdığımız metodun ui bağlanızı sağlayan thread. check in user activities
	 */
	private Runnable returnResOfCheckIn = new Runnable() {

		public void run() {
			// Runs in order: the button state, then the gallery, then mpdChecking is dismissed if
			// it was ever set.
			checkInButtonEnabling();
			bindChekedInUsers();
			if(mpdChecking != null)
				mpdChecking.dismiss();			
		}

	};
	
	
	/**
	 * entity ile view bağlama işlemini yapıyoruz
	 */
	private void bindPlaceDetails() {
		// The main panel becomes visible only after every section is bound. A failed load never
		// shows it.
		final LinearLayout pnlMainLinear = (LinearLayout) findViewById(R.id.mainLinear);
				
		if (CurrentPlace != null) {			
			// Runs first because it sets mPlaceId and mPhoneNo, which later sections and click
			// handlers use.
			bindGeneralPlaceInfo();	
			
			initLoyalityPanel();
			
			bindLastReview();
					
			setCommentOverviewLabels();
			
			pnlMainLinear.setVisibility(View.VISIBLE);
		} else {			
			Utilities.warnUserWithToast(this,"Mekan detay bilgileri yüklenemedi. Lütfen tekrar deneyiniz!");
			finish();
		}

	}

	/**
	 * Bu mekana ait genel bilgiler
	 */
	private void bindGeneralPlaceInfo() {
		// The whole binding sits in one try. An exception part-way leaves the remaining views
		// unbound, but mPhoneNo is still copied after the catch.
		try {
			// Replaces the id from the intent with the server's id, so URLs built later use the
			// loaded place.
			mPlaceId = CurrentPlace.Id;
			
			/* Mekan ismi */
			((TextView) findViewById(R.id.tv_place_name)).setText(CurrentPlace.Name);
			/* Adres */
			((TextView) findViewById(R.id.tv_address)).setText(CurrentPlace.Address);
			/* Şehir */
			((TextView) findViewById(R.id.tv_location_info)).setText(CurrentPlace.ProvinceName +", " + CurrentPlace.CityName);

			/* Rating'lerin yıldız olarak gösterilmesi */
			Utilities.setRatingImage(Math.round(CurrentPlace.AvarageRating),(ImageView) findViewById(R.id.img_place_rating));
			
			Button btnQRCheckIn = ((Button)findViewById(R.id.btn_check_in_to_place_qr));
			Button btnCheckIn = ((Button)findViewById(R.id.btn_check_in_to_place));
			// Exactly one of the two check-in buttons is shown: the QR one when the place has QR
			// check-in, otherwise the plain one.
			if(CurrentPlace.QrCheckinEnabled){				
				btnQRCheckIn.setVisibility(View.VISIBLE);
				btnCheckIn.setVisibility(View.GONE);
			}
			else{
				btnQRCheckIn.setVisibility(View.GONE);
				btnCheckIn.setVisibility(View.VISIBLE);
			}
				
			ImageView imgView = ((ImageView)findViewById(R.id.img_PlaceLogo));				
			// The logo file name is appended to a fixed 96-size logo path and loaded through the
			// ImageLoader singleton.
			String logoUrl = "http://img.placeapp.example/logos/96/" + CurrentPlace.LogoUrl;					
			ImageLoader.getInstance().load(imgView, logoUrl, false, true);		
			
			//check in special
			if(CurrentPlace.CheckInSpecials != null && CurrentPlace.CheckInSpecials.size() > 0){
				findViewById(R.id.pnl_check_in_special_exists).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.tv_check_in_special_exists)).setText(Html.fromHtml("Bu mekanda <b>Check-in</b>'e Sürpriz var!"));
			}
			else{
				findViewById(R.id.pnl_check_in_special_exists).setVisibility(View.GONE);
			}
								
			TextView tvReviewCount = (TextView) findViewById(R.id.lbl_place_detail_review_count);
			TextView tvPlaceReview = (TextView) findViewById(R.id.lbl_place_review_sub);
			LinearLayout pnlReviews = (LinearLayout) findViewById(R.id.pnl_place_reviews);
			// The count label and the header both use the size of Comments. An empty or null list
			// hides the label and the reviews panel, which bindLastReview also does.
			if(CurrentPlace.Comments != null && CurrentPlace.Comments.size() > 0){
				tvReviewCount.setText(Html.fromHtml("<b>" + CurrentPlace.Comments.size() + "</b> Yorum"));
				tvPlaceReview.setText(Html.fromHtml("Mekan Yorumları (<b>" + CurrentPlace.Comments.size() + "</b>)"));
			}
			else{
				tvReviewCount.setVisibility(View.GONE);
				pnlReviews.setVisibility(View.GONE);
			}
			
			TextView tvPhotoCount = (TextView) findViewById(R.id.lbl_place_photos);					
			LinearLayout pnlPlaceGallery = (LinearLayout) findViewById(R.id.pnl_place_photos);
			// The adapter gets only the context. Any item click opens the photo gallery screen,
			// whatever the position.
			if(CurrentPlace.PlaceImages != null && CurrentPlace.PlaceImages.size() > 0){
				tvPhotoCount.setText(Html.fromHtml("Mekan Resimleri (<b>" + CurrentPlace.PlaceImages.size() + "</b>)"));
				
				Gallery placeGallery = (Gallery) findViewById(R.id.gallery_place_photos);
				placeGallery.setAdapter(new ImageAdapter(this));
				placeGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
						
						btn_photo_gallery_clicked(arg1);
					}

				});				
			}
			else{
				pnlPlaceGallery.setVisibility(View.GONE);
			}
			
			TextView tvRatingCardCount = (TextView) findViewById(R.id.lbl_place_rating_cards);					
			LinearLayout pnlPlaceRatingCards = (LinearLayout) findViewById(R.id.pnl_place_rating_cards);
			// Any rating-card click opens the place's rating-card web page built from mPlaceId.
			if(CurrentPlace.RatingCards != null && CurrentPlace.RatingCards.size() > 0){
				tvRatingCardCount.setText(Html.fromHtml("Mekan Kartları (<b>" + CurrentPlace.RatingCards.size() + "</b>)"));
				
				Gallery ratingCardGallery = (Gallery) findViewById(R.id.gallery_place_rating_cards);
				ratingCardGallery.setAdapter(new RatingCardImageAdapter(this));
				ratingCardGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
						
						btn_rating_card_gallery_clicked(arg1);
					}

				});				
			}
			else{
				pnlPlaceRatingCards.setVisibility(View.GONE);
			}
			
			
		} catch (Exception e) {
		}
		
		// Runs outside the try, so it is reached even when binding failed part-way.
		mPhoneNo = CurrentPlace.Phone;
			
	}

	private void bindLastReview() {
		LinearLayout pnlLastReview = (LinearLayout) findViewById(R.id.pnl_place_reviews);
		// Only Comments.get(0) is shown, so the order the server returns decides which review
		// appears.
		if( CurrentPlace.Comments == null ||CurrentPlace.Comments.size() <= 0){
			pnlLastReview.setVisibility(View.GONE);
			return;
		}
		
		try{
			Comment cm = CurrentPlace.Comments.get(0);
			
			ImageView img_review_user_photo = (ImageView) findViewById(R.id.img_review_user_photo);
			
			ImageView img_review_rating = (ImageView) findViewById(R.id.img_review_rating);
			TextView lbl_review_user_title = (TextView) findViewById(R.id.lbl_review_user_title);
			TextView lbl_review_username = (TextView) findViewById(R.id.lbl_review_username);
			TextView lbl_review_date = (TextView) findViewById(R.id.lbl_review_date);
			TextView lbl_review_title = (TextView) findViewById(R.id.lbl_review_title);
			TextView lbl_review_body = (TextView) findViewById(R.id.lbl_review_body);
			
			String url = "http://www.placeapp.example/img/avatars/96w/" + cm.UserPhoto;					
			// The avatar is built from the reviewer's photo name under a fixed 96-width avatar
			// path.
			ImageLoader.getInstance().load(img_review_user_photo, url, true);
			
			// The cast drops any fractional part, so 4.9 shows 4 stars. The place rating above
			// rounds instead.
			Utilities.setRatingImage((int)cm.Rate, img_review_rating);
					
			lbl_review_user_title.setText(cm.UserTitle);					
			lbl_review_username.setText(cm.Username);				
			
			// The server date in yyyy-MM-dd HH:mm:ss is reparsed and shown as dd.MM.yyyy. A date
			// in another shape throws a ParseException, and the catch below hides the whole panel.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date dt = df.parse(cm.Date);
			DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");				
			String timeStamp = dateFormat.format(dt);
			
			lbl_review_date.setText(timeStamp);
			lbl_review_title.setText(cm.Title);
			lbl_review_body.setText(cm.Summary);
			
			// Tapping the latest review opens the full review list.
			pnlLastReview.setOnClickListener(new View.OnClickListener() {
				
	        	public void onClick(View v) {
	        		
	        		Intent placeReviewIntent = new Intent(getApplicationContext(), PlaceReviewsActivity.class);
	        		startActivity(placeReviewIntent);
	        	}
	        });
		}
    	catch(Exception e){
    		pnlLastReview.setVisibility(View.GONE);
    		e.printStackTrace();
    		if(e != null)
    			Utilities.LogException(renretraLogErrorTag, e);
    	}
	}

	/**
	 * Puan dağılımı çubuklarını ve yorum sayılarını gösterir.
	 */
	private void setCommentOverviewLabels() {
		// With no rating breakdown, the whole distribution panel is hidden.
		if(CurrentPlace.CommentOverviews == null||CurrentPlace.CommentOverviews.size() == 0){
			LinearLayout pnlCommentOverview = (LinearLayout) findViewById(R.id.pnl_comment_overview);
			pnlCommentOverview.setVisibility(View.GONE);
			return;
		}
		
		((LinearLayout) findViewById(R.id.pnl_comment_overview)).setBackgroundColor(Color.WHITE);
		
		// The total is the sum over all entries, including any RatingNo outside 1 to 5, which
		// still counts but gets no bar.
		int totalCommentCount=0;
		for (CommentOverview overview : CurrentPlace.CommentOverviews) {
			totalCommentCount += overview.CommentCount;
		}
		
		
		LinearLayout lbl_rate_5_roll = (LinearLayout)findViewById(R.id.lbl_rate_5_roll);
		LinearLayout lbl_rate_4_roll = (LinearLayout)findViewById(R.id.lbl_rate_4_roll);
		LinearLayout lbl_rate_3_roll = (LinearLayout)findViewById(R.id.lbl_rate_3_roll);
		LinearLayout lbl_rate_2_roll = (LinearLayout)findViewById(R.id.lbl_rate_2_roll);
		LinearLayout lbl_rate_1_roll = (LinearLayout)findViewById(R.id.lbl_rate_1_roll);
		
		
		TextView lbl_rate_5_roll_comment_count = (TextView)findViewById(R.id.lbl_rate_5_roll_comment_count);
		TextView lbl_rate_4_roll_comment_count = (TextView)findViewById(R.id.lbl_rate_4_roll_comment_count);
		TextView lbl_rate_3_roll_comment_count = (TextView)findViewById(R.id.lbl_rate_3_roll_comment_count);
		TextView lbl_rate_2_roll_comment_count = (TextView)findViewById(R.id.lbl_rate_2_roll_comment_count);
		TextView lbl_rate_1_roll_comment_count = (TextView)findViewById(R.id.lbl_rate_1_roll_comment_count);
		
		lbl_rate_5_roll.setBackgroundColor(Color.argb(255, 217, 1, 66));
		lbl_rate_4_roll.setBackgroundColor(Color.argb(255, 217, 1, 66));
		lbl_rate_3_roll.setBackgroundColor(Color.argb(255, 217, 1, 66));
		lbl_rate_2_roll.setBackgroundColor(Color.argb(255, 217, 1, 66));
		lbl_rate_1_roll.setBackgroundColor(Color.argb(255, 217, 1, 66));
		
		// Every bar is reset to zero width first. A rating missing from the data then shows no
		// bar, and its count label keeps its layout text.
		lbl_rate_5_roll.setLayoutParams(new LinearLayout.LayoutParams(0,30));
		lbl_rate_4_roll.setLayoutParams(new LinearLayout.LayoutParams(0,30));
		lbl_rate_3_roll.setLayoutParams(new LinearLayout.LayoutParams(0,30));
		lbl_rate_2_roll.setLayoutParams(new LinearLayout.LayoutParams(0,30));
		lbl_rate_1_roll.setLayoutParams(new LinearLayout.LayoutParams(0,30));
		
		for (CommentOverview co : CurrentPlace.CommentOverviews) {
			
			// The bar width in pixels is count * 200 / total, so all bars together span at most
			// 200. For counts 5:6, 4:3 and 1:1 the total is 10, giving widths 120, 60 and 20.
			// Integer division truncates, and the product stays in int range for counts up to
			// about 10.7 million.
			int commentPercent = 0;
			// If every count is zero, the total is zero and all widths stay 0 instead of dividing
			// by zero.
			if(totalCommentCount>0)
				commentPercent = (co.CommentCount * 200) / totalCommentCount;
			
			switch(co.RatingNo){
				case 1: 
					lbl_rate_1_roll.setLayoutParams(new LinearLayout.LayoutParams(commentPercent,30));
					lbl_rate_1_roll_comment_count.setText(Integer.toString(co.CommentCount));
					break;
				case 2:
					lbl_rate_2_roll.setLayoutParams(new LinearLayout.LayoutParams(commentPercent,30));
					lbl_rate_2_roll_comment_count.setText(Integer.toString(co.CommentCount));
					break;
				case 3:
					lbl_rate_3_roll.setLayoutParams(new LinearLayout.LayoutParams(commentPercent,30));
					lbl_rate_3_roll_comment_count.setText(Integer.toString(co.CommentCount));
					break;
				case 4:
					lbl_rate_4_roll.setLayoutParams(new LinearLayout.LayoutParams(commentPercent,30));
					lbl_rate_4_roll_comment_count.setText(Integer.toString(co.CommentCount));
					break;
				case 5:
					lbl_rate_5_roll.setLayoutParams(new LinearLayout.LayoutParams(commentPercent,30));
					lbl_rate_5_roll_comment_count.setText(Integer.toString(co.CommentCount));
					break;
			}
			
		}
		
	}	
	

	/**
	 * bu metodla da checkedInUsers objesi ile ekran eliementlerini bağlıyoruz.
	 */
	private void bindChekedInUsers() {
		try {
			final LinearLayout checkinpanel = (LinearLayout) findViewById(R.id.checkInInfo);
    		   	  	    		
    		// Called on the UI thread. A new adapter is built on each run, so the gallery and
    		// CheckedInUsers are rebound together after every reload.
    		if (CheckedInUsers != null && CheckedInUsers.size() > 0) {   			
    			checkinpanel.setVisibility(View.VISIBLE);
    			
    			((TextView) findViewById(R.id.lbl_whoshere)).setText(Html.fromHtml("Kimler Burada (<b>" + CheckedInUsers.size() + "<b/>)"));

    			Gallery checkedInUsersListView = (Gallery) findViewById(R.id.gallery_place_checked_in_users);
    			final CheckInAdapter ca = new CheckInAdapter(getApplicationContext(), R.layout.checked_in_user_list_item, CheckedInUsers);
    			checkedInUsersListView.setAdapter(ca);
    			checkedInUsersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
                    	// The click position indexes the current list, and the user's profile URL
                    	// opens in the web view.
                    	CheckedInUser clickedCheckedInUser = PlaceDetailActivity.this.CheckedInUsers.get(arg2);
                    	
            			if(clickedCheckedInUser != null){
                    		
                    		Intent userProfileIntent = new Intent(getApplicationContext(), WebViewActivity.class);
                			userProfileIntent.putExtra(WebViewActivity.EXTRA_WEB_URL, WebUrls.getUserProfile(clickedCheckedInUser.UserId));		
                    		
                    		startActivity(userProfileIntent);                    	
                    	}
                    }

                });
                ca.notifyDataSetChanged();
                
                if(CheckedInUsers != null)
                	CheckedInUsers.size();
    		}
    		else if(CheckedInUsers == null||CheckedInUsers.size() == 0){   			
				// Already on the UI thread here, so runOnUiThread runs this at once and hides the
				// panel when nobody is checked in.
				runOnUiThread(new Runnable() {
				    		public void run() {				    						
				    				checkinpanel.setVisibility(View.GONE);
				    			
				    	    	}
				    	    });
    		}
		} catch (Exception e) {
			
			e.printStackTrace();	
		}		
		
	}
	
	/**
	 * @param v
	 * Photo gallery clicked
	 */
	public void btn_photo_gallery_clicked(View v) {
		try {			
			// The gallery screen gets no extras.
			Intent galleryIntent = new Intent(v.getContext(), PlacePhotoGalleryActivity.class);
			startActivity(galleryIntent);
			
		} catch (Exception e) {
			e.printStackTrace();
			Utilities.LogException(renretraLogErrorTag, e);
		}
	}
	
	public void btn_rating_card_gallery_clicked(View v) {
		
		// The base URL is joined directly to the path, so it must end with a separator. For id 42
		// the path ends in places/42/ratingcards.
		final String gotoUrl = String.format("%splaces/%s/ratingcards", ServerConnection.MobileWebAppUrl, mPlaceId);
		
		final Intent webIntent = new Intent(getApplicationContext(), WebViewActivity.class);
		webIntent.putExtra(WebViewActivity.EXTRA_WEB_URL, gotoUrl);
		startActivity(webIntent);
	}
	
	public void showMap(View v) {
		try {			
			
			// The static marker list is replaced with a list holding only this place. Latitude
			// goes to CoorX and longitude to CoorY, both narrowed to float. The address is
			// followed by a newline and the province and city. Any exception, for example with no
			// loaded place, is only logged.
			GoogleMapActivity.PlacesToMarker = new ArrayList<SectionPlace>();
			GoogleMapActivity.PlacesToMarker.clear();
			Place cp = CurrentPlace;
			
			GoogleMapActivity.PlacesToMarker = new ArrayList<SectionPlace>();		
			
			SectionPlace sp = new SectionPlace();
			sp.PlaceId = cp.Id;
			sp.PlaceName = cp.Name;
			sp.Address = cp.Address + "\n" + cp.ProvinceName + ", " + cp.CityName;
			sp.CoorX = (float)cp.Latitude;
			sp.CoorY = (float)cp.Longitude;
			
			GoogleMapActivity.PlacesToMarker.add(sp);				
			
			Intent mapIntent = new Intent(v.getContext(), GoogleMapActivity.class);
			startActivity(mapIntent);
			
		} catch (Exception e) {
			e.printStackTrace();
			Utilities.LogException(renretraLogErrorTag, e);
		}
	}
	
	public void btn_call_phone_clicked(View  v) {
		// The number is shown first, and dialling happens only after the user confirms. "Vazgeç"
		// has a null listener, so it just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Aranacak numara:");
		builder.setMessage(mPhoneNo).setCancelable(true);
		
		builder.setPositiveButton("Ara", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {					
					PlacesManager p = new PlacesManager();
					
					// Dials only when PlacesManager.callPlace returns true for this place.
					// ACTION_CALL places the call directly and needs the CALL_PHONE permission.
					if (p.callPlace(CurrentPlace.Id)) {
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:" + mPhoneNo));
						startActivityForResult(callIntent, 0);
					}

				} catch (Exception e) {
					e.printStackTrace();
					Utilities.LogException(renretraLogErrorTag, e);
				}
			}
		});
		builder.setNegativeButton("Vazgeç", null);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public void btn_write_review_clicked(View  v) { 
		
		// A logged-out user is sent to login instead of the review form.
		if(UserManagement.CurrentUser==null)
			showLogin(v);
		else
			showReviewView(v);
		
	}
	
	public void btn_show_all_reviews_clicked(View  v) {
		// Request code 0 matches no branch in onActivityResult, so returning only resets the
		// CameraActivity statics.
		Intent myIntent = new Intent(getApplicationContext(), PlaceReviewsActivity.class);        		
		startActivityForResult(myIntent, 0);
		
	}

	public void btn_share_clicked(View v){
		// Sharing requires login.
		if(UserManagement.CurrentUser==null)
			showLogin(v);
		else{
			Sharing sharing = new Sharing(this);
		 	
	     	String dialogTitle = "Mekanı paylaş";
	     	String titleOrSubject = "Mutlaka göz at!";
	     	String imageUrl = "http://img.placeapp.example/logos/96/" + CurrentPlace.LogoUrl;
	     	// The short link ends in /m/ and the place id. That is the shape onCreate's
	     	// ACTION_VIEW branch parses back into an id.
	     	String bodyOrDescription = "Renretra'te " + CurrentPlace.Name + " mekanını inceledim. Sen de mutlaka göz at: http://short.example/m/" + CurrentPlace.Id;
	     	String gotoLink = "http://short.example/m/" + CurrentPlace.Id;
	     	String facebookStatus = titleOrSubject;
	     	String succedMessage = "Mekan paylaşıldı! Teşekkürler!";
	     	String failedMessage = "Mekan paylaşımı başarısız oldu!";
	     	
	     	sharing.share(dialogTitle, titleOrSubject, imageUrl, bodyOrDescription, gotoLink, null, facebookStatus, succedMessage, failedMessage);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("Renretra", "onActivityResult: requestCode: " + requestCode + " resultCode: " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		
		// The Facebook callback gets every result first, whatever the request code.
		if(facebookShare != null)
		{
			facebookShare.authorizeCallback(requestCode, resultCode,
					data);	
		}
		
		// Cleared on every result, including unrelated ones, so a stale selection never reaches
		// CameraActivity. PhotoFileUri is not cleared here, because the camera branch relies on
		// the value set before capture.
		CameraActivity.SelectedImagePath = null;
		CameraActivity.ImageRawData = null;
		
		// After a successful capture, the photo is already in the file passed as EXTRA_OUTPUT, and
		// CameraActivity picks it up through PhotoFileUri.
		if(requestCode == RC_CAMERA_PIC_REQUEST && resultCode == RESULT_OK){
		   
			Intent cameraIntent = new Intent(getApplicationContext(), CameraActivity.class);
			startActivity(cameraIntent);
			
		}else if (requestCode == RC_SELECT_PICTURE && resultCode == RESULT_OK) {
			//result from selection photo from gallery
			Uri selectedImageUri = data.getData();
						
			Intent cameraIntent = new Intent(getApplicationContext(), CameraActivity.class);
			CameraActivity.SelectedImagePath = getPath(selectedImageUri);
			CameraActivity.PhotoFileUri = null;
			startActivity(cameraIntent);
					
		}
		else if (requestCode == RC_CHECK_IN_RESPONSE){
			// Any result for this code reloads the checked-in users, whatever the result code.
			new Thread(mCheckInUserRunner).start();
			
		}
		else if (requestCode == RC_QR_CHECK_IN_REQUEST){			
			// Coming back from any QR, rating card or redeem screen reloads the place for the
			// loyalty counts and the users for the check-in state.
			refreshLoyalityPanel();			
			new Thread(mCheckInUserRunner).start();
		}
	}
	
	
    /**
     * Fetches the place again on a worker thread. Only a non-null result replaces CurrentPlace and
     * rebuilds the loyalty panel. Errors are swallowed, so the old place and panel stay.
     */
    private void refreshLoyalityPanel() {
		new Thread(new Runnable() {
		    public void run() { 
		    	try{
					PlaceDetails pd = new PlaceDetails();	
					Place place = pd.GetPlaceDetail(mPlaceId);
					if(place != null){
						CurrentPlace = place;
						initLoyalityPanel();
					}
				} catch (Exception e) {
				}
		    }
		   
		  }).start();
		
	}

	/**
	 * Runs during the first bind on the UI thread, and again from refreshLoyalityPanel's worker
	 * thread. The view changes for both outcomes are posted through runOnUiThread.
	 */
	private void initLoyalityPanel() {
		final LinearLayout loyalityPanel = (LinearLayout)findViewById(R.id.pnl_loyality);
		
		// A click target is attached only when the place has a non-empty loyalty card URL. The
		// listener reads CurrentPlace at click time.
		if(CurrentPlace.LoyaltyCardURL != null && CurrentPlace.LoyaltyCardURL.length() > 0){
			loyalityPanel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final Intent webIntent = new Intent(getApplicationContext(), WebViewActivity.class);
					webIntent.putExtra(WebViewActivity.EXTRA_WEB_URL, CurrentPlace.LoyaltyCardURL);					
					startActivity(webIntent);
				}
			});
		}
		
		if(CurrentPlace.LoyaltyEnabled){			
			runOnUiThread(new Runnable() {
			    		public void run() {
			    			LinearLayout rb = (LinearLayout) findViewById(R.id.pnl_loyality_items);
			    			TextView tv = (TextView) findViewById(R.id.tv_loyality_title);
			    			Button btn = (Button) findViewById(R.id.btn_loyality_won);
			    			
			    			int currentCheckIn = 0;
			    			if(UserManagement.isLoginUserLogged(getApplicationContext())){
			    							    			
				    			// The won state applies only when the count equals the target
				    			// exactly. A count above the target falls to the card text, with
				    			// every dot filled.
				    			if(CurrentPlace.CurrentCheckinCount == CurrentPlace.LoyaltyTargetCheckinCount) {
				    				tv.setText(CurrentPlace.LoyaltyCardTitle_Won);
				    				rb.setVisibility(View.GONE);
				    				
				    				btn.setVisibility(View.VISIBLE);
				    				btn.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											Intent webIntent = new Intent(getApplicationContext(), WebViewActivity.class);			
											// The redeem URL is the mobile web base plus the
											// redeem page, the place id, the program id and the
											// common parameters. It opens for
											// RC_QR_CHECK_IN_REQUEST, so returning refreshes this
											// panel.
											String redeemUrl = String.format("%spages/place/qrredeem.aspx?id=%s&programid=%s%s", ServerConnection.MobileWebAppUrl, mPlaceId, CurrentPlace.LoyaltyProgramId, (new ServerConnection()).getCommonParameters());
											Log.i("Renretra", redeemUrl);
											webIntent.putExtra(WebViewActivity.EXTRA_WEB_URL, redeemUrl);											
											startActivityForResult(webIntent, RC_QR_CHECK_IN_REQUEST);
										}
									});
				    			}else{
				    				tv.setText(CurrentPlace.LoyaltyCardText);
				    			}
			    				
			    				currentCheckIn = CurrentPlace.CurrentCheckinCount;
			    			}
			    			else
			    				tv.setText(CurrentPlace.LoyaltyCardTitle_NoLogin);
						
			    			int maxCheckIn = CurrentPlace.LoyaltyTargetCheckinCount;    						   
			    			setPanelItems(rb, currentCheckIn, maxCheckIn);
			    			
			    			loyalityPanel.setVisibility(View.VISIBLE);
			    	    	}
			    	    });
			
		}
		else{			
			runOnUiThread(new Runnable() {
			    		public void run() {				    				
				    			loyalityPanel.setVisibility(View.GONE);
			    	    	}
			    	    });
			
		}
		
	}


	/**
	 * Clears the row and adds one dot per target check-in, with the first currentCheckinCount dots
	 * filled. For target 5 and current 3 that is 3 full then 2 empty. A target of 0 or less adds
	 * nothing, and a count at or above the target fills them all.
	 */
	protected void setPanelItems(LinearLayout rb, int currentCheckinCount,	int loyaltyTargetCheckinCount) {		
		
		if(rb.getChildCount() > 0)
			rb.removeAllViews();
	    
	    for(int i=0; i < loyaltyTargetCheckinCount;i++){
	        ImageView img = new ImageView(this);	        
	        
	        if(i < currentCheckinCount)
	        	img.setImageResource(R.drawable.ic_dot_full);
	        else
	        	img.setImageResource(R.drawable.ic_dot_empty);
	        
	        img.setScaleType(ImageView.ScaleType.CENTER);
	        img.setPadding(5, 5, 5, 5);
	        img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

	        rb.addView(img);
       } 
	}


	/**
	 * v is unused, so the null view passed from the options menu is harmless.
	 */
	private void showLogin(View v) {
		try {
			Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
			startActivity(loginIntent);						
			
		} catch (Exception e) {
			e.printStackTrace();
			Utilities.LogException(renretraLogErrorTag, e);
		}
	}
	
	private void showReviewView(View v) {
		try {
			Intent addReviewIntent = new Intent(getApplicationContext(), AddReviewActivity.class);
			startActivity(addReviewIntent);						
			
		} catch (Exception e) {
			e.printStackTrace();
			Utilities.LogException(renretraLogErrorTag, e);
		}

	}
	
	public void btn_take_photo_and_send_clicked(View v){
		
		// Sending a photo requires login.
		if(UserManagement.CurrentUser==null)
			showLogin(v);
		else{
			final CharSequence[] items = { "Fotoğraf Çek", "Albümden Seç", "İptal" };
	
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Fotoğraf Gönder");
			builder.setItems(items, new DialogInterface.OnClickListener() {
		    
			public void onClick(DialogInterface dialog, int item) {
		    
				// Items are matched by their label text, so the labels in items and in these
				// equals checks must stay identical. The third item matches nothing and just
				// closes the dialog.
				String action = (String)items[item];
				if(action.equals("Fotoğraf Çek")){
					// The camera path writes to external storage, so it runs only when the storage
					// is mounted. Otherwise a warning dialog is shown.
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
						
						// The file name is the current time in milliseconds plus .jpg, under the
						// app's folder in external storage. Two captures in the same millisecond
						// would share a name.
						String path = Environment.getExternalStorageDirectory().getPath() + File.separatorChar + "Android/data/" + getPackageName() + "/files/" + System.currentTimeMillis() +".jpg";
				
						mPhotoFile = new File(path);
						
						try{
							// Parent folders and the empty file are created before the camera
							// starts. If that throws, it is logged and nothing is launched.
							if(!mPhotoFile.exists()){
								mPhotoFile.getParentFile().mkdirs();
								mPhotoFile.createNewFile();
							}
						}
						catch(Exception e){
							Utilities.LogException(e);
							return;
						}
						Log.i("CAM_URL", path);
						mFileUri = Uri.fromFile(mPhotoFile);
						CameraActivity.PhotoFileUri = mFileUri;
							// create Intent to take a picture and return control to the calling application
						Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
		
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mFileUri); // set the image file name
						startActivityForResult(cameraIntent, RC_CAMERA_PIC_REQUEST); // start the image capture Intent
					}
					else{
						new AlertDialog.Builder(PlaceDetailActivity.this).setMessage("Fotoğraf çekmek için SD kart gerekmektedir.").setIcon(R.drawable.ic_dialog_warning_icon).setCancelable(true).show();
					}
				}
				else if(action.equals("Albümden Seç")){
	
					// Any app that returns an image can answer, and the result comes back as a
					// content Uri for RC_SELECT_PICTURE.
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(intent, "Fotoğraf seç"), RC_SELECT_PICTURE );
				}
			
		     }
		    
		    });
		    
		    AlertDialog alert = builder.create();
		    alert.show();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time it is prepared, so the choice between the two menus
		// follows mIsButtonPressed at that moment. The custom menu returns true without calling
		// the superclass.
		menu.clear();
		MenuInflater menuInflater = getMenuInflater();
		if(mIsButtonPressed){
	    	menuInflater.inflate(R.layout.menu_place_detail_custom, menu);
	    	return true;
		}
		
		menuInflater.inflate(R.layout.menu_home, menu);				
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {		
    	// The check-in, review, photo and share items call the button handlers with a null view.
    	// Those handlers only pass the view on to showLogin or showReviewView, which ignore it.
    	// Every branch falls through to the superclass's return value.
    	switch (item.getItemId()) { 	
    	case R.id.menu_step_to_main_menu:
    		if(mIsFromLink)
    			startActivity(new Intent(getApplicationContext(), MainActivity.class));
    		else
    			startActivity(new Intent(getApplicationContext(), MainViewTabActivity.class));
    			
    		break;
    	case R.id.menu_step_to_categories:
    		startActivity(new Intent(getApplicationContext(), CategoryActivity.class));
    		break;
    	case R.id.menu_place_detail_check_in:
    		btn_checkin_clicked(null);
    		break;   
    	case R.id.menu_place_detail_add_review:
    		btn_write_review_clicked(null);    		
    		break;   
    	case R.id.menu_place_detail_add_photo:
    		btn_take_photo_and_send_clicked(null);    		
    		break; 
    	case R.id.menu_place_detail_share:
    		btn_share_clicked(null);
    		break;
    		
    	}
    	
        return super.onOptionsItemSelected(item);
    }
	
	/**
	 * İçerik URI'sinin dosya yolunu döndürür.
	 */
	public String getPath(Uri uri) {
		// Asks the content resolver for the DATA column through managedQuery, whose cursor is tied
		// to the activity lifecycle. It returns null when there is no cursor, no such column or no
		// rows, and otherwise returns the first row's path.
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if(cursor == null || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0 || !cursor.moveToFirst())
			return null;
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		return cursor.getString(column_index);
	}

	public void btn_checkin_clicked(View v) {		
		// Check-in requires login. The web check-in page is built from CurrentPlace.Id and opened
		// with startActivity, so no result comes back here.
		if(UserManagement.CurrentUser == null){
			showLogin(v);
		}
		else{
			
			Intent webActivity = new Intent(getApplicationContext(), WebViewActivity.class);

			String url = new ServerConnection().createWebAppUrl(WebUrls.getCheckInUrl(CurrentPlace.Id));
			webActivity.putExtra(WebViewActivity.EXTRA_WEB_URL, url);
			startActivity(webActivity);
		}
	}
	
	public void showCheckInSpecials(View v) {	
		Intent checkInSpecialIntent = new Intent(getApplicationContext(), WebViewActivity.class);
		
		// The specials page gets both its URL and the place id as extras.
		String url = new ServerConnection().createWebAppUrl(WebUrls.getPlaceSpecialsUrl(CurrentPlace.Id));
		checkInSpecialIntent.putExtra(WebViewActivity.EXTRA_WEB_URL, url);
		checkInSpecialIntent.putExtra(WebViewActivity.EXTRA_PLACE_ID, CurrentPlace.Id);
		startActivity(checkInSpecialIntent);	
	
	}
	
	public void btnReportToRenretraClicked(View v){
		final CharSequence[] items = { "Haritadaki konumu", "Adresi - Telefonu", "Bu mekan kapandı!", "Birden fazla kaydı var!", "Diğer" };
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("Renretra'e Bildir");
	    builder.setItems(items, new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int item) {
	    		
	    		// Each report choice maps to a subject and a prompt the user completes in the mail
	    		// app. Items are matched by label, so the strings must match the items array.
	    		String action = (String)items[item];
	    		String body="";
	    		String subject="";
	    		
	            if(action.equals("Haritadaki konumu")){
	            	subject = "Konum yanlış";
	            	body = "Lütfen dogru konumu tarif ediniz: ";
	            }	    
	            else if(action.equals("Adresi - Telefonu")){
	            	subject = "Adresi / telefonu yanlış";
	            	body = "Lütfen doğru adresi veya telefon numarasını yazınız:";
	            }
	            else if(action.equals("Bu mekan kapandı!")){
	            	subject = "Bu mekan kapandı.";
	            	body = "Lütfen biliyorsanız mekanın yeni adresini ya da burada onun yerine açılan mekanın adını yazınız:";
	            }
	            else if(action.equals("Birden fazla kaydı var!")){
	            	subject = "Birden fazla kaydı var";
	            	body = "Bu mekanda ait birden fazla kayıt bulunuyor.";
	            }
	            else if(action.equals("Diğer")){
	            	subject = "Diğer hatalar";
	            	body = "Lütfen gördüğünüz hataları kısaca yazınız:";
	            }
	            
	    		sendEmail(body, subject);
	        }
	     });
	    AlertDialog alert = builder.create();
	    alert.show();
	}
	
	private void sendEmail(String body, String subject){
		// The subject combines the place name, the place id and the chosen subject. The body
		// appends a separator line, the device, OS release, app and API versions, and the user's
		// name and id when someone is logged in.
		String header = "Android - Geri Bildirim - " + CurrentPlace.Name + " - " + CurrentPlace.Id + " - " + subject;
	    String body2 = body + "\n\n\n---\n";
	    body2 += "Cihaz Bilgileri:\n" + Build.DEVICE + " - " + Build.VERSION.RELEASE + "\n" + "App Version: " + ServerConnection.AppVersion + "\nApi Version :" + ServerConnection.ApiVersion;
	    if(UserManagement.CurrentUser != null)
	    	body2 += "\n" + "\n" + "Kullanıcı Bilgileri:\n" + UserManagement.CurrentUser.Username + " - " + UserManagement.CurrentUser.UserId;
	    
		String[] recipients = new String[]{"feedback@placeapp.example", ""};
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, header);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body2);
		emailIntent.setType("text/plain");

		// The mail is sent as ACTION_SEND text/plain through a chooser, so the user picks the mail
		// app.
		startActivity(Intent.createChooser(emailIntent, "Email Gönderin"));
	}
	
	public void openQRCheckInScreen(View v){
		Tracking.trackEvent("PLACE_DETAIL", "BUTTON_TOUCHES", "open_qr_check_in_screen_touched", 0);
		Intent captureIntent = new Intent(getApplicationContext(), CaptureActivity.class);
		// The scanner is started for RC_QR_CHECK_IN_REQUEST, so returning from it refreshes
		// loyalty and check-ins.
		captureIntent.putExtra("EXTRA_OPEN_PLACE_DETAIL", false);
		startActivityForResult(captureIntent, RC_QR_CHECK_IN_REQUEST);
	}
	
	public void openRatingCardScreen(View v){
		Tracking.trackEvent("PLACE_DETAIL", "BUTTON_TOUCHES", "open_rating_card_screen_touched", 0);
		Intent ratingCardIntent = new Intent(this, RatingCardActivity.class);
		// Uses the QR request code, so closing the rating card screen triggers the same refresh.
		startActivityForResult(ratingCardIntent, RC_QR_CHECK_IN_REQUEST);
	}
	
	public void btnOptionMenuClicked(View v){
		Tracking.trackEvent("PLACE_DETAIL", "BUTTON_TOUCHES", "option_button_touched", 0);
		// The flag is set only around openOptionsMenu and reset as soon as it returns.
		// onPrepareOptionsMenu therefore sees true only when it is invoked during that call.
		this.mIsButtonPressed = true;
		openOptionsMenu();
		this.mIsButtonPressed = false;
	}
	
}
