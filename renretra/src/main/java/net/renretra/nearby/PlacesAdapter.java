/*
 * Renders SectionPlace rows in one of four layouts: plain header, big menu header, more row, or
 * place row. Each call inflates a new view, leaving convertView unused, and tags it with a fresh
 * ViewHolder whose flags pick the fill-in branch below. items is the same list handed to
 * ArrayAdapter, so rows the activity appends to it show after notifyDataSetChanged.
 */
package net.renretra.nearby;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.renretra.R;
import net.renretra.UserManagement;
import net.renretra.entities.places.SectionPlace;
import net.renretra.entities.utilities.DataTypes;
import net.renretra.entities.utilities.ViewHolder;
import net.renretra.tools.ImageLoader;
import net.renretra.tools.Utilities;

public class PlacesAdapter extends ArrayAdapter<SectionPlace> {
    /**
     * Decided once in the constructor: distances are hidden while the user has picked a different
     * city.
     */
    private boolean showDistance = true;
	private LayoutInflater mInflater;
	public ArrayList<SectionPlace> items;
	private DataTypes mDataType = DataTypes.NEAR_BY_AND_TOP_PLACES;

	public PlacesAdapter(Context context, int textViewResourceId, ArrayList<SectionPlace> objects, DataTypes dataType) {
		super(context, textViewResourceId, objects);
		this.mDataType = dataType;
		this.items = objects;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		showDistance = !UserManagement.isUserSelectDifferentCity();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

		SectionPlace o = items.get(position);

		ViewHolder holder = new ViewHolder();

		// Headers split on IsMenu: without it the small row_header, with it the big layout that
		// also has a background panel and detail text.
		if (o.IsHeader && !o.IsMenu) {
			view = mInflater.inflate(R.layout.row_header, null);
			holder.sectionName = (TextView) view.findViewById(R.id.txt_row_header);
			holder.isSection = true;
		}
		else if (o.IsHeader && o.IsMenu) {
			view = mInflater.inflate(R.layout.row_header_big, null);
			holder.sectionName = (TextView) view.findViewById(R.id.txt_row_header);
			holder.sectionBackground = (RelativeLayout) view.findViewById(R.id.pnl_row_header_big);
			holder.sectionDetailOK = (TextView) view.findViewById(R.id.section_detail_ok);
			holder.isSection = true;
		}
		else {
			if (o.IsMoreButton) {
				view = mInflater.inflate(R.layout.list_more_view, null);
				holder.MoreButton = (TextView) view.findViewById(R.id.tv_more);
				holder.isMoreButton = true;
			}
			else {
				view = mInflater.inflate(R.layout.row, null);
				holder.placeName = (TextView) view.findViewById(R.id.toptext);
				holder.placeDistance = (TextView) view.findViewById(R.id.bottomright);
				holder.placeProvince = (TextView) view.findViewById(R.id.bottomtext);				
				holder.logoImage = (ImageView) view.findViewById(R.id.img_near_by_place_logo);				
				holder.ratingImage = (ImageView) view.findViewById(R.id.img_rating);	
				holder.isSection = false;	
				holder.checkInSpecialImage = (ImageView) view.findViewById(R.id.img_special);
			}
		}

		view.setTag(holder);

		if (holder.isSection) {
			holder.sectionName.setText(o.HeaderTitle);
			// Only the big menu header looks up sectionBackground and sectionDetailOK, so this
			// branch depends on CheckInSpecials rows being built as menu headers, as PlacesManager
			// does.
			if (o.ActionType == "CheckInSpecials") {
				holder.sectionBackground.setBackgroundDrawable(view.getResources().getDrawable(R.drawable.check_in_special_in_place_background));
				holder.sectionName.setTextColor(Color.WHITE);
				holder.sectionDetailOK.setTextColor(Color.WHITE);
			}			
		}
		else if (holder.isMoreButton) {
			// tv_more_clicked parses this position to remove the more row from the list.
			holder.MoreButton.setTag(position);
		}
		else {
			// Rows whose logo is nologo.png load no image and keep whatever the layout shows.
			if (!o.LogoFileName.equals("nologo.png")) {
				String logoUrl = new StringBuilder("http://img.venues.example/logos/96/").append(o.LogoFileName).toString();
				Log.i("IMG_URL", new StringBuilder(String.valueOf(o.PlaceName)).append("-").append(logoUrl).toString());
				ImageLoader.getInstance().load(holder.logoImage, logoUrl, true);
			}
			// The score is rounded to the nearest whole number before picking a rating image, e.g.
			// 3.5 becomes 4.
			Utilities.setRatingImage(Math.round(o.AScore), holder.ratingImage);
			holder.placeName.setText(o.PlaceName);
			holder.placeProvince.setText(o.ProvinceName);
			if (showDistance) {
				holder.placeDistance.setVisibility(View.VISIBLE);
				// Two decimals in the default locale, e.g. 1.234 shows as 1.23 km.
				holder.placeDistance.setText(String.format("%.2f km", o.Distance));
			}
			else holder.placeDistance.setVisibility(View.GONE);
			// The specials icon shows only when the place has at least one check-in special.
			if (o.CheckInSpecialCount > 0) {
				holder.checkInSpecialImage.setVisibility(View.VISIBLE);
			}
			else {
				holder.checkInSpecialImage.setVisibility(View.GONE);
			}
		}

		return view;
	}
}
