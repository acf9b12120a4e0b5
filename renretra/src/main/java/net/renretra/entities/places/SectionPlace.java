/*
 * One row of a sectioned place list: place details, score, distance, counts and display flags.
 * toString returns PlaceName for widgets that render items through it.
 */
package net.renretra.entities.places;

public class SectionPlace {
	public String ActionType;
	public int AScore;
	public boolean IsHeader;
	public boolean IsMoreButton;
	public boolean IsMenu;
	public String HeaderTitle;
	public String PlaceName;
	public String LogoFileName;
	public float Score;
	public String Categories;
	public float Popularity;
	public int PlaceId;
	/**
	 * Integer rather than int, so it stays null when no brand is set, while the primitive flags
	 * and counts default to false and 0.
	 */
	public Integer BrandId;
	public String Type;
	public String Address;
	public float Distance;
	public int ReviewCount;
    public String ProvinceName;
    public int ProvinceId;
	public String UrlName;
	public int ImageCount;
	public int CheckInSpecialCount;
	public int PageIndex;
	public int RNo;
	
	public float CoorX;
	public float CoorY;
	
	@Override
	public String toString() {
		return this.PlaceName;
	}
}
