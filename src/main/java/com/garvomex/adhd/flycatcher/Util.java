/*
 * Builds new anti-aliased Android paints for drawing, one per call: fill, stroke and text paints
 * set from the arguments. The richer overloads start from a simpler one and add settings to it.
 */
package com.garvomex.adhd.flycatcher;

import android.graphics.Paint;
import android.text.TextPaint;

/**
 * Paint factories for the fly catcher's drawing.
 */
public class Util {

	public static Paint createFillPaint(int color) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		return paint;
	}

	public static Paint createStrokePaint(int color, float width) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		paint.setStrokeWidth(width);
		return paint;
	}

	/**
	 * Starts from the two-argument stroke factory so that colour and width are set the same way,
	 * then adds the cap and the join.
	 */
	public static Paint createStrokePaint(int color, float width, Paint.Cap cap, Paint.Join join) {
		Paint paint = createStrokePaint(color, width);
		paint.setStrokeCap(cap);
		paint.setStrokeJoin(join);
		return paint;
	}

	public static TextPaint createTextPaint(int color, float size, boolean bold, Paint.Align align) {
		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setTextSize(size);
		paint.setFakeBoldText(bold);
		paint.setTextAlign(align);
		return paint;
	}

	public static TextPaint createTextPaint(int color, float size, boolean bold, Paint.Align align, int shadowColor) {
		TextPaint paint = createTextPaint(color, size, bold, align);
		// The shadow has a fixed 2-pixel blur and sits one pixel right and one pixel down of the
		// text.
		paint.setShadowLayer(2f, 1f, 1f, shadowColor);
		return paint;
	}
}
