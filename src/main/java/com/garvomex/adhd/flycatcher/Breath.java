/*
 * Shows a timed "take a deep breath" overlay: a darkening backdrop stretched over the screen, a
 * centred word image and a row of five dots that fill one per second. The caller feeds elapsed
 * nanoseconds into update, which advances countIndex and the two alpha values, and draw paints
 * from that state, so update must run before each draw. update returns false once the fifth second
 * has passed.
 */
package com.garvomex.adhd.flycatcher;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.garvomex.adhd.BitmapHelper;
import com.garvomex.adhd.R;

public class Breath {

	private static final int	NUM_FILLS			= 5;
	private static final long	NANOS_PER_COUNT	= 1000000000;

	private Bitmap				wordBitmap;
	private Bitmap				openBitmap;
	private Bitmap				filledBitmap;
	private Bitmap				backBitmap;

	private Rect				backRect;
	private Rect				dimRect;

	private Paint				paint;

	private float[]				wordXY;
	private float[][]			fillXY;

	long						nextCount;
	long						currentCount;
	int							countIndex;

	int							currentBreathAlpha;
	int							currentBackAlpha;

	private float				dimWidth;
	private float				dimHeight;

	public Breath(Resources resources, int dimWidth, int dimHeight) {

		backBitmap = BitmapHelper.loadBitmap(resources, R.drawable.black_50,
				false);

		backRect = new Rect();
		backRect.set(0, 0, backBitmap.getWidth(), backBitmap.getHeight());

		wordBitmap = BitmapHelper.loadBitmap(resources,
				R.drawable.take_a_deep_breath, false);
		openBitmap = BitmapHelper.loadBitmap(resources,
				R.drawable.countdown_open_shadow, false);

		filledBitmap = BitmapHelper.loadBitmap(resources,
				R.drawable.countdown_filled, false);

		paint = new Paint();

		this.dimWidth = dimWidth;
		this.dimHeight = dimHeight;

		dimRect = new Rect();
		dimRect.set(0, 0, dimWidth, dimHeight);

		wordXY = new float[2];
		wordXY[0] = (dimWidth - wordBitmap.getWidth()) / 2.0f;
		wordXY[1] = (dimHeight - wordBitmap.getHeight()) / 2.0f;

		float fillBitmapWidth = (float) filledBitmap.getWidth();
		// The row spans two bitmap widths per dot, one for the dot and one for the gap after it;
		// the start x is half the difference between that width and the screen width.
		float fillWidth = 2 * NUM_FILLS * fillBitmapWidth;
		float fillStartX = Math.abs(fillWidth - dimWidth) / 2;
		// The dots sit one bitmap width below the vertical centre of the screen.
		float fillY = (dimHeight / 2.0f) + fillBitmapWidth;

		fillXY = new float[NUM_FILLS][];
		for (int f = 0; f < fillXY.length; f++) {
			fillXY[f] = new float[2];
			fillXY[f][0] = fillStartX + f * fillBitmapWidth * 2;
			fillXY[f][1] = fillY;
		}

		currentCount = 0;
		nextCount = NANOS_PER_COUNT;
		countIndex = 0;
	}

	/**
	 * @param nanodelta
	 * @return false if updating is done.
	 */
	public boolean update(long nanodelta) {
		boolean updating = true;

		currentCount += nanodelta;
		// Only one count is advanced per call, even if nanodelta spans more than a second.
		if (currentCount > nextCount) {
			nextCount += NANOS_PER_COUNT;
			countIndex++;
		}

		if (countIndex == 0) {
			/*
			 * Fade in
			 */
			currentBackAlpha = 255;
			// During the first second the word and dots fade in; at 0.5 s elapsed the alpha is
			// 127.
			currentBreathAlpha = (int) ((255 * ((double) currentCount / NANOS_PER_COUNT)));
		} else if (countIndex < NUM_FILLS - 1) {
			currentBackAlpha = 255;
			currentBreathAlpha = 255;
		} else if (countIndex == NUM_FILLS - 1) {
			/*
			 * Fade out
			 */
			currentBackAlpha = (int) (255 * (1 - (currentCount - ((NUM_FILLS - 1) * NANOS_PER_COUNT)) / (double) NANOS_PER_COUNT));
			// Both layers share the fade-out alpha, which falls from 255 at 4 s to 0 at 5 s; at
			// 4.5 s it is 127.
			currentBreathAlpha = currentBackAlpha;
		} else {
			/*
			 * Done
			 */
			currentBackAlpha = 0;
			currentBreathAlpha = 0;
			updating = false;
		}

		return updating;
	}

	public void draw(Canvas canvas) {
		paint.setAlpha(currentBackAlpha);
		canvas.drawBitmap(backBitmap, backRect, dimRect, paint);

		if (countIndex < NUM_FILLS) {
			paint.setAlpha(currentBreathAlpha);

			canvas.drawBitmap(wordBitmap, wordXY[0], wordXY[1], paint);

			for (int i = 0; i < fillXY.length; i++) {
				// Dots up to and including countIndex are filled, so the first dot is filled from
				// the start and the fifth fills during the fade-out.
				if (i <= countIndex) {
					canvas.drawBitmap(filledBitmap, fillXY[i][0], fillXY[i][1],
							paint);
				} else {
					canvas.drawBitmap(openBitmap, fillXY[i][0], fillXY[i][1],
							paint);
				}
			}
		}
	}
}
