package com.garvomex.adhd.flycatcher;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.garvomex.adhd.BitmapHelper;
import com.garvomex.adhd.R;

import java.util.Random;

public class Background {
	private Bitmap	bitmap;
	private Paint	paint;
	private Random	random;

	private float	x;
	private float	y;

	public Background(Resources resources, int dimWidth, int dimHeight) {
		/*
		 * Load the full source bitmap; it is cropped and scaled below and then
		 * released.
		 */
		Bitmap source = BitmapHelper.loadBitmap(resources,
				R.drawable.ff_background_big, false);

		paint = Util.createFillPaint(Color.WHITE);
		random = new Random();

		/*
		 * Figure out the scale needed to fit the source bitmap window on the
		 * screen.
		 */
		float screenWidth = (float) dimWidth;
		float screenHeight = (float) dimHeight;
		float bitmapWidth = (float) source.getWidth();
		float bitmapHeight = (float) source.getHeight();

		float wScreenPerBitmap = screenWidth / bitmapWidth;
		float hScreenPerBitmap = screenHeight / bitmapHeight;
		// The larger ratio makes the scaled crop cover the screen in both directions. For an
		// 800x480 screen and a 1600x1200 source the ratios are 0.5 and 0.4, so 0.5 is used.
		float maxScreenPerBitmap = Math.max(wScreenPerBitmap,
				hScreenPerBitmap);

		/*
		 * Randomize the scale between the best fit and 1 so the background
		 * varies between runs.
		 */
		float screenPerBitmap = maxScreenPerBitmap;
		// Randomize only when the source has to shrink. The result stays between the fit and 1, so
		// the crop is never scaled up.
		if (maxScreenPerBitmap < 1) {
			screenPerBitmap += (random.nextFloat() * (1 - maxScreenPerBitmap));
		}

		// These are the crop size in source pixels. At scale 0.5 that is 1600x960.
		float desiredBitmapWidth = screenWidth / screenPerBitmap;
		float desiredBitmapHeight = screenHeight / screenPerBitmap;

		/*
		 * Create a matrix that scales exactly the amount we are going to need
		 * to draw from the bitmap.
		 */
		Matrix scaleMatrix = new Matrix();
		scaleMatrix.postScale(screenPerBitmap, screenPerBitmap);

		/*
		 * Pick a random offset into the source bitmap so the background varies
		 * a bit more.
		 */
		int bitmapShiftXDelta = (int) (bitmapWidth - desiredBitmapWidth);
		int bitmapShiftYDelta = (int) (bitmapHeight - desiredBitmapHeight);

		int bitmapShiftX = 0;
		if (bitmapShiftXDelta > 0) {
			bitmapShiftX = random.nextInt(bitmapShiftXDelta);
		}

		int bitmapShiftY = 0;
		if (bitmapShiftYDelta > 0) {
			bitmapShiftY = random.nextInt(bitmapShiftYDelta);
		}

		/*
		 * Cut out the region of the source bitmap starting at the shift and
		 * scale it with the matrix so it covers the screen.
		 */
		bitmap = Bitmap.createBitmap(source, bitmapShiftX, bitmapShiftY,
				(int) desiredBitmapWidth, (int) desiredBitmapHeight,
				scaleMatrix, true);
		source.recycle();

		// Center the scaled bitmap. The int casts can leave it a pixel or so off the screen size.
		x = (screenWidth - bitmap.getWidth()) / 2;
		y = (screenHeight - bitmap.getHeight()) / 2;
	}

	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	public void draw(Canvas canvas) {
		canvas.drawBitmap(bitmap, x, y, paint);
	}
}
