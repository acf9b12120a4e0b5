package net.renretra.entities.facebook;

/**
 * The Graph API's /me answer, read by Gson; field names are the Graph keys. The id and the
 * name come from TwoTypes.
 */
public class User extends TwoTypes {
	private String email;
	private String first_name;
	private String last_name;
	private Location location;

	public String getEmail() {
		return email;
	}

	public String getFirst_name() {
		return first_name;
	}

	public String getLast_name() {
		return last_name;
	}

	public Location getLocation() {
		return location;
	}
}
