package net.renretra.entities.places;

/**
 * One entry of a LocationSuggestion. Nothing reads its contents yet.
 */
public class LocationSuggestionItem { }
