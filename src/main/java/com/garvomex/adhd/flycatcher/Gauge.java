/*
 * Draws a semicircular reaction-time gauge and plots each response on it as a dot. stimulus
 * records when a cue appeared, and touch turns the gap between that cue and the touch into an
 * angle, so stimulus must be called first. rtToRadians and rtToDegrees use one scale, 180 degrees
 * per second, so the catch band drawn by drawCentered and the dots placed by touch line up. Dots
 * are held in a concurrent queue: touch adds them, update ages them and removes finished ones, and
 * drawCentered paints them over the dial.
 */
package com.garvomex.adhd.flycatcher;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;

import com.garvomex.adhd.BitmapHelper;
import com.garvomex.adhd.R;

import java.util.concurrent.ConcurrentLinkedQueue;

public class Gauge
{
	/**
	 * Ring geometry is in pixels. The band's outer edge is at 139 and, being 38 wide, its inner
	 * edge is at 101, which equals CENTER_RADIUS, so the dark centre disk meets the band. The
	 * border stroke spans 142±3, that is 139 to 145.
	 */
	private static final float GAUGE_RADIUS = 139;
	private static final float GAUGE_WIDTH = 38;
	private static final float BORDER_RADIUS = 145;
	private static final float BORDER_WIDTH = 6;
	private static final float HIGHLIGHT_RADIUS = 131;
	private static final float HIGHLIGHT_WIDTH = 8;
	private static final float CENTER_RADIUS = 101;
	private static final float TEXT_RADIUS = 77;
	
	private static final long RT_RADIUS = 500000000;
	private static final long CENTER_NANOS = 640000000;
	
	/**
	 * Lifetime handed to each Bullet: 5 seconds.
	 */
	private static final long BULLET_NANOS = 5000000000L;
	
	private static final float TEXT_SIZE = 22;	
	
	private static final int BACKGROUND_COLOR = 0x40FFFFFF;
	private static final int CATCH_COLOR = 0xCC5EF72B;
	private static final int MISS_COLOR = 0x6633CC00;
	private static final int HIGHLIGHT_COLOR = 0x4DFFFFFF;
	private static final int BORDER_COLOR = 0x4D000000;
	private static final int CENTER_COLOR = 0x4D000000;
	private static final int CATCH_TEXT_COLOR = 0xB35EF72B;
	private static final int MISS_TEXT_COLOR = 0xB3FFFFFF;
	
	Paint backgroundPaint;
	Paint catchPaint;
	Paint missPaint;
	Paint highlightPaint;
	Paint borderPaint;
	Paint centerPaint;

	TextPaint catchTextPaint;
	TextPaint missTextPaint;
	
	/**
	 * Set by stimulus. It stays 0 until the first stimulus, and touch relies on that to ignore
	 * touches with nothing to time.
	 */
	long stimNanos;
	long touchNanos;
	
	/**
	 * Centre and half-width of the catch band, in nanoseconds of reaction time; replaced by
	 * updateRatios.
	 */
	long targetNanos;
	long goodNanoRadius;

	Bitmap bitmap;
	float cx;
	float cy;
	int width;
	int height;
	
	Bitmap bulletBitmap;
	Paint bulletPaint;
	private ConcurrentLinkedQueue<Bullet> bullets;
	
	Paint paint;

	public Gauge(Resources resources, long targetNanos, long goodNanoRadius)	
	{
		bulletBitmap = BitmapHelper.loadBitmap(resources, R.drawable.dot, 19, 19, false);
		bulletPaint = Util.createFillPaint(0xFFFFFFFF);
		
		catchPaint = Util.createStrokePaint(CATCH_COLOR, GAUGE_WIDTH, Paint.Cap.BUTT, Paint.Join.BEVEL);
		missPaint = Util.createStrokePaint(MISS_COLOR, GAUGE_WIDTH, Paint.Cap.BUTT, Paint.Join.BEVEL);
		backgroundPaint = Util.createStrokePaint(BACKGROUND_COLOR, GAUGE_WIDTH, Paint.Cap.BUTT, Paint.Join.BEVEL);
		highlightPaint = Util.createStrokePaint(HIGHLIGHT_COLOR, HIGHLIGHT_WIDTH, Paint.Cap.ROUND, Paint.Join.ROUND);
		borderPaint = Util.createStrokePaint(BORDER_COLOR, BORDER_WIDTH, Paint.Cap.BUTT, Paint.Join.BEVEL);
		centerPaint = Util.createFillPaint(CENTER_COLOR);
		
		catchTextPaint = Util.createTextPaint(CATCH_TEXT_COLOR, TEXT_SIZE, true, Paint.Align.CENTER);
		missTextPaint = Util.createTextPaint(MISS_TEXT_COLOR, TEXT_SIZE, true, Paint.Align.CENTER);
		
		// 2*ceil(145) gives 290 pixels square, so cx and cy are 145, the full border radius.
		this.width = (int)(2*Math.ceil(BORDER_RADIUS));
		this.height = (int)(2*Math.ceil(BORDER_RADIUS));
		this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		cx = width/2.0f;
		cy = height/2.0f;
	
		updateRatios(targetNanos, goodNanoRadius);
		
		bullets = new ConcurrentLinkedQueue<Bullet>();
	}
	
	public void updateRatios(long targetNanos, long goodNanoRadius)
	{
		this.targetNanos = targetNanos;
		this.goodNanoRadius = goodNanoRadius;
	}
	
