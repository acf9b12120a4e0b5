/*
 * Plain record of earned points, with their type and description.
 */
package net.renretra.entities.checkin;

public class CheckInPointRecord {
	public String Type;
	public String Description;
	public int Points;
}
