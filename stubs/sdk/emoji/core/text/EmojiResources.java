// Stand-in for the emoji library's EmojiResources: finds the face pictures among the app's drawables by
// name; a face the app has no picture for gets a plain solid square (a colour of its own).
package emoji.core.text;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class EmojiResources {
	private final Context context;

	public EmojiResources(Context context) {
		this.context = context;
	}

	Drawable getDrawable(String name) {
		Resources res = context.getResources();
		int id = res.getIdentifier(name, "drawable", context.getPackageName());
		Drawable drawable = id != 0 ? res.getDrawable(id)
				: new ColorDrawable(Color.HSVToColor(new float[] { (name.hashCode() & 0xff) * 360f / 256, 0.6f, 0.9f }));
		int size = (int) (20 * res.getDisplayMetrics().density);
		drawable.setBounds(0, 0, size, size);
		return drawable;
	}
}
