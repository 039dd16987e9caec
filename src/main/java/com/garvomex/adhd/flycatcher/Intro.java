/*
 * Plays a one-shot intro in which the button image fades in, scrolls horizontally with timed
 * stops, then fades out. Callers run draw every frame with the elapsed nanoseconds until it
 * returns false. Progress is kept as scrolled seconds plus an index into per-phase countdowns.
 * Each phase's countdown is spent first; then the scroll advances until the next pause location is
 * reached.
 */
package com.garvomex.adhd.flycatcher;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.garvomex.adhd.BitmapHelper;
import com.garvomex.adhd.R;

public class Intro
{
	private static final float SCROLL_PADDING = 100;
	/**
	 * Scroll speed in pixels per second. A full pass takes the bitmap width divided by 250
	 * seconds, e.g. 4 s for a 1000-pixel image.
	 */
	private static final double SPEED = 250.0;
	
	private static final double FADE = 1.0;
	private static final double PAUSE = 2.0;
	/**
	 * Scroll fractions at which each phase begins, paired by index with pauseTimes: the fade-in
	 * and first pause at the start, a pause at 55%, then a pause and the fade-out at the end.
	 */
	private static final double [] PAUSE_LOCATIONS = {0, 0, 0.55, 1.0, 1.0};
	/**
	 * Kept per instance because draw counts these values down in place.
	 */
	private double [] pauseTimes = {FADE, PAUSE, PAUSE, PAUSE, FADE};
	
	private static final boolean IS_DEBUG = false;
	
	private Bitmap introBitmap;
	private Paint paint;

	private float dimWidth;
	private float dimHeight;
	
	private float x;
	private float y;
	
	private double totalSeconds;
	private int pauseIndex;
	
	private float startX;
	private float endX;
	
	public Intro(Resources resources, int width, int height)
	{
		introBitmap = BitmapHelper.loadBitmap(resources, R.drawable.ff_button, false);
		paint = Util.createFillPaint(0xFFFFFFFF);
		
		this.dimWidth = width;
		this.dimHeight = height;
		
		totalSeconds = 0;
		pauseIndex = 0;
		
		x = 0;
		y = (dimHeight - introBitmap.getHeight()) / 2f;
		
		startX = SCROLL_PADDING;
		// The scroll runs from 100 pixels in from the left to the point where the image's right
		// edge is 100 pixels in from the right. When the image is wider than the screen minus the
		// padding, endX is below startX and the image moves left.
		endX = -introBitmap.getWidth() + dimWidth - SCROLL_PADDING;
	}
	
	public boolean draw(Canvas canvas, long nanoDelta)
	{
		boolean isMoving = true;
		double secondDelta = nanoDelta / 1E9;
		
		// Fraction of the scroll done, taken before this frame's time is added.
		double ratio = (totalSeconds / (introBitmap.getWidth() / SPEED));

		float alpha = 1.f;

		
		if(pauseIndex == 0)
		{
			// Fade-in: as the 1 s countdown drops from 1 to 0, alpha rises from 0 to 1.
			alpha = (float)(1.0 - (pauseTimes[pauseIndex] / FADE));
			canvas.drawColor(0xFFFFFFFF);
		}
		else if (pauseIndex == (pauseTimes.length - 1))
		{
			alpha = (float)(pauseTimes[pauseIndex] / FADE);
			canvas.drawColor(paint.getColor());
		}
		else
		{
			canvas.drawColor(0xFFFFFFFF);
		}

		// Countdowns can overshoot below zero by part of a frame, which pushes alpha past 0 or 1,
		// so the value is clamped to 0..255.
		paint.setAlpha(Math.min(255, Math.max(0, Math.round(alpha * 255.0f))));

		
		// The intro ends only once the fade-out countdown is spent and the scroll has passed its
		// end. After the fade the index cannot advance, so time goes into totalSeconds until ratio
		// exceeds 1.
		if(pauseTimes[pauseTimes.length-1] <= 0 && ratio > 1.0)
		{
			isMoving = false;
		}
		else
		{
			if(pauseTimes[pauseIndex] > 0.)
			{
				pauseTimes[pauseIndex] -= secondDelta;
			}
			else
			{
				// A frame that advances the phase adds no scroll time.
				if((pauseIndex < (PAUSE_LOCATIONS.length - 1)) && (ratio >= PAUSE_LOCATIONS[pauseIndex + 1]))
				{
					pauseIndex += 1;
				}
				else
				{
					totalSeconds += secondDelta;
				}
			}

			x = (float) (startX + (ratio * (endX - startX)));
			
			canvas.drawBitmap(introBitmap, x, y, paint);
		}

		return isMoving;
	}
	
}
