/*
 * Shows one gallery as a swipeable pager of pages and lets the user switch to a thumbnail grid,
 * share the current page or open the place a page points to. The gallery is found by the int extra
 * "id" in the launching intent. onCreate loads it synchronously through GalleryManager and
 * installs the inner pager adapter, which reads the same gallery field to build one view per page.
 * The grid activity is started for a result with the page image URLs and the current index, and
 * onActivityResult moves the pager to the index it returns. Every share and navigation action
 * reads the page at the pager's current position, so the page list order and the pager index must
 * stay aligned.
 */
package net.renretra.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import java.util.ArrayList;

import net.renretra.MainActivity;
import net.renretra.R;
import net.renretra.entities.gallery.Gallery;
import net.renretra.entities.gallery.GalleryPage;
import net.renretra.placedetail.PlaceDetailActivity;
import net.renretra.social.Sharing;
import net.renretra.social.facebook.FacebookSharingActivity;
import net.renretra.tools.ImageLoader;

public class GalleryDetailActivity extends Activity
{
	// İlgili galeri
	private Gallery gallery;

	// bu değer grid view activity ile ilişkilendirilir
	private int requestCodeForGridViewActivity = 10211;

	// galeri sosyal platformlarla paylaşılınca gösterilecek mesajlar
	private String mSharringSuccedMessage = "Galeri paylaşıldı! Teşekkür ederiz!";
	/**
	 * Both messages go to Sharing in shareGallery and, as extras, to the Facebook sharing
	 * activity.
	 */
	private String mSharingFailedMessage = "Galeri paylaşımı başarısız oldu!";

	/**
	 * Kept for the adapter's instantiateItem, which inflates one page view per call.
	 */
	private LayoutInflater mLayoutInflater;
	/**
	 * Slide-mode toggle: selected while the pager is shown, cleared while the grid activity is
	 * open.
	 */
	private Button btnSlideView;
	/**
	 * Its current item is the page index that every share and navigation action reads.
	 */
	private ViewPager awesomePager;

	protected void onCreate(android.os.Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_detail);

		// The inflater must be set before the adapter is attached below, since the pager may start
		// creating pages from then on.
		mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		btnSlideView = (Button) findViewById(R.id.gallery_detail_btn_slide_view);
		btnSlideView.setSelected(true);

		// galeri detay bilgilerini getiriyoruz
		Bundle extras = this.getIntent().getExtras();

		// getGallery blocks on a server request and returns null on an I/O failure or a null
		// response; getCount then reports zero pages, which switchToGridView, shareGallery and
		// gotoPlace check before indexing pages.
		GalleryManager gm = new GalleryManager();
		int galleryId = extras.getInt("id");
		gallery = gm.getGallery(galleryId);

