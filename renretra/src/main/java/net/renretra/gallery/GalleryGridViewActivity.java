/*
 * Shows a gallery's page images as a thumbnail grid and reports the chosen page back to the
 * activity that started it. onCreate reads the image URLs, the starting index and the gallery
 * title, URL name, keywords and cover image from the intent extras. The URL list feeds the inner
 * adapter, and the other strings feed shareGallery. Tapping a thumbnail or the slide-view button
 * sets a RESULT_OK result holding an "index" extra and finishes, so the caller can move its pager
 * to that position.
 */
package net.renretra.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

import net.renretra.R;
import net.renretra.social.Sharing;
import net.renretra.tools.ImageLoader;

public class GalleryGridViewActivity extends Activity
{
	private GridView gridView;
	private ArrayList<String> urls;
	private Button btnGridView;
	private String mGalleryImage;
	private String mTitle;
	private String mUrlName;
	private String mKeywords;

	private String mSharringSuccedMessage = "Galeri paylaşıldı! Teşekkür ederiz!";
	private String mSharingFailedMessage = "Galeri paylaşımı başarısız oldu!";

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_detail_grid_view);

		gridView = (GridView) findViewById(R.id.gallery_grid_view);
		btnGridView = (Button) findViewById(R.id.gallery_detail_btn_grid_view);
		btnGridView.setSelected(true);

		Bundle extras = getIntent().getExtras();

		// The URL at list position n is shown in grid cell n, and n is what gets returned as
		// "index".
		urls = extras.getStringArrayList("pages");
		int selectedIndex = extras.getInt("index");

		mTitle = extras.getString("title");
		mUrlName = extras.getString("url");
		mKeywords = extras.getString("keywords");
		mGalleryImage = extras.getString("image");

		gridView.setAdapter(new GridViewImageAdapter(this, urls));
		// Scrolls the grid so the page the caller was showing is in view.
		gridView.setSelection(selectedIndex);
		gridView.setOnItemClickListener(gridViewItemClickListener);
	}

	/**
	 * The tapped position goes back as "index"; e.g. tapping the first thumbnail returns 0.
	 */
	private AdapterView.OnItemClickListener gridViewItemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Intent resultIntent = new Intent();
			resultIntent.putExtra("index", position);
			setResult(RESULT_OK, resultIntent);
			btnGridView.setSelected(false);
			finish();
		}
	};

	public void switchToGridView(View v)
	{
	};

	public void switchToSlideView(View v)
	{
		Intent resultIntent = new Intent();
		// Reports the grid's selected position, which AdapterView gives as -1 when nothing is
		// selected.
		resultIntent.putExtra("index", gridView.getSelectedItemPosition());
		setResult(RESULT_OK, resultIntent);
		btnGridView.setSelected(false);
		finish();
	}

	public void shareGallery(View v)
	{
		// The link always points at page 1, because this activity receives only image URLs and no
		// per-page order values.
		int galleryPageNo = 1;

		Sharing sharing = new Sharing(this);
		String titleOrSubject = mTitle + " - Placely Galeri";
		String galleryUrl = "http://www.placely.example/galeriler/" + mUrlName + "/" + galleryPageNo;
		String bodyOrDescription = "Placely Galerisi'ne göz at:\n http://www.placely.example/galeriler/" + mUrlName + "/" + galleryPageNo;
		String facebookStatus = mTitle + " - Placely Galerisi'ne göz at!";
		String facebookDescription = mKeywords;

		sharing.share("Galeriyi paylaş",
						titleOrSubject,
						mGalleryImage,
						bodyOrDescription,
						galleryUrl,
						facebookDescription,
						facebookStatus,
						mSharringSuccedMessage,
						mSharingFailedMessage);
	}

	/**
	 * Each cell shows one URL from the list. A convertView supplied by the grid is reused, and its
	 * image is loaded again for the new position every time, so a recycled cell shows the right
	 * picture.
	 */
	private class GridViewImageAdapter extends BaseAdapter
	{
		private Context mContext;
		private ArrayList<String> mPages;
		private LayoutInflater mLayoutInflater;

		public GridViewImageAdapter(Context context, ArrayList<String> pages)
		{
			this.mContext = context;
			this.mPages = pages;
			mLayoutInflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount()
		{
			return this.mPages.size();
		}

		@Override
		public Object getItem(int position)
		{
			return this.mPages.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Items have no stable ids; every position reports 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = mLayoutInflater.inflate(R.layout.gallery_gridview_column, null);
			}

			ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1113);

			ImageLoader.getInstance(true).load(imageView, getItem(position).toString(), true);

			return convertView;
		}
	};
}
