/*
 * User record for the here-now list, which adds a check-in date string.
 */
package net.renretra.entities.checkin;

public class UserForHereNow {
	public int UserId;
	public String Username;
	public String UserImageUrl;
	public String UserImageFilename;
	public String CheckInDate;
}
