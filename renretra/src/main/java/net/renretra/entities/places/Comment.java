/*
 * Plain record of one comment: its text, rating and date string, plus the author's id, photo,
 * score and counts.
 */
package net.renretra.entities.places;

public class Comment {

	public int Id;
	public String Date;
	public float Rate;
	public String Summary;
	public int UserId;
	public String UserPhoto;
	public int UserScore;
	public String UserTitle;
	public String Username;
	public int FriendCount;
	public int TotalCommentCount;
	public String UrlName;
	public String Title;
	
}
