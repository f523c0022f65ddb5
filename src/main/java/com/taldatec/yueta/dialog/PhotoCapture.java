/*
 * Takes a photo with the camera app and can crop it, across two startActivityForResult round
 * trips. Capture uses request code 17 and crop uses 19. startCapture names a timestamped JPEG file
 * in the camera folder and launches the camera, and the host activity must forward its results to
 * onActivityResult. After capture, a nonzero output size starts a square crop into a temporary uri
 * from PhotoPicker; otherwise the file is decoded at reduced size into the bitmap field. After the
 * crop, the image goes to YueTaImageFilter with the target size.
 */
package com.taldatec.yueta.dialog;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.taldatec.yueta.YueTaImageFilter;
import com.taldatec.yueta.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoCapture {

    // Store Camera Take Image
    private static final File cameraDir = new File(
            Environment.getExternalStorageDirectory() + "/DCIM/Camera");

    private File photoFile;
    private Uri photoUri;
    private int outputWidth = 0;
    private int outputHeight = 0;
    /**
     * Both setters store -1 here when the target size equals the output size, and the values are
     * passed on to YueTaImageFilter as they are.
     */
    private int targetWidth = -1;
    private int targetHeight = -1;
    
    private Context context;

    int selectedIndex = 50;

    private boolean useFilter;

    public PhotoCapture(Context context) {
        this.context = context;
    }

    public PhotoCapture() {

    }

    public PhotoCapture(Context context, boolean useFilter) {
        this.useFilter = useFilter;
        this.context = context;
    }
    
    

    public static Intent createCaptureIntent(File photoFile) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        return intent;
    }

    private String createImageFileName() {
        Date dt = new Date(System.currentTimeMillis());
        // Yields IMG_, date digits, an underscore, time digits and .jpg, so two captures within
        // the same second get the same name.
        SimpleDateFormat sdf = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return sdf.format(dt) + ".jpg";
    }

    /**
     * Asks for a 1:1 crop scaled to outputWidth by outputHeight and written as JPEG to a new
     * temporary uri. That uri is kept in photoUri for the crop-result branch and getPhotoUri. With
     * return-data false the image comes back in the file, not the intent.
     */
    public Intent createCropIntent(Uri photoFile) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoFile, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputWidth);
        intent.putExtra("outputY", outputHeight);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());
        photoUri = PhotoPicker.getTempImageUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        return intent;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }    

    Bitmap bitmap;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results are dropped for both request codes.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 17) {
            // A zero in either output dimension skips cropping. The photo is then decoded at one
            // eighth per side, so 4000 by 3000 becomes 500 by 375. The stream is closed even if
            // decoding throws.
            if (outputWidth != 0 && outputHeight != 0) {
                try {
                    startCrop(photoFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Uri uri = Uri.fromFile(photoFile);
                    ContentResolver contentProvider = context
                            .getContentResolver();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 8;
                    InputStream in = contentProvider.openInputStream(uri);
                    try {
                        bitmap = BitmapFactory.decodeStream(in, null, options);
                    } finally {
                        in.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 19) {
            // photoUri was set by createCropIntent or setPhotoUri before this branch runs.
            Util.logError("", "imageFileUri:" +photoUri.toString());
            Util.logError("", "--imageFileUri:" +photoUri.toString());
            Util.logError("", "--outW:"  + targetWidth + " outH:" +targetHeight);
            YueTaImageFilter.launch((Activity)context, photoUri,targetWidth, targetHeight, useFilter);
        }
    }

    /**
     * The context replaced here is later cast to Activity to launch both the camera and the crop,
     * so it must be an Activity. mkdirs creates the camera folder when it is missing.
     */
    public void startCapture(Context context, Integer key, int outWidth, int outHeight) {
        selectedIndex = key;
        this.context = context;
        outputWidth = outWidth;
        outputHeight = outHeight;
    
        cameraDir.mkdirs();
        photoFile = new File(cameraDir, createImageFileName());
        Intent intent = createCaptureIntent(photoFile);
        ((Activity) this.context).startActivityForResult(intent,
                17);           
    }

    /**
     * A target equal to the output size, for example 640 by 640 for both, is stored as -1 and -1
     * before capture starts.
     */
    public void startCaptureWithSize(Context context, Integer key, int outWidth, int outHeight, int w, int h) {
        targetWidth = w;
        targetHeight = h;
        if (targetWidth == outWidth && targetHeight == outHeight){
            targetWidth = -1;
            targetHeight = -1;
        }
        
        startCapture(context, key, outWidth, outHeight);
    }

    public void setPhotoUri(String uri){
        photoUri = Uri.parse(uri);
    }

    /**
     * Applies the same size rules as startCaptureWithSize but launches nothing.
     */
    public void setTargetSize(Context context, Integer key, int outWidth, int outHeight, int w, int h) {
        
        
        targetWidth = w;
        targetHeight = h;
        if (targetWidth == outWidth && targetHeight == outHeight){
            targetWidth = -1;
            targetHeight = -1;
        }
        
        outputWidth = outWidth;
        outputHeight = outHeight;
    }

    /**
     * Any exception from building or starting the crop, such as no app handling the crop action,
     * is printed and swallowed, so no crop result arrives.
     */
    protected void startCrop(File fileUri) {
        try {
            Intent intent = createCropIntent(Uri.fromFile(fileUri));
            ((Activity) context).startActivityForResult(intent,
                    19);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
