/*
 * Draws a partial ring into an offscreen bitmap, split into five colored arcs by response-time
 * ratios, and marks each touch with a fading bullet at the angle that matches its response time.
 * The constructor sizes the bitmap and then calls updateRatios, which repaints the ring. stimulus
 * must be called before touch, because touch measures the response time from the stored stimulus
 * time. update ticks and removes bullets, and drawCentered paints the ring and then the bullets,
 * all sharing one concurrent queue.
 */
package com.garvomex.adhd.flycatcher;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import com.garvomex.adhd.BitmapHelper;
import com.garvomex.adhd.R;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Allows the user to assess how quickly he/she responded to the Fly.
 *
 */
public class SpeedAnnulus {

    /**
     * Lifetime handed to each new Bullet.
     */
    private static final long BULLET_NANOS = 5000000000L;   //5 sec
    private static final int[] COLORS = {0x40ffffff, 0x6633cc00, 0xcc5ef72b, 0x6633cc00, 0x40ffffff};
    Bitmap bitmap;
    int width;
    int height;
    float cx;
    float cy;
    float thickness;

    float centerAngle;
    float sweepAngle;

    long targetNanos;
    /**
     * Boundaries of the five segments as response time divided by target time, symmetric about 1
     * (the target) and running from 0 to 2.
     */
    private float[] rtRatios = {0f, 0.5f, 0.9f, 1.1f, 1.5f, 2f};
    private String[] labels = {"Too Fast", "", "Got 'em!", "","Too Slow"};
    float textSize;

    long minRT;
    long goodNanoRadius;

    Paint annulusPaint;
    TextPaint textPaint;

    private ConcurrentLinkedQueue<Bullet> bullets;
    Bitmap bulletBitmap;
    Paint bitmapPaint;
    Paint bulletPaint;

    //unified time
    long touchNanos;
    long stimNanos;

    public SpeedAnnulus(Resources r, float radius, float thickness, float center, float sweep, long targetNanos, long minRT, long goodNanoRadius, float textSize) {
        int bulletDim = (int)(thickness * 2);
        this.bulletBitmap = BitmapHelper.loadBitmap(r, R.drawable.fade_dot, bulletDim, bulletDim, false);
        this.bitmapPaint = Util.createFillPaint(Color.WHITE);
        this.bulletPaint = Util.createFillPaint(Color.GREEN);
        this.textPaint = Util.createTextPaint(0xc0ffffff, textSize, true, Paint.Align.CENTER, 0xc0000000);

        this.width = (int)(2 * Math.ceil(radius));
        this.height = (int)(2 * Math.ceil(radius));
        this.bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        this.cx = this.width / 2f;
        this.cy = this.height / 2f;
        this.thickness = thickness;
        this.centerAngle = center;
        this.sweepAngle = sweep;
        this.textSize = textSize;

        this.annulusPaint = new Paint();
        this.annulusPaint.setColor(0x80ffffff);
        this.annulusPaint.setAntiAlias(true);
        this.annulusPaint.setStyle(Paint.Style.STROKE);
        this.annulusPaint.setStrokeCap(Paint.Cap.BUTT);
        this.annulusPaint.setStrokeJoin(Paint.Join.ROUND);
        this.annulusPaint.setStrokeWidth(thickness);

        updateRatios(targetNanos, minRT, goodNanoRadius);

        this.bullets = new ConcurrentLinkedQueue<Bullet>();
    }

