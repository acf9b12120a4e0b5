/*
 * One nearby special: place name, title, logo, texts, distance and ids. PlaceId picks the place
 * that opens when the row is tapped, and Distance is shown in km.
 */
package net.renretra.entities.checkin.specials;

public class CheckInSpecial {
	public String Name;
	public String Title;
	public String LogoURL;
	public String Description;
	public String Disclaimer;
	public float Distance;
	public int CheckInSpecialId;
	public int PlaceId;
}
