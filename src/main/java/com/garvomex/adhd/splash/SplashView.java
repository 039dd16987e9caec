/*
 * Draws a timed splash animation. Twelve translucent circles wander around their anchor points and
 * settle onto them while the app logo fades in, and a second logo then fades in near the bottom.
 * draw advances a clock from each frame's nanoDelta while the view is not paused. Once five
 * seconds pass, or on any touch, finish runs the completion runnable a single time. onInit must
 * come first, since it creates the random source, circles and paints; onSurfaceChanged then
 * derives sizes and places the circles.
 */
package com.garvomex.adhd.splash;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.garvomex.adhd.BitmapHelper;
import com.garvomex.adhd.GameSettings;
import com.garvomex.adhd.GameView;
import com.garvomex.adhd.R;

import java.util.Random;

public class SplashView extends GameView {

	// seconds for splash animation
	private static final double TOTAL_SECONDS = 5;
	/**
	 * Until this time the circles' motion shrinks to nothing and the app logo fades in; from here
	 * up to TOTAL_SECONDS the second logo fades in.
	 */
	private static final double SETTLE_SECONDS = 4;

	/**
	 * Six radii, in pixels, one per CIRCLE_XY_FRACTION row; each is used twice, for a circle and
	 * its mirrored twin.
	 */
	private static final float[] CIRCLE_RADII = new float[] { 18, 21, 23.5f, 27, 28.5f, 32 };

	// circle positions as fractions of the view center; the second set of circles
	// uses the inverse relative xy positions
	private static final float [][] CIRCLE_XY_FRACTION = {
		{ .53333336f, .11709602f },
		{ .70416665f, .20843092f },
		{ .8208333f, .3676815f },
		{ .8625f, .5644028f },
		{ .80833334f, .77751756f },
		{ .6666667f, .9765808f }
	};
	 
	Paint logoPaint;
	Paint backPaint;
	Paint flyPaint;
	Bitmap logo_app;
	Rect logo_app_rect;
	Bitmap logo_tn;
	Rect logo_tn_rect;
	Rect view_rect;
	
	private float minDim;
	private float midWidth;
	private float midHeight;
	private float minMid;
	private float dimWidth;
	private float dimHeight;
	
	long previousTime;
	long currentTime;
	long nanoDelta;
	private long totalNanos;
	double totalTime;

	SplashCircle circles[];
	
	private boolean isFinished;
	private boolean isPaused;
	private Runnable onCompleteRunnable;

	Random random;

	public class SplashFly {
		private float r = 1;
		private float x = 0;
		private float y = 0;
		private float r1;
		private float r2;
		private float r3;
		private float o1;
		private float o2;
		private float o3;
		private float w1;
		private float w2;
		private float w3;
		private Bitmap bitmap;
		private Paint paint;
		
		/**
		 * Needs minMid and random set beforehand; each orbit radius is up to 1.5 × minMid and each
		 * angular speed lies within ±maxW/2 radians per second.
		 */
		public void setParams(float x, float y, float r, Paint paint, Resources resources) {
			this.x = x;
			this.y = y;
			this.r = r;
			this.paint = paint;
			bitmap = BitmapHelper.loadBitmap(resources, R.drawable.fly, (int) (r * 2), (int) (r * 2), false);
			r1 = (minMid * 3f) * random.nextFloat() / 2f;
			r2 = (minMid * 3f) * random.nextFloat() / 2f;
			r3 = (minMid * 3f) * random.nextFloat() / 2f;
			float maxW = 9.817477f;
			w1 = random.nextFloat() * maxW - maxW/2;
			w2 = random.nextFloat() * maxW - maxW/2;
			w3 = random.nextFloat() * maxW - maxW/2;
			o1 = (float) (random.nextFloat() * Math.PI * 2);
			o2 = (float) (random.nextFloat() * Math.PI * 2);
			o3 = (float) (random.nextFloat() * Math.PI * 2);
		}
		
		public void draw(Canvas canvas, float factor) {
			float a1 = (float) (totalTime * w1 + o1);
			float a2 = (float) (totalTime * w2 + o2);
			float a3 = (float) (totalTime * w3 + o3);
			float x1 = r1 * FloatMath.cos(a1);
			float y1 = r1 * FloatMath.sin(a1);
			float x2 = r2 * FloatMath.cos(a2);
			float y2 = r2 * FloatMath.sin(a2);
			float x3 = r3 * FloatMath.cos(a3);
			float y3 = r3 * FloatMath.sin(a3);
			// Subtracting r centres the 2r-square bitmap on the orbiting point.
			float xt = (x1 + x2 + x3) * factor - r;
			float yt = (y1 + y2 + y3) * factor - r;
			canvas.drawBitmap(bitmap, x + xt, y + yt, paint);
		}
	}
	
