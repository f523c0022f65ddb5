package com.taldatec.yueta.upload;

import android.util.Base64;

import com.taldatec.yueta.model.UploadFile;
import com.taldatec.yueta.service.MessageQueueService;
import com.taldatec.yueta.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Uploads files to the Aliyun OSS file store; the public URL of an object is base URL + object name.
 */
public class OssUploader {
    private static final String ACCESS_KEY_ID = "YOUR_OSS_ACCESS_KEY_ID";
    private static final String ACCESS_KEY_SECRET = "YOUR_OSS_ACCESS_KEY_SECRET";
    private static final String BASE_URL = "http://yueta.oss.aliyuncs.com/";

    private final String srcPath;
    private final FileCategory category;
    private final String objectName;

    public OssUploader(String srcPath, FileCategory category, String objectName) {
        this.srcPath = srcPath;
        this.category = category;
        this.objectName = objectName;
    }

    static String getBaseUrl() {
        String base = System.getProperty("yueta.files", BASE_URL);
        return base.endsWith("/") ? base : base + "/";
    }

    public static UploadFile newRequest(int uid, String localPath, FileCategory category) {
        String object = category.getPrefix() + "/" + uid + "/" + MessageQueueService.nextUniqueTime() + extensionOf(localPath);
        return new UploadFile(localPath, category, object, getBaseUrl() + object);
    }

    public static UploadFile newIndexedRequest(int uid, String localPath, FileCategory category, int width, int height) {
        String object = category.getPrefix() + "/" + uid + "/" + MessageQueueService.nextUniqueTime()
                + "_" + width + "_" + height + extensionOf(localPath);
        return new UploadFile(localPath, category, object, getBaseUrl() + object);
    }

    private static String extensionOf(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot) : "";
    }

    /**
     * OSS query string signature: the URL stays readable until expirationMillis.
     */
    public static String signUrl(String url, long expirationMillis) {
        try {
            URL u = new URL(url);
            long expires = expirationMillis / 1000;
            String signature = sign("GET\n\n\n" + expires + "\n" + resourceOf(u));
            return url + (url.contains("?") ? "&" : "?") + "OSSAccessKeyId=" + ACCESS_KEY_ID
                    + "&Expires=" + expires + "&Signature=" + URLEncoder.encode(signature, "UTF-8");
        } catch (IOException e) {
            Util.logError("OssUploader", "Sign url failed: " + url);
            return url;
        }
    }

    private static String resourceOf(URL url) {
        String host = url.getHost();
        String bucket = host.contains(".") ? host.substring(0, host.indexOf('.')) : host;
        return "/" + bucket + url.getPath();
    }

    private static String sign(String stringToSign) throws IOException {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(ACCESS_KEY_SECRET.getBytes("UTF-8"), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(stringToSign.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IOException("Sign failed", e);
        }
    }

    /**
     * PUTs the file's bytes to the object's URL and returns that URL.
     */
    public String upload() throws UploadException {
        String url = getBaseUrl() + objectName;
        File file = new File(srcPath);
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            String contentType = "application/octet-stream";
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            String date = format.format(new Date());
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setConnectTimeout(20000);
            conn.setFixedLengthStreamingMode((int) file.length());
            conn.setRequestProperty("Content-Type", contentType);
            conn.setRequestProperty("Date", date);
            conn.setRequestProperty("Authorization", "OSS " + ACCESS_KEY_ID + ":"
                    + sign("PUT\n\n" + contentType + "\n" + date + "\n" + resourceOf(new URL(url))));
            in = new FileInputStream(file);
            OutputStream out = conn.getOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) >= 0) {
                out.write(buf, 0, len);
            }
            out.close();
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                throw new UploadException("Upload " + category + " failed, http " + code + ": " + url);
            }
            return url;
        } catch (UploadException e) {
            throw e;
        } catch (IOException e) {
            throw new UploadException("Upload " + category + " failed: " + url, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
