package com.google.myjson;

import java.lang.reflect.Type;

/**
 * Stand-in for the repackaged Gson (package com.google.myjson) the app was built against: the two
 * calls the app makes, handed on to Gson (com.google.gson) on the class path.
 */
public class Gson {

	private final com.google.gson.Gson mGson = new com.google.gson.Gson();

	/**
	 * Reads json as typeOfT (from a TypeToken). An empty or null text gives null.
	 */
	public <T> T fromJson(String json, Type typeOfT) {
		return mGson.fromJson(json, typeOfT);
	}

	public String toJson(Object src, Type typeOfSrc) {
		return mGson.toJson(src, typeOfSrc);
	}
}
