/*
 * Converts a coordinate pair by removing fixed offsets and applying small sine and cosine
 * corrections to its radius and angle, returning latitude at index 0 and longitude at index 1.
 */
package com.taldatec.net;

public class CoordinateConverter {	
	
	static double X_PI = 52.35987755982988;
	
	public static double[] convert(double lat, double lng) {
	    double x = lng - 0.0065, y = lat - 0.006;
	    double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
	    double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
	    double tempLng = z * Math.cos(theta);
	    double tempLat = z * Math.sin(theta);
	    
	    double[] latlng = new double[2];
		
		latlng[0] = tempLat;
		latlng[1] = tempLng;
		return latlng;
	}
}
