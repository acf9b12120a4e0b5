/*
 * Check-in result: place details and coordinates, response type, prior check-in count, and lists
 * of earned points, present users and leaderboard entries.
 */
package net.renretra.entities.checkin;

import java.util.List;

public class CheckInResponse {
	public String PlaceName;
	public String LogoFilename;
	public int PlaceId;
	public double Lat;
	public double Lng;
	public int ResponseType;
	public int PreviousCheckInCount;
	public List<CheckInPointRecord> earnedPoints;
	public List<UserForHereNow> hereNow;
	public List<UserForLeaderboard> leaderBoard;
}
