package net.renretra.entities.ratingcard;

import java.util.Collection;

/**
 * The rating card RatingCardCameraActivity posts to ratingcard/add as JSON (Gson; the field
 * names are the keys). photoData is the photo as base64, left out when there is none.
 */
public class RatingCardRequest {
	private int placeId;
	private int userid;
	private boolean autoCheckIn;
	private String caption;
	private String photoData;
	private Collection<Vote> votes;

	public void setPlaceId(int placeId) {
		this.placeId = placeId;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public void setAutoCheckIn(boolean autoCheckIn) {
		this.autoCheckIn = autoCheckIn;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setPhotoData(String photoData) {
		this.photoData = photoData;
	}

	public void setVotes(Collection<Vote> votes) {
		this.votes = votes;
	}

	public Collection<Vote> getVotes() {
		return votes;
	}
}
