/*
 * Draws a score badge centred in the view: an optional ribbon, then one of three star images
 * picked by the star count. setParameters must be called before the first draw, because it loads
 * the bitmaps and creates the paint that onDraw uses. The bitmaps and their source rectangles are
 * static and loaded once, so all instances share them. onDraw centres each image with (view size −
 * image size) / 2.
 */
package com.garvomex.adhd.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.garvomex.adhd.ADHDApplication;
import com.garvomex.adhd.BitmapHelper;
import com.garvomex.adhd.R;

public class ScoreView extends View {

  /**
   * A star count outside 1 to 3 draws no star, and a ribbon count of 1 or more draws the ribbon.
   */
  private int stars= 0;
  private int ribbons = 0;
  private Rect bounds = new Rect();
  
  /**
   * This is static, so each setParameters call replaces the paint for every instance.
   */
  static private Paint paint;
  static private Bitmap[] star;
  static private Rect[] starRect;
  static private Bitmap ribbon;
  static private Rect ribbonRect;
  
  public ScoreView(Context context) {
    super(context);
  }

  public ScoreView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  public ScoreView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setParameters(int stars, int ribbons){
    this.stars = stars;
    this.ribbons = ribbons;
    paint = new Paint();
    
    bounds = new Rect();
    if( star == null ){
      // Only indices 0 to 2 are filled here, which is all that onDraw reads.
      star = new Bitmap[ADHDApplication.MAX_STARS];
      star[0] = BitmapHelper.loadBitmap(getResources(), R.drawable.star1, true);
      star[1] = BitmapHelper.loadBitmap(getResources(), R.drawable.star2, true);
      star[2] = BitmapHelper.loadBitmap(getResources(), R.drawable.star3, true);
    }
    if( starRect == null ){
      starRect = new Rect[ADHDApplication.MAX_STARS];
      // These hold each image's own size and are used only for centring.
      starRect[0] = new Rect(0, 0, star[0].getWidth(), star[0].getHeight());
      starRect[1] = new Rect(0, 0, star[1].getWidth(), star[1].getHeight());
      starRect[2] = new Rect(0, 0, star[2].getWidth(), star[2].getHeight());
    }
    if( ribbon == null ){
      ribbon = BitmapHelper.loadBitmap(getResources(), R.drawable.ribbon, true);
    }
    if( ribbonRect == null ){
      ribbonRect = new Rect(0, 0, ribbon.getWidth(), ribbon.getHeight());
    }
  }
  
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    
    /* Get the bounds */
    bounds.set(0, 0, this.getWidth(), this.getHeight());
    
    /* Draw Ribbon */
    if( ribbons > 0 ){
      // The ribbon is drawn first so the star lies over it, and a 200-wide view with a 120-wide
      // ribbon gives x = 40.
      canvas.drawBitmap(ribbon, 
          (bounds.width() - ribbonRect.width())/2.0f, (bounds.height() - ribbonRect.height())/2.0f , paint);
    }
    
    /* Draw star */
    switch(stars){
      // Star counts 1, 2 and 3 map to array indices 0, 1 and 2.
      case 1:
        canvas.drawBitmap(star[0], 
            (bounds.width() - starRect[0].width())/2.0f, (bounds.height() - starRect[0].height())/2.0f, paint);
        break;
      case 2:
        canvas.drawBitmap(star[1], 
            (bounds.width() - starRect[1].width())/2.0f, (bounds.height() - starRect[1].height())/2.0f, paint);
        break;
      case 3:
        canvas.drawBitmap(star[2], 
            (bounds.width() - starRect[2].width())/2.0f, (bounds.height() - starRect[2].height())/2.0f, paint);
        break;
    }
  }

}
