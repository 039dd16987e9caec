/*
 * Plays a three, two, one countdown over a darkening backdrop, one digit per second. update adds
 * elapsed nanoseconds, moves countIndex on at each second boundary and computes the digit and
 * backdrop alphas; draw paints from that state, so update runs before each draw. update returns
 * false after the third second.
 */
package com.garvomex.adhd.flycatcher;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.garvomex.adhd.BitmapHelper;
import com.garvomex.adhd.R;

public class Countdown {

	private static final long	NANOS_PER_COUNT	= 1000000000;

	private Bitmap[]			countBitmaps;
	private Bitmap				backBitmap;

	private float[]				x;
	private float[]				y;

	private Rect				backRect;
	private Rect				dimRect;

	private Paint				paint;

	long						nextCount;
	long						currentCount;
	int							countIndex;

	int							currentCountAlpha;
	int							currentBackAlpha;

	private float				dimWidth;
	private float				dimHeight;

	public Countdown(Resources resources, int dimWidth, int dimHeight) {

		backBitmap = BitmapHelper.loadBitmap(resources, R.drawable.black_50,
				false);

		backRect = new Rect();
		backRect.set(0, 0, backBitmap.getWidth(), backBitmap.getHeight());

		// The digits are stored in display order, so countIndex selects the image to show.
		countBitmaps = new Bitmap[3];
		countBitmaps[0] = BitmapHelper.loadBitmap(resources,
				R.drawable.ff_countdown3, false);
		countBitmaps[1] = BitmapHelper.loadBitmap(resources,
				R.drawable.ff_countdown2, false);
		countBitmaps[2] = BitmapHelper.loadBitmap(resources,
				R.drawable.ff_countdown1, false);

		paint = Util.createFillPaint(Color.WHITE);

		this.dimWidth = dimWidth;
		this.dimHeight = dimHeight;

		dimRect = new Rect();
		dimRect.set(0, 0, dimWidth, dimHeight);

		x = new float[countBitmaps.length];
		y = new float[countBitmaps.length];
		for (int index = 0; index < countBitmaps.length; index++) {
			x[index] = (dimWidth - countBitmaps[index].getWidth()) / 2.0f;
			y[index] = (dimHeight - countBitmaps[index].getHeight()) / 2.0f;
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
		/*
		 * Dim the current index in and out over a second. Dim the bg out over
		 * the number of counts.
		 */
		currentCount += nanodelta;
		// Only one step is taken per call; on the frame that crosses a boundary the new digit is
		// hidden with alpha zero.
		if (currentCount > nextCount) {
			nextCount += NANOS_PER_COUNT;
			countIndex++;
			currentCountAlpha = 0;
		} else {
			double currentDeltaFraction = (nextCount - currentCount)
					/ (double) NANOS_PER_COUNT;
			// The digit alpha rises and falls within each second: with 0.75 s left it is 512 - 384
			// = 128, and with 0.25 s left it is 128 again.
			if (currentDeltaFraction < 0.5) {
				currentCountAlpha = (int) (512 * currentDeltaFraction);
			} else {
				currentCountAlpha = (int) (512 - (512 * currentDeltaFraction));
			}
		}

		// The backdrop fades linearly across all three seconds; at 1.5 s it is 127.
		currentBackAlpha = (int) (255 * (1 - ((double) currentCount / (countBitmaps.length * NANOS_PER_COUNT))));

		return countIndex < countBitmaps.length;
	}

	public void draw(Canvas canvas) {
		paint.setAlpha(currentBackAlpha);
		canvas.drawBitmap(backBitmap, backRect, dimRect, paint);

		if (countIndex < countBitmaps.length) {
			paint.setAlpha(currentCountAlpha);
			canvas.drawBitmap(countBitmaps[countIndex], x[countIndex],
					y[countIndex], paint);
		}
	}
}
