/*
 * Groups static helpers: lenient number parsing, file-name suffixing, truncation by GBK byte
 * length, downsampled bitmap decoding, log wrappers, a network check and a default head bitmap,
 * plus shared intent-extra keys and log paths. The helpers do not depend on each other, except
 * that truncateToBytes and decodeSmallBitmap call logError. Each log method first asks
 * isLogEnabled with a priority.
 */
package com.taldatec.yueta.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.taldatec.yueta.R;
import com.taldatec.yueta.widget.IconWidget;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;

public class Util {

    public static String LOG_PATH = "/sdcard/logmsg.log";
    public static String ERROR_LOG_PATH = "/errmsg.log";
    private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM.dd\tHH:mm:ss.SSS\t");
    private static StringBuffer logBuffer = new StringBuffer();
    public static String WISH_MODE_EXTRA = "WISH_DETAIL_MODE_TA";
    public static String WISH_FROM_EXTRA = "WISH_DETAIL_FROM_NEARBY";
    public static String WISH_ID_EXTRA = "WISH_ID";

    /**
     * Null or malformed input such as "12a" returns 0, the same result as "0", so callers cannot
     * tell a failure from zero; toLong and toFloat follow the same rule.
     */
    public static int toInt(String val) {
        int re = 0;
        if (val != null) {
            try {
                re = Integer.parseInt(val);
            } catch (NumberFormatException exc) {
            }
        }
        return re;
    }

    public static long toLong(String val) {
        long re = 0;
        if (val != null) {
            try {
                re = Long.parseLong(val);
            } catch (NumberFormatException exc) {
            }
        }
        return re;
    }

    public static float toFloat(String val) {
        float re = 0.0f;
        if (val != null) {
            try {
                re = Float.parseFloat(val);
            } catch (NumberFormatException exc) {
            }
        }
        return re;
    }

    /**
     * Inserts the suffix before the last dot: "a/b.jpg" with "_s" becomes "a/b_s.jpg". A null,
     * empty or dotless path comes back unchanged, and a dot in a directory name also counts, so
     * "d.x/f" becomes "d_s.x/f".
     */
    public static String appendSuffixToFileName(String path, String suffix) {
        if (path == null || path.length() == 0) {
            return path;
        }

        int index = path.lastIndexOf(".");
        if (index < 0) {
            return path;
        }
        return path.substring(0, path.lastIndexOf(".")) + suffix
                + path.substring(path.lastIndexOf("."));
    }

    /**
     * Measures the length in GBK bytes. Text within the limit is returned as it is; longer text is
     * cut to maxBytesLength bytes, or to one byte fewer when the last kept byte would start a
     * two-byte character.
     */
    public static String truncateToBytes(String orignalStr, int maxBytesLength) {
        if (orignalStr == null) {
            return "";
        } else {
            byte[] chineseByteArray = null;
            String chineseString = "";
            try {
                chineseByteArray = orignalStr.getBytes("gbk");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return orignalStr;
            }
            try {
                if (chineseByteArray.length > maxBytesLength) {
                    boolean cutByChinese = false;
                    logError("debug", "str length-2:" + (maxBytesLength - 2));
                    // A byte that is zero or negative is taken as the lead of a two-byte
                    // character, and i + 1 together with ++i skips its trail byte. For example,
                    // "a中文" is 5 GBK bytes; with a max of 4, i=0 is ASCII, i=1 is a lead and jumps
                    // to 3, i=3 is a lead at max-1, so 3 bytes are kept and the result is "a中".
                    for (int i = 0; i < maxBytesLength; ++i) {
                        if (chineseByteArray[i] <= 0 || chineseByteArray[i] > 127) {
                            if (i < maxBytesLength - 1) {
                                i = i + 1;
                                continue;
                            } else {
                                cutByChinese = true;
                                break;
                            }
                        }
                    }
                    if (cutByChinese) {
                        chineseString = new String(chineseByteArray, 0, maxBytesLength - 1, "gbk");
                    } else {
                        chineseString = new String(chineseByteArray, 0, maxBytesLength, "gbk");
                    }
                } else {
                    return orignalStr;
                }

            } catch (UnsupportedEncodingException e) {
                // If decoding fails here, chineseString is still empty, so an empty string is
                // returned.
                e.printStackTrace();
            }
            return chineseString;
        }
    }

