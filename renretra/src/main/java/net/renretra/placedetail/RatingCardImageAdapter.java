/*
 * Shows the current place's rating cards in a gallery as 75x75 thumbnails with a border, each
 * loaded from its card's URL.
 */
package net.renretra.placedetail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;

import net.renretra.R;
import net.renretra.entities.ratingcard.RatingCardSummary;
import net.renretra.tools.ImageLoader;

public class RatingCardImageAdapter extends BaseAdapter {
		
    public RatingCardImageAdapter(Context c) {
		mContext = c;
		
		// The card list is captured once here. getView indexes this captured list, while getCount
		// reads the size from PlaceDetailActivity.CurrentPlace on each call.
		mItems = (ArrayList<RatingCardSummary>) PlaceDetailActivity.CurrentPlace.RatingCards;
	}
    
    private ArrayList<RatingCardSummary> mItems;

	public int getCount() {
        return PlaceDetailActivity.CurrentPlace.RatingCards.size();
    }

    /**
     * Returns the position boxed as an Integer, not the RatingCardSummary at that position.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView i = new ImageView(mContext);
        
        String url = mItems.get(position).URL;
        
        ImageLoader.getInstance().load(i, url, true);
        
    	i.setAdjustViewBounds(false);
        Gallery.LayoutParams gl = new Gallery.LayoutParams(75, 75);
        i.setLayoutParams(gl);
        
        i.setBackgroundResource(R.drawable.image_border);        
        
        return i;
    }

    private Context mContext;
}
