// Stand-in for the image loader library's ActivityContext: the Activity an ImageLoader works for.
package lib.image.loader;

import android.app.Activity;

public class ActivityContext {
	final Activity activity;

	public ActivityContext(Activity activity) {
		this.activity = activity;
	}
}