    /**
     *
     * When the target or rt radius is changed, I have to recompute the color ratios and erase the existing bitmap and
     * redraw the annulus.
     */
    public void updateRatios(long targetNanos, long minRT, long goodNanoRadius) {
        this.targetNanos = targetNanos;
        this.minRT = minRT;
        this.goodNanoRadius = goodNanoRadius;

        final float pad = this.thickness / 2f;
        RectF rect = new RectF(pad, pad, this.width - pad, this.height - pad);
        this.rtRatios[0] = 0;
        // Example: target 1e9, minRT 2e8, goodNanoRadius 1e8 give ratios 0, 0.2, 0.9, 1.1, 1.8, 2.
        this.rtRatios[1] = (float)(minRT / (double)targetNanos);
        this.rtRatios[2] = (float)((targetNanos - goodNanoRadius) / (double)targetNanos);
        this.rtRatios[3] = 2 - this.rtRatios[2];
        this.rtRatios[4] = 2 - this.rtRatios[1];
        this.rtRatios[5] = 2;
        final int count = this.rtRatios.length - 1;
        float half = this.sweepAngle / 2f;
        // Drawing starts at center plus half and steps toward smaller angles, with each segment
        // spanning its ratio span times half, so ratios 0 to 2 cover the whole sweepAngle.
        float startAngle = this.centerAngle + half;
        float angle = startAngle;
        Canvas c = new Canvas(this.bitmap);
        // Clears to transparent so arcs and labels from earlier ratios don't remain under the new
        // ones.
        this.bitmap.eraseColor(0x00000000);
        for (int i = 0; i < count; i++) {
            float y0 = this.rtRatios[i];
            float y1 = this.rtRatios[i + 1];
            float sweep = ((y1 - y0) * half);
            float next = angle - sweep;
            this.annulusPaint.setColor(COLORS[i]);
            c.drawArc(rect, angle, next - angle, false, this.annulusPaint);
            // Labels sit at the segment's middle angle, converted to radians, at the center
            // distance minus one thickness, and are pushed down by 1.5 text sizes; entries with an
            // empty label add no text.
            float mid = (float)((((next - angle) / 2f) + angle) * (Math.PI / 180));
            float dx = (float)(rect.centerX() - ((rect.centerX() - thickness) * Math.cos(mid)));
            float dy = (float)(rect.centerY() + ((rect.centerY() - thickness) * Math.sin(mid))) + (1.5f * this.textSize);
            c.drawText(this.labels[i], dx, dy, this.textPaint);
            angle = next;
        }
    }

    /**
     * draws the bullets and the annulus
     */
    public void drawCentered(Canvas canvas, float x, float y) {
        // Offsets by the bitmap's half size so the ring's center lands on (x, y).
        canvas.drawBitmap(this.bitmap, x - this.cx, y - this.cy, this.bitmapPaint);
        //now poll bullets
        for (Bullet bullet: this.bullets) {
            bullet.draw(canvas, x, y);
        }
    }

    /**
     * polls the bullet update
     */
    public void update(long nanoDelta, long halfAverageDelta) {
        // ConcurrentLinkedQueue iterators are weakly consistent, so removing the current bullet
        // inside the loop doesn't throw; a false result from Bullet.update drops it.
        for (Bullet bullet: this.bullets) {
            if (!bullet.update(nanoDelta, halfAverageDelta)) {
                this.bullets.remove(bullet);
            }
        }
    }

    /**
     * converts a response time to an angle in degrees on the annulus
     */
    public float rtToDegrees(long rt) {
        float half = this.sweepAngle / 2f;
        float startAngle = this.centerAngle - half;
        // Linear map: rt 0 gives center minus half, rt equal to target gives center, and 2 times
        // target gives center plus half; e.g. center 90 and sweep 180 put the target at 90.
        float r = (float)(rt / (double)this.targetNanos);
        return r * half + startAngle;
    }

    /**
     *
     * convert to radians.
     */
    public float rtToRadians(long rt) {
        return (float)(rtToDegrees(rt) * (Math.PI / 180.0));
    }

    public void stimulus(long stimNanos) {
        this.stimNanos = stimNanos;
    }

    //creates and adds a bullet object for the response time
    public void touch(long touchNanos) {
        this.touchNanos = touchNanos;
        long rt = this.touchNanos - this.stimNanos;
        // A bullet is added only once a stimulus time is set (above zero) and the response time
        // lies strictly between 0 and twice the target, the span the ring covers.
        if (this.stimNanos > 0 && rt > 0 && rt < this.targetNanos * 2) {
            //should draw a bullet if the rt is in bounds
            float radians = rtToRadians(rt);
            // The offset from the ring center is at the middle of the stroke, on a radius of half
            // the size minus half the thickness.
            float bx = (float)(((this.width - this.thickness) / 2) * Math.cos(radians));
            float by = (float)(((this.height - this.thickness) / 2) * Math.sin(radians));
            int color = Color.BLACK;
            this.bullets.add(new Bullet(this.bulletBitmap, this.bulletPaint, BULLET_NANOS, bx, by, color));
        }
    }
}
