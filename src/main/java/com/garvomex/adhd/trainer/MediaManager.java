/*
 * Loads three short sounds into one SoundPool and plays them on request. The pool and the sound
 * IDs are static, so building another MediaManager replaces the pool that every instance uses, and
 * end releases it.
 */
package com.garvomex.adhd.trainer;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.garvomex.adhd.R;

public class MediaManager {
	
	private static SoundPool pool;
	private static final int NUM_PLAYERS = 4;
	
	private static int stimID;
	private static int feedbackID;
	private static int markID;
	
	public enum PLAY_TYPE {
		STIMULUS, FEEDBACK, MARK
	};
	
public MediaManager(Context context) {
    	
    	pool = new SoundPool(NUM_PLAYERS, AudioManager.STREAM_MUSIC, 0);
    	stimID = pool.load(context, R.raw.cc, 1);
    	feedbackID = pool.load(context, R.raw.cd, 1);
    	markID = pool.load(context, R.raw.cb, 1);
    }
    
    public void playStimSound() {
    	// Full volume on both channels, priority 1, no loop, normal rate.
    	pool.play(stimID, 1, 1, 1, 0, 1);	
    }
    
    public void playFeedbackSound() {
    	pool.play(feedbackID, 1, 1, 1, 0, 1);	
    }
    
    public void playMarkSound() {
    	pool.play(markID, 1, 1, 1, 0, 1);	
    }
    
    public void end() {
    	pool.release();
    }

}
