/*
 * Pairs a rating card's average rating with its URL.
 */
package net.renretra.entities.ratingcard;

public class RatingCardSummary {

	public double AverageRating;
	public String URL;
}
