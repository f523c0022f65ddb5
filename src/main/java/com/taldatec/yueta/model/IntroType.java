/*
 * Decodes a stored index to an intro type, returning Text when outside 0 to 1.
 */
package com.taldatec.yueta.model;

public enum IntroType {
    Text, Audio;

    public static IntroType fromOrdinal(int ordinal) {
        if (ordinal < 0 || ordinal >= values().length)
            return Text;
        return values()[ordinal];
    }
}
