/*
 * Runs on the thread AudioDownloadListener starts: it hands adapter.audioData to d.a().b, then
 * posts UiPlayerRunnable to the UI thread.
 */
package com.taldatec.yueta.adapter;

import com.googlecode.androidilbc.d;
import com.taldatec.yueta.util.PlayerTask;

class CacheAudioTask extends PlayerTask {
	final WishResponsePeopleAdapter adapter;

	CacheAudioTask(WishResponsePeopleAdapter wishResponsePeopleAdapter) {
		this.adapter = wishResponsePeopleAdapter;
	}

	@Override
	public void run() {
		d.a().b(adapter.audioData);
		adapter.activity.runOnUiThread(new UiPlayerRunnable(this));
	}
}
