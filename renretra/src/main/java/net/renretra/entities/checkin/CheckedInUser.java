/*
 * Plain record of a user who checked in, with avatar and date as text.
 */
package net.renretra.entities.checkin;

public class CheckedInUser {
	public int UserId;
	public String Username;
	public String AvatarFileName;
	public String CheckedInDate;
}
