package com.image.compress;

import java.io.File;

/**
 * A file ImageCompressor may work on: readable and not empty.
 */
public final class FileValidator {

	public static boolean isValid(String path) {
		File f = new File(path);
		return f.canRead() && f.length() > 0;
	}
}
