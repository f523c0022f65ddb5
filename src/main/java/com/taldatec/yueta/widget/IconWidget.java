/*
 * Shows an avatar as two image views from an inflated layout: a gender border chosen by setSex or
 * by a resource id, and the picture itself. A picture is set either as given or after the static
 * makeRoundBitmap crops it to a square and masks it to a circle. Both constructors inflate the
 * layout, so every setter can rely on the image views being present.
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

public class IconWidget extends LinearLayout{
	ImageView sexImage;
	ImageView iconImage;
	
	Context context;
	


	public IconWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The attribute set goes to the parent only; initWithAttributes does not read it and does
		// the same work as init.
		initWithAttributes(context, attrs);
	}

	public IconWidget(Context context) {
		super(context);
		init(context);
	}
	
	public void setConvert(boolean isUse){
		// Intentionally does nothing.
	}
	
	/**
	 * Returns null for null input. The square side is the smaller dimension. A 100x60 bitmap gives
	 * src (20,0,80,60), centred horizontally, while a 50x80 one gives src (0,0,50,50), taken from
	 * the top. The radius is half the side after integer division, so a side of 81 gets radius 40.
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
        // Sides above 82 pixels are only logged; the bitmap is still built at full size.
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
        // An opaque circle is painted on a transparent canvas, and with SRC_IN the following
        // drawBitmap keeps source pixels only inside that circle, leaving the corners transparent.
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
			// Inflating with this as root makes the layout's views children of this widget, which
			// is why findViewById can find them right after.
			inflater.inflate(R.layout.widget_icon, this);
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
	
	public void showIcon(int sexId, Bitmap icon) {
		sexImage.setImageResource(sexId);
		// A new round copy is built on every call, and a null icon gives null.
		iconImage.setImageBitmap(makeRoundBitmap(icon));
	}

	public void setImageBitmaConvert(Bitmap icon) {
		iconImage.setImageBitmap(makeRoundBitmap(icon));
	}
	public void setImageBitmap(Bitmap icon)
	{
	    // Null is ignored and keeps the current picture, unlike setImageBitmapWithOutConvert,
	    // which passes null on.
	    if(icon!=null){
	        iconImage.setImageBitmap(icon);
	    }
	}
	
	public void setImageBitmapWithOutConvert(Bitmap icon)
	{
	    iconImage.setImageBitmap(icon);
	}
	
	
	public void setSex(int sex){
	    // Only 1 selects the man border; any other value, including 0, selects the woman border.
	    if(sex==1){
	        sexImage.setImageResource(R.drawable.headborder_big_man);
	    }else{
	        sexImage.setImageResource(R.drawable.headborder_big_woman);
	    }
	}
	
}
