/*
 * Moves and draws one short-lived firefly sprite across the scene. The static init builds the
 * bitmap, centre offset and tinted paint for every fly type, indexed by the type's ordinal, and it
 * must run before any instance is updated or drawn. The constructor turns the heading angle and
 * the type's speed into a velocity. Each frame, update moves the position by velocity times
 * elapsed seconds and counts down the lifetime, and draw then paints the sprite rotated to its
 * heading.
 */
package com.garvomex.adhd.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.garvomex.adhd.BitmapHelper;
import com.garvomex.adhd.R;
import com.garvomex.adhd.flycatcher.Fly;
import com.garvomex.adhd.flycatcher.Util;

public class SceneFly{
  Fly.TYPE type;
  /**
   * These static tables are shared by all flies and indexed by Fly.TYPE ordinal.
   */
  static Bitmap[] bitmaps;
  static float[][] xy_c;
  static Paint[] paints;
  
  boolean isActive;
  /**
   * The caller's xy array is kept and moved in place, and uv is the velocity applied per elapsed
   * second.
   */
  float[] xy, uv;
  float angle, degrees;
  /**
   * Remaining lifetime in nanoseconds, counted down by update.
   */
  long totalNanos;
  
  Matrix matrix;

  public SceneFly(Fly.TYPE type, float[] xy, float angle, long duration){
    this.type = type;
    this.xy = xy;
    this.angle = angle;
    this.matrix = new Matrix();
    this.totalNanos = duration;
    
    
    double speed = type.speed;
    this.uv = new float[2];
    // With angle 0 and speed 100, uv is (100, 0), and with angle π/2 it is about (0, 100).
    uv[0] = (float) ( Math.cos(angle) * speed);
    uv[1] = (float) ( Math.sin(angle) * speed );
    degrees = (float) Math.toDegrees(angle); 
    isActive = true;
  }
  
  public static void init(Resources resources){
    bitmaps = new Bitmap[ Fly.TYPE.values().length ];
    xy_c = new float[bitmaps.length][];
    paints = new Paint[ bitmaps.length ];
      
    for( Fly.TYPE t : Fly.TYPE.values() ){
      // The size is the diameter rounded up, so radius 4.5 gives a 9x9 bitmap.
      bitmaps[ t.ordinal() ] = BitmapHelper.loadBitmap(resources, R.drawable.ff_firefly, (int)Math.ceil((t.radius * 2.0f)), (int)Math.ceil((t.radius * 2.0f)), false);
      
      xy_c[ t.ordinal() ] = new float[2];
      // The half size is subtracted in update so the bitmap's centre lands on xy.
      xy_c[ t.ordinal() ][0] = bitmaps[ t.ordinal() ].getWidth()/2.0f;
      xy_c[ t.ordinal() ][1] = bitmaps[ t.ordinal() ].getHeight()/2.0f;
      
      paints[ t.ordinal() ] = Util.createFillPaint( t.color );
      // This multiplies each pixel's channels by the type colour, so one firefly image serves
      // every colour.
      ColorFilter filter = new LightingColorFilter( t.color, 1 );
      paints[ t.ordinal() ].setColorFilter( filter );
      
    }
  }
    
  public boolean update( long nanoDelta, double secondDelta ) {
    xy[0] += uv[0]*secondDelta;
    xy[1] += uv[1]*secondDelta;
    matrix.setTranslate(xy[0] - xy_c[ type.ordinal() ][0], xy[1] - xy_c[ type.ordinal() ][1] );
    totalNanos -= nanoDelta;
    
    // Zero remaining still counts as active, and 333333333 ns at about 16.7 ms per frame lasts
    // about 20 frames.
    isActive = ( totalNanos >= 0 );
    return isActive;
  }
  
  public void draw(Canvas canvas){
    Paint p = paints[ type.ordinal() ];
    canvas.save(); 
    // The rotation is about xy, where the matrix centres the sprite, so it turns in place, and
    // save and restore keep the rotation from reaching later draws.
    canvas.rotate(degrees, xy[0], xy[1] );
    canvas.drawBitmap( bitmaps[ type.ordinal() ], matrix, p );
    canvas.restore();
  }
  
  
}
