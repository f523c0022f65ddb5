/*
 * Static helpers for bitmap decoding and resizing, GBK byte counting, input length limits, files
 * and stack traces, a GL ES check, and age and star-sign calculations from a birth date. The
 * bitmap path runs decodeSampledBitmap, which reads the bounds first and picks a factor through
 * computeSampleSize. loadScaledBitmap or scaleBitmap then reaches an exact size, recycling the
 * intermediate bitmap. The input-limit helpers attach a LengthLimitWatcher, which counts with
 * getGbkByteLength.
 */
package com.taldatec.yueta.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class Utils {
    
    /**
     * Converts a size in the given TypedValue unit to pixels using the activity's display metrics:
     * 10 dip at density 2.0 gives 20.0.
     */
    public static float convertDimension(Activity activity, int unit, float size) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        return TypedValue.applyDimension(unit, size, dm);
    }
	
    /**
     * In GBK, "ab" plus one Chinese character gives 4; null input or an unsupported charset gives
     * 0.
     */
    public static int getGbkByteLength(String msg) {
        int msgLength = 0;
        try {
            byte[] b;
            if (msg != null) {
                b = msg.getBytes("gbk");
                msgLength = b.length;
            }
        } catch (UnsupportedEncodingException e) {
        	e.printStackTrace();
        }
        return msgLength;
    }
    
    /**
     * Width and height scale independently, so the aspect ratio can change: 200x100 to 100x100
     * uses factors 0.5 and 1.0. When a new bitmap comes back, the input is recycled and must not
     * be used again.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        if ( bitmap == null ) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        float scaleWidth = ((float) newWidth) / w;
        float scaleHeight = ((float) newHeight) / h;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        if ( resizedBitmap != bitmap ) {
            bitmap.recycle();
        }

        return resizedBitmap;
    }
    
    /**
     * A bounds-only pass reads the size, then a real decode uses one sample factor for both axes;
     * a target of 0 or less leaves that axis at factor 1.
     */
    public static Bitmap decodeSampledBitmap(String file, int pw, int ph)
    {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        
        int ws = 1;
        int hs = 1;
        if ( pw > 0 && options.outWidth  > pw ) {
            ws = Utils.computeSampleSize(options.outWidth, pw);
        }
        if ( ph > 0 && options.outHeight  > ph ) {
            hs = Utils.computeSampleSize(options.outHeight, ph);
        }
        // Using the smaller factor leaves the other axis above its target: 4000x3000 into
        // 1000x1000 gives ws 4 and hs 3, so s is 3 and the result is about 1333x1000.
        int s = Math.min(ws,  hs);
        
        Util.logInfo("Util", String.format("pw: %s ph: %s sample: %s", pw, ph, s));
        
        final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = s;
        return BitmapFactory.decodeFile(file, decodeOptions);
    }
    
    public static String getFilePathFromUri(Activity activity, Uri imageFileUri) {
        String msgPicPath = null;
        Util.logError("", "uri:" + imageFileUri);
        if ( imageFileUri.toString().startsWith("file://") ) {
        	msgPicPath = imageFileUri.toString().substring("file://".length());
        } else {
            String[] proj = {MediaStore.Images.Media.DATA};  
            Cursor cursor = activity.managedQuery(imageFileUri, proj, null, null, null);  
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
            cursor.moveToFirst();  
            msgPicPath = cursor.getString(column_index);
        }

        return msgPicPath;
    }

    /**
     * Closing the PrintWriter flushes the trace into the buffer before it is read; if closing the
     * buffer fails, the throwable's toString is returned.
     */
    public static String getStackTraceString(Throwable e) {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        PrintWriter ps = new PrintWriter(bs);
        e.printStackTrace(ps);
        ps.close();
        String errMsg;
        try {
            bs.close();
            errMsg = new String(bs.toByteArray());
        } catch (IOException e1) {
            e1.printStackTrace();
            errMsg = e.toString();
        }
        return errMsg;
    }
    
	public static void limitInputLength(EditText editText, int maxLength) {
        limitInputLengthWithCounter(editText, maxLength, null, null);
	}
    
    /**
     * Each call adds another watcher, so calling it twice on the same field enforces the limit
     * twice.
     */
    public static void limitInputLengthWithCounter(EditText editText, int maxLength, TextView counterView, TextChangeListener listener) {
        editText.addTextChangedListener(new LengthLimitWatcher(listener, editText, maxLength, counterView));
    }

    /**
     * Null data leaves the file alone; otherwise any existing file is deleted and recreated, and
     * the stream is closed even if writing fails.
     */
    public static void writeBytesToFile(File file, byte[] data) throws IOException {
        if (data != null) {
            Util.logError("", "F:" + file.getAbsolutePath() + " data:" + data.length);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(data);
                fos.flush();
            } finally {
                fos.close();
            }
        }
    }
    
    public static boolean supportsGlEs2(Context context) {
        // Check if the system supports OpenGL ES 2.0.
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();

        Util.logError("", "extensions:" + configurationInfo.reqGlEsVersion);
        // reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 means 2.0 and
        // any higher version also passes.
        final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;

        return supportsEs2;
    }
    
    /**
     * Shrinks both sides by one ratio so the longer side becomes maxSize, and never enlarges:
     * 1600x1200 with maxSize 800 gives r 0.5 and 800x600, while 400x300 stays as it is.
     */
    public static int[] fitSize(int ow, int oh, int maxSize) {

        int[] result = new int[2];
        
        int w = ow;
        int h = oh;
        float r = maxSize / (float)Math.max(w, h);
        if ( r< 1.0f ) {
            w = Math.round(w*r);
            h = Math.round(h*r);
        }

        result[0] = w;
        result[1] = h;
        
        return result;
    }
    
    /**
     * Rounds the ratio up, treating a fraction under 0.0001 as whole, and never returns less than
     * 1: 3000/1000 gives 3 and 3500/1000 gives 4.
     */
    private static int computeSampleSize(int src, int dst)
    {
        float ratio = ((float)src)/dst;
        
        if ( (ratio-FloatMath.floor(ratio))>0.0001) {
            ratio += 1;
        }
    
        return (int)(ratio > 1 ? FloatMath.floor(ratio) : 1);
    }
    
    /**
     * The final resize forces exactly w by h without keeping the aspect ratio, and the subsampled
     * intermediate is recycled when a different bitmap results.
     */
    public static Bitmap loadScaledBitmap(String file, int w, int h) {
        Bitmap bitmap = Utils.decodeSampledBitmap(file, w, h);
        if ( bitmap == null ) {
            return null;
        }
        Bitmap resized = Bitmap.createScaledBitmap(bitmap, w, h, false);
        
        if ( resized != bitmap ) {
            bitmap.recycle();
        }
        
        return resized;
    }

    /**
     * Counts whole years from the year difference, taking one off when the current Calendar.MONTH
     * value is below m, or equal to m with today's date below d; a difference of 0 returns "0" at
     * once.
     */
    public static String getAgeText(int y, int m, int d) {
    	String age = "";
    	
    	Calendar now = Calendar.getInstance();
    	
    	int year = now.get(Calendar.YEAR) - y;
    	if (year == 0) {
    		age = String.valueOf(year);
    	} else if (now.get(Calendar.MONTH) < m) {
    		age = String.valueOf(year-1);
    	} else if (now.get(Calendar.MONTH) == m) {
    		if (now.get(Calendar.DATE) >= d) {
    			age = String.valueOf(year);
    		} else {
    			age = String.valueOf(year-1);
    		}
    	} else {
    		age = String.valueOf(year);
    	}
    	
    	return age;
    }
    
    public static int[] getImageSize(String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int[] result = {options.outWidth, options.outHeight};
        
        return result;
    }
    
    /**
     * Here m is 1-based and 0 gives an empty string; the list holds 13 names, so December days
     * past the last edge day reach index 12.
     */
    public static String getConstellation(int m, int d) {
        String[] constellationArr = { "魔羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
                                      "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"}; 
        int[] constellationEdgeDay = { 19, 18, 20, 20, 20, 21, 22, 22, 22, 23, 22, 21};  

        int constellationIndex;
        String consName;

        if (m == 0) {
            Util.logError("getConstellation", "ERR month == 0");
            consName = "";
        } else {
            // A day on or before the month's edge day picks the name at m-1, otherwise the next
            // one: m 3 with d 25 is past edge 20, which gives index 3.
            constellationIndex = ((d <= constellationEdgeDay[m - 1]) ? (m - 1) : m);  
            consName = (constellationIndex >= 0) ? constellationArr[constellationIndex] : constellationArr[11];  
        }
    
        return consName;
    }
    
    /**
     * Returns years, months and days elapsed since the given date; the 1-based month is converted
     * to GregorianCalendar's 0-based form.
     */
    public static int[] calculateAge(int year, int month, int day){
        Calendar cal1 = new GregorianCalendar(year, month-1, day);
        Calendar cal2 = Calendar.getInstance();
        int d2 = cal2.get(Calendar.DAY_OF_MONTH);
        int d1 = cal1.get(Calendar.DAY_OF_MONTH);
        int m2 = cal2.get(Calendar.MONTH);
        int m1 = cal1.get(Calendar.MONTH);
        int y2 = cal2.get(Calendar.YEAR);
        int y1 = cal1.get(Calendar.YEAR);
        
        int ageY = 0;
        int ageM = 0;
        int ageD = 0;
        
        // Borrows days from the previous month, then months from the year: birth day 25 and today
        // day 10 after a 31-day month give 10+31-25 = 16 days; birth month index 2 against current
        // index 0 becomes -1, then 11 with one year less, giving 9 months.
        if (d2 < d1){
            m2--;
            cal2.add(Calendar.MONTH, -1);
            int dayCount = cal2.getActualMaximum(Calendar.DATE);
            d2 += dayCount;
        }
        ageD = d2 - d1;
        if (m2 < m1){
            m2 += 12;
            y2--;
        }
        ageM = m2 - m1;
        ageY = y2 - y1;

        Util.logInfo("Util", "年龄：" + ageY + "年" + ageM + "月" + ageD + "天");
        
        int[] ret = {ageY,ageM,ageD};
        return ret;
    }

}
