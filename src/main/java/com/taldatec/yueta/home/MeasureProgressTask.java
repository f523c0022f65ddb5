/*
 * Runnable that records the completion progress bar's laid-out width and left offset in the
 * activity's progressWidth and progressLeft fields.
 */
package com.taldatec.yueta.home;

class MeasureProgressTask implements Runnable {
	final HomeActivity activity;
		MeasureProgressTask(HomeActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public void run() {
			activity.progressWidth = activity.completionProgressBar.getWidth();
			activity.progressLeft = activity.completionProgressBar.getLeft();
		}
	}