	public void drawCentered(Canvas canvas, float x, float y)
	{
		RectF big = new RectF();
		RectF mid = new RectF();
		RectF small = new RectF();

		// Each rectangle is inset by half its stroke width because arcs are stroked along the path
		// centre. With that inset the gauge band runs from radius 101 to 139.
		big.set(x - GAUGE_RADIUS + GAUGE_WIDTH/2, y - GAUGE_RADIUS + GAUGE_WIDTH/2, 
				x + GAUGE_RADIUS - GAUGE_WIDTH/2, y + GAUGE_RADIUS - GAUGE_WIDTH/2);
		mid.set(x - HIGHLIGHT_RADIUS + HIGHLIGHT_WIDTH/2, y - HIGHLIGHT_RADIUS + HIGHLIGHT_WIDTH/2, 
				x + HIGHLIGHT_RADIUS - HIGHLIGHT_WIDTH/2, y + HIGHLIGHT_RADIUS - HIGHLIGHT_WIDTH/2);
		small.set(x - TEXT_RADIUS, y - TEXT_RADIUS, x + TEXT_RADIUS, y + TEXT_RADIUS);

		Path path = new Path();
		path.addArc(small, 180, 360);

		// Drawing order matters: a full grey ring, then the miss colour over the upper half (180
		// to 360 degrees, since y points down), the catch band on top, the highlight, the border,
		// the centre disk and the labels. Bullets are drawn last so they sit above everything.
		canvas.drawCircle(x, y, GAUGE_RADIUS - GAUGE_WIDTH/2, backgroundPaint);
		canvas.drawArc(big, 180, 180, false, missPaint);
		
		// Example: a target of 640 ms and a radius of 100 ms give a start of -108 and a sweep of
		// 36 degrees, a band centred straight up.
		float startDegrees = rtToDegrees(targetNanos - goodNanoRadius);
		float sweepDegrees = rtToDegrees(targetNanos + goodNanoRadius) - startDegrees;
		
		canvas.drawArc(big, startDegrees, sweepDegrees, false, catchPaint);
		canvas.drawArc(mid, 180, 180, false, highlightPaint);
		
		canvas.drawCircle(x, y, BORDER_RADIUS - BORDER_WIDTH/2, borderPaint);

		canvas.drawCircle(x, y, CENTER_RADIUS, centerPaint);
		
		Path floatTextPath;
		
		float vOffset = 0;
		float hOffset = 0;

		// Labels ride the inner text circle: the left quarter (135 to 225 degrees) for short
		// times, the top for the target and the right for long times. This matches the direction
		// in which rtToDegrees places faster and slower times.
		floatTextPath = new Path();
		floatTextPath.addArc(small, 180 - 45, 90);
		canvas.drawTextOnPath("Too Fast", floatTextPath, hOffset, vOffset, missTextPaint);
		
		floatTextPath = new Path();
		floatTextPath.addArc(small, 270 - 45, 90);
		canvas.drawTextOnPath("Got 'em!", floatTextPath, 0, vOffset, catchTextPaint);
		
		floatTextPath = new Path();
		floatTextPath.addArc(small, 0 - 45, 90);
		canvas.drawTextOnPath("Too Slow", floatTextPath, 0, vOffset, missTextPaint);
		
		for (Bullet b : bullets)
		{
			b.draw(canvas, x, y);
		}
	}
	
	public void update(long nanoDelta, long halfAverageDelta)
	{

		// The concurrent queue's iterator tolerates removal during the loop, so finished bullets
		// can be dropped in place. Bullet.update returning false means that bullet is done.
		for (Bullet b : bullets)
		{
			if(!b.update(nanoDelta, halfAverageDelta))
			{
				bullets.remove(b);
			}
		}
		
	}
	
	// Maps a reaction time onto the gauge, with CENTER_NANOS pointing straight up
	public float rtToRadians(long rt)
	{
		return (float)((rt - CENTER_NANOS)*(1e-9 * Math.PI) - (Math.PI / 2.0));
	}	
	
	/**
	 * Degree form of the same mapping. 1.8e-7 degrees per nanosecond is 180 degrees per second, so
	 * 140 ms sits at -180 (left), 640 ms at -90 (top) and 1140 ms at 0 (right). Times outside that
	 * span land on the lower half, e.g. 1640 ms at 90.
	 */
	public float rtToDegrees(long rt)
	{
		return (float)((rt - CENTER_NANOS)*1.8e-7 - 90.0);
	}	
	
	public void stimulus(long nanoTime)
	{
		stimNanos = nanoTime;
	}
	
	public void touch(long nanoTime)
	{
		touchNanos = nanoTime;
		long rt = touchNanos - stimNanos;
		
		// A reaction time is only plotted when a stimulus has been recorded and the touch came
		// strictly after it.
		if((stimNanos > 0) && (rt > 0))
		{
			float a = rtToRadians(rt);
			// The dot sits in the middle of the band, at radius 139 - 19 = 120, as an offset from
			// the gauge centre. drawCentered passes the centre when each bullet draws.
			float x = (float)((GAUGE_RADIUS - GAUGE_WIDTH/2) * Math.cos(a));
			float y = (float)((GAUGE_RADIUS - GAUGE_WIDTH/2) * Math.sin(a));
			
			int baseColor = 0xFFFFFFFF;

			bullets.add(new Bullet(bulletBitmap, bulletPaint, BULLET_NANOS, x, y, baseColor));
		}
	}
	
	
	
}
