package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the Android Wheel library's WheelViewAdapter: the items a WheelView shows.
 */
public interface WheelViewAdapter {

	int getItemsCount();

	/**
	 * The view of item index; convertView, when not null, is an earlier view of this adapter to
	 * reuse.
	 */
	View getItem(int index, View convertView, ViewGroup parent);
}
