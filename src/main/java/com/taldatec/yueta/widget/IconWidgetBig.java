/*
 * Shows an avatar as a gender border plus a picture, using the larger widget_icon_big layout.
 * Pictures are set as given or first cropped to a centred or top square and masked to a circle by
 * the static makeRoundBitmap. The layout is inflated in each constructor, so the setters can use
 * both image views at once.
 */
package com.taldatec.yueta.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.taldatec.yueta.R;
import com.taldatec.yueta.util.Util;

public class IconWidgetBig extends LinearLayout{
	ImageView sexImage;
	ImageView iconImage;
	
	Context context;
	


	public IconWidgetBig(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The attribute set is handed to the parent; initWithAttributes ignores it and inflates
		// the same way init does.
		initWithAttributes(context, attrs);
	}

	public IconWidgetBig(Context context) {
		super(context);
		init(context);
	}
	
	public void setConvert(boolean isUse){
		// Intentionally does nothing.
	}
	
	/**
	 * Null input returns null. The side is min(width, height): 120x90 gives src (15,0,105,90) and
	 * dst (0,0,90,90), while a tall 70x100 takes its top 70x70. The radius is side / 2 in integer
	 * arithmetic, so an odd side such as 91 gets 45.
	 */
	public static Bitmap makeRoundBitmap(Bitmap bitmap) {  
		Bitmap roundBitmap=null;
        if(bitmap != null)
        {  int width = bitmap.getWidth(); 
        int height = bitmap.getHeight(); 
        float roundPx; 
        float left,top,right,bottom,dst_left,dst_top,dst_right,dst_bottom; 
        if (width <= height) { 
         roundPx = width / 2; 
         top = 0; 
         bottom = width; 
         left = 0; 
         right = width; 
         dst_left = 0; 
         dst_top = 0; 
         dst_right = width; 
         dst_bottom = width; 
         height = width; 
        } else { 
        	roundPx = height / 2;
        	
        	left = ( width - height) /2; 
        	top = 0; 
        	right = width - left; 
        	bottom = height; 
        	width = height; 
        	dst_left = 0; 
        	dst_top = 0; 
        	dst_right = height; 
        	dst_bottom = height; 
        } 
        
        Util.logError("IconWidget","width  height"+height+" ,"+width);
        // Both log lines use the tag "IconWidget", so output from this class reads the same as
        // that from IconWidget. Oversized sides are logged but still drawn.
        if(height>82||width>82)
        {
            Util.logError("IconWidget","--------ERR width  height"+height+" ,"+width);
        }
       
        roundBitmap = Bitmap.createBitmap(height,width, Bitmap.Config.ARGB_8888); 
        
        
        Canvas canvas = new Canvas(roundBitmap); 
        Paint paint = new Paint(); 
        Rect src = new Rect((int)left, (int)top, (int)right, (int)bottom); 
        final Rect dst = new Rect((int)dst_left, (int)dst_top, (int)dst_right, (int)dst_bottom); 
        final RectF rectF = new RectF(dst); 
        paint.setAntiAlias(true);
        // The canvas is cleared to transparent and an opaque circle is drawn, and SRC_IN then
        // keeps the bitmap only where the circle has alpha.
        canvas.drawARGB(0, 0, 0, 0); 
        paint.setColor(0xff424242); 
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint); 
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN)); 
        canvas.drawBitmap(bitmap, src, dst, paint); 
        } 
        
        return roundBitmap; 
  } 
	
	
	
	private void inflateLayout() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
			// The big layout is attached as children of this widget, so both image views are found
			// by id right after.
			inflater.inflate(R.layout.widget_icon_big, this);
			sexImage = (ImageView) findViewById(R.id.imageViewSex);
			iconImage = (ImageView) findViewById(R.id.imageViewIcon);
	}

	private void init(Context context) {
		this.context = context;
		inflateLayout();
	}
	
	private void initWithAttributes(Context context, AttributeSet attrs) {
		this.context = context;
		
		inflateLayout();
	}
	
	
	public void setImageBitmaConvert(Bitmap icon) {
		iconImage.setImageBitmap(makeRoundBitmap(icon));
	}
	public void setImageBitmap(Bitmap icon)
	{
	    // A null icon is skipped and the old picture stays; setImageBitmapWithOutConvert passes
	    // null straight to the view.
	    if(icon!=null){
	        iconImage.setImageBitmap(icon);
	    }
	}
	
	public void setImageBitmapWithOutConvert(Bitmap icon)
	{
	    iconImage.setImageBitmap(icon);
	}
	
	
	public void setSex(int sex){
	    // The value 1 chooses the man border; every other value chooses the woman border.
	    if(sex==1){
	        sexImage.setImageResource(R.drawable.headborder_big_man);
	    }else{
	        sexImage.setImageResource(R.drawable.headborder_big_woman);
	    }
	}
	
}
