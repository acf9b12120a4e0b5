/*
 * Enumerates four kinds of place data: nearby and top together, nearby, top, and search.
 */
package net.renretra.entities.utilities;

public enum DataTypes {

    NEAR_BY_AND_TOP_PLACES,
    NEAR_BY_PLACES,
    TOP_PLACES,
    SEARCH_PLACES
}
