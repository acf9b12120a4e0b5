/*
 * Supplies search suggestions as a content provider. query lowercases the URI's last path segment
 * and runs SearchManager.search with zero filters, then each place found becomes one cursor row of
 * id, name, address with province, and intent query. Only getType consults the URI matcher.
 * delete, insert and update change nothing, so the provider is read-only.
 */
package net.renretra;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

import net.renretra.entities.places.SectionPlace;
import net.renretra.search.SearchManager;

public class SearchProvider extends ContentProvider {
	/**
	 * Must equal the authority the provider is registered under for the search framework to reach
	 * it.
	 */
	public static final String AUTHORITY = "renretraSearch";

	private static final int SEARCH_SUGGEST = 0;
	/**
	 * suggest_text_2 carries the address and province, and suggest_intent_query the place id,
	 * which becomes the query text of the search intent when a suggestion is chosen.
	 */
	private static final String[] COLUMN_NAMES = { "_id", "suggest_text_1", "suggest_text_2", "suggest_intent_query" };
	private static String LogTag = "Renretra_Search_Suggestion";

	// matches search suggestion URIs
	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// Only the path suggest_text_1 maps to SEARCH_SUGGEST; getType throws for any other URI.
		uriMatcher.addURI(AUTHORITY, "suggest_text_1", SEARCH_SUGGEST);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		Log.i(LogTag, uri.toString());
		switch (uriMatcher.match(uri)) {
			case SEARCH_SUGGEST:
				Log.i(LogTag, "getType");
				return "vnd.android.cursor.dir/vnd.android.search.suggest";

			default:
				throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Log.i(LogTag, uri.toString());
		// The last segment is taken as the typed text and lowercased, so a path ending in "Pizza"
		// searches for "pizza".
		String lastPathSegment = uri.getLastPathSegment().toLowerCase();

		return getSuggestions(lastPathSegment);
	}

	private Cursor getSuggestions(String query) {

		MatrixCursor cursor = new MatrixCursor(COLUMN_NAMES);
		int sortOrder = 0;
		int categoryId = 0;
		int totalResult = 0;
		int pageSize = 0;
		ArrayList<SectionPlace> places = new ArrayList<SectionPlace>();
		try {
			ArrayList<Integer> ProvinceIds = new ArrayList<Integer>();
			// Every numeric argument is zero and the province list is empty. If the search throws,
			// places stays empty and the cursor has no rows.
			places = new SearchManager().search(categoryId, sortOrder, ProvinceIds, query, pageSize, 0, totalResult, 0);
			Log.i(LogTag, "Result:" + places.size());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		for (SectionPlace place : places) {
			// For address "Main St 5" in province "Centre", text 2 is "Main St 5(Centre)", with no
			// space before the parenthesis. PlaceId fills both _id and the intent query.
			Object[] rowObject = new Object[] { place.PlaceId, place.PlaceName, place.Address + "(" + place.ProvinceName + ")",place.PlaceId };
			cursor.addRow(rowObject);
		}

		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

}
