/*
 * Mutable pair of a rating item id and an int vote, read and written through getters and setters;
 * both are 0 until set.
 */
package net.renretra.entities.ratingcard;

public class Vote {

	private int ratingItemId;
	private int vote;
	
	public void setRatingItemId(int ratingItemId) {
		this.ratingItemId = ratingItemId;
	}
	public int getRatingItemId() {
		return ratingItemId;
	}
	public void setVote(int vote) {
		this.vote = vote;
	}
	public int getVote() {
		return vote;
	}
	
}
