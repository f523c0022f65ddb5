package com.taldatec.yueta.widget;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;

import com.googlecode.androidilbc.Codec;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Records 8 kHz mono 16-bit audio and keeps it as iLBC data (30 ms frames through Codec); the
 * handler given to setHandler gets the elapsed seconds as msg.what. The data of the last recording,
 * or the data passed to setData, is played back by player; its listeners get what 16 with the
 * state in obj: 1 ready, 2 playing, 3 paused.
 */
public class VoiceRecorder implements Runnable {
	static final int SAMPLE_RATE = 8000;
	static final int BYTES_PER_SECOND = SAMPLE_RATE * 2;
	static final int FRAME_BYTES = 480;

	public volatile boolean busy;
	public final Player player = new Player(this);

	private ByteArrayOutputStream recordStream = new ByteArrayOutputStream();
	private int recordedBytes;
	private Handler handler;
	private Thread recordThread;
	final List<Handler> listeners = new ArrayList<Handler>();

	public synchronized void start() {
		recordStream = new ByteArrayOutputStream();
		recordedBytes = 0;
		busy = true;
		recordThread = new Thread(this);
		recordThread.start();
	}

	/**
	 * Waits for the recording thread, so the data is complete when this returns, and loads it into
	 * the player.
	 */
	public void stop() {
		Thread t;
		synchronized (this) {
			busy = false;
			t = recordThread;
			recordThread = null;
		}
		if (t == null) {
			return;
		}
		try {
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		setData(recordStream.toByteArray());
	}

	@Override
	public void run() {
		int size = Math.max(FRAME_BYTES, AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
		byte[] samples = new byte[FRAME_BYTES];
		byte[] frame = new byte[FRAME_BYTES];
		long startTime = System.currentTimeMillis();
		int seconds = 0;
		record.startRecording();
		while (busy) {
			int n = record.read(samples, 0, FRAME_BYTES);
			if (n <= 0) {
				break;
			}
			int len = Codec.instance().encode(samples, 0, n, frame, 0);
			recordStream.write(frame, 0, len);
			recordedBytes += n;
			if (recordedBytes / BYTES_PER_SECOND > seconds) {
				seconds = recordedBytes / BYTES_PER_SECOND;
				Handler h = handler;
				if (h != null) {
					h.sendEmptyMessage(seconds);
				}
			}
			// keeps to the real rate where read does not block
			long ahead = startTime + recordedBytes * 1000L / BYTES_PER_SECOND - System.currentTimeMillis();
			if (ahead > 0) {
				try {
					Thread.sleep(ahead);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		record.stop();
		record.release();
	}

	/** Length of the last recording in seconds. */
	public int getDuration() {
		return recordedBytes / BYTES_PER_SECOND;
	}

	public ByteArrayOutputStream getRecordStream() {
		return recordStream;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void addListener(Handler listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void removeListener(Handler listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public void setData(byte[] data) {
		player.load(data);
	}

	public void pause() {
		player.pause();
	}

	/** Plays from the start when the clip is ready, else from where it was paused. */
	public void resume() {
		player.play();
	}

	void notifyState(int state) {
		synchronized (listeners) {
			for (Handler h : listeners) {
				h.obtainMessage(16, Integer.valueOf(state)).sendToTarget();
			}
		}
	}

	/**
	 * Decodes a clip at once and plays it through a static AudioTrack.
	 */
	public static class Player implements AudioTrack.OnPlaybackPositionUpdateListener {
		final VoiceRecorder recorder;
		AudioTrack track;
		int sampleBytes;
		int state;

		Player(VoiceRecorder recorder) {
			this.recorder = recorder;
		}

		synchronized void load(byte[] data) {
			release();
			if (data == null || data.length == 0) {
				return;
			}
			byte[] samples = new byte[data.length * FRAME_BYTES / 50 + FRAME_BYTES];
			sampleBytes = Codec.instance().decode(data, 0, data.length, samples, 0);
			int size = Math.max(sampleBytes, AudioTrack.getMinBufferSize(SAMPLE_RATE,
					AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT));
			track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STATIC);
			track.write(samples, 0, sampleBytes);
			track.setNotificationMarkerPosition(sampleBytes / 2);
			track.setPlaybackPositionUpdateListener(this);
			setState(1);
		}

		/** Clip length in ms. */
		public int getDuration() {
			return sampleBytes * 1000 / BYTES_PER_SECOND;
		}

		synchronized void play() {
			if (track == null) {
				return;
			}
			if (state == 1) {
				track.stop();
				track.reloadStaticData();
			}
			track.play();
			setState(2);
		}

		synchronized void pause() {
			if (track != null && state == 2) {
				track.pause();
				setState(3);
			}
		}

		void release() {
			if (track != null) {
				track.release();
				track = null;
			}
			sampleBytes = 0;
		}

		void setState(int state) {
			this.state = state;
			recorder.notifyState(state);
		}

		@Override
		public void onMarkerReached(AudioTrack track) {
			setState(1);
		}

		@Override
		public void onPeriodicNotification(AudioTrack track) {
		}
	}
}
