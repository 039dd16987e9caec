/*
 * Draws the score cluster in the top-right corner: a jar whose glow steps through four fill images
 * as the score nears 50, a row of stars, and a plate showing the score. Each star is drawn with
 * its own opacity or as a one-frame pop. The constructor loads the images and works out every
 * offset once, relative to the cluster origin x, y; draw only adds those offsets. One paint serves
 * all bitmaps and the text, so draw resets its alpha before each use.
 */
package com.garvomex.adhd.flycatcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.garvomex.adhd.BitmapHelper;
import com.garvomex.adhd.R;

public class Scoreboard
{

	private Bitmap jarBitmap;
	private Bitmap jarGlowBitmaps[];
	private Bitmap scoreboardBitmap;
	private Bitmap starBitmap;
	private Bitmap starPopBitmap;
	
	private Paint paint;
	
	private float dimWidth;
	
	private float x;
	private float y;
	
	private float score_x;
	private float score_y;

	private float jar_x;
	private float jar_y;
	private float star_x;
	private float star_y;
	private float scoreboard_x;
	private float scoreboard_y;
	
	public Scoreboard(Context context, Resources resources, int width, int height)
	{
		jarBitmap = BitmapHelper.loadBitmap(resources, R.drawable.ff_jar, false );
		jarGlowBitmaps = new Bitmap[4];
		jarGlowBitmaps[0] = BitmapHelper.loadBitmap(resources, R.drawable.ff_jarfill_1, false );
		jarGlowBitmaps[1] = BitmapHelper.loadBitmap(resources, R.drawable.ff_jarfill_2, false );
		jarGlowBitmaps[2] = BitmapHelper.loadBitmap(resources, R.drawable.ff_jarfill_3, false );
		jarGlowBitmaps[3] = BitmapHelper.loadBitmap(resources, R.drawable.ff_jarfill_4, false );
		scoreboardBitmap = BitmapHelper.loadBitmap(resources, R.drawable.ff_scoreboard, false );
		starBitmap = BitmapHelper.loadBitmap(resources, R.drawable.ff_star, false );
		starPopBitmap = BitmapHelper.loadBitmap(resources, R.drawable.ff_star_pop, false );
		
		paint = Util.createFillPaint(0xFFFFFFFF);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/LUZHPBRO.TTF");
        paint.setTypeface(font);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        
		// Text height is two thirds of the plate's height, less one pixel.
		paint.setTextSize((2.f / 3.f) * (float)(scoreboardBitmap.getHeight()) - 1.f);        
		
		this.dimWidth = width;
		
		// The cluster is the jar plus room for two and a half stars, right-aligned 4 pixels from
		// the screen edge.
		float totalWidth = jarBitmap.getWidth() + 2.5f * starBitmap.getWidth();
		
		x = dimWidth - totalWidth - 4f;
		y = 29f;
		
		jar_x = totalWidth -jarBitmap.getWidth();
		jar_y = 0f;
		star_x = 2f;
		star_y = 14f;
		scoreboard_x = 5f;
		scoreboard_y = star_y + starBitmap.getHeight() + 8f;
		
		// The score text is centred at two thirds of the plate's width.
		score_x = scoreboard_x + (2.0f / 3.0f) * scoreboardBitmap.getWidth() - 2f;
		
		Rect textRect = new Rect();
        paint.getTextBounds("50", 0, "50".length(), textRect);
		// drawText takes a baseline, so adding half the digit height to the plate's vertical
		// middle centres the digits. "50" serves as the sample digits.
		score_y = scoreboard_y + (scoreboardBitmap.getHeight() + textRect.height()) / 2f;
	}
	
	public void draw(Canvas canvas, int score, float stars[], boolean pop[])
	{
		float alpha = 1f;

		// Each quarter of the way to 50 cross-fades one glow image into the next. For example, a
		// score of 30 gives 0.6, so fill 3 is drawn at alpha about 102 over fill 2 at about 153.
		// In the first quarter, only the first image fades in from nothing.
		float fillRatio = (float)score / 50f;

		if(fillRatio < .25f)
		{
			alpha = fillRatio / .25f;
			paint.setAlpha((int)(255 * alpha));
			canvas.drawBitmap(jarGlowBitmaps[0], x + jar_x, y + jar_y, paint);
		}
		else if(fillRatio < .50f)
		{
			alpha = (fillRatio - .25f) / .25f;
			paint.setAlpha((int)(255 * alpha));
			canvas.drawBitmap(jarGlowBitmaps[1], x + jar_x, y + jar_y, paint);
			paint.setAlpha((int)(255 * (1.f - alpha)));
			canvas.drawBitmap(jarGlowBitmaps[0], x + jar_x, y + jar_y, paint);
		}
		else if(fillRatio < .75f)
		{
			alpha = (fillRatio - .50f) / .25f;
			paint.setAlpha((int)(255 * alpha));
			canvas.drawBitmap(jarGlowBitmaps[2], x + jar_x, y + jar_y, paint);
			paint.setAlpha((int)(255 * (1.f - alpha)));
			canvas.drawBitmap(jarGlowBitmaps[1], x + jar_x, y + jar_y, paint);
		}
		else
		{
			alpha = (fillRatio - .75f) / .25f;
			paint.setAlpha((int)(255 * alpha));
			canvas.drawBitmap(jarGlowBitmaps[3], x + jar_x, y + jar_y, paint);
			paint.setAlpha((int)(255 * (1.f - alpha)));
			canvas.drawBitmap(jarGlowBitmaps[2], x + jar_x, y + jar_y, paint);
		}

		paint.setAlpha(255);
		// The jar outline is drawn over the glow at full opacity.
		canvas.drawBitmap(jarBitmap, x + jar_x, y + jar_y, paint);
		
		float star_draw_x = x + star_x;
		float star_draw_y = y + star_y;
		for(int i = 0; i < stars.length; i++)
		{	
			// A pop shows for one draw only. The flag is cleared here, which writes back into the
			// caller's array, so pop must be at least as long as stars.
			if(pop[i])
			{
				paint.setAlpha(255);
				canvas.drawBitmap(starPopBitmap, star_draw_x, star_draw_y, paint);
				pop[i] = false;
			}
			else
			{
				// stars[i] is an opacity from 0 to 1.
				paint.setAlpha((int)(255 * stars[i]));
				canvas.drawBitmap(starBitmap, star_draw_x, star_draw_y, paint);
			}
			// Stars step by their width less 4 pixels, so neighbouring stars overlap by 4 pixels.
			star_draw_x += (starBitmap.getWidth() - 4);
		}
		
		// Opacity is restored so the plate and the score text are not left faded by the last star.
		paint.setAlpha(255);
		canvas.drawBitmap(scoreboardBitmap, x + scoreboard_x, y + scoreboard_y, paint);
		
		canvas.drawText(Integer.toString(score), x + score_x, y + score_y, paint);
	}
	
}
