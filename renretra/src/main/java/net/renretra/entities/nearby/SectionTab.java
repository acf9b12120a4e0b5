/*
 * Named, numbered tab whose places come as one paged SectionTabPlace result.
 */
package net.renretra.entities.nearby;

public class SectionTab {

	public int Id;
	public String Name;
	public SectionTabPlace Places;
}
