/*
 * Plain data record for one check-in special, tied to a place through PlaceId.
 */
package net.renretra.entities.nearby;

public class CheckInSpecial {
	public int CheckInSpecialId;
	public String Description;
	public String Name;
	public String Title;
	public int PlaceId;
}
