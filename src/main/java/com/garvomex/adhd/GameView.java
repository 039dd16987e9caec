package com.garvomex.adhd;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Base SurfaceView for games, driven by a GameThread.
 */
public abstract class GameView extends SurfaceView implements SurfaceHolder.Callback{
  public Activity activity;
  private boolean isInitialized;
  float centerX;
  float centerY;
  GameThread thread;

  public GameView(Context context) {
    super(context);
    // The context must be an Activity, or this cast throws ClassCastException.
    activity = (Activity)context;
    isInitialized = false;
  }

  public GameView(Context context, AttributeSet attrs) {
    super(context, attrs);
    activity = (Activity)context;
    isInitialized = false;
  }

  public GameView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    activity = (Activity)context;
    isInitialized = false;
  }

  public boolean isInitialized(){
    return isInitialized;
  }

  public void init(GameSettings settings, Runnable onCompleteRunnable){
    // register our interest in hearing about changes to our surface
    SurfaceHolder holder = getHolder();
    holder.setFormat(PixelFormat.RGBA_8888);
    holder.addCallback(this);
    
    // onInit runs before the thread exists, so subclasses must not use it there.
    onInit(settings, onCompleteRunnable);

    // create thread only; it's started in surfaceChanged()
    thread = new GameThread(getHolder(), this);

    setFocusable(true); // make sure we get key events
    
    // let the surface know we care what is happening
    holder.addCallback(this);

    // True only after init has finished; every constructor starts it false.
    isInitialized = true;
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width,
      int height) {
    // Float division keeps half pixels: a 1081x1920 surface gives a center of 540.5, 960.
    centerX = width/2f;
    centerY = height/2f;
    
    onSurfaceChanged(holder, format, width, height);
    
    try {
      // Start only when the thread is neither flagged as running nor alive, because surfaceChanged
      // can fire more than once for the same surface.
      if(!thread.isRunning() && !thread.isAlive()){
        thread.setRunning(true);
        thread.start();
      }
    } catch(Exception e) {
    }
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    onCreated();
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // we have to tell thread to shut down & wait for it to finish, or else
    // it might touch the Surface after we return and explode
    onDestroyed();
    boolean retry = true;
    // Clear the flag before joining so the loop can end; join is retried after interrupts, so this
    // method does not return until the thread has finished.
    thread.setRunning(false);
    while (retry) {
      try {
        thread.join();
        retry = false;
      } catch (InterruptedException e) {
      }
    }
  }

  /**
   * Invoked to create resources once the surface has been created.
   */
  public abstract void onCreated();

  public abstract void onPause();

  public abstract void onResume();

  /**
   * Invoked from init() before the game thread is created.
   */
  public abstract void onInit(GameSettings settings, Runnable onCompleteRunnable);

  public abstract void onDestroyed();

  public abstract void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height);

  public abstract void draw(Canvas canvas, long currentTime, long deltaTime);

  @Override
  public abstract boolean onTouchEvent(MotionEvent event);
}
