/*
 * Coordinate pair plus accuracy. The no-argument constructor gives 0, 0, and neither constructor
 * sets Accuracy, so it stays 0 unless assigned.
 */
package net.renretra.entities.users;

public class UserLocation {

    public UserLocation() {
		Latitude = 0;
		Longtitude = 0;
	}
    
    public UserLocation(double latitude, double longtitude) {
		Latitude = latitude;
		Longtitude = longtitude;
	}
    
    public double Latitude = 0;
    public double Longtitude = 0;
    public float Accuracy;
}
