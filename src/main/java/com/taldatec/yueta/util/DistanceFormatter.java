/*
 * Formats a distance in metres: up to 100 gives "<100m", under 1000 gives whole metres, and above
 * that kilometres, so 2500 becomes "2.50km".
 */
package com.taldatec.yueta.util;

public class DistanceFormatter {

    public static String format(float distance) {
        String dstr = "";
        if (distance <= 100f) {
            dstr = "<100m";
        } else if (distance > 100f && distance < 1000f) {
            // String.format uses the default locale, so the decimal separator in the km branch can
            // vary by device, and 537.6 rounds to "538m".
            dstr = String.format("%.0fm", distance);
        } else {
            float distanceKm = distance / 1000f;
            dstr = String.format("%.2fkm", distanceKm);
        }

        return dstr;

    }
}
