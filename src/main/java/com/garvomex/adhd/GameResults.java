/*
 * Chooses the results class for a finished trial by scanning its events in order: the first event
 * whose type belongs to the monitor, trainer or fly family decides which results object is built,
 * and the method returns at once. Events of any other type are skipped.
 */
package com.garvomex.adhd;

import com.garvomex.adhd.Data.TFEvent;
import com.garvomex.adhd.flycatcher.FlyResults;
import com.garvomex.adhd.monitor.MonitorResults;
import com.garvomex.adhd.trainer.TrainerResults;
import com.garvomex.modules.Data.Event;
import com.garvomex.modules.Data.Trial;

public abstract class GameResults {

	// factory method to create appropriate result class based on trial events
	public static GameResults fromTrial(Trial trial) {
		
		Event [] events = trial.getEvents(false);
		GameResults results = null;
		
		// An empty event array, or one with no event from the three families, ends the loop and
		// yields null, so callers must handle a null result.
		for(int i = 0; i < events.length; ++i) {
			// Every event is cast to TFEvent, so any other Event subclass throws
			// ClassCastException here.
			final TFEvent event = (TFEvent) events[i];
			
			switch(event.type) {
			
				// monitor
				case MONITOR_INVALID :
				case MONITOR_START : 
				case MONITOR_PAUSE : 
				case MONITOR_RESUME :
				case MONITOR_END :
				case MONITOR_TOUCH :
				case MONITOR_NUMBER_NONTARGET :
				case MONITOR_NUMBER_TARGET :		
				case MONITOR_MASK :
					results = new MonitorResults(trial);
					return results;
				// trainer
				case TRAINER_INVALID :
				case TRAINER_START : 
				case TRAINER_PAUSE : 
				case TRAINER_RESUME :
				case TRAINER_END :
				case TRAINER_TOUCH :
				case TRAINER_TARGET_STIMULUS_0 :		
				case TRAINER_TARGET_STIMULUS_1 :
				case TRAINER_TARGET_STIMULUS_2 :					
					results = new TrainerResults(trial);
					return results;
				// fly
				case FLY_INVALID :
				case FLY_START : 
				case FLY_PAUSE : 
				case FLY_RESUME :
				case FLY_END :
				case FLY_TOUCH :
				case FLY_TARGET_STIMULUS :		
				case FLY_CATCH :
					results = new FlyResults(trial);
					return results;
			}			
		}				
		return null;
	}	
	
}
