/*
 * Models a moving, rotating firefly sprite. initialize must be called once before any fly is
 * drawn, because it builds the per-type bitmaps, centre offsets and paints in static arrays
 * indexed by TYPE ordinal. Each Fly moves in a straight line from its start point toward a second
 * point at its type's speed; update recomputes the position from the time since spawn,
 * instantaneousUpdate extrapolates from the last update, and draw paints the sprite according to
 * state.
 */
package com.garvomex.adhd.flycatcher;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.garvomex.adhd.BitmapHelper;
import com.garvomex.adhd.R;

public class Fly {
	public static final long	NORMAL_RT	= 640000000;

	private static final double NORMAL_SPEED = 200.0;

	static public enum TYPE {
		FAST(440000000, 20.0f, 0xFFFF4C00),
		NORMAL(NORMAL_RT, 10.0f, 0xFFE5B200),
		SLOW(840000000, 15.0f, 0xFF28C6FF),
		SLOWER(1040000000, 7.5f, 0xFFFFFFFF);

		public final long	rt;
		public final double	speed;
		public final float	radius;
		public final int	color;

		TYPE(long rt, float radius, int color) {
			this.rt = rt;
			// Speed is inversely proportional to rt, scaled so NORMAL moves 200 pixels per second;
			// FAST gets 200 * 640 / 440, about 291.
			this.speed = NORMAL_SPEED * NORMAL_RT / this.rt;
			this.radius = radius;
			this.color = color;
		}
	}

	static private Bitmap[]	bitmaps;
	static private float[]	cy;

	static private float[]	cx;

	static private Paint[]	paints;

	/* Orange for distractors */
	static private Paint		distractorOnPaint;
	static private Paint		flyMissPaint;

	static public void initialize(Resources resources) {

		distractorOnPaint = Util.createFillPaint(0xFFFF8000);
		flyMissPaint = Util.createFillPaint(0x40FFFF00);

		bitmaps = new Bitmap[TYPE.values().length];
		cx = new float[TYPE.values().length];
		cy = new float[TYPE.values().length];
		paints = new Paint[TYPE.values().length];

		for (TYPE t : TYPE.values()) {
			// Each type gets the same drawable sized to its diameter, e.g. FAST at 40 by 40
			// pixels, and a lighting filter that multiplies the image colours by the type colour.
			bitmaps[t.ordinal()] = BitmapHelper.loadBitmap(resources,
					R.drawable.ff_firefly,
					(int) Math.ceil(t.radius * 2),
					(int) Math.ceil(t.radius * 2),
					false);
			cx[t.ordinal()] = bitmaps[t.ordinal()].getWidth() / 2.0f;
			cy[t.ordinal()] = bitmaps[t.ordinal()].getHeight() / 2.0f;

			paints[t.ordinal()] = Util.createFillPaint(t.color);
			
			ColorFilter filter = new LightingColorFilter(t.color, 1);
			paints[t.ordinal()].setColorFilter(filter);
		}
	}

	public STATE			state	= STATE.START;

	public TYPE				type;
	public boolean			isTarget;
	public boolean			hasDisplayed;
	public boolean			isMissed;
	public boolean			isTouched;
	public float			x;
	public float			y;
	public double			x0, y0;
	public double			x1, y1;
	public long				spawnTime;
	public long				stimTime;
	public long				lastUpdateSystemTime;
	private Matrix			matrix;

	private float			degrees;
	private double			totalSeconds;
	public double			u, v;	// pixels per second in x and y
	public float			currentDistance;
	public float			previousDistance;

	public enum STATE {
		START, HIDE, REVEAL
	};

	public Fly(long time, TYPE type, boolean isTarget, double x0, double y0,
			double x1, double y1) {
		this.type = type;
		this.isTarget = isTarget;

		hasDisplayed = false;
		isMissed = false;
		x = (float) x0;
		y = (float) y0;
		this.x0 = x0;
		this.y0 = y0;
		this.x1 = x1;
		this.y1 = y1;
		isTouched = false;
		spawnTime = time;
		stimTime = 0;
		totalSeconds = 0f;

		u = x1 - x0;
		v = y1 - y0;

		degrees = (float) Math.toDegrees(Math.atan2(v, u));

		// The direction vector is rescaled to the type's speed, so the start and end points must
		// differ or uv is zero.
		double uv = Math.sqrt(u * u + v * v);
		u = u * type.speed / uv;
		v = v * type.speed / uv;

		matrix = new Matrix();
	}

	public void update(double deltaSeconds, long nanosSinceStart) {
		// Position comes from the time since spawnTime, not from accumulated deltas; a NORMAL fly
		// 0.5 s after spawn is 100 pixels from its start.
		totalSeconds = (nanosSinceStart - spawnTime) / 1000000000.0;
		x = (float) (x0 + (u * totalSeconds));
		y = (float) (y0 + (v * totalSeconds));

		matrix.setTranslate(x - cx[type.ordinal()], y - cy[type.ordinal()]);

		lastUpdateSystemTime = nanosSinceStart;
	}

	public void instantaneousUpdate(long nanosSinceStart) {
		double delta = 0;
		// With no prior update the fly stays at the last computed position; this method leaves
		// totalSeconds and lastUpdateSystemTime unchanged.
		if (lastUpdateSystemTime != 0) {
			delta = (nanosSinceStart - lastUpdateSystemTime) / 1000000000.0;
		}

		double elapsedTime = totalSeconds + delta;
		x = (float) (x0 + (u * elapsedTime));
		y = (float) (y0 + (v * elapsedTime));

		matrix.setTranslate(x - cx[type.ordinal()], y - cy[type.ordinal()]);
	}

	public void draw(Canvas canvas, boolean isOffEnabled) {
		Paint paint;

		if (isTarget) {
			paint = paints[type.ordinal()];
		} else {
			paint = distractorOnPaint;
		}
		canvas.save();
		// The canvas is rotated about the fly's centre to its heading and restored afterwards so
		// later drawing is not rotated.
		canvas.rotate(degrees, x, y);

		switch (state) {
			case START:
				hasDisplayed = true;
				canvas.drawBitmap(bitmaps[type.ordinal()], matrix, paint);
				break;
			case HIDE:
				if (!isOffEnabled) {
					canvas.drawBitmap(bitmaps[type.ordinal()], matrix, paint);
				}
				break;
			case REVEAL:
				canvas.drawBitmap(bitmaps[type.ordinal()], matrix, flyMissPaint);
				break;
		}

		canvas.restore();
	}
}
