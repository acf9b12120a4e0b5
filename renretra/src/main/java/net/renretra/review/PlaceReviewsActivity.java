/*
 * Shows the reviews of the place held in PlaceDetailActivity.CurrentPlace as a list whose rows
 * cannot be selected. onCreate binds an empty adapter and then starts a background thread. That
 * thread takes the place's Comments reference and posts returnRes to the UI thread, which refills
 * the adapter and closes the progress dialog. PlaceReviewAdapter draws each row through a
 * ReviewHolder. Tapping a reviewer's name or photo opens their profile in WebViewActivity, using
 * the user id stored as that view's tag.
 */
package net.renretra.review;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.renretra.MainViewTabActivity;
import net.renretra.R;
import net.renretra.SuperBaseActivity;
import net.renretra.category.CategoryActivity;
import net.renretra.entities.places.Comment;
import net.renretra.google.analytics.PageUrls;
import net.renretra.google.analytics.Tracking;
import net.renretra.placedetail.PlaceDetailActivity;
import net.renretra.search.SearchResultTabActivity;
import net.renretra.tools.ImageLoader;
import net.renretra.tools.Utilities;
import net.renretra.web.WebUrls;
import net.renretra.web.WebViewActivity;

public class PlaceReviewsActivity extends SuperBaseActivity {

	/**
	 * Set by the PlaceReviewAdapter constructor and used by getView to inflate rows, so it is null
	 * until the adapter exists.
	 */
	public LayoutInflater mInflater;
	private ProgressDialog progressDialog = null;
	/**
	 * Starts as the adapter's own backing list; getPlaceReviews then points it at the place's
	 * Comments list, whose items are copied into the adapter.
	 */
	private ArrayList<Comment> placeReviews;
	private PlaceReviewAdapter placeReviewsAdapter;
	private Runnable viewPlaceReview;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// PlaceDetailActivity.CurrentPlace must be set before this activity starts, since its Id
		// is read here to fill the @PlaceId slot of the tracked path.
		Tracking.trackPageView(PageUrls.getUrl("/reviews/@PlaceId", PlaceDetailActivity.CurrentPlace.Id));
		Utilities.setApplicationTitle(this);
		setContentView(R.layout.place_reviews);

		placeReviews = new ArrayList<Comment>();
		// Both overrides return false, so no row can be selected or clicked as a list item; the
		// name and photo views inside a row still take their own clicks.
		this.placeReviewsAdapter = new PlaceReviewAdapter(this, R.layout.place_reviews, placeReviews) {
			@Override
			public boolean areAllItemsEnabled() {
				return false;
			}

			@Override
			public boolean isEnabled(int position) {
				return false;
			}
		};

		bindListView();

		this.viewPlaceReview = new Runnable() {
			@Override
			public void run() {
				getPlaceReviews();
			}
		};

