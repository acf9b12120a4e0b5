package net.renretra.place.photogallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;

import net.renretra.R;
import net.renretra.entities.places.PlaceImage;
import net.renretra.placedetail.PlaceDetailActivity;
import net.renretra.tools.ImageLoader;

/**
 * Gallery of the current place's photo thumbnails, 75x75 each, drawn with a border.
 */
public class ImageAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<PlaceImage> mItems;

	public ImageAdapter(Context c) {
		mContext = c;
		mItems = PlaceDetailActivity.CurrentPlace.PlaceImages;
	}

	public int getCount() {
		return mItems.size();
	}

	/**
	 * Returns the position itself, not the image.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView i = new ImageView(mContext);

		// A file name without a scheme, which ImageLoader fetches from the API host.
		ImageLoader.getInstance().load(i, mItems.get(position).Name, true);

		i.setAdjustViewBounds(false);
		i.setLayoutParams(new Gallery.LayoutParams(75, 75));
		i.setBackgroundResource(R.drawable.image_border);

		return i;
	}
}
