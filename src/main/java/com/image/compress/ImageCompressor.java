/*
 * Shrinks an image file in place. Each path first reads only the bounds, picks a power-of-two
 * sample size and decodes with it through decodeBitmap. It then writes the bitmap back over the
 * same path, as PNG when the source type names png and as JPEG otherwise. The high-quality path
 * also redraws the decoded bitmap at an exact scale whose longer side matches the target, while
 * the other path keeps the sampled size. FileHelper.backup and release run only after a decode
 * succeeds and before the output stream opens the file.
 */
package com.image.compress;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.image.lib.core.Settings;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageCompressor {
	/**
	 * Decodes the file in at most five attempts. With the callers' options, which retryOptions
	 * then shares, each OutOfMemoryError doubles inSampleSize (for example 2, 4, 8, 16) and the
	 * file is reopened. Returns null when the file is missing or every attempt fails.
	 */
	private static Bitmap decodeBitmap(String path, BitmapFactory.Options options) {
		BitmapFactory.Options retryOptions = options;
		if (options == null) {
			retryOptions = new BitmapFactory.Options();
			retryOptions.inSampleSize = 1;
		}
		Bitmap large = null;
		FileInputStream fs = null;
		// retry with a doubled sample size while decoding runs out of memory
		for (int i = 0; i < 5; ++i) {
			try {
				fs = new FileInputStream(path);
				large = BitmapFactory.decodeStream(fs, null, options);

				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				retryOptions.inSampleSize *= 2;

				try {
					fs.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				continue;
			}catch (FileNotFoundException e){
				break;
			}
		}
		return large;
	}

	private static void scaleAndSave(String path, int size, int quality) throws IOException {
		if (size <= 0) {
			throw new IllegalArgumentException("size must be greater than 0!");
		}
		if (!FileHelper.exists(path)) {
			throw new FileNotFoundException(path == null ? "null" : path);
		}
		if (!FileValidator.isValid(path)) {
			throw new IOException("");
		}
		// The sampled image may keep up to twice the target side; the scale step below finishes
		// the reduction.
		final int maxSize = size << 1;
		FileInputStream fs = new FileInputStream(path);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth, outHeight and outMimeType without allocating
		// pixels; outMimeType later chooses the output format.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(fs, null, options);
		try {
			fs.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		int sampleSize = 0;
		// Finds the smallest shift that brings both sides to maxSize or below. For size 1600 and a
		// 4000x3000 image, maxSize is 3200 and one shift gives 2000x1500, so inSampleSize is 2.
		while ((options.outWidth >> sampleSize) > maxSize || (options.outHeight >> sampleSize) > maxSize) {
			++sampleSize;
		}
		options.inSampleSize = (int) Math.pow(2.0D, (double) sampleSize);
		options.inJustDecodeBounds = false;
		Bitmap large;
		large = decodeBitmap(path, options);
		if (large == null) {
			throw new IOException("Bitmap decode error!");
		}
		// Runs only after a successful decode and before the file is overwritten below.
		FileHelper.backup(path);
		FileHelper.release(path);

		// Scale factor from the longer side: a 2000x1500 bitmap with size 1600 gives rate 0.8 and
		// a 1600x1200 result. A rate of 1 or more leaves the bitmap unscaled.
		float rate = (float) size / ((large.getWidth() > large.getHeight() ? large.getWidth() : large.getHeight()));
		if (rate < (float) 1) {
			do {
				Bitmap bmp = null;
				try {
					bmp = Bitmap.createBitmap((int) (large.getWidth() * rate), (int) (large.getHeight() * rate),
							Bitmap.Config.ARGB_8888);
				} catch (OutOfMemoryError e2) {
					// shrink the target further and try again
					System.gc();
					// Each failed allocation shrinks the target by a fifth, for example 0.8 to
					// 0.64, and the loop retries until a bitmap fits.
					rate *= 0.8;
					continue;
				}
				if (bmp == null) {
					large.recycle();
				}
				Canvas cas = new Canvas(bmp);
				Matrix matrix = new Matrix();
				matrix.setScale(rate, rate);
				cas.drawBitmap(large, matrix, new Paint());
				// The source bitmap is released once drawn, and the scaled copy takes its place
				// for writing.
				large.recycle();

				 large = bmp;
				break;
			} while (true);
		}

		FileOutputStream out = new FileOutputStream(path);

		if ((options != null) && (options.outMimeType != null) && (options.outMimeType.contains("png"))) {
			large.compress(Bitmap.CompressFormat.PNG, quality, out);
		} else {
			large.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}

		try {
			out.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		large.recycle();
	}

	/**
	 * Returns true when the file was rewritten and false when an IOException stops it, including a
	 * missing, rejected or undecodable file. High quality targets 1600 pixels with rescaling;
	 * otherwise the target is 1024 with sampling only.
	 */
	public static boolean compressFile(String path) {
		try {

			if (Settings.highQuality) {
				scaleAndSave(path, 1600, 75);
			} else {
				compressAndSave(path, 1024, 75);
			}

			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	private static void compressAndSave(String path, int size, int quality) throws IOException {
		if (size <= 0) {
			throw new IllegalArgumentException("size must be greater than 0!");
		}
		if (!FileHelper.exists(path)) {
			throw new FileNotFoundException(path == null ? "null" : path);
		}
		if (!FileValidator.isValid(path)) {
			throw new IOException("");
		}
		// Shifting by zero leaves maxSize equal to size, so sampling alone must bring both sides
		// within the target. For example, a 3000x2000 image with size 1024 needs two shifts to
		// reach 750x500, so inSampleSize is 4.
		final int maxSize = size << 0;
		FileInputStream fs = new FileInputStream(path);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(fs, null, options);
		try {
			fs.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		int sampleSize = 0;
		while ((options.outWidth >> sampleSize) > maxSize || (options.outHeight >> sampleSize) > maxSize) {
			++sampleSize;
		}
		options.inSampleSize = (int) Math.pow(2.0D, (double) sampleSize);
		options.inJustDecodeBounds = false;
		Bitmap large;
		large = decodeBitmap(path, options);
		if (large == null) {
			throw new IOException("Bitmap decode error!");
		}
		FileHelper.backup(path);
		FileHelper.release(path);

		FileOutputStream out = new FileOutputStream(path);

		if ((options != null) && (options.outMimeType != null) && (options.outMimeType.contains("png"))) {
			large.compress(Bitmap.CompressFormat.PNG, quality, out);
		} else {
			large.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}

		try {
			out.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		large.recycle();
	}
}
