// Stand-in for the image loader library's ImageLoader: made for an Activity (the app calls nothing else of it).
package lib.image.loader;

public class ImageLoader {
	final ActivityContext context;

	public ImageLoader(ActivityContext context) {
		this.context = context;
	}
}
