/*
 * Shows a list of nearby check-in specials. onCreate wires the list, starts a background thread
 * running mViewCheckInSpecials and shows a progress dialog. The worker fetches one page through
 * CheckInSpecialsManager into mCheckInSpecials, then posts mReturnResults to the UI thread. That
 * step dismisses the dialog and either binds the list through CheckInSpecialAdapter or closes the
 * activity. Tapping a row opens PlaceDetailActivity for that row's place.
 */
package net.renretra.checkin.specials;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collection;

import net.renretra.BaseActivity;
import net.renretra.MainActivity;
import net.renretra.R;
import net.renretra.entities.checkin.specials.CheckInSpecial;
import net.renretra.google.analytics.Tracking;
import net.renretra.placedetail.PlaceDetailActivity;
import net.renretra.tools.Utilities;

public class CheckInSpecialActivity extends BaseActivity{
	
	private ListView mListView;
	/**
	 * Page index sent with the server request; it starts at 0 and nothing in this class changes
	 * it.
	 */
	protected int pageIndex;
	protected ArrayList<CheckInSpecial> mCheckInSpecials;
	private ProgressDialog mProgressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_in_specials);
		Tracking.trackPageView("/check-in-specials");
		mListView = (ListView) findViewById(R.id.lv_check_in_specials);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CheckInSpecial selectedCheckInSpecial = (CheckInSpecial) mListView.getItemAtPosition(position);
				// The place id goes into a static field, not into intent extras, so it is set
				// before the next activity starts.
				MainActivity.SelectedPlaceId=selectedCheckInSpecial.PlaceId;
				Intent myIntent = new Intent(view.getContext(), PlaceDetailActivity.class);
		         startActivity(myIntent);
			}
		});
		new Thread(null, mViewCheckInSpecials, "LoadingCheckInSpecials").start();
		mProgressDialog = ProgressDialog.show(this,    
                "Lütfen Bekleyiniz...", "Yakınınızdaki kampanyalar aranıyor...");  
	}
	
	private Runnable mViewCheckInSpecials = new Runnable() {

		@Override
		public void run() {
			try 
			{
				// The list is created before the request, so if the request throws, the UI thread
				// still gets an empty, non-null list and shows an empty view instead of finishing.
				mCheckInSpecials=new ArrayList<CheckInSpecial>();  
				Collection<CheckInSpecial> coll=new CheckInSpecialsManager().GetNearByCheckInSpecials(pageIndex);
				if (coll != null)
					mCheckInSpecials.addAll(coll);
				else
					mCheckInSpecials = null;
			}
			catch (Exception e) {
				e.printStackTrace();
				Utilities.warnUserWithToast(getApplicationContext(), "Kampanyalar yüklenemedi. Lütfen tekrar deneyiniz!");
			}
			finally {
				// Runs on success and on failure alike, so the progress dialog is always
				// dismissed.
				runOnUiThread(mReturnResults);     
			}
			
		}
		
		private Runnable mReturnResults = new Runnable() {
			private CheckInSpecialAdapter mCheckInSpecialAdapter;

			@Override
			public void run() {
				mProgressDialog.dismiss();
				if(mCheckInSpecials != null)     {
					mCheckInSpecialAdapter = new CheckInSpecialAdapter(getApplicationContext(), R.id.lv_check_in_specials, mCheckInSpecials);
				    mListView.setAdapter(mCheckInSpecialAdapter);
				    mCheckInSpecialAdapter.notifyDataSetChanged();
				}
				else{
					// Reached only when the manager returned null; a thrown exception leaves an
					// empty list instead.
					finish();
				}
					
			}
	    };  

	};  
}
