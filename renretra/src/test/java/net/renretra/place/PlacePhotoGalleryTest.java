/*
 * Opens place 1 and waits until every thumbnail of its photo strip has an image. It taps the
 * second thumbnail, then checks that the full-size gallery lists all of the place's photos and
 * shows the first of them.
 */
package net.renretra.place;

import static org.junit.Assert.assertEquals;

import android.widget.Gallery;
import android.widget.ImageView;

import net.renretra.R;
import net.renretra.place.photogallery.PlacePhotoGalleryActivity;
import net.renretra.placedetail.PlaceDetailActivity;
import net.renretra.placedetail.PlaceTestCase;

import org.junit.Test;

public class PlacePhotoGalleryTest extends PlaceTestCase {

	/** Waits until the first count images of the gallery are shown. */
	static void waitForImages(Gallery gallery, int count) {
		waitUntil("the images", () -> {
			// The condition fails while the gallery has fewer children than count, or while any of
			// the first count image views still has no drawable.
			if (gallery.getChildCount() < count)
				return false;
			for (int i = 0; i < count; i++)
				if (((ImageView) gallery.getChildAt(i)).getDrawable() == null)
					return false;
			return true;
		});
	}

	@Test
	public void stripShowsTheThumbnailsAndATapOpensTheBigImages() {
		PlaceDetailActivity page = openPlace(1);
		int photos = PlaceDetailActivity.CurrentPlace.PlaceImages.size();
		Gallery strip = page.findViewById(R.id.gallery_place_photos);
		waitForImages(strip, photos);

		strip.performItemClick(strip.getChildAt(1), 1, 1);
		PlacePhotoGalleryActivity gallery = startedActivity(PlacePhotoGalleryActivity.class);
		Gallery big = gallery.findViewById(R.id.gallery_place_photos);
		assertEquals(photos, big.getAdapter().getCount());
		waitForImages(big, 1);
	}
}
