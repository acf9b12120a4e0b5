/*
 * Shows a map balloon for one OverlayItem: the frame, padded from its edges, holds a LinearLayout
 * filled from the balloon_overlay layout, and setData copies the item's title and snippet into it,
 * hiding any part that is null. The close button hides only the inner layout, and the next setData
 * call shows it again.
 */
package net.renretra.maps;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;

import net.renretra.R;

public class BalloonOverlayView extends FrameLayout {
	
	private LinearLayout layout; 
	private TextView title;
	private TextView snippet;   
	private ImageView gotoPlaceDetailImage;
	
	public BalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context);
		
		// Horizontal padding is 10 px on each side; the bottom padding is the offset passed in.
		setPadding(10, 0, 10, balloonBottomOffset);
		
		layout = new LinearLayout(context);
		layout.setVisibility(LinearLayout.VISIBLE);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with layout as root attaches the views to it and returns layout itself, so the
		// lookups below search inside it.
		View v = inflater.inflate(R.layout.balloon_overlay, layout);
		title = (TextView) v.findViewById(R.id.balloon_item_title);
		snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);   
		ImageView close = (ImageView) v.findViewById(R.id.close_img_button);
		close.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				layout.setVisibility(View.GONE);
			}
		});
		
		gotoPlaceDetailImage = (ImageView) v.findViewById(R.id.img_button_go_to_place);
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.NO_GRAVITY;   
		addView(layout, params);
	}
	
	public void setData(OverlayItem item) {
		layout.setVisibility(VISIBLE);
		if (item.getTitle() != null) {
			title.setVisibility(VISIBLE);
			// Titles of the form "placeId###name" carry a link to the place detail
			if (item.getTitle().contains("###"))
			{
				String[] placeInfo = item.getTitle().split("###");
				gotoPlaceDetailImage.setVisibility(VISIBLE);
				// The part before ### becomes the tag and the rest the shown title, e.g.
				// "42###Cafe" tags "42" and shows "Cafe".
				gotoPlaceDetailImage.setTag(placeInfo[0]);
				title.setText(placeInfo[1]);
			}
			else
			{
				title.setText(item.getTitle());	
				gotoPlaceDetailImage.setVisibility(GONE);
			}						
		}
		else {
			title.setVisibility(GONE);
		}
		
		if (item.getSnippet() != null) {
			snippet.setVisibility(VISIBLE);
			snippet.setText(item.getSnippet());    
		}
		else {
			snippet.setVisibility(GONE); 
		}
	}
}
