/*
 * Draws a button image centred at the bottom of the screen, showing the pressed image between
 * touch_down and touch_up.
 */
package com.garvomex.adhd.flycatcher;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.garvomex.adhd.BitmapHelper;
import com.garvomex.adhd.R;

public class JarButton
{
	private Bitmap normalBitmap;
	private Bitmap pressedBitmap;
	private Paint paint;
	
	private float dimWidth;
	private float dimHeight;
	
	private float x;
	private float y;
	private boolean isPressed = false;
	
	public JarButton(Resources resources, int width, int height)
	{
		normalBitmap = BitmapHelper.loadBitmap(resources, R.drawable.ff_button, false );
		pressedBitmap = BitmapHelper.loadBitmap(resources, R.drawable.ff_button_press, false );
		paint = Util.createFillPaint(0xFFFFFFFF);
	
		this.dimWidth = width;
		this.dimHeight = height;
		
		// Both images are placed using the normal image's size. The +4 lets the bottom 4 pixels
		// run off the screen edge.
		x = (dimWidth - normalBitmap.getWidth()) / 2f;
		y = dimHeight - normalBitmap.getHeight() + 4f;
	}
	
	public void touch_down()
	{
		isPressed = true;
	}
	
	public void touch_up()
	{
		isPressed = false;
	}
	
	public void draw(Canvas canvas)
	{
		if(isPressed)
		{
			canvas.drawBitmap(pressedBitmap, x, y, paint);
		}
		else
		{
			canvas.drawBitmap(normalBitmap, x, y, paint);
		}
	}
	
}