		// sayfaları göstermek için bir pager ayarlıyoruz
		AwesomePagerAdapter awesomeAdapter = new AwesomePagerAdapter();
		awesomePager = (ViewPager) findViewById(R.id.awesomepager);
		awesomePager.setAdapter(awesomeAdapter);
	}

	/**
	 * Builds the grid activity's input: each page's image URL in list order, so a grid position
	 * equals a pager index, plus the current index and the gallery fields the grid needs for its
	 * own share action.
	 */
	public void switchToGridView(final View v)
	{
		// Returns early when no pages are loaded; this also covers a null gallery, because
		// getCount then reports zero.
		if (awesomePager.getAdapter().getCount() == 0) return;
		Intent gridViewIntent = new Intent(getApplicationContext(), GalleryGridViewActivity.class);
		ArrayList<String> galleryPageImageUrls = new ArrayList<String>();

		for (GalleryPage galleryPage : gallery.getPages())
		{
			galleryPageImageUrls.add(galleryPage.getImageURL());
		}

		int index = awesomePager.getCurrentItem();
		gridViewIntent.putStringArrayListExtra("pages", galleryPageImageUrls);
		gridViewIntent.putExtra("index", index);
		gridViewIntent.putExtra("title", gallery.getTitle());
		gridViewIntent.putExtra("url", gallery.getUrlName());
		gridViewIntent.putExtra("keywords", gallery.getKeywords());
		gridViewIntent.putExtra("image", gallery.getThumbnailURL());
		// The slide button is reselected in onActivityResult when the grid returns RESULT_OK.
		btnSlideView.setSelected(false);
		startActivityForResult(gridViewIntent, requestCodeForGridViewActivity);
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a RESULT_OK from the grid request moves the pager; any other result leaves the
		// position unchanged and the slide button deselected.
		if (requestCode == requestCodeForGridViewActivity && resultCode == RESULT_OK)
		{
			// Falls back to the current item if the result has no "index", so the pager stays put.
			// For example, tapping the fourth thumbnail returns 3, and page 4 is shown.
			int selectedIndex = data.getIntExtra("index", awesomePager.getCurrentItem());
			awesomePager.setCurrentItem(selectedIndex);
			btnSlideView.setSelected(true);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	public void switchToSlideView(final View v)
	{
	}

	public void shareGallery(final View v)
	{
		if (awesomePager.getAdapter().getCount() == 0) return;
		// The shared link uses the page's own page order, not the pager index; e.g. index 2 with
		// page order 3 gives a link ending in "/3".
		int galleryPageNo = gallery.getPages().get(awesomePager.getCurrentItem()).getPageOrder();
		Sharing sharing = new Sharing(this);
		String titleOrSubject = gallery.getShortTitle() + " - Placely Galeri";
		String galleryUrl = "http://www.placely.example/galeriler/" + gallery.getUrlName() + "/" + galleryPageNo;
		String imageUrl = gallery.getPages().get(awesomePager.getCurrentItem()).getImageURL();
		String bodyOrDescription = "Placely Galerisi'ne göz at:\n http://www.placely.example/galeriler/" + gallery.getUrlName() + "/" + galleryPageNo;
		String facebookStatus = gallery.getTitle() + " - Placely Galerisi'ne göz at!";
		String facebookDescription = gallery.getKeywords();

		// Sharing takes these Strings by position, so swapping two of them still compiles but
		// sends the wrong content.
		sharing.share("Galeriyi paylaş",
						titleOrSubject,
						imageUrl,
						bodyOrDescription,
						galleryUrl,
						facebookDescription,
						facebookStatus,
						mSharringSuccedMessage,
						mSharingFailedMessage);
	}

	/**
	 * Builds the same link as shareGallery and hands the subject and text to whichever app the
	 * user picks in the system chooser.
	 */
	public void shareGalleryViaEmail(final View v)
	{
		int galleryPageNo = gallery.getPages().get(awesomePager.getCurrentItem()).getPageOrder();
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, gallery.getShortTitle() + " - Placely Galeri");
		intent.putExtra(
						Intent.EXTRA_TEXT,
						"Placely Galerisi'ne göz at:\n http://www.placely.example/galeriler/"
										+ gallery.getUrlName() + "/" + galleryPageNo);
		startActivity(Intent.createChooser(intent, "Email Gönderin"));
	}

	/**
	 * Starts the Facebook sharing activity directly, passing status, description, link, image and
	 * both result messages as string extras keyed by name.
	 */
	public void shareGalleryViaFacebook(final View v)
	{
		int galleryPageNo = gallery.getPages().get(awesomePager.getCurrentItem()).getPageOrder();

		String imageUrl = gallery.getPages().get(awesomePager.getCurrentItem()).getImageURL();
		String galleryUrl = "http://www.placely.example/galeriler/" + gallery.getUrlName() + "/" + galleryPageNo;
		String bodyOrDescription = gallery.getTitle() + " - Placely Galerisi'ne göz at!";
		Intent fbIntent = new Intent(this, FacebookSharingActivity.class);
		fbIntent.putExtra("FACEBOOK_SHARING_FAILED_MESSAGE", mSharingFailedMessage);
		fbIntent.putExtra("FACEBOOK_SHARING_SUCCESSFULL_MESSAGE", mSharringSuccedMessage);
		fbIntent.putExtra("FACEBOOK_DESCRIPTION", gallery.getKeywords());
		fbIntent.putExtra("FACEBOOK_GO_TO_LINK", galleryUrl);
		fbIntent.putExtra("FACEBOOK_IMAGE_URL", imageUrl);
		fbIntent.putExtra("FACEBOOK_STATUS", bodyOrDescription);
		startActivity(fbIntent);
	}

	/**
	 * The intent carries no extras; the place id reaches the detail screen only through the static
	 * field set just before the activity starts.
	 */
	public void gotoPlace(final View v)
	{
		if (awesomePager.getAdapter().getCount() == 0) return;
		int galleryPlaceId = gallery.getPages().get(awesomePager.getCurrentItem()).getTargetPlace().getId();

		MainActivity.SelectedPlaceId = galleryPlaceId;
		Intent myIntent = new Intent(getApplicationContext(), PlaceDetailActivity.class);
		startActivity(myIntent);
	};

	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.menu_gallery, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Menu items reuse the button handlers with a null view, which those handlers never read; the
	 * superclass result is returned in every case.
	 */
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.menu_gallery_share:
				shareGallery(null);
				break;
			case R.id.menu_gallery_go_to_place:
				gotoPlace(null);
				break;
		}

		return super.onOptionsItemSelected(item);
	};

	/**
	 * Builds one page view per gallery page on demand, using the activity's gallery and inflater.
	 * getCount stores the page total in galleryPageCount, and instantiateItem uses it for the "n /
	 * total" label, so the label relies on getCount having run first.
	 */
	private class AwesomePagerAdapter extends PagerAdapter
	{
		private int galleryPageCount;

		@Override
		public int getCount()
		{
			int count = 0;

			// Any exception while reading the pages is printed and the count stays 0, so the pager
			// shows nothing instead of failing.
			try
			{
				if (gallery != null)
				{
					count = gallery.getPages().size();
					this.galleryPageCount = count;
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return count;
		}

		/**
		 * The index is the zero-based pager position and maps directly into gallery.getPages();
		 * the label shows it one-based, e.g. index 0 of 12 pages reads "1 / 12".
		 */
		@Override
		public Object instantiateItem(View container, int index)
		{
			View v = mLayoutInflater.inflate(R.layout.gallery_detail_column, null);

			// sayfa numaraları 0'dan başlar
			final GalleryPage galleryPage = gallery.getPages().get(index);

			final SlidingDrawer slider = (SlidingDrawer) v.findViewById(R.id.slidingDrawer1);

			final ImageView img = (ImageView) v.findViewById(R.id.gallery_detail_column_big_picture);
			final ImageView imgDragOpenerCloser = (ImageView) v.findViewById(R.id.gallery_detail_column_drag_open_close);

			final TextView lblCurrentPage = (TextView) v.findViewById(R.id.gallery_detail_column_current_page);
			final TextView lblPageTitle = (TextView) v.findViewById(R.id.gallery_detail_column_page_title);
			final TextView lblContent = (TextView) v.findViewById(R.id.gallery_detail_column_content_body);

			final LinearLayout footer = (LinearLayout) v.findViewById(R.id.gallery_detail_column_footer_panel);
			final LinearLayout contentPanel = (LinearLayout) v.findViewById(R.id.content_panel);
			final LinearLayout dragPanel = (LinearLayout) v.findViewById(R.id.gallery_detail_column_drag_panel);

			String url = galleryPage.getImageURL();
			String title = galleryPage.getPageTitle();
			String contentDescription = galleryPage.getBody();

			ImageLoader.getInstance(true).load(img, url, true);

			lblCurrentPage.setText(Integer.toString(index + 1) + " / " + galleryPageCount);
			lblPageTitle.setText(title);
			lblContent.setText(contentDescription);

			// Alpha runs from 0 to 255: 190 keeps the footer and content panels mostly opaque over
			// the picture, while 65 leaves the drag panel faint.
			footer.getBackground().setAlpha(190);
			contentPanel.getBackground().setAlpha(190);
			dragPanel.getBackground().setAlpha(65);

			// The drawer listeners swap the handle icon: the close icon while the drawer is open,
			// the plain drag icon while it is closed.
			slider.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener()
			{
				// dragy panel açıldığı zaman görünecek görsel
				public void onDrawerOpened()
				{
					imgDragOpenerCloser.setImageResource(R.drawable.ic_gallery_detail_column_drag_close);

				}
			});

			slider.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener()
			{
				//dragy panel kapandığı zaman görünecek görsel
				public void onDrawerClosed()
				{
					imgDragOpenerCloser.setImageResource(R.drawable.ic_gallery_detail_column_drag);
				}
			});

			((ViewPager) container).addView(v, 0);
			// The inflated view is itself the page key: isViewFromObject compares it by identity
			// and destroyItem removes that same view from the pager.
			return v;
		};

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == ((View) object);
		}

		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView((View) object);
		}

		public void finishUpdate(View arg0)
		{
		}

		public void restoreState(Parcelable arg0, ClassLoader arg1)
		{
		}

		/**
		 * Returning null means the pager saves and restores no adapter state.
		 */
		public Parcelable saveState()
		{
			return null;
		}

		public void startUpdate(View arg0)
		{
		}
	};
}
