/*
 * Plays a five-second "take a deep breath" intro over a darkened backdrop, one count per second.
 * The constructor loads the bitmaps and works out positions for a centered message and a row of
 * five circles. update turns elapsed nanoseconds into the shared count state and two alpha values,
 * and draw paints with them, so update must run before each draw. The backdrop fades out across
 * all five counts, while the message fades in during the first count, holds, and fades out during
 * the last. One more circle turns filled each count.
 */
package com.garvomex.adhd.monitor;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.garvomex.adhd.BitmapHelper;
import com.garvomex.adhd.R;

public class Breath {

	/**
	 * One count lasts 1e9 nanoseconds, one second, so the whole intro spans NUM_FILLS seconds.
	 */
	private static final long NANOS_PER_COUNT = (long) 1e9;
	/**
	 * Both the number of counts and the number of circles; the timing, the alpha formulas and the
	 * circle row all scale with it.
	 */
	private static final int NUM_FILLS = 5;
	
	private Bitmap backBitmap;
	private Rect backRect;
	private Bitmap wordBitmap;
	private Bitmap openBitmap;
	private Bitmap filledBitmap;
	private Paint paint;
	private float dimWidth, dimHeight;
	private Rect dimRect;
	private float[] wordXY;
	private float[][] fillXY;

    /**
     * Shared between update and draw: two alphas in 0..255 for Paint.setAlpha, the elapsed
     * nanoseconds, the nanosecond mark of the next count boundary, and the zero-based index of the
     * current count.
     */
    int currentBackAlpha;
    int currentBreathAlpha;
	long currentCount;
    long nextCount;
    int countIndex;

    public Breath(Resources r, int width, int height) {
    	
    	// backdrop
    	backBitmap = BitmapHelper.loadBitmap(r, R.drawable.black_50, false);
    	backRect = new Rect();
    	// Source rectangle covering the whole backdrop bitmap; draw stretches it onto dimRect, the
    	// full view.
    	backRect.set(0, 0, backBitmap.getWidth(), backBitmap.getHeight());
    	
    	// take a deep breath image
    	wordBitmap = BitmapHelper.loadBitmap(r, R.drawable.take_a_deep_breath, false);
    	
    	// circle images
    	openBitmap = BitmapHelper.loadBitmap(r, R.drawable.countdown_open_shadow, false);
    	filledBitmap = BitmapHelper.loadBitmap(r, R.drawable.countdown_filled, false);

        paint = new Paint();
        dimWidth = width;
        dimHeight = height;
        
        dimRect = new Rect();
        dimRect.set(0, 0, width, height);

        // Positioning
        wordXY = new float[2];
        // Centers the message: a 400 by 100 bitmap in a 1000 by 600 view is drawn at (300, 250).
        wordXY[0] = (dimWidth - wordBitmap.getWidth()) / 2;
        wordXY[1] = (dimHeight - wordBitmap.getHeight()) / 2;
        
        // Each circle slot is twice the filled bitmap's width, leaving a bitmap-wide gap after
        // each circle.
        float circleWidth = 2 * filledBitmap.getWidth();
        // Left edge of a horizontally centered row: with width 1000 and a 40-pixel bitmap the slot
        // is 80, the row is 400 and the start is 300, giving x of 300, 380, 460, 540 and 620.
        float circleXminPos = (dimWidth / 2) - (circleWidth * NUM_FILLS) / 2;
        circleXminPos = Math.abs(circleXminPos);
        // The row's top edge sits half a slot below the vertical center.
        float circleY = (dimHeight / 2) + circleWidth / 2;
        
        fillXY = new float[NUM_FILLS][]; 
        for (int i = 0; i < NUM_FILLS; i++) {
        	fillXY[i] = new float[2];
        	fillXY[i][0] = circleXminPos + i * circleWidth;
        	fillXY[i][1] = circleY;
        }
        
        // Starts at zero with the first count boundary one second out.
        currentCount = 0;
        nextCount = NANOS_PER_COUNT;
        countIndex = 0;
    }
    
    /**
     * Returns true if the intro is still playing otherwise false.
     */
    public boolean update(long nanodelta) {
    	currentCount += nanodelta;
    	// Each call can cross at most one boundary. After a 2.5 s delta the index becomes 1 and
    	// the next mark is 2 s, so later calls catch up one step at a time. Landing exactly on a
    	// mark does not advance.
    	if (currentCount > nextCount) {
    		nextCount += NANOS_PER_COUNT;
    		countIndex++;
    	}
    	// Alpha for the backdrop
    	currentBackAlpha = (int) ((1.0 - ((double) currentCount) / (NANOS_PER_COUNT * NUM_FILLS)) * 255);
    	if (countIndex == 0) {
    		// Fade in take a deep breath!
    		currentBreathAlpha = (int) (255 * (((double) currentCount) / NANOS_PER_COUNT));
    	} else if (countIndex < NUM_FILLS - 1) {
    		// Keep take a deep breath on top
    		currentBreathAlpha = 255;
    	} else if (countIndex == NUM_FILLS - 1) {
    		// Fade out take a deep breath!
    		currentBreathAlpha = (int) (255 * (1.0 - (((double) currentCount - (NANOS_PER_COUNT * (NUM_FILLS - 1))) / NANOS_PER_COUNT)));
    	} else {
    		currentBreathAlpha = 0;
    	}
    	// Stays true until the index reaches NUM_FILLS, which takes more than five seconds of
    	// elapsed time.
    	return countIndex < NUM_FILLS;
    }
    
    public void draw(Canvas canvas) {
        paint.setAlpha(currentBackAlpha);
        // The backdrop is drawn on every call, including after the intro has ended.
        canvas.drawBitmap(backBitmap, backRect, dimRect, paint);
        if (countIndex < NUM_FILLS) {
	        // The circles are painted with this same alpha, so they fade in and out together with
	        // the message.
	        paint.setAlpha(currentBreathAlpha);
	        canvas.drawBitmap(wordBitmap, wordXY[0], wordXY[1], paint);
	        for (int i = 0; i < NUM_FILLS; i++) {
	        	// Circles up to and including the current index are filled: one during the first
	        	// second, all five during the last.
	        	if (i <= countIndex) {
	        		canvas.drawBitmap(filledBitmap, fillXY[i][0], fillXY[i][1], paint);
	        	} else {
	        		canvas.drawBitmap(openBitmap, fillXY[i][0], fillXY[i][1], paint);
	        	}
	        }
        }
    }
}
