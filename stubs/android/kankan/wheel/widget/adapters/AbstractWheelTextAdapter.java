package kankan.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the Android Wheel library's AbstractWheelTextAdapter: each item is a text. With an
 * item layout, that layout is inflated and the text goes into its TextView with the item text id
 * (or into the layout itself when it is a TextView); with none, the item is a plain centred
 * TextView of the text size.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	private static final int DEFAULT_TEXT_SIZE = 24;
	private static final int ITEM_PADDING = 5;

	private Context mContext;
	private int mItemResource;
	private int mItemTextResource;
	private int mTextSize = DEFAULT_TEXT_SIZE;

	/**
	 * itemResource: the item layout, 0 for a plain TextView; itemTextResource: the TextView in it,
	 * 0 when the layout is the TextView.
	 */
	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		mContext = context;
		mItemResource = itemResource;
		mItemTextResource = itemTextResource;
	}

	public void setItemTextResource(int itemTextResource) {
		mItemTextResource = itemTextResource;
	}

	/**
	 * Text size in sp of the plain TextView items.
	 */
	public void setTextSize(int textSize) {
		mTextSize = textSize;
	}

	protected abstract CharSequence getItemText(int index);

	public View getItem(int index, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = createItemView(parent);
		}
		TextView text = getTextView(view);
		if (text != null) {
			text.setText(getItemText(index));
		}
		return view;
	}

	private View createItemView(ViewGroup parent) {
		if (mItemResource != 0) {
			return LayoutInflater.from(mContext).inflate(mItemResource, parent, false);
		}
		TextView text = new TextView(mContext);
		text.setGravity(Gravity.CENTER);
		text.setSingleLine(true);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_PADDING,
				mContext.getResources().getDisplayMetrics());
		text.setPadding(0, padding, 0, padding);
		return text;
	}

	private TextView getTextView(View view) {
		if (mItemTextResource == 0) {
			return view instanceof TextView ? (TextView) view : null;
		}
		return (TextView) view.findViewById(mItemTextResource);
	}
}
