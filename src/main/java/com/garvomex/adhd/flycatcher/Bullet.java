/*
 * Represents a bitmap that fades from opaque to transparent over a fixed number of nanoseconds,
 * centred on its x and y and drawn offset by a screen shift.
 */
package com.garvomex.adhd.flycatcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class Bullet {
	private Bitmap	bitmap;
	float			x;
	float			y;
	private Paint	paint;
	int				alpha;
	float			cx;
	float			cy;
	private long	totalNanos;
	long			nanoCountdown;

	public Bullet(final Bitmap bitmap, Paint paint, long totalNanos, float x,
			float y, int color) {
		this.bitmap = bitmap;
		this.paint = paint;
		this.totalNanos = totalNanos;
		this.nanoCountdown = totalNanos;

		this.x = x;
		this.y = y;

		alpha = 255;
		cx = bitmap.getWidth() / 2f;
		cy = bitmap.getHeight() / 2f;
	}

	/**
	 * @param nanoDelta
	 * @return boolean True if alive
	 */
	public boolean update(long nanoDelta, long halfAverageDelta) {
		boolean alive = false;

		nanoCountdown -= nanoDelta;

		/*
		 * TODO Maybe don't update again if nanoCountdown is this far away from
		 * zero?
		 */
		if (nanoCountdown - halfAverageDelta > 0) {
			alive = true;
			double alphaFactor = nanoCountdown / (double) totalNanos;
			alpha = (int) (255 * alphaFactor);
		}

		return alive;
	}

	public void draw(Canvas canvas, float screenShiftX, float screenShiftY) {
		paint.setAlpha(alpha);
		canvas.drawBitmap(bitmap, x + screenShiftX - cx, y + screenShiftY - cy, paint);
	}
}
