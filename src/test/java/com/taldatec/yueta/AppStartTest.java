/*
 * Starts the app through the launcher intent the manifest declares and checks that it opens the
 * login screen with the application singleton set. It then walks the visible view tree for
 * non-empty texts and prints them. Finally it renders the window at 480×800 into a PNG under
 * target/screens and asserts that the file is not empty.
 */
package com.taldatec.yueta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldatec.yueta.user.UserShowLoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The app starts from the manifest's launcher: prints the texts it shows and saves a PNG of it (README's start). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
	@Rule
	public AppHost host = new AppHost();

	@Test
	public void launcherOpens() throws Exception {
		Activity launcher = host.launch();
		assertEquals(UserShowLoginActivity.class, launcher.getClass());
		assertTrue(YuetaApp.instance != null);

		List<String> texts = new ArrayList<>();
		collectTexts(launcher.getWindow().getDecorView(), texts);
		System.out.println("Screen " + launcher.getClass().getSimpleName() + ": " + texts);
		assertFalse(texts.isEmpty());
		File png = saveScreen(launcher, "launcher");
		assertTrue(png.length() > 0);
	}

	/**
	 * A hidden view is skipped together with its whole subtree, so a visible child under an
	 * invisible parent never contributes. Texts are collected depth first in child order.
	 */
	static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}

	static File saveScreen(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// Measured and laid out exactly at the bitmap's 480×800 before drawing, so the view tree
		// fills the whole image.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new android.graphics.Canvas(bitmap));
		File dir = new File("target/screens");
		// mkdirs returns false when the folder already exists; its result is not needed.
		dir.mkdirs();
		File png = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// The quality value is ignored for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + png.getAbsolutePath());
		return png;
	}
}