	public class SplashCircle {
		private float r = 1;
		private float x = 0;
		private float y = 0;
		private float r1;
		private float r2;
		private float r3;
		private float o1;
		private float o2;
		private float o3;
		private float w1;
		private float w2;
		private float w3;
		private Bitmap bitmap;
		private Paint paint;
		
		public void setParams(float x, float y, float r, Paint paint, Resources resources) {
			this.x = x;
			this.y = y;
			this.r = r;
			this.paint = paint;
			bitmap = BitmapHelper.loadBitmap(resources, R.drawable.fly, (int) (r * 2), (int) (r * 2), false);
			// With minMid = 240 each of the three orbit radii falls in [0, 360).
			r1 = (minMid * 3f) * random.nextFloat() / 2f;
			r2 = (minMid * 3f) * random.nextFloat() / 2f;
			r3 = (minMid * 3f) * random.nextFloat() / 2f;
			float maxW = 9.817477f;
			w1 = random.nextFloat() * maxW - maxW/2;
			w2 = random.nextFloat() * maxW - maxW/2;
			w3 = random.nextFloat() * maxW - maxW/2;
			o1 = (float) (random.nextFloat() * Math.PI * 2);
			o2 = (float) (random.nextFloat() * Math.PI * 2);
			o3 = (float) (random.nextFloat() * Math.PI * 2);
		}
		
		/**
		 * The offset is the sum of three rotating vectors scaled by factor, so factor 0 leaves the
		 * circle exactly on its anchor (x, y).
		 */
		public void draw(Canvas canvas, float factor) {
			float a1 = (float) (totalTime * w1 + o1);
			float a2 = (float) (totalTime * w2 + o2);
			float a3 = (float) (totalTime * w3 + o3);
			float x1 = r1 * FloatMath.cos(a1);
			float y1 = r1 * FloatMath.sin(a1);
			float x2 = r2 * FloatMath.cos(a2);
			float y2 = r2 * FloatMath.sin(a2);
			float x3 = r3 * FloatMath.cos(a3);
			float y3 = r3 * FloatMath.sin(a3);
			float xt = (x1 + x2 + x3) * factor;
			float yt = (y1 + y2 + y3) * factor;
			
			canvas.drawCircle(x + xt, y + yt, r, paint);
		}
	}
	
	public SplashView(Context context) {
		super(context);
	}
	
    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public SplashView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	
	@Override
	public void onCreated() {
		// NOOP
	}

	@Override
	public void onDestroyed() {
		// NOOP
	}

	@Override
	public void onInit(GameSettings gameSettings, Runnable onCompleteRunnable) {
		this.onCompleteRunnable = onCompleteRunnable;
		
		isPaused = true;
		isFinished = false;
		
		totalNanos = 0;
		totalTime = 0;
		
		logoPaint = new Paint();
		logoPaint.setColor(0xFFFFFFFF);
		logoPaint.setAntiAlias(true);
		
		backPaint = new Paint();
		backPaint.setColor(0xFFFFFFFF);
		backPaint.setAntiAlias(true);
		
		logo_tn = BitmapHelper.loadBitmap(getResources(), R.drawable.logo_garvomex_small, false);
		logo_app = BitmapHelper.loadBitmap(getResources(), R.drawable.logo_app, false);

		view_rect = new Rect(0, 0, 0, 0);
		logo_tn_rect = new Rect(0, 0, logo_tn.getWidth(), logo_tn.getHeight());
		logo_app_rect = new Rect(0, 0, logo_app.getWidth(), logo_app.getHeight());
		
		Resources resources = getResources();
		
		flyPaint = new Paint();
		flyPaint.setColor(0x10000000);
		flyPaint.setAntiAlias(true);

		// The first half holds the circles placed right and below the centre; the second half
		// holds their mirror images.
		circles = new SplashCircle[CIRCLE_RADII.length * 2];
		for (int i = 0; i < CIRCLE_RADII.length; i++) {
			circles[i] = new SplashCircle();
			circles[CIRCLE_RADII.length + i] = new SplashCircle();
		}
		
		random = new Random();

		// Unpauses right away, undoing the isPaused = true set above.
		onResume();
	}

