package net.renretra.place.photogallery;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;

import net.renretra.BaseActivity;
import net.renretra.R;
import net.renretra.entities.places.PlaceImage;
import net.renretra.google.analytics.PageUrls;
import net.renretra.google.analytics.Tracking;
import net.renretra.placedetail.PlaceDetailActivity;
import net.renretra.tools.ImageLoader;

/**
 * The current place's photos at their big size, one screen each, swiped sideways.
 */
public class PlacePhotoGalleryActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.place_gallery);
		Tracking.trackPageView(PageUrls.getUrl(PageUrls.PAGE_VIEW_GALLERY, PlaceDetailActivity.CurrentPlace.Id));

		// place_gallery reuses the photo strip's id of place_detail for its own gallery.
		Gallery gallery = (Gallery) findViewById(R.id.gallery_place_photos);
		gallery.setAdapter(new BigImageAdapter(PlaceDetailActivity.CurrentPlace.PlaceImages));
	}

	private class BigImageAdapter extends BaseAdapter {

		private ArrayList<PlaceImage> mItems;

		public BigImageAdapter(ArrayList<PlaceImage> items) {
			mItems = items;
		}

		public int getCount() {
			return mItems.size();
		}

		public Object getItem(int position) {
			return mItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i = new ImageView(PlacePhotoGalleryActivity.this);

			// Big pictures go through the large images loader, as the galleries do.
			ImageLoader.getInstance(true).load(i, mItems.get(position).BigSizeName, true);

			i.setScaleType(ImageView.ScaleType.FIT_CENTER);
			i.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			return i;
		}
	}
}
