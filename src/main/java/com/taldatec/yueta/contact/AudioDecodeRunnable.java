/*
 * Runnable that hands the adapter's current audioData bytes to an external routine; the download
 * callbacks run it on a fresh thread.
 */
package com.taldatec.yueta.contact;

class AudioDecodeRunnable implements Runnable {
	
	final OtherContactAdapter adapter;
	
	AudioDecodeRunnable(OtherContactAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		com.googlecode.androidilbc.d.a().b(adapter.audioData);
	}

}
