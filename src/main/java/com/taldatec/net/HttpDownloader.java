/*
 * Opens HTTP connections, signing object-storage addresses first, and reads a connection's whole
 * response body into memory while reporting progress.
 */
package com.taldatec.net;

import com.taldatec.yueta.upload.OssUploader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader {
	public static HttpURLConnection openConnection2(String address) throws IOException {
		String url = address;
		// Addresses on the OSS host are replaced by a signed URL that expires one week from now:
		// 60*60*24*7 seconds, times 1000 for milliseconds.
		if (address.contains("oss.aliyuncs")) {
			long expiration = System.currentTimeMillis() + (60 * 60 * 24 * 7) * 1000;
			url = OssUploader.signUrl(address, expiration);
		}
		URL u = new URL(url);
		return (HttpURLConnection) u.openConnection();
	}

	/* ---------- Public Methods ---------- */

	public byte[] download(HttpURLConnection conn, ProgressListener listener) throws IOException {
		if (conn == null) {
			throw new NullPointerException("conn is null");
		}

		InputStream is = null;

		ByteArrayOutputStream bos = null;

		try {
			conn.setRequestMethod("GET");

			conn.setDoInput(true);

			// Connect timeout of 20000 ms, as 10000 shifted left by one.
			conn.setConnectTimeout(10000 << 1);

			// May be -1 when the server sends no length; it is passed to the listener as is.
			int len = conn.getContentLength();

			int readen = 0;

			is = conn.getInputStream();

			if (is == null) {
				throw new IOException("Can not open input stream");
			}

			final int MAX_BUF_LEN = 1024 * 10;

			byte[] buf = new byte[MAX_BUF_LEN];

			int curlen = 0;

			bos = new ByteArrayOutputStream();

			// Reads 10 KB chunks until end of stream, calling the listener after each chunk with
			// the running byte count and the reported length.
			while ((curlen = is.read(buf)) >= 0) {
				readen += curlen;

				bos.write(buf, 0, curlen);

				if (listener != null) {
					listener.onProgress(readen, len);
				}
			}

			byte[] data = bos.toByteArray();
			return data;
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e2) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e1) {
				}
			}
		}
	}

}
