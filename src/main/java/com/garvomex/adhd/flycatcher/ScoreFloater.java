/*
 * Moves a text bitmap in a straight line from a start point to an end point over a fixed time
 * while fading it out. update advances it each frame and reports when it is done; draw paints it
 * at its current position.
 */
package com.garvomex.adhd.flycatcher;

import android.graphics.Canvas;
import android.graphics.Paint;

public class ScoreFloater
{
	TextBitmap textBitmap;
	Paint paint;
	
	long totalNanos;
	long currentNanos;
	
	float xy[];
	float start[];
	float end[];
	
	public ScoreFloater(TextBitmap textBitmap, float start[], float end[], long totalNanos)
	{
		this.textBitmap = textBitmap;
		paint = new Paint();
		paint.setColor(0xFFFFFFFF);
		// The points are copied, so the caller may reuse its arrays.
		xy = new float[] {start[0], start[1]};
		this.start =  new float[] {start[0], start[1]};
		this.end =  new float[] {end[0], end[1]};
		this.totalNanos = totalNanos;
		this.currentNanos = 0;
	}
	
	public boolean update(long nanoDelta, long halfAverageDelta)
	{
		boolean isUpdating = false;
		currentNanos += nanoDelta;
		// The floater ends once less than halfAverageDelta remains. E.g. with a total of 1e9 and
		// 8e6, the last update that returns true has currentNanos below 992e6. After that, xy and
		// the alpha keep their last values.
		if((currentNanos + halfAverageDelta) < totalNanos)
		{
			isUpdating = true;
			
			double ratio = ((double)currentNanos / (double)totalNanos);
			xy[0] = (float)(start[0] + ratio * (end[0] - start[0]));
			xy[1] = (float)(start[1] + ratio * (end[1] - start[1]));
			// Alpha falls linearly: a ratio of 0.5 gives 127.
			paint.setAlpha((int)(255 * (1.0 - ratio)));
		}
		
		return isUpdating;
	}
	
	public void draw(Canvas canvas)
	{
		textBitmap.drawCentered(canvas, xy[0], xy[1], paint);
	}
	
}
