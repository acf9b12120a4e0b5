/*
 * Shows the result of a check-in from a static CheckInResponseData that must be set before launch,
 * and finishes at once when it is null. The screen builds an HTML summary from the place name and
 * the previous check-in count. It loads a map thumbnail from PlaceDetailActivity.CurrentPlace. It
 * also fills two lists, earned points and leaderboard, each inside a panel. Two anonymous
 * BaseAdapters read the list fields and mInflater that onCreate sets. Each adapter is attached
 * only when its list is non-empty, and otherwise its panel is hidden.
 */
package net.renretra.checkin;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.renretra.R;
import net.renretra.SuperBaseActivity;
import net.renretra.entities.checkin.CheckInPointRecord;
import net.renretra.entities.checkin.CheckInResponse;
import net.renretra.entities.checkin.UserForLeaderboard;
import net.renretra.google.analytics.Tracking;
import net.renretra.placedetail.PlaceDetailActivity;
import net.renretra.tools.ImageLoader;

public class CheckInResultActivity extends SuperBaseActivity {
	
	/**
	 * Static and shared by all instances. A caller sets it before starting this activity, and it
	 * is not cleared here.
	 */
	public static CheckInResponse CheckInResponseData;

	private LayoutInflater mInflater;
	private List<CheckInPointRecord> mEarnedPointsData;
	private List<UserForLeaderboard> mLeaderBoardData;
	private ListView mEarnedPointsListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(CheckInResponseData == null){
			// The layout is set only in the else branch, so a null response never reaches the view
			// lookups below.
			finish();
		}else{
		
			Tracking.trackPageView("/check-in-result");
	
			setContentView(R.layout.check_in_result_view);
			mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
			mEarnedPointsData = CheckInResponseData.earnedPoints;
			mLeaderBoardData = CheckInResponseData.leaderBoard;
	
			mEarnedPointsListView = (ListView)findViewById(R.id.checkin_result_view_list_earned_points);
			mLeaderBoardListView = (ListView)findViewById(R.id.checkin_result_view_list_leader_board);
	
			TextView tvGeneralInfo = ((TextView)findViewById(R.id.checkin_general_info));
			ImageView imgGeneralInfo = ((ImageView)findViewById(R.id.checkin_map_image));
			LinearLayout pnlEarnedPoints = ((LinearLayout)findViewById(R.id.checkin_earned_points_panel));
			LinearLayout pnlLeaderBoard = ((LinearLayout)findViewById(R.id.checkin_leaderboard_panel));
			
			String html = "<b>" + CheckInResponseData.PlaceName + "</b> mekanına check-in yaptınız.";
			// For example, a count of 3 appends " Daha önce burada <b>3</b> kez bulunmuştunuz.",
			// while a count of 0 leaves only the first sentence.
			if(CheckInResponseData.PreviousCheckInCount > 0){
				html += " Daha önce burada <b>" + CheckInResponseData.PreviousCheckInCount + "</b> kez bulunmuştunuz.";
			}
			tvGeneralInfo.setText(Html.fromHtml(html));
			// Reads the static PlaceDetailActivity.CurrentPlace, so that field must still hold the
			// place checked into.
			ImageLoader.getInstance().load(imgGeneralInfo, PlaceDetailActivity.CurrentPlace.MapThumbnailUrl);
		
			
			// The adapter is attached only for a non-empty list. Its getCount calls size() on the
			// field, so a null list must never reach it.
			if(mEarnedPointsData != null && mEarnedPointsData.size() > 0){
				pnlEarnedPoints.setVisibility(View.VISIBLE);
				mEarnedPointsListView.setAdapter(mEarnedPointsAdapter);
				mEarnedPointsAdapter.notifyDataSetChanged();
			}else{
				pnlEarnedPoints.setVisibility(View.GONE);
			}
	
			if(mLeaderBoardData != null && mLeaderBoardData.size() > 0){
				pnlLeaderBoard.setVisibility(View.VISIBLE);
				mLeaderBoardListView.setAdapter(mLeardBoardAdapter);
				mLeardBoardAdapter.notifyDataSetChanged();
			}else{
				pnlLeaderBoard.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Created as a field initializer before onCreate runs. It reads mInflater and
	 * mEarnedPointsData only when the list view asks for rows, which happens after onCreate has
	 * assigned them.
	 */
	BaseAdapter mEarnedPointsAdapter = new BaseAdapter() {
		public View getView(int position, View convertView, ViewGroup parent) {
			
			CheckInPointRecord checkInPointRecord = getItem(position);
			
			// Each row is inflated anew and convertView is not reused.
			View view = mInflater.inflate(R.layout.checkin_earned_point_row, null);
			
			TextView tvTitle = (TextView)view.findViewById(R.id.checkin_earned_point_title);
			TextView tvPoint = (TextView)view.findViewById(R.id.checkin_earned_point);
			
			tvTitle.setText(checkInPointRecord.Description);
			tvPoint.setText(Integer.toString(checkInPointRecord.Points));
		
			
			
			return view;
		}
		// Every row reports id 0.
		public long getItemId(int arg0) { return 0; }
		public CheckInPointRecord getItem(int arg0) { return mEarnedPointsData.get(arg0); }
		public int getCount() { return mEarnedPointsData.size(); }
	};
	
	BaseAdapter mLeardBoardAdapter = new BaseAdapter() {
		public View getView(int position, View convertView, ViewGroup parent) {
			
			UserForLeaderboard leaderBoardUser = getItem(position);
			
			View view = mInflater.inflate(R.layout.checkin_user_row, null);
			
			TextView tvRank = (TextView)view.findViewById(R.id.checkin_row_rank);
			TextView tvUsername = (TextView)view.findViewById(R.id.checkin_row_username);
			TextView tvPoint = (TextView)view.findViewById(R.id.checkin_row_point);
			ImageView imgUserAvatar = (ImageView)view.findViewById(R.id.checkin_row_user_image);

			// A rank of 2 is shown as "2.".
			tvRank.setText(leaderBoardUser.Rank + ".");
			tvUsername.setText(leaderBoardUser.Username);
			// The score column shows the user's Score7Days value.
			tvPoint.setText(Integer.toString(leaderBoardUser.Score7Days));
			
			ImageLoader.getInstance().load(imgUserAvatar, leaderBoardUser.UserImageURL, false);
			
			return view;
		}
		public long getItemId(int arg0) { return 0; }
		public UserForLeaderboard getItem(int arg0) { return mLeaderBoardData.get(arg0); }
		public int getCount() { return mLeaderBoardData.size(); }
	};
	/**
	 * Assigned in onCreate from the layout, together with the other list view.
	 */
	private ListView mLeaderBoardListView;

}
