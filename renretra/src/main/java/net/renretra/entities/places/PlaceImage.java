/*
 * Holds an image's name together with its larger-size name.
 */
package net.renretra.entities.places;

public class PlaceImage {
	public String Name;
	public String BigSizeName;
}
