/*
 * Response envelope holding a Data string and a Status of succeeded, error or not found; Status is
 * null until set.
 */
package net.renretra.entities.utilities;

public class RenretraJson {

	public String Data;
	public JsonStatus Status;
	
	public enum JsonStatus{
		SUCCEED,
		ERROR,
		NOTFOUND
	}
}
