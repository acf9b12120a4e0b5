package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Stand-in for the Android Wheel library's ArrayWheelAdapter: the items of an array, each shown as
 * its toString() in a plain TextView.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private T[] mItems;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context, 0, 0);
		mItems = items;
	}

	@Override
	public int getItemsCount() {
		return mItems.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		T item = mItems[index];
		return item == null ? null : item.toString();
	}
}
