package net.renretra.entities.facebook;

/**
 * The id and name pair the Graph API uses for most referenced objects (location, employer,
 * language, ...). Field names are the Graph keys, read by Gson.
 */
public class TwoTypes {
	private String id;
	private String name;

	public String getId() {
		return id;
	}
}
