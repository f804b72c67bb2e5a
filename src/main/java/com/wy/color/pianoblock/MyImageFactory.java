/*
 * An eagerly created singleton that builds image views for tiles; each getImage call returns a new
 * MyImageView.
 */
package com.wy.color.pianoblock;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class  MyImageFactory {  
  
    private static MyImageFactory imageFactory;  
  
    static {  
        imageFactory = new MyImageFactory();  
    }  
  
    private MyImageFactory() {  
    }  
  
    public static MyImageFactory getInstance() {  
        return imageFactory;  
    }  
  
    /**
     * The view fills its FrameLayout parent and is never smaller than 170 by 48 pixels, and FIT_XY
     * stretches the image to the view's bounds whatever its aspect ratio.
     */
    public MyImageView getImage(Activity context) {  
    	
    	MyImageView  image_shape = new MyImageView (context);
    	FrameLayout.LayoutParams params_shape = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		image_shape.setLayoutParams(params_shape);
		image_shape.setMinimumWidth(170);
		image_shape.setMinimumHeight(48);
		image_shape.setScaleType(ImageView.ScaleType.FIT_XY);
        
        return image_shape;  
    }  
}
