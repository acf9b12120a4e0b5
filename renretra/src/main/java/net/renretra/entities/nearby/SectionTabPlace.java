/*
 * One page of SectionPlace results, with the total page and result counts.
 */
package net.renretra.entities.nearby;

import java.util.Collection;

import net.renretra.entities.places.SectionPlace;

public class SectionTabPlace {
	public int PageCount;
	public int ResultCount;
	public Collection<SectionPlace> Results;
}
