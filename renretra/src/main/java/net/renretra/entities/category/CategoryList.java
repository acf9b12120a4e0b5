/*
 * Plain data holder for one category: id, name, place count and icon file name.
 */
package net.renretra.entities.category;

public class CategoryList {
	public int CatId;
	public String CatName;
	public int PlaceCount;
	public String IconFileName;
}
