// Stand-in for the android-ilbc voice player (obfuscated com.googlecode.androidilbc.d): one player for
// the process. b(data) decodes a voice clip with Codec and plays it (8 kHz mono 16-bit) through an
// AudioTrack; h() resumes, i() pauses, j() stops.
package com.googlecode.androidilbc;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class d {
	private static final d INSTANCE = new d();
	private AudioTrack track;

	public static d a() {
		return INSTANCE;
	}

	public synchronized void b(byte[] data) {
		j();
		if (data == null || data.length == 0) {
			return;
		}
		byte[] samples = new byte[data.length];
		int length = Codec.instance().decode(data, 0, data.length, samples, 0);
		int size = Math.max(length, AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT));
		track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STATIC);
		track.write(samples, 0, length);
		track.play();
	}

	public synchronized void h() {
		if (track != null) {
			track.play();
		}
	}

	public synchronized void i() {
		if (track != null) {
			track.pause();
		}
	}

	public synchronized void j() {
		if (track != null) {
			track.stop();
			track.release();
			track = null;
		}
	}
}
