/*
 * Picks a gallery image for an Activity, then either decodes it into a Bitmap or crops it into a
 * temporary file that is handed to YueTaImageFilter. startPick launches the picker with request
 * code 18, and the host activity must pass its results to onActivityResult. For code 18 it decodes
 * the image, reads the returned bitmap or starts the system crop with code 20; for code 20 it
 * opens the filter screen on the cropped file. Context, crop size and position are kept in fields
 * between these calls.
 */
package com.taldatec.yueta.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.widget.Toast;

import com.taldatec.yueta.YueTaImageFilter;
import com.taldatec.yueta.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class PhotoPicker {
	/**
	 * Chooses the code-18 branch: false sends the pick to startCrop, and true leads to in-place
	 * decoding or to the returned bitmap.
	 */
	private boolean cropEnabled = false;
	private Context context;
	private Bitmap bitmap;
	private Uri imageUri;
	/**
	 * A width or height of zero means no fixed crop size was requested.
	 */
	private int outputWidth = 0;
	private int outputHeight = 0;
	/**
	 * -1 for both coordinates marks no position; the values are passed unchanged to
	 * YueTaImageFilter.
	 */
	private int posX = -1;
	private int posY =-1;
	/**
	 * Stays at 30 unless startPick receives a non-null, non-zero value.
	 */
	int compressQuality = 30;
	private boolean filterEnabled;

	public PhotoPicker() {
		super();
	}

	public PhotoPicker(Context context) {
		super();
		this.context = context;
	}

	public PhotoPicker(Context context,boolean filterEnabled) {
		super();
		this.filterEnabled = filterEnabled;
		this.context = context;
	}

	/**
	 * 按像素数缩小采样解码所选图片，只接受 jpeg、bmp、png、gif、jpg
	 */
	private void decodeImageFromIntent(Intent intent) throws IOException {
		boolean flag = false;
		Uri uri = intent.getData();
		String uriStr = uri.toString();
		ContentResolver cr = context.getContentResolver();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		String[] style = { "jpeg", "bmp", "png", "gif", "jpg" };
		InputStream in = cr.openInputStream(uri);
		// A bounds-only pass reads the dimensions without allocating any pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		options.inJustDecodeBounds = false;
		int size = options.outHeight * options.outWidth;
		// The pixel count picks the sample size. For example, 800x600 is 480000 pixels, above
		// 512*512 and within 1024*1024, so inSampleSize is 4 and the bitmap decodes at 200x150.
		if (size <= 256 * 256) {
			options.inSampleSize = 1;
		} else if (size > 256 * 256 && size <= 512 * 512) {
			options.inSampleSize = 2;
		} else if (size > 512 * 512 && size <= 1024 * 1024) {
			options.inSampleSize = 4;
		} else if (size > 1024 * 1024) {
			options.inSampleSize = 8;
		}
		// The bounds pass consumed the stream, so it is closed and reopened for the real decode.
		in.close();
		in = cr.openInputStream(uri);
		boolean isAndroidQ = false;
		String SCHEME_CONTENT = "content://media/external/images/";
		// Media-store image URIs skip the extension check; any other URI must end in one of the
		// listed types.
		if (uriStr.startsWith(SCHEME_CONTENT)) {
			isAndroidQ = true;
		} else {
			isAndroidQ = false;
		}
		if (isAndroidQ) {
			bitmap = BitmapFactory.decodeStream(in, null, options);
			flag = true;
		} else {
			for (String str : style) {
				if (uriStr.toLowerCase().endsWith(str)) {
					bitmap = BitmapFactory.decodeStream(in, null, options);
					flag = true;
					break;
				}
			}
		}
		in.close();
		// An unsupported type only raises a toast, and bitmap keeps whatever value it had before.
		if (flag == false) {
			Toast.makeText(context, "请选择正确的图片类型。", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns a file URI for a new temporary JPEG, or null when no SD card is mounted.
	 */
	public static Uri getTempImageUri() {
		File file = createTempImageFile();
		if (file != null) {
			Uri imageFileUri = Uri.fromFile(file);
			return imageFileUri;
		}
		return null;
	}

	/**
	 * SD卡是否存在
	 */
	public static boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 在 SD 卡上创建临时图片文件，SD 卡不存在时返回 null
	 */
	public static File createTempImageFile() {
		File tempFile = null;
		if (isSdCardMounted()) {
			// The file name includes the current time in milliseconds.
			tempFile = new File(Environment.getExternalStorageDirectory()
					+ "/dcim/Camera/", "temp" + System.currentTimeMillis()
					+ ".jpg");
			tempFile.getParentFile().mkdirs();
			// A failed create is only logged, and the File object is still returned.
			try {
				tempFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return tempFile;
	}

	public Uri getImageUri() {
		return imageUri;
	}

	/**
	 * Only RESULT_OK is handled, and request codes other than 18 and 20 are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Util.logError("", "image requestCode:" + requestCode + "resultCode:"
				+ resultCode);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 18:
				if (data != null) {
					if (cropEnabled) {
						// Without a fixed output size, the picked image is decoded here with
						// downsampling.
						if (outputWidth == 0
								|| outputHeight == 0) {
							try {
								decodeImageFromIntent(data);
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {
							// With a fixed size, the picker was asked to return data, so the
							// bitmap arrives in the "data" extra; when there are no extras at all,
							// the image is decoded instead.
							if (data.getExtras() == null) {
								try {
									decodeImageFromIntent(data);
								} catch (IOException e) {
									e.printStackTrace();
								}
							} else {
								Parcelable parcelable = data.getParcelableExtra("data");
								Util.logError("", "photo:"
										+ parcelable);
								if (parcelable instanceof Bitmap) {
									bitmap = (Bitmap) parcelable;
								} else {
									Toast.makeText(context, "请选择正确的图片类型。",
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					} else {
						// When cropEnabled is false, the pick goes to startCrop, whose result
						// comes back here as request 20; a missing crop activity shows a toast.
						try {
							startCrop(data);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (ActivityNotFoundException e) {
							Toast.makeText(context, "请选择正确的图片数据。",
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				}
				break;
			case 20:
				Util.logError("", "getTempFile().getAbsolutePath():"
						+ imageUri);
				try {
					// Sleeps 200 ms on the calling thread, then opens YueTaImageFilter with the
					// cropped file's URI, the stored position and the filter flag.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				YueTaImageFilter.launch((Activity)context,imageUri,posX,posY,filterEnabled);
				break;
			}
		}
	}

	/**
	 * 启动系统裁剪，裁剪结果写入临时图片文件
	 */
	private void startCrop(Intent data) throws FileNotFoundException {
		Uri uri = data.getData();
		Util.logError("", "uri:" + uri);
		String[] style = { "jpeg", "bmp", "png", "gif", "jpg" };
		String uriStr = uri.toString();
		ContentResolver cr = context.getContentResolver();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		options.inJustDecodeBounds = true;
		InputStream in = cr.openInputStream(uri);
		boolean isAndroidQ = false;
		String SCHEME_CONTENT = "content://media/external/images/";
		// Uses the same type rule as decodeImageFromIntent, though only the bounds are decoded
		// here, for the log line.
		if (uriStr.startsWith(SCHEME_CONTENT)) {
			isAndroidQ = true;
		} else {
			isAndroidQ = false;
		}
		boolean flag = false;
		if (isAndroidQ) {
			BitmapFactory.decodeStream(in, null, options);
			flag = true;
		} else {
			for (String str : style) {
				if (uriStr.toLowerCase().endsWith(str)) {
					BitmapFactory.decodeStream(in, null, options);
					flag = true;
					break;
				}
			}
		}
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (flag) {
			Util.logError("", "(bitmap!=null):" + options.outWidth + "  "
					+ options.outHeight);
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setData(data.getData());
			intent.putExtra("crop", "true");
			// With return-data false, the crop writes to EXTRA_OUTPUT; imageUri is null when no SD
			// card is mounted.
			intent.putExtra("return-data", false);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);

			intent.putExtra("outputX", outputWidth);
			intent.putExtra("outputY", outputHeight);
			intent.putExtra("scale", true);

			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			// imageUri is stored so the request-20 branch of onActivityResult can find the cropped
			// file.
			imageUri = PhotoPicker.getTempImageUri();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

			Util.logError("", "startActivityForResult: GET_IMAGE_CROP_IMAGE imageFileUri:"
					+ imageUri);

			((Activity) context).startActivityForResult(intent,
					20);
		} else {
			Toast.makeText(context, "请选择正确的图片类型。", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * context must be an Activity, because the result is requested through it.
	 */
	public void startPick(Context context, Integer compressQuality,
			boolean cropEnabled, int outputWidth, int outputHeight) {
		this.cropEnabled = cropEnabled;
		this.context = context;
		this.outputWidth = outputWidth;
		this.outputHeight = outputHeight;
		if (compressQuality != null && compressQuality != 0) {
			this.compressQuality = compressQuality;
		}
		Intent intent;
		// Only cropping with both sizes set asks for a cropped, returned bitmap; every other case
		// is a plain gallery pick.
		if (cropEnabled) {
			if (this.outputWidth != 0
					&& this.outputHeight != 0) {
				intent = new Intent("com.android.camera.action.CROP");
				intent.setType("image/*");
				// setAction replaces the crop action given to the constructor, so a content picker
				// is launched carrying the crop extras.
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.putExtra("crop", "true");
				intent.putExtra("return-data", true);

				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);

				intent.putExtra("outputX", this.outputWidth);
				intent.putExtra("outputY", this.outputHeight);
				intent.putExtra("scale", false);
				intent.putExtra("noFaceDetection", true);
				intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			} else {
				intent = new Intent(
						Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			}
		} else {
			intent = new Intent(
					Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		((Activity) this.context).startActivityForResult(intent,
				18);
	}

	/**
	 * When the position equals the size, for example 200,200 with a 200x200 output, the position
	 * is reset to -1,-1 before the pick starts.
	 */
	public void startPickWithPosition(Context context,
			Integer compressQuality, boolean cropEnabled, int outputWidth,
			int outputHeight, int posX, int posY) {
		this.posX = posX;
		this.posY = posY;
		if (this.posX == outputWidth
				&& this.posY == outputHeight) {
			this.posX = -1;
			this.posY = -1;
		}
		this.startPick(context, compressQuality, cropEnabled, outputWidth,
				outputHeight);
	}

	/**
	 * Sets the URI that the request-20 branch passes to YueTaImageFilter.
	 */
	public void setImageUri(String uriString) {
		imageUri = Uri.parse(uriString);
	}

	/**
	 * Applies the same position rule and stores the output size, but launches nothing and leaves
	 * context, cropEnabled and compressQuality unchanged.
	 */
	public void configureCrop(Context context, Integer compressQuality,
			boolean cropEnabled, int outputWidth, int outputHeight, int posX,
			int posY) {
		this.posX = posX;
		this.posY = posY;
		if (this.posX == outputWidth
				&& this.posY == outputHeight) {
			this.posX = -1;
			this.posY = -1;
		}
		this.outputWidth = outputWidth;
		this.outputHeight = outputHeight;
	}
}
