package com.garvomex.adhd.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.garvomex.adhd.ADHDApplication;
import com.garvomex.adhd.GameSettings;
import com.garvomex.adhd.flycatcher.Fly;
import com.garvomex.adhd.flycatcher.FlySettings;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

/** A surface drawing the animated fly scene */
public class SceneView extends SurfaceView implements SurfaceHolder.Callback {
  
  SceneBackground background;
  
  SceneThread thread;
  private boolean isInitialized = false;
  Resources resources;
  Rect bounds;
  float centerX, centerY;
  
  LinkedList<SceneFly> flies;
  Fly.TYPE[] types;
  Random random;
  
  /* Lifetime of a fly, about a third of a second */
  private static final long FLY_NANOS = 333333333L;
  /**
   * nextDouble() is always below 1, so a fly spawns on every frame.
   */
  private static final double P_SPAWN = 1;
    
  public SceneView(Context context) {
    super(context);
  }

  public SceneView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public SceneView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public boolean isInitialized() {
    return this.isInitialized;
  }
  
  /**
   * Must run before the surface reports its size, since surfaceChanged starts the thread created
   * here.
   */
  public void init( GameSettings settings, Runnable onCompleteRunnable ){
    getHolder().setFormat(PixelFormat.RGBA_8888);
    
    // register our interest in hearing about changes to our surface
    SurfaceHolder holder = getHolder();
    holder.addCallback(this);

    /* Set up the scene state */
    onInit(settings, onCompleteRunnable);

    // create the game loop thread
    thread = new SceneThread(getHolder(), SceneView.this);

    // make sure we get key events
    setFocusable(true);
    getHolder().addCallback(this);
    
    /* Store initialization state */
    isInitialized = true;
  }
  
  /* callback when surface dimensions change */
  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width,
                             int height) {
    centerX = width/2.0f;
    centerY = height/2.0f;
    // Under the holder's lock, which the draw thread holds for each frame.
    synchronized (holder) { onSurfaceChanged(holder, format, width, height); }
    
    // A thread can start only once; the running flag keeps repeated size changes from starting it
    // again.
    if (!thread.isRunning()) {
      thread.setRunning(true);
      thread.start();
    }
  }

  /* callback when surface is created */
  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    onCreated();
  }

  /* callback when surface is destroyed */
  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // properly shut down the thread
    onDestroyed();
    
    // Join is retried until it returns, so the draw loop has ended before the surface goes away;
    // interrupts are ignored.
    boolean retry = true;
    thread.setRunning(false);
    while (retry) {
      try {
        thread.join();
        retry = false;
      } catch (InterruptedException e) {
      }
    }
    // A finished thread cannot start again, so a recreated surface gets a new one.
    thread = new SceneThread(getHolder(), SceneView.this);
  }

  /** Touch events are not handled */
  @Override
  public boolean onTouchEvent(MotionEvent event) { 
    return false;
  }

  public void onInit(GameSettings settings, Runnable onCompleteRunnable) {
    random = new Random();
    flies = new LinkedList<SceneFly>();
    types = ((FlySettings)settings).getFlyTypes();
  }

  public void onCreated(){
    // Taken on creation, before surfaceChanged loads bitmaps with them.
    resources = SceneView.this.getResources();
  }
  
  public void onDestroyed(){
    ;
  }
  
  public void onResume(){
    ;
  }
  
  public void onPause(){
    ;
  }

  public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
      int height) {
    // Runs on every size change, rebuilding the background and reloading the shared fly bitmaps.
    this.bounds = new Rect(0, 0, width, height);
    this.background = new SceneBackground(resources, width, height);
    this.background.setAlpha(255);
    
    /* Initialize fly images */
    SceneFly.init(resources);
  }
  
  public void draw(Canvas canvas, long nanoTime, long nanoDelta ) {
    // Nanoseconds to seconds; 16,666,667 ns gives about 0.0167 s.
    double secondDelta = (double)nanoDelta/ADHDApplication.NANOS_PER_SECOND;
    // Background and bounds stay null until the first surfaceChanged, so nothing is drawn or
    // spawned before then.
    if(background != null){
      background.update(nanoDelta, secondDelta);
      this.background.draw(canvas);
      
      // Flies that expire during this update are still drawn once before removal.
      for( SceneFly fly : flies ){
        fly.update(nanoDelta, secondDelta);
        fly.draw(canvas);
      }
      
      //get rid of anyone dead
      Iterator<SceneFly> it = flies.iterator();
      while( it.hasNext() ){
        if( !it.next().isActive ){
          it.remove();
        }
      }
      
      //add any new
      if( random.nextDouble() < P_SPAWN ){
        // Position uniform over the surface, heading uniform over a full turn.
        float[] xy = new float[]{
            (float)(bounds.width() * random.nextDouble() ),
            (float)(bounds.height() * random.nextDouble() )
        };
        float angle = (float) (Math.PI * 2.0 * random.nextDouble() );
        // Types must not be empty; nextInt(0) throws.
        SceneFly f = new SceneFly(types[ random.nextInt(types.length) ], xy, angle, FLY_NANOS);
        flies.add(f);
      }
    }
  }
}
