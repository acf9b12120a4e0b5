package net.renretra.review;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import net.renretra.BaseActivity;
import net.renretra.R;
import net.renretra.entities.places.Place;
import net.renretra.entities.utilities.RenretraJson;
import net.renretra.google.analytics.PageUrls;
import net.renretra.google.analytics.Tracking;
import net.renretra.placedetail.PlaceDetailActivity;
import net.renretra.placedetail.PlaceDetails;
import net.renretra.tools.Utilities;

/**
 * Review form for PlaceDetailActivity.CurrentPlace: a rating, a title, a body and whether the
 * server should also share the review on Facebook.
 */
public class AddReviewActivity extends BaseActivity {

	private Place mCurrentPlace;
	private RatingBar mRatingBar;
	private EditText mReviewTitle;
	private EditText mReviewBody;
	private CompoundButton mFacebookSharing;
	private ProgressDialog mProgressDialog;
	private RenretraJson mResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_review);

		mCurrentPlace = PlaceDetailActivity.CurrentPlace;
		Tracking.trackPageView(PageUrls.getUrl(PageUrls.PAGE_VIEW_ADD_REVIEW, mCurrentPlace.Id));

		((TextView) findViewById(R.id.tv_place_name)).setText(mCurrentPlace.Name);
		mRatingBar = (RatingBar) findViewById(R.id.ratingbar_place_review_rate);
		mReviewTitle = (EditText) findViewById(R.id.txt_review_title);
		mReviewBody = (EditText) findViewById(R.id.txt_review_body);
		mFacebookSharing = (CompoundButton) findViewById(R.id.btnFbSharing);

		((Button) findViewById(R.id.btn_add_review)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendReview();
			}
		});
	}

	/**
	 * The form is read on the UI thread; the request runs on a worker thread and mReturnRes shows
	 * its answer.
	 */
	private void sendReview() {
		final String title = mReviewTitle.getText().toString();
		final String body = mReviewBody.getText().toString();
		final int rating = Math.round(mRatingBar.getRating());
		final boolean isFacebookSharing = mFacebookSharing.isChecked();

		new Thread(null, new Runnable() {
			public void run() {
				mResult = null;
				try {
					mResult = new PlaceDetails().AddReview(mCurrentPlace.Id, title, body, rating, isFacebookSharing);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					runOnUiThread(mReturnRes);
				}
			}
		}, "AddReview").start();
		mProgressDialog = ProgressDialog.show(this, "Lütfen Bekleyiniz...", "Yorumunuz gönderiliyor...");
	}

	private Runnable mReturnRes = new Runnable() {
		public void run() {
			mProgressDialog.dismiss();
			if (mResult != null && mResult.Status == RenretraJson.JsonStatus.SUCCEED) {
				Utilities.warnUserWithToast(getApplicationContext(), "Yorumunuz için teşekkür ederiz!");
				Tracking.trackEvent("Clicks", PageUrls.EVENT_SEND_REVIEW, "sent", mCurrentPlace.Id);
				finish();
			}
			else if (mResult != null && mResult.Data != null && mResult.Data.length() > 0) {
				// The server's own reason, e.g. no signed-in user or an unknown place.
				Utilities.warnUserWithToast(getApplicationContext(), mResult.Data);
			}
			else {
				Utilities.warnUserWithToast(getApplicationContext(), "Yorumunuz gönderilemedi. Lütfen tekrar deneyiniz!");
			}
		}
	};
}
