/*
 * Turns search filters into query URLs for two server endpoints, fetches the JSON with
 * ServerConnection and parses it as a SectionTabPlace with Gson. Both methods return the page's
 * results, followed by a more marker when later pages exist. Any response body not starting with
 * "{" is treated as an error. Every exception is printed and rethrown to the caller.
 */
package net.renretra.search;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import net.renretra.entities.nearby.SectionTabPlace;
import net.renretra.entities.places.SectionPlace;
import net.renretra.tools.ServerConnection;

public class SearchManager {

	public ArrayList<SectionPlace> search(int provinceId, int cityId, ArrayList<Integer> categoryIds, String keyword, int sortType,
			int pageIndex, int pageCount, int resultCount) throws Exception {
		// Supplies a default radius of 0.5.
		return search(provinceId, cityId, categoryIds, keyword, sortType, 0.5, pageIndex, pageCount, resultCount);
	}

	public ArrayList<SectionPlace> search(int provinceId, int cityId, ArrayList<Integer> categoryIds, String keyword, int sortType, double radius,
			int pageIndex, int pageCount, int resultCount) throws Exception {

		ArrayList<SectionPlace> searchedPlaces = new ArrayList<SectionPlace>();
		// Page size is fixed at 10; the k parameter is always sent, and is empty when there is no
		// keyword.
		String url = "searchplaces?ps=10&pi=" + pageIndex + "&o=" + sortType;
		if (keyword != null && keyword.length() > 0) {
			url += "&k=" + ServerConnection.encodeUrlString(keyword);
		} else {
			url += "&k=";
		}

		// Ids of zero or less are left out of the query.
		if (provinceId > 0) {
			url += "&pid=" + provinceId;
		}
		if (cityId > 0)
			url += "&cid=" + cityId;

		// Ids are comma-joined, so [3, 7] becomes cats=3,7.
		if (categoryIds != null && categoryIds.size() > 0)
			url += "&cats=" + StringUtils.join(categoryIds, ",");

		url += "&rad=" + radius;

		try {
			ServerConnection con = new ServerConnection();
			String jSon = con.GetJSONData(url, false);
			if (jSon.startsWith("{")) {
				Gson gson = new Gson();
				Type collectionType = new TypeToken<SectionTabPlace>() {
				}.getType();
				SectionTabPlace coll = gson.fromJson(jSon, collectionType);

				if (coll.Results != null) {
					int totalPages = coll.PageCount;
					int totalResults = coll.ResultCount;

					searchedPlaces.addAll(coll.Results);

					// A marker is added while pages remain after this one: with 3 pages, page
					// index 1 gets one (1 < 2) and page index 2 does not. It records the page just
					// fetched.
					if (totalPages > 1 & pageIndex < (totalPages - 1)) {

						SectionPlace btnMore = new SectionPlace();
						btnMore.IsMoreButton = true;
						btnMore.PageIndex = pageIndex;
						btnMore.Type = "Search";
						searchedPlaces.add(btnMore);
					}
				}
			} else {
				// The body itself becomes the exception message.
				throw new Exception(jSon);
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return searchedPlaces;
	}

	public ArrayList<SectionPlace> searchCategory(int provinceId, int cityId, int categoryId, String keyword, int pageIndex, int pageCount,
			int resultCount) throws Exception {

		ArrayList<SectionPlace> searchedPlaces = new ArrayList<SectionPlace>();
		// Unlike search, this endpoint uses p, c and cat and sends no sort order or radius; k is
		// left out only when keyword is null, so an empty keyword still sends k=.
		String url = "search?ps=10&pi=" + pageIndex;
		if (keyword != null) {
			url += "&k=" + ServerConnection.encodeUrlString(keyword);
		}

		if (provinceId > 0) {
			url += "&p=" + provinceId;
		}
		if (cityId > 0) {
			url += "&c=" + cityId;
		}
		if (categoryId > 0) {
			url += "&cat=" + categoryId;
		}

		try {
			ServerConnection con = new ServerConnection();
			String jSon = con.GetJSONData(url, false);
			if (jSon.startsWith("{")) {

				Gson gson = new Gson();
				Type collectionType = new TypeToken<SectionTabPlace>() {
				}.getType();
				SectionTabPlace coll = gson.fromJson(jSon, collectionType);

				if (coll.Results != null) {
					int totalPages = coll.PageCount;
					int totalResults = coll.ResultCount;

					searchedPlaces.addAll(coll.Results);

					if (totalPages > 1 & pageIndex < (totalPages - 1)) {

						SectionPlace btnMore = new SectionPlace();
						btnMore.IsMoreButton = true;
						btnMore.PageIndex = pageIndex;
						btnMore.Type = "Search";
						searchedPlaces.add(btnMore);
					}
				}
			} else {
				throw new Exception(jSon);
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return searchedPlaces;
	}
}
