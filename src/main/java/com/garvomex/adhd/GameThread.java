package com.garvomex.adhd;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class GameThread extends Thread {

	private SurfaceHolder surfaceHolder;
	private GameView gameView;
	private boolean run = false;
	long currentTime;
	long previousTime;
	
	public GameThread(SurfaceHolder surfaceHolder, GameView gameView) {
		this.surfaceHolder = surfaceHolder;
		this.gameView = gameView;
		currentTime = 0;
		previousTime = 0;
	}

	public void setRunning(boolean run) {
		this.run = run;
	}

	public boolean isRunning()
	{
		return run;
	}
	
	public SurfaceHolder getSurfaceHolder() {
		return surfaceHolder;
	}

	@Override
	public void run() {
		Canvas c;
		
		// Starting previousTime equal to currentTime makes the first frame's elapsed time near
		// zero.
		currentTime = System.nanoTime();
		previousTime = currentTime;
		
		while (run) {
			c = null;
			try {
				// A null canvas, such as while the surface is not ready, is still passed to draw.
				c = surfaceHolder.lockCanvas(null);
				if (c == null) {
					// canvas could not be locked
					System.err.println("test");
				}
				
				// Holding the holder's lock keeps other code synchronized on it out during a
				// frame.
				synchronized (surfaceHolder) {

					currentTime = System.nanoTime();
					
					// update and draw on the canvas
					gameView.draw(c, currentTime, currentTime - previousTime);
					
					previousTime = currentTime;
				}

			} catch(Exception e) {
				// do nothing
			}
			finally {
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
