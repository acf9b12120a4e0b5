/*
 * User entry holding an id, a user name and an avatar file name.
 */
package net.renretra.entities.placedetail;

public class CheckedInUser {
	public String AvatarFileName;
	public int UserId;
	public String UserName;
}
