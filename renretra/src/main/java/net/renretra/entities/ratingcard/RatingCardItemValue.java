package net.renretra.entities.ratingcard;

/**
 * One item of a rating card: its id and title from the server (JSON keys Id, Title), and the
 * 0 to 5 stars the user gives it (Value, 0 until set).
 */
public class RatingCardItemValue {
	private int Id;
	private String Title;
	private int Value;

	public int getId() {
		return Id;
	}

	public String getTitle() {
		return Title;
	}

	public int getValue() {
		return Value;
	}

	public void setValue(int value) {
		Value = value;
	}
}
