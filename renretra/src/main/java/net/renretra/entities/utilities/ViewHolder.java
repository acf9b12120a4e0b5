/*
 * Public fields group one row's text, image and layout views with its more-button and section
 * flags and its place id, so a row's widgets can be kept together.
 */
package net.renretra.entities.utilities;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holds the views of a list row.
 */
public class ViewHolder {

	public TextView placeDistance;
	public TextView placeName;
	public TextView placeProvince;
	public TextView MoreButton;
	public TextView sectionName;
	public TextView sectionDetailOK;
	public RelativeLayout sectionBackground;
	public boolean isMoreButton;
	public boolean isSection;
	public ImageView logoImage;
	public ImageView ratingImage;
	public ImageView checkInSpecialImage;
	public int placeId;
}
