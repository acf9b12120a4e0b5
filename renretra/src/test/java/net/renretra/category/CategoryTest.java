/*
 * Robolectric test of category browsing: the top-level list, drilling down into subcategories that
 * begin with a "Tümü" row, and leaf categories that open a search. Each step reads the intent that
 * the previous tap started, takes its category extra and builds the next CategoryActivity from it
 * by hand. openedCategory and searchedCategory each take the next started intent and check its
 * target class before returning the id extra.
 */
package net.renretra.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import net.renretra.R;
import net.renretra.nearby.BrowsingTestCase;
import net.renretra.search.SearchResultTabActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CategoryTest extends BrowsingTestCase {

	private static CategoryActivity open(Intent intent) {
		return Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
	}

	/**
	 * Fails unless the next started activity is CategoryActivity. Returns 0 when the intent has no
	 * parent category extra.
	 */
	private static int openedCategory() {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getIntExtra("net.renretra.category.PARENT_CATEGORY_ID", 0);
	}

	private static int searchedCategory() {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(SearchResultTabActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getIntExtra("net.renretra.search.SEARCH_CATEGORY_ID", 0);
	}

	@Test
	public void theTopLevelDrillsDownToSubcategoriesWithAnAllRowAndALeafOpensItsSearch() {
		CategoryActivity top = open(new Intent(app(), CategoryActivity.class));
		ListView list = loaded(top, R.id.lv_categories);
		assertEquals(4, list.getCount());
		assertEquals("Yeme-İçme", text(list, 0));
		assertEquals("Alışveriş", text(list, 3));
		ImageView icon = (ImageView) row(list, 0).findViewById(R.id.img_category);
		// The icon loads asynchronously; a width of 16 shows that the loaded image is in place.
		waitUntil("the icon", () -> imageWidth(icon) == 16);

		tap(list, 0);
		CategoryActivity food = open(new Intent(app(), CategoryActivity.class).putExtra("net.renretra.category.PARENT_CATEGORY_ID", openedCategory()));
		list = loaded(food, R.id.lv_categories);
		assertEquals(4, list.getCount());
		assertEquals("Tümü", text(list, 0));
		assertEquals("Restoranlar", text(list, 1));
		tap(list, 0);
		// The "Tümü" row searches the parent category itself, which has id 1 here.
		assertEquals(1, searchedCategory());

		tap(list, 1);
		int restaurantsId = openedCategory();
		// back from the subcategory, "Tümü" still searches the category this screen shows
		tap(list, 0);
		assertEquals(1, searchedCategory());
		CategoryActivity restaurants = open(new Intent(app(), CategoryActivity.class).putExtra("net.renretra.category.PARENT_CATEGORY_ID", restaurantsId));
		list = loaded(restaurants, R.id.lv_categories);
		assertEquals("Kebapçılar", text(list, 2));
		tap(list, 2);

		// This category has no children: once loaded it starts a search for itself (id 112) and
		// finishes.
		CategoryActivity kebab = open(new Intent(app(), CategoryActivity.class).putExtra("net.renretra.category.PARENT_CATEGORY_ID", openedCategory()));
		loaded(kebab, R.id.lv_categories);
		assertEquals(112, searchedCategory());
		assertTrue(kebab.isFinishing());
	}
}