    /**
     * The first decode only reads the image bounds. A zero width or height means the original size
     * is used, so the scale stays 1 and the image is decoded at full size.
     */
    public static Bitmap decodeSmallBitmap(byte[] bytes, float width, float height) {
        if (bytes == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        float oriHeight = options.outHeight;
        float oriWidth = options.outWidth;
        if (width == 0 || height == 0) {
            width = oriWidth;
            height = oriHeight;
        }
        logError("BitmapByteArrayToSmallBitmap", "oriHeight:" + oriHeight + " oriWidth:" + oriWidth);
        float scale = 1f;
        // The larger of the two ratios wins, so the image fits both limits. For example, 1600x1200
        // into 600x600 gives 2.67 and 2, so the scale is 2.67.
        if (oriWidth > width || oriHeight > height) {
            float wScale = oriWidth / width;
            float hScale = oriHeight / height;
            // 两者中较大者
            scale = wScale > hScale ? wScale : hScale;
        }
        logError("COM BitmapToSmall", "scale:" + scale);
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
        if (scale > 1.0) {
            // The sample size is the truncated scale, plus one when the fraction is above 0.5, so
            // 2.67 gives 3. The decoder may round this down to a power of two.
            options.inSampleSize = (int) scale;
            if (scale - options.inSampleSize > 0.5) {
                options.inSampleSize = options.inSampleSize + 1;
            }
            logError("BitmapByteArrayToSmallBitmap", "options.inSampleSize:" + options.inSampleSize);
            options.inJustDecodeBounds = false;
            Bitmap smallBitmap = BitmapFactory.decodeByteArray(bytes, 0,
                    bytes.length, options);
            return smallBitmap;
        } else {
            // This path decodes without the options, so the ALPHA_8 preference set above applies
            // only to downsampled images.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
    }

    /**
     * Priorities are 0 for info, 1 for warn and 2 for error and exception messages.
     */
    public static void logError(String tag, String msg) {
        if (isLogEnabled(2)) {
            Log.e(tag, msg);
        }
    }

    public static void logWarn(String tag, String msg) {
        if (isLogEnabled(1)) {
            Log.w(tag, msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (isLogEnabled(0)) {
            Log.i(tag, msg);
        }
    }

    public static void logException(String tag, String msg, Exception ex) {
        if (isLogEnabled(2)) {
            Log.e(tag, msg, ex);
        }
    }

    /**
     * Returns false for every priority, so none of the log methods writes anything to Log.
     */
    public static boolean isLogEnabled(int priority) {
        return false;
    }

    /**
     * Returns true when the mobile or Wi-Fi network is connected or connecting. A network type the
     * device lacks gives null info and counts as down, and no other network types are checked.
     */
    public static boolean isNetworkAvailable(Context aContext) {
        ConnectivityManager mgr = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mgrInfo = mgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo.State mgrState = mgrInfo != null ? mgrInfo.getState() : null;

        mgrInfo = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State mgrState2 = mgrInfo != null ? mgrInfo.getState() : null;

        return ((mgrState == NetworkInfo.State.CONNECTED) || (mgrState == NetworkInfo.State.CONNECTING)
                || (mgrState2 == NetworkInfo.State.CONNECTED) || (mgrState2 == NetworkInfo.State.CONNECTING));
    }

    /**
     * Returns null for a null context. Otherwise it loads head_default_small and returns whatever
     * IconWidget.makeRoundBitmap produces from it.
     */
    public static Bitmap getDefaultHeadBitmap(Context context) {
        if (context == null) {
            return null;
        }

        Bitmap bmp = ((BitmapDrawable) context.getResources().getDrawable(
                R.drawable.head_default_small)).getBitmap();
        bmp = IconWidget.makeRoundBitmap(bmp);
        return bmp;
    }

}
