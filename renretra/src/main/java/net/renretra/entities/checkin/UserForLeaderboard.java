/*
 * Leaderboard entry: user id, name, image fields, Score7Days and Rank.
 */
package net.renretra.entities.checkin;

public class UserForLeaderboard {
	public int UserId;
	public String Username;
	public String UserImageURL;
	public String UserImageFilename;
	public int Score7Days;
	public int Rank;
}
