// Stand-in for the android-ilbc codec (com.googlecode.androidilbc.Codec), whose native library can't load
// here: encode and decode pass the 8 kHz mono 16-bit samples through unchanged (copy).
package com.googlecode.androidilbc;

public class Codec {
	private static final Codec INSTANCE = new Codec();

	public static Codec instance() {
		return INSTANCE;
	}

	/** Returns the number of bytes written to data. */
	public int encode(byte[] samples, int offset, int length, byte[] data, int dataOffset) {
		System.arraycopy(samples, offset, data, dataOffset, length);
		return length;
	}

	/** Returns the number of bytes written to samples. */
	public int decode(byte[] data, int offset, int length, byte[] samples, int samplesOffset) {
		System.arraycopy(data, offset, samples, samplesOffset, length);
		return length;
	}
}
