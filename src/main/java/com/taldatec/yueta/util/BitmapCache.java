/*
 * Caches images in two layers: decoded bitmaps in an in-memory LRU cache, and raw downloaded bytes
 * in files under cacheDir, each file named from the url by MessageQueueService.md5Hex. getBitmap
 * checks memory first, then decodes the file and puts the result back in memory. get reads only
 * the entries stored by putBitmapForView under viewKey. putBytes writes through a temporary file
 * that it then renames, and saveStream reads a whole stream into memory before handing it to
 * putBytes. All members are static, so every caller shares one cache.
 */
package com.taldatec.yueta.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.LruCache;

import com.taldatec.yueta.service.MessageQueueService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmaps in memory, keyed by url (or by view key for a decoded size), and downloaded bytes on
 * disk under cacheDir, keyed by url.
 */
public class BitmapCache {

	public static String cacheDir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.taldatec.yueta/cache").toString() + File.separator;

	/**
	 * The budget is one eighth of the heap's maximum, in kilobytes; for example, a 64 MB heap
	 * gives 65536 / 8 = 8192 KB.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Sizes are in KB to match the budget's unit; a 100×100 ARGB_8888 bitmap has 400 row
			// bytes × 100 = 40000, and 40000 / 1024 = 39 KB.
			return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
		}
	};

	static {
		// Creates the directory once when the class loads, so the first write in putBytes has a
		// place to go.
		new File(cacheDir).mkdirs();
	}

	private static File fileOf(String url) {
		return new File(cacheDir, MessageQueueService.md5Hex(url));
	}

	public static String viewKey(String url, int width, int height) {
		// Keeps decoded sizes apart: the same url at 100×80 gives "url_100_80", which differs from
		// the plain url key used by getBitmap and putBitmap.
		return url + "_" + width + "_" + height;
	}

	/**
	 * The bitmap for the url, from memory or else decoded from the bytes on disk; null if neither.
	 */
	public static Bitmap getBitmap(String url) {
		if (url == null) {
			return null;
		}
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap == null) {
			File file = fileOf(url);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				if (bitmap != null) {
					memoryCache.put(url, bitmap);
				}
			}
		}
		return bitmap;
	}

	/**
	 * The bitmap decoded for a view at the given size (see putBitmapForView).
	 */
	public static Bitmap get(String url, int width, int height) {
		if (url == null) {
			return null;
		}
		return memoryCache.get(viewKey(url, width, height));
	}

	public static boolean isCached(String url) {
		// True when either layer holds the url, even if the file on disk would not decode into a
		// bitmap.
		return url != null && (memoryCache.get(url) != null || fileOf(url).exists());
	}

	public static byte[] getCachedBytes(String url) {
		if (url == null || !fileOf(url).exists()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(fileOf(url));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			// read returns -1 at end of stream, so a zero-length read keeps the loop going.
			while ((len = in.read(buf)) >= 0) {
				out.write(buf, 0, len);
			}
			return out.toByteArray();
		} catch (IOException e) {
			Util.logError("BitmapCache", "read failed: " + url);
			return null;
		} finally {
			close(in);
		}
	}

	public static void putBitmap(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			memoryCache.put(url, bitmap);
		}
	}

	public static void putBitmapForView(String viewKey, Bitmap bitmap) {
		if (viewKey != null && bitmap != null) {
			memoryCache.put(viewKey, bitmap);
		}
	}

	public static void putBytes(String url, byte[] bytes) {
		if (url == null || bytes == null) {
			return;
		}
		OutputStream out = null;
		try {
			// Writing to a .tmp file first means a partly written file never sits under the real
			// name that isCached and getBitmap look for.
			File tmp = new File(fileOf(url).getAbsolutePath() + ".tmp");
			out = new FileOutputStream(tmp);
			out.write(bytes);
			// Closed before the rename, and nulled so that the finally block does not close it a
			// second time.
			out.close();
			out = null;
			tmp.renameTo(fileOf(url));
		} catch (IOException e) {
			Util.logError("BitmapCache", "write failed: " + url);
		} finally {
			close(out);
		}
	}

	/**
	 * Stores the stream's bytes under the url and closes the stream.
	 */
	public static void saveStream(String url, InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) >= 0) {
				out.write(buf, 0, len);
			}
			putBytes(url, out.toByteArray());
		} catch (IOException e) {
			Util.logError("BitmapCache", "save failed: " + url);
		} finally {
			close(in);
		}
	}

	public static void evict(String url) {
		if (url == null) {
			return;
		}
		memoryCache.remove(url);
		fileOf(url).delete();
	}

	public static void clear() {
		memoryCache.evictAll();
		// listFiles returns null when the directory is missing or cannot be read, which is why the
		// null check is needed.
		File[] files = new File(cacheDir).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	/**
	 * Ignores failures on close, so cleanup in a finally block cannot throw.
	 */
	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