		// The dialog is assigned only after the thread starts, yet returnRes never sees it unset:
		// runOnUiThread called from a background thread only posts the task, and that task runs
		// after onCreate returns.
		Thread th = new Thread(null, viewPlaceReview, "MagentoBackground");
		th.start();
		progressDialog = ProgressDialog.show(PlaceReviewsActivity.this, "Lütfen Bekleyiniz...", "Mekan yorumları yükleniyor...");
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result;
		// The search key opens the search screen and consumes the event; every other key goes to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			this.startActivity(new Intent(this.getApplicationContext(), SearchResultTabActivity.class));
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}

		return result;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.menu_home, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both menu entries start a new activity; super is still called for every item, and its
		// return value is what the menu receives.
		switch (item.getItemId()) {

		case R.id.menu_step_to_main_menu:
			startActivity(new Intent(getApplicationContext(), MainViewTabActivity.class));
			break;

		case R.id.menu_step_to_categories:
			startActivity(new Intent(getApplicationContext(), CategoryActivity.class));
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	private void getPlaceReviews() {
		try {
			// Only a reference is taken here, with no network call; if CurrentPlace is null, the
			// exception is printed and returnRes still runs, so the dialog is closed.
			placeReviews = PlaceDetailActivity.CurrentPlace.Comments;
		} catch (Exception e) {
			e.printStackTrace();
		}
		runOnUiThread(returnRes);
	}

	private Runnable returnRes = new Runnable() {

		@Override
		public void run() {

			// A null or empty list leaves the adapter as it was, which is empty on first load; the
			// dialog is dismissed in every case.
			if ((placeReviews != null) && (placeReviews.size() > 0)) {
				placeReviewsAdapter.clear();
				// items is the list given to the constructor, the one the ArrayAdapter displays,
				// so clearing, adding here and then notifying redraws the rows.
				placeReviewsAdapter.items.addAll(placeReviews);
			}
			progressDialog.dismiss();
			placeReviewsAdapter.notifyDataSetChanged();
		}
	};

	private void bindListView() {
		final ListView myList = (ListView) findViewById(R.id.lv_place_reviews);
		myList.setAdapter(this.placeReviewsAdapter);
		myList.setTextFilterEnabled(true);
	}

	/**
	 * Row renderer for Comment items; it reuses inflated rows through the ReviewHolder kept in
	 * each row's tag.
	 */
	private class PlaceReviewAdapter extends ArrayAdapter<Comment> {
		private ArrayList<Comment> items;

		public PlaceReviewAdapter(Context context, int textViewResourceId, ArrayList<Comment> objects) {
			super(context, textViewResourceId, objects);

			this.items = objects;

			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;

			ReviewHolder holder;
			Comment cm = items.get(position);

			// A new row is inflated and its child views are looked up once; a recycled row returns
			// them from its tag instead.
			if (row == null) {

				holder = new ReviewHolder();

				row = mInflater.inflate(R.layout.review_row, null);
				holder.MainPanel = (LinearLayout) row.findViewById(R.id.main_review_pnl);
				holder.Username = (TextView) row.findViewById(R.id.lbl_review_username);
				holder.UserTitle = (TextView) row.findViewById(R.id.lbl_review_user_title);
				holder.UserPoint = (TextView) row.findViewById(R.id.lbl_review_user_point);
				holder.ReviewDate = (TextView) row.findViewById(R.id.lbl_review_date);
				holder.ReviewTitle = (TextView) row.findViewById(R.id.lbl_review_title);
				holder.ReviewBody = (TextView) row.findViewById(R.id.lbl_review_body);
				// UserTitleColor refers to the same label as UserTitle, so the title colors below
				// paint that label's background.
				holder.UserTitleColor = (TextView) row.findViewById(R.id.lbl_review_user_title);
				holder.UserPhoto = (ImageView) row.findViewById(R.id.img_review_user_photo);
				holder.ReviewRate = (ImageView) row.findViewById(R.id.img_review_rating);
				row.setTag(holder);
			} else {
				holder = (ReviewHolder) row.getTag();
			}

			// The user id is stored as the tag of both clickable views, so goToUserProfile can
			// read it back from whichever view was tapped.
			holder.Username.setTag(cm.UserId);
			holder.UserPhoto.setTag(cm.UserId);

			holder.Username.setOnClickListener(goToUserProfile);
			holder.UserPhoto.setOnClickListener(goToUserProfile);

			// Reset on every bind so a recycled row starts from white.
			holder.MainPanel.setBackgroundColor(Color.WHITE);
			// The avatar address is a fixed 96-pixel-wide avatar path with the comment's UserPhoto
			// value appended.
			String url = new StringBuilder("http://www.venues.example/img/avatars/96w/").append(cm.UserPhoto).toString();
			ImageLoader.getInstance().load(holder.UserPhoto, url, true);
			// If Rate holds a fraction the cast drops it, so 3.7 selects the image for 3.
			Utilities.setRatingImage((int) cm.Rate, holder.ReviewRate);

			holder.UserTitle.setText(cm.UserTitle);
			holder.UserPoint.setText(getHtmlFormat("Puan", cm.UserScore));
			holder.Username.setText(cm.Username);

			// Titles other than these three get the layout's gray, so a recycled row does not
			// keep the previous row's color.
			if (cm.UserTitle.equals("Üye")) {
				holder.UserTitleColor.setBackgroundColor(Color.GRAY);
			} else if (cm.UserTitle.equals("Gezgin")) {
				holder.UserTitleColor.setBackgroundColor(Color.argb(255, 234, 147, 4));
			} else if (cm.UserTitle.equals("Guru")) {
				holder.UserTitleColor.setBackgroundColor(Color.argb(255, 122, 203, 50));
			} else {
				holder.UserTitleColor.setBackgroundColor(Color.argb(255, 128, 128, 128));
			}

			// The stored text must match yyyy-MM-dd HH:mm:ss and is shown as dd.MM.yyyy with the
			// time dropped; if parsing fails, the stack trace is printed and the date label keeps
			// whatever text it had.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date dt = df.parse(cm.Date);
				DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
				String timeStamp = dateFormat.format(dt);
				holder.ReviewDate.setText(timeStamp);

			} catch (ParseException e) {
				e.printStackTrace();
			}
			holder.ReviewTitle.setText(cm.Title);
			holder.ReviewBody.setText(cm.Summary);

			return row;
		}

		private View.OnClickListener goToUserProfile = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent userProfileIntent = new Intent(getApplicationContext(), WebViewActivity.class);
				// The tag set in getView is turned back into an int, and parseInt throws if that
				// tag is not numeric.
				userProfileIntent.putExtra(WebViewActivity.EXTRA_WEB_URL, WebUrls.getUserProfile(Integer.parseInt(v.getTag().toString())));
				startActivity(userProfileIntent);
			}
		};
	}

	/**
	 * Builds a two-line label, with the title in small gray text above the value in larger colored
	 * text; getView passes "Puan" and the user's score, so a score of 42 shows the title with 42
	 * under it.
	 */
	public static Spanned getHtmlFormat(String title, int value) {
		return Html.fromHtml("<font size='5px' color='#494949'>" + title + "</font>" + "<br/><font size='8px' color='#ef4e6d'>"
				+ String.valueOf(value) + "</font>");
	}

	/**
	 * Caches a row's child views so getView can skip findViewById when a row is recycled.
	 */
	public class ReviewHolder {

		public LinearLayout MainPanel;
		public TextView Username;
		public TextView UserTitle;
		public TextView UserPoint;
		public TextView ReviewCount;
		public TextView FriendCount;
		public TextView ReviewDate;
		public TextView ReviewTitle;
		public TextView ReviewBody;
		public TextView UserTitleColor;
		public ImageView UserPhoto;
		public ImageView ReviewRate;
	}
}
