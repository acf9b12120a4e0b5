/*
 * Feeds a gallery with one 64x64 avatar image per checked-in user, loading each image from the
 * server's 64w avatar folder by the user's AvatarFileName.
 */
package net.renretra.placedetail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;

import net.renretra.entities.placedetail.CheckedInUser;
import net.renretra.tools.ImageLoader;

public class CheckInAdapter extends ArrayAdapter<CheckedInUser> {

	private ArrayList<CheckedInUser> mSource;
	private Context mContext;
	
	/**
	 * Keeps its own reference to the list given to the superclass; getCount, getItem and getItemId
	 * all read through that reference.
	 */
	public CheckInAdapter(Context context, int textViewResourceId, ArrayList<CheckedInUser> objects) {
		super(context, textViewResourceId, objects);
		
		mSource = objects;
		mContext = context;
	}

	public int getCount() {
        return mSource.size();
    }

    public CheckedInUser getItem(int position) {
        return mSource.get(position);
    }

    /**
     * Uses the user's UserId as the row id instead of the position.
     */
    public long getItemId(int position) {
        return mSource.get(position).UserId;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedInUser o = getItem(position);

        // A new ImageView is built on each call, and convertView is not reused.
        ImageView i = new ImageView(mContext);

        String url = "http://www.venueguide.example/img/avatars/64w/" + o.AvatarFileName;
        ImageLoader.getInstance().load(i, url, true, true);                
        
        i.setLayoutParams(new Gallery.LayoutParams(64, 64));

        return i;
    }
}
