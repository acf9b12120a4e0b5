package net.renretra.ratingcard;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import net.renretra.BaseActivity;
import net.renretra.MainActivity;
import net.renretra.R;
import net.renretra.UserManagement;
import net.renretra.entities.ratingcard.RatingCard;
import net.renretra.entities.ratingcard.RatingCardItemValue;
import net.renretra.google.analytics.Tracking;
import net.renretra.login.LoginActivity;
import net.renretra.tools.ServerConnection;
import net.renretra.tools.Utilities;

/**
 * First step of a rating card for MainActivity.SelectedPlaceId: one rating bar per item of the
 * place's card, a short message and whether to check in. The next step, the photo and the
 * sending, is RatingCardCameraActivity, which reads the two statics below.
 */
public class RatingCardActivity extends BaseActivity {

	/**
	 * The card of the place, as the server sent it.
	 */
	public static RatingCard RatingCard;
	/**
	 * The card's items with the values the user gave, filled by the next step button.
	 */
	public static ArrayList<RatingCardItemValue> RatingCardItemValues;

	private static final int MAX_MESSAGE_LENGTH = 140;
	private int RC_RATING_CARD_CAMERA = 6412;
	private ProgressDialog mProgressDialog;
	private RatingCard mLoadedRatingCard;
	/**
	 * One bar per card item, in the items' order.
	 */
	private ArrayList<RatingBar> mRatingBars = new ArrayList<RatingBar>();
	private EditText mMessage;
	private TextView mCharacterCount;
	private CompoundButton mCheckIntoPlace;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!UserManagement.isLoginUserLogged(getApplicationContext())) {
			startActivity(new Intent(getApplicationContext(), LoginActivity.class));
			finish();
			return;
		}

		setContentView(R.layout.rating_card_creating);
		Tracking.trackPageView("/rating_card/" + MainActivity.SelectedPlaceId);

		mMessage = (EditText) findViewById(R.id.rating_card_txt_extra_message);
		mCharacterCount = (TextView) findViewById(R.id.rating_card_tv_character_count);
		mCheckIntoPlace = (CompoundButton) findViewById(R.id.tbtn_check_in_to_place);

		mMessage.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_MESSAGE_LENGTH) });
		mMessage.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				showRemainingCharacters();
			}
		});
		showRemainingCharacters();

		findViewById(R.id.rating_card_next_step).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goToNextStep();
			}
		});

		new Thread(null, mLoadRatingCard, "LoadingRatingCard").start();
		mProgressDialog = ProgressDialog.show(this, "Lütfen Bekleyiniz...", "Mekan kartı yükleniyor...");
	}

	private void showRemainingCharacters() {
		mCharacterCount.setText(Integer.toString(MAX_MESSAGE_LENGTH - mMessage.getText().length()));
	}

	/**
	 * Runs on a worker thread. Any answer that is not a JSON object leaves the card null.
	 */
	private Runnable mLoadRatingCard = new Runnable() {
		public void run() {
			mLoadedRatingCard = null;
			try {
				String jSon = new ServerConnection().GetJSONData("ratingcard/get/" + MainActivity.SelectedPlaceId + "/?", false);
				if (jSon.startsWith("{")) {
					Type type = new TypeToken<RatingCard>() {}.getType();
					mLoadedRatingCard = new Gson().fromJson(jSon, type);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Utilities.LogException(e);
			} finally {
				runOnUiThread(mShowRatingCard);
			}
		}
	};

	private Runnable mShowRatingCard = new Runnable() {
		public void run() {
			mProgressDialog.dismiss();
			if (mLoadedRatingCard == null || mLoadedRatingCard.getItems() == null || mLoadedRatingCard.getItems().size() == 0) {
				Utilities.warnUserWithToast(getApplicationContext(), "Mekan kartı yüklenemedi. Lütfen tekrar deneyiniz!");
				finish();
				return;
			}

			RatingCard = mLoadedRatingCard;
			((TextView) findViewById(R.id.rating_card_creating_place_name_textview)).setText(RatingCard.getPlaceName());

			LinearLayout itemsPanel = (LinearLayout) findViewById(R.id.pnl_rating_card_items);
			for (RatingCardItemValue item : RatingCard.getItems()) {
				View row = getLayoutInflater().inflate(R.layout.rating_card_item_row, itemsPanel, false);
				((TextView) row.findViewById(R.id.rating_card_item_row_title)).setText(item.getTitle());
				mRatingBars.add((RatingBar) row.findViewById(R.id.rating_card_item_row_ratingbar));
				itemsPanel.addView(row);
			}
		}
	};

	/**
	 * Takes each bar's stars as its item's value, e.g. 4 of 5 stars gives 4, and opens the
	 * camera step.
	 */
	private void goToNextStep() {
		RatingCardItemValues = new ArrayList<RatingCardItemValue>();
		int i = 0;
		for (RatingCardItemValue item : RatingCard.getItems()) {
			item.setValue(Math.round(mRatingBars.get(i++).getRating()));
			RatingCardItemValues.add(item);
		}

		Intent cameraIntent = new Intent(this, RatingCardCameraActivity.class);
		cameraIntent.putExtra(RatingCardCameraActivity.EXTRA_CHECK_INTO_PLACE, mCheckIntoPlace.isChecked());
		cameraIntent.putExtra(RatingCardCameraActivity.EXTRA_USER_MESSAGE, mMessage.getText().toString());
		startActivityForResult(cameraIntent, RC_RATING_CARD_CAMERA);
	}

	/**
	 * The camera step answers RESULT_OK once the card is sent; that answer goes back to the caller
	 * and this screen closes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == RC_RATING_CARD_CAMERA && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
