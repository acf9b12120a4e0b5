/*
 * Empty class; its constructor accepts a Context and ignores it.
 */
package net.renretra.search;

import android.content.Context;

public class SearchDAO {

	public SearchDAO(Context context) {
	}

}
