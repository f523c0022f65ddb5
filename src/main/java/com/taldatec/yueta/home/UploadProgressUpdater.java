/*
 * Applies one progress step to the listener's views: it shows the container, sets the percent text
 * and the bar, and hides the container once progress reaches max.
 */
package com.taldatec.yueta.home;

import android.view.View;

class UploadProgressUpdater implements Runnable {
	final UploadProgressListener owner;
	final int progress;
	final int max;
	
	UploadProgressUpdater(UploadProgressListener owner, int progress, int max) {
		this.owner = owner;
		this.progress = progress;
		this.max = max;
	}
	
	@Override
	public void run()
	{
		owner.container.setVisibility(View.VISIBLE);
		// Integer percent, multiplied before dividing: 3 of 8 gives 300 / 8 = 37%.
		owner.progressText.setText(progress * 100 / max + "%");
		owner.progressBar.setMax(max);
		owner.progressBar.setProgress(progress);
		if (progress >= max)
		{
			owner.container.setVisibility(View.GONE);
		}
			
	}
}
