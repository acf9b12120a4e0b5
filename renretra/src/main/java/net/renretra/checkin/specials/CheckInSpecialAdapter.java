/*
 * Turns each CheckInSpecial into a row for the specials list, showing the place name, the
 * special's title and the distance. The backing list and the item lookup by position come from
 * ArrayAdapter.
 */
package net.renretra.checkin.specials;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.renretra.R;
import net.renretra.entities.checkin.specials.CheckInSpecial;

public class CheckInSpecialAdapter extends ArrayAdapter<CheckInSpecial> {
	
	private LayoutInflater mInflater;

	public CheckInSpecialAdapter(Context context, int textViewResourceId,
			ArrayList<CheckInSpecial> objects) {
		super(context, textViewResourceId, objects);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    // Each call inflates a new row, and convertView is not reused.
	    View view = mInflater.inflate(R.layout.check_in_special_row, null);
	 
	    CheckInSpecial cis = super.getItem(position);
	 
	    TextView textView = (TextView) view.findViewById(R.id.tv_check_in_special_row_place_name);
	    textView.setText(cis.Name);
	    
	    TextView titleTextView = (TextView) view.findViewById(R.id.tv_check_in_special_row_title);
	    titleTextView.setText(cis.Title);
	    
	    TextView tvDistance = (TextView) view.findViewById(R.id.tv_check_in_special_row_distance);
	    // Two decimals in the default locale, so a Distance of 1.234 gives "1.23 km".
	    tvDistance.setText(String.format("%.2f km", cis.Distance));
	    	    
	    return view;
	}
}
