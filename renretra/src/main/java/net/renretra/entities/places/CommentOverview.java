/*
 * Pairs a rating number with its comment count.
 */
package net.renretra.entities.places;

public class CommentOverview {

	public int RatingNo;
	public int CommentCount;
}
