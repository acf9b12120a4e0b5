/*
 * Named, numbered group of place rows, held as an ArrayList of SectionPlace.
 */
package net.renretra.entities.nearby;

import java.util.ArrayList;

import net.renretra.entities.places.SectionPlace;

public class SectionPlaces {

	public int Id;
	public String Name;
	public ArrayList<SectionPlace> Places;
}
