/*
 * Plays a three-count intro, showing the digits 3, 2 and 1 in turn, one per second, centered over
 * a darkened backdrop. update adds elapsed nanoseconds to the count state. It derives a backdrop
 * alpha that fades across the whole countdown and a digit alpha that rises and falls within each
 * second. draw paints with the values from the last update, and update returns false once all
 * three digits have passed.
 */
package com.garvomex.adhd.monitor;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.garvomex.adhd.BitmapHelper;
import com.garvomex.adhd.R;

public class Countdown {

	/**
	 * One second per digit.
	 */
	private static final long NANOS_PER_COUNT = (long) 1e9;

	/**
	 * Digit bitmaps in display order, indexed directly by countIndex.
	 */
	private Bitmap[] countBitmaps;
	private Bitmap backBitmap;
	private Rect backRect;
	private Paint paint;
	private float dimWidth, dimHeight;
	private Rect dimRect;
	private float[] x, y;

    int currentBackAlpha;
    int currentCountAlpha;
	long currentCount;
    long nextCount;
    int countIndex;

    public Countdown(Resources r, int width, int height) {
    	
    	// backdrop
    	backBitmap = BitmapHelper.loadBitmap(r, R.drawable.black_50, false);
    	backRect = new Rect();
    	backRect.set(0, 0, backBitmap.getWidth(), backBitmap.getHeight());
    	
    	// numbers
    	countBitmaps = new Bitmap[3];
        countBitmaps[0] = BitmapHelper.loadBitmap(r, R.drawable.ff_countdown3, false);
        countBitmaps[1] = BitmapHelper.loadBitmap(r, R.drawable.ff_countdown2, false);
        countBitmaps[2] = BitmapHelper.loadBitmap(r, R.drawable.ff_countdown1, false);

        paint = new Paint();
        dimWidth = width;
        dimHeight = height;
        
        dimRect = new Rect();
        dimRect.set(0, 0, width, height);

        // Images should be centered.
        x = new float[countBitmaps.length];
        y = new float[countBitmaps.length];
        // Each digit is centered on its own, since the bitmaps can differ in size.
        for (int i = 0; i < countBitmaps.length; i++) {
        	x[i] = (dimWidth - countBitmaps[i].getWidth()) / 2;
        	y[i] = (dimHeight - countBitmaps[i].getHeight()) / 2;
        }

        currentCount = 0;
        nextCount = NANOS_PER_COUNT;
        countIndex = 0;
    }
    
    /**
     * Returns true if the intro is still playing otherwise false.
     */
    public boolean update(long nanodelta) {
    	currentCount += nanodelta;
    	// Crossing a boundary moves to the next digit and blanks it for this frame. As with any
    	// single call, at most one boundary is crossed.
    	if (currentCount > nextCount) {
    		nextCount += NANOS_PER_COUNT;
    		countIndex++;
    		currentCountAlpha = 0;
    	} else {
	    	// Fraction of the current second still remaining, from 1 just after a boundary down to
	    	// 0 at the next one.
	    	double currentDeltaFraction = (((double) nextCount) - currentCount) / NANOS_PER_COUNT;
	    	// Gives a triangle that peaks mid-second. At 0.75 s into a digit the fraction is 0.25
	    	// and the alpha is 128. At 0.25 s in it is 0.75 and the alpha is 512 - 384 = 128.
	    	if (currentDeltaFraction < 0.5) {
	    		currentCountAlpha = (int) (512 * currentDeltaFraction);
	    	} else {
	    		currentCountAlpha = (int) (512 - 512 * currentDeltaFraction);
	    	}
    	}
    	// Linear fade from 255 to 0 over the three seconds: at 1.5 s it is 127.
    	currentBackAlpha = (int) (255 * (1.0 - ((double) currentCount) / (NANOS_PER_COUNT * countBitmaps.length)));
    	return countIndex < countBitmaps.length;
    }
    
    public void draw(Canvas canvas) {
        paint.setAlpha(currentBackAlpha);
        canvas.drawBitmap(backBitmap, backRect, dimRect, paint);
        // Keeps countIndex inside countBitmaps after the last digit; from then on only the
        // backdrop is drawn.
        if (countIndex < countBitmaps.length) {
	        paint.setAlpha(currentCountAlpha);
	        canvas.drawBitmap(countBitmaps[countIndex], x[countIndex], y[countIndex], paint);
        }
    }
}
