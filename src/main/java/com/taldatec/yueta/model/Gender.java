/*
 * Decodes a stored index to a gender, returning Unknown for any index outside 0 to 2.
 */
package com.taldatec.yueta.model;

public enum Gender {
    Male, Female, Unknown;

    public static Gender fromOrdinal(int ordinal) {
        if (ordinal < 0 || ordinal >= values().length)
            return Unknown;
        return values()[ordinal];
    }
}
