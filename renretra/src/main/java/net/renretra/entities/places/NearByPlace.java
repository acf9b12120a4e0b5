/*
 * One page of SectionPlace results, with the total page and result counts.
 */
package net.renretra.entities.places;

import java.util.ArrayList;

public class NearByPlace {
	public ArrayList<SectionPlace> Results;
	public int PageCount;
	public int ResultCount;
}
