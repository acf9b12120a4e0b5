/*
 * Plain user record: id, name, image URL and image file name.
 */
package net.renretra.entities.checkin;

public class User {
	public int UserId;
	public String Username;
	public String UserImageUrl;
	public String UserImageFilename;
}
