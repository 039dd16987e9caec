package com.garvomex.adhd;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class BitmapHelper {
	
	public static Bitmap loadBitmap(Resources resources, int resource_id, boolean inScaled)
	{
		Bitmap b = null;
		
		// load bitmap
		BitmapFactory.Options options = new BitmapFactory.Options();
		// False decodes at the stored pixel size, skipping density scaling.
		options.inScaled = inScaled;
		b = BitmapFactory.decodeResource(resources, resource_id, options);			
		
		// return
		return b;
	}
	
	// loads a bitmap scaled to fit within w x h, keeping the aspect ratio
	public static Bitmap loadBitmap(Resources resources, int resource_id, int w, int h, boolean inScaled)
	{
		Bitmap b = null;
		Matrix matrix;		
		int width;
		int height;
		float xRatio;
		float yRatio;
		float ratio;
		
		// load bitmap
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = inScaled;
		Bitmap originalBitmap = BitmapFactory.decodeResource(resources, resource_id, options);
        
		// retrieves bitmap data 
		width = originalBitmap.getWidth();
		height = originalBitmap.getHeight();
         
		// determine resizing proportion of width and height
		xRatio = (float)w / width;
		yRatio = (float)h / height;
		
		// use the smallest proportion of width and height to keep aspect ratio
		// the proportion is applied to the width and height
		// the image will always fit within the bounds 
		ratio = (xRatio < yRatio ? xRatio : yRatio);
		
		// compute new matrix
		matrix = new Matrix();
		matrix.postScale(ratio, ratio);
        
		// recreate the new Bitmap
		b = Bitmap.createBitmap(originalBitmap, 0, 0, width, height, matrix, true);
		
		// recycle original bitmap, unless a scale of one handed it back unchanged
		if (b != originalBitmap) originalBitmap.recycle();	
        
		// return resized bitmap
		return b;
	}
}
