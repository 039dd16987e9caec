/*
 * Builds the game's OpenGL surface, configures its renderer from the current awareness level, and
 * turns raw touches into renderer calls. The constructor picks a TrainerSettings subclass, wraps
 * it in a GameRenderer and requests an 8-bit RGBA surface. onTouchEvent lets one pointer at a time
 * count as the touch, and on that pointer's down it queues a runnable that hands the timestamp and
 * coordinates to handleTouch on the GL thread. The lifecycle methods forward the current nanoTime
 * to static GameRenderer hooks.
 */
package com.garvomex.adhd.trainer;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.garvomex.adhd.ADHDApplication;
import com.garvomex.adhd.Data.ItemRunnable;
import com.garvomex.adhd.trainer.dimensions.TrainerExcitationSettings;
import com.garvomex.adhd.trainer.dimensions.TrainerExternalDistractionSettings;
import com.garvomex.adhd.trainer.dimensions.TrainerLethargySettings;
import com.garvomex.adhd.trainer.dimensions.TrainerMindWanderSettings;

public class GameGLSurfaceView extends GLSurfaceView {

	
	//-------------------------------------------------------------------------
	// Private Types
	//-------------------------------------------------------------------------
	
	
	class TouchEvent {
		/**
		 * Taken from System.nanoTime() on the UI thread when the event arrives, so the renderer
		 * sees when the touch happened, not when the GL thread processed it.
		 */
		long nanotime;
		boolean isTouch;
		float x;
		float y;
		boolean isDown;
		boolean isPause;
		boolean isFeedback;
	}
	
	
	//-------------------------------------------------------------------------
	// Private Member Variables
	//-------------------------------------------------------------------------
	
	private static final int INVALID_POINTER_ID = -1;

	/**
	 * Holds the ID of the pointer currently counted as the touch, or INVALID_POINTER_ID while none
	 * is held, so extra fingers are ignored until it lifts.
	 */
	private int touchPointerID;
	private int pausePointerID;
	
	private GameRenderer gRenderer;
	
	//-------------------------------------------------------------------------
	// Public Methods
	//-------------------------------------------------------------------------

	public GameGLSurfaceView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		
		setFocusable(true);
		setFocusableInTouchMode(true);
		getHolder().setFormat(PixelFormat.RGBA_8888);
		touchPointerID = INVALID_POINTER_ID;
		
		// currentLevel is used directly as an ordinal index into AWARENESS, so a value outside its
		// range throws; any stage not listed in the switch falls to the excitation settings.
		ADHDApplication.AWARENESS stage = ADHDApplication.AWARENESS.values()[ADHDApplication.currentLevel];
		TrainerSettings settings;
		switch (stage) {
			case MIND_WANDER:
				settings = new TrainerMindWanderSettings();
				break;
			case EXTERNAL_DISTRACTION:
				settings = new TrainerExternalDistractionSettings();
				break;
			case LETHARGY:
				settings = new TrainerLethargySettings();
				break;
			default:
				settings = new TrainerExcitationSettings();
				break;
		}
		
		gRenderer = new GameRenderer(context, settings);
		
		
		// Requests 8 bits each for red, green, blue and alpha, with no depth or stencil buffer;
		// GLSurfaceView requires this call to come before setRenderer.
		setEGLConfigChooser(8, 8, 8, 8, 0, 0);
		getHolder().setFormat(PixelFormat.RGBA_8888);
		setRenderer(gRenderer);
	}

	
	@Override 
	public boolean onTouchEvent(MotionEvent event) {
		
		// While the trainer is paused the event is not consumed and nothing reaches the renderer.
		if (TrainerActivity.isPaused()) {
			return false;
		}
		
		
		boolean isDown = false;
		boolean isPause = false;
		
		int     actionIndex = 0;
		int     pointerID = INVALID_POINTER_ID;
		int     action = event.getActionMasked();
		boolean handled = false;
		
		// Only down and up actions get an action index and pointer ID; MOVE and other actions
		// leave handled false, so the method returns false for them.
		switch (action) {
			
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
		        actionIndex = 0;
		        pointerID = event.getPointerId(actionIndex);
		        handled = true;
		        break;
			    
		    case MotionEvent.ACTION_POINTER_DOWN:
		    case MotionEvent.ACTION_POINTER_UP:
		        actionIndex = event.getActionIndex();
	        	pointerID = event.getPointerId(actionIndex);
		        handled = true;
			    break;

		    case MotionEvent.ACTION_MOVE:
		    default:
		    	break;
		}
		
		if (handled) {
			switch (action) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					
					final TouchEvent tEvent = new TouchEvent();
					tEvent.nanotime = System.nanoTime();
					tEvent.isDown = true;
					tEvent.x = event.getX(actionIndex);
					tEvent.y = event.getY(actionIndex);
					
					tEvent.isTouch = true;
					
					if (tEvent.isTouch) {
						
						// Example: finger 0 goes down and takes the slot, and a handleTouch is
						// queued; finger 1 then goes down while finger 0 is held, so isDown stays
						// false and nothing is queued.
						if (touchPointerID == INVALID_POINTER_ID) {
							touchPointerID = pointerID;
							isDown = true;
						}
					}
					else {
						
						if (tEvent.y > ( TrainerActivity.screenHeight - GameRenderer.SIZE_LIGHT ) )
							isPause = true;
						
						tEvent.isPause = isPause;
						tEvent.isFeedback = isPause;
						
						if (tEvent.isPause) {
							if (pausePointerID == INVALID_POINTER_ID) {
								pausePointerID = pointerID;
								GameRenderer.isPauseButtonDown = true;
								isDown = true;
							}
						}
					}
					
					if (isDown) {
						// queueEvent runs the runnable on the GL thread, so the renderer is called
						// only there; the copied TouchEvent carries the values because the
						// MotionEvent is not kept.
						queueEvent( 
							new ItemRunnable(tEvent) {
								@Override
								public void run() {
									
									TouchEvent touch = (TouchEvent) item;
									if (touch.isTouch) {
										gRenderer.handleTouch(touch.nanotime, touch.x, touch.y);
									}
									else
									{
										if (touch.isPause) {
										}
									}
								}
							}
						);
					}
					
					break;
					
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					
					final TouchEvent ttEvent = new TouchEvent();
					ttEvent.nanotime = System.nanoTime();
					
					// Lifting the tracked pointer frees the slot so that the next down can
					// register as a touch.
					if (pointerID == touchPointerID) {
						touchPointerID = INVALID_POINTER_ID;
					}
					else if (pointerID == pausePointerID) {
						pausePointerID = INVALID_POINTER_ID;
						GameRenderer.isPauseButtonDown = false;
						queueEvent( 
								new ItemRunnable(ttEvent) {
									@Override
									public void run() {
										gRenderer.handlePause(((TouchEvent) item).nanotime, true);
									}
									
								}
						);
						TrainerActivity.setPaused(true);
					}
					break;
					
				case MotionEvent.ACTION_MOVE:
				default:
					break;
			}
			
			return true;
			
		}
		
		return false;
	}
	
	
	@Override
	public void onPause() {
		
		super.onPause();
	
		GameRenderer.onPause(System.nanoTime());
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		
		GameRenderer.onResume(System.nanoTime());
	}
	
	
	/**
	 * Not a View lifecycle override, so the owner has to call it explicitly.
	 */
	public void onDestroy() {
		
		GameRenderer.onDestroy();
		
	}
	
}
