/*
 * Base activity for game screens: it keeps the window fullscreen with no title and holds a
 * screen-on wake lock only while the activity is resumed. Leaving the screen ends it, since onStop
 * calls finish, and the trial is saved at most once per activity through saveTrial.
 */
package com.garvomex.adhd;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager;

public class GameActivity extends Activity 
{	

	public GameSettings settings;
	
	private PowerManager.WakeLock wakeLock;
	public boolean isStopped = false;
	private boolean isSaved;
					
	@Override 
	public void onAttachedToWindow() 
	{		
		super.onAttachedToWindow();
		
		// required if the session uses any view that has
	    // translucent pixels.
		ADHDApplication.onAttachedToWindow(this);
	} 
	
		
	@Override
    public void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
     super.requestWindowFeature(Window.FEATURE_NO_TITLE);
     super.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
     super.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);      
     PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);       
     wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen"); 
            
     isSaved = false;
    }
	
	@Override
	protected void onPause() 
	{	
		super.onPause();
		// Matches the acquire in onResume, so the lock is held only while the game is in the
		// foreground.
		wakeLock.release();			
		
		// if finishing the game, save the trial
		if(isFinishing()) saveTrial();
	}	

	@Override
    protected void onResume() 
	{	        
        super.onResume();
        wakeLock.acquire();              
    }	
	
	@Override
	protected void onStop() 
	{
		super.onStop();
		isStopped = true;
		// Stopping always ends the activity, so a game is never resumed from the background.
		finish();
	}	
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();		
	}	
	
	/**
	 * The isSaved flag makes this return true only on the first call, so a manual save followed by
	 * the save in onPause stores and synchronizes just once.
	 */
	public boolean saveTrial()
	{
		boolean success = false;
			
		// save trial
		if(!isSaved)
		{
			// save
			isSaved = true;
			ADHDApplication.saveTrial();
			ADHDApplication.dataManager.synchronize();
			success = true;
		}
		
		return success;
	}

}
