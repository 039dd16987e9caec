package com.garvomex.adhd.flycatcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

/*
*
* Create Cached Text to speed up drawing of multiple text items
*
*
* */

public class TextBitmap {

  Bitmap bitmap = null;

  float cx=0;
  float cy=0;

  public TextBitmap(String text, float textSize, boolean isBold, int color,boolean shadow){

    //Create Text Paint
    final TextPaint textPaint= new TextPaint();
    textPaint.setTextSize(textSize);
    textPaint.setColor(color);
    textPaint.setSubpixelText(true);
    textPaint.setAntiAlias(true);
    textPaint.setFakeBoldText(isBold);
    textPaint.setTypeface(Typeface.SANS_SERIF);
    if(shadow) textPaint.setShadowLayer(3f, 0f, 0f, 0xff000000);

    final Rect bounds = new Rect();
    // Bounds are measured from the drawing origin on the baseline, so cx and cy are relative to
    // that origin, not to the bitmap's corner.
    textPaint.getTextBounds(text, 0, text.length(), bounds);

    final int width  = bounds.width();
    final int height = bounds.height();

    cx= bounds.exactCenterX();
    cy= bounds.exactCenterY();

    // Empty text gives zero-size bounds, and createBitmap throws for a zero width or height.
    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

    Canvas canvas = new Canvas(bitmap);
    bitmap.eraseColor(0x00000000);
    // The origin is moved so that the text's bounds fill the bitmap.
    canvas.drawText(text, -bounds.left, -bounds.top, textPaint);

  }

  /*
  *
  * Draw Bitmap from top left point
  * */
  public void draw(Canvas canvas, float x, float y,Paint paint){
    canvas.drawBitmap(bitmap,x,y,paint);
  }

  /*
  * Draws Text Centered at given x,y point
  * */

  public void drawCentered(Canvas canvas, float x, float y,Paint paint){
    canvas.drawBitmap(bitmap,x-cx,cy+y,paint);
  }

}
