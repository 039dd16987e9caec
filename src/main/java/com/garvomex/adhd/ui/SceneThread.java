package com.garvomex.adhd.ui;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/** Drawing loop that repeatedly renders the scene view onto its surface. */
public class SceneThread extends Thread {

  /** Flag to run the thread. */
  private boolean run;

  /** Surface holder that can access the physical surface */
  private SurfaceHolder surfaceHolder;

  /** The view to do the drawing */
  private SceneView view;
  
  /**
   * Nanosecond timestamps from System.nanoTime, used only as differences.
   */
  long currentTime, previousTime;

  /**
   * Constructor.
   *
   * @param surfaceHolder
   *          The surface holder to lock the canvas during screen pumps
   * @param view
   *          The actual view
   */
  public SceneThread(SurfaceHolder surfaceHolder, SceneView view) {
    super();
    this.run = false;
    this.surfaceHolder = surfaceHolder;
    this.view = view;
    currentTime = 0;
    previousTime = 0;
  }

  public void setRunning(boolean run) {
    this.run = run;
  }

  public boolean isRunning(){
    return this.run;
  }
  
  public SurfaceHolder getSurfaceHolder () {
    return surfaceHolder;
  }

  @Override
  public void run() {
    Canvas c;
    // Starting both at the same time makes the first frame's delta near zero.
    currentTime = System.nanoTime();
    previousTime = currentTime;
    
    // The flag is read once per frame, so setRunning(false) ends the loop after the current frame.
    while (run) {
      c = null;  
      
      try {
        c = surfaceHolder.lockCanvas(null);
        if( c == null ){
          System.err.println("test");
        }
        // Drawing holds the holder's lock, so other code locking the same holder waits for a whole
        // frame.
        synchronized (surfaceHolder) {
          //time each iteration
          currentTime = System.nanoTime();
          view.draw( c, currentTime, currentTime - previousTime);
          // If draw throws, this is skipped and the next delta also covers the failed frame.
          previousTime = currentTime;
        }
      } catch( Exception e ){

      } finally {
        // do this in a finally so that if an exception is thrown
        // during the above, we don't leave the Surface in an
        // inconsistent state
        if (c != null) {
          surfaceHolder.unlockCanvasAndPost(c);
        }
      }
      
    }
  }
}