	@Override
	public void onResume() {
		isPaused = false;
	}

	@Override
	public void onPause() {
		isPaused = true;
	}

	@Override
	public void draw(Canvas canvas, long nanoTime, long nanoDelta) {
		// Returns early unless isInitialized() holds, and for good once finished, so no frame is
		// drawn after the completion runnable has run.
		if (!isInitialized() || isFinished) {
			return;
		}
		
		// While paused the clock stands still but the frame is still drawn.
		if (!isPaused) {
			totalNanos += nanoDelta;
			double seconds = nanoDelta / 1e9;
			totalTime += seconds;
			
			if (totalTime >= TOTAL_SECONDS) {
				finish();
				return;
			}
		}

		try {
			canvas.drawPaint(backPaint);
	
			float t = 0f;
			float a = 0f;
	
			// Example: at 2 s, t = (4 − 2) / 4 = 0.5, so the circles sit halfway out and the app
			// logo has alpha 127; at 4.5 s, t = 0 and a = 0.5, giving the second logo alpha 127
			// while the app logo stays fully opaque.
			if (totalTime < SETTLE_SECONDS) {
				t = (float) ((SETTLE_SECONDS - totalTime) / SETTLE_SECONDS);
			} else {
				a = (float) ((totalTime - SETTLE_SECONDS) / (TOTAL_SECONDS - SETTLE_SECONDS));
			}
			
			for (SplashCircle l : circles) {
				l.draw(canvas, t);
			}
			
			logoPaint.setAlpha((int) (255 * (1 - t)));
	
			canvas.drawBitmap(logo_app, view_rect.exactCenterX() - logo_app_rect.exactCenterX(),
					view_rect.exactCenterY() - logo_app_rect.exactCenterY(), logoPaint);
	
			logoPaint.setAlpha((int) (255 * a));
	
			// The second logo's top sits two logo heights above the bottom edge, leaving a gap of
			// one logo height beneath it.
			canvas.drawBitmap(logo_tn, view_rect.exactCenterX() - logo_tn_rect.exactCenterX(), view_rect.height()
					- (logo_tn_rect.height() * 2), logoPaint);

		} catch (Exception e) {
			// NOOP
		}
	}

	@Override
	public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		dimWidth = width;
		dimHeight = height;
		minDim = Math.min(dimWidth, dimHeight);
		
		midWidth = width / 2f;
		midHeight = height / 2f;
		minMid = Math.min(midWidth, midHeight);
		
		view_rect.set(0, 0, width, height);
		
		// White down to 60% of the height, then shading to grey at the bottom.
		backPaint.setShader(new LinearGradient(0, 0, 0, dimHeight, new int[] { 0xffffffff, 0xffffffff, 0xffababab },
				new float[] { 0, 0.6f, 1 }, Shader.TileMode.CLAMP));
		
		float cx = view_rect.exactCenterX();
		float cy = view_rect.exactCenterY();
		
		for (int i = 0; i < CIRCLE_RADII.length; i++) {
			// Anchors are the centre plus a fraction of the centre coordinates; with a width of
			// 480, cx = 240 and row 0 gives x = 240 + 0.5333 × 240 ≈ 368, while its twin gets 240
			// − 128 ≈ 112.
			circles[i].setParams(cx + CIRCLE_XY_FRACTION[i][0] * cx, cy + CIRCLE_XY_FRACTION[i][1] * cy,
					CIRCLE_RADII[i], flyPaint, getResources());
			circles[CIRCLE_RADII.length + i].setParams(cx - CIRCLE_XY_FRACTION[i][0] * cx, cy - CIRCLE_XY_FRACTION[i][1] * cy,
					CIRCLE_RADII[i], flyPaint, getResources());
		}
		
        // Every surface change re-randomises the orbits, reloads the circle bitmaps and unpauses
        // the view.
        onResume();
	}

	private void finish() {
		// The guard keeps the runnable to one run even when the timer and a touch both call
		// finish.
		if (!isFinished) {
			isFinished = true;
			onCompleteRunnable.run();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Any touch event skips the splash; returning true consumes it.
		finish();
		return true;
	}
}
