/*
 * Wraps a collection of suggestion items behind a getter and a setter; items stays null until set,
 * and the setter keeps the given reference.
 */
package net.renretra.entities.places;

import java.util.Collection;

public class LocationSuggestion {
	private Collection<LocationSuggestionItem> items;

	public void setItems(Collection<LocationSuggestionItem> items) {
		this.items = items;
	}

	public Collection<LocationSuggestionItem> getItems() {
		return items;
	}
}
