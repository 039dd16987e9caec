/*
 * Scores one trainer trial from its event list. It counts target stimuli and touches, treats a
 * touch that comes right after a target as a hit, and derives the hit rate, average reaction time
 * and duration from these counts. Only target and touch events are read; other types change no
 * counter and leave previousEvent as it was.
 */
package com.garvomex.adhd.trainer;

import com.garvomex.adhd.Data.TFEvent;
import com.garvomex.adhd.GameResults;
import com.garvomex.modules.Data.Event;
import com.garvomex.modules.Data.Trial;

import java.util.Date;

public class TrainerResults extends GameResults {
	public static final double NANOS_PER_SECOND = 1000000000.0;

	public Date date;
	public int totalSeconds;
	public double rtAverage;
	
	public int totalTouches;
	public int totalTargets;
	
	public double hitRate;
	
	public TrainerResults(Trial trial) {
		Event[] events = trial.getEvents(false);
		long startTime = 0;
		long endTime = 0;
		totalTargets = 0;
		totalTouches = 0;
		int totalTargetTouches = 0;
		long totalRTNanos = 0;
		
		TFEvent previousEvent = null;
		date = trial.getDate();
		for(int i = 0; i < events.length; i++) {
			TFEvent event = (TFEvent)events[i];
			
			switch(event.type) {
			case TRAINER_TOUCH:
				if(endTime < event.nanotime)
					endTime = event.nanotime;
				// Touches before the first target are not counted. A touch that follows another
				// touch counts as a touch but not as a hit. Example: a target at 2.0 s and a touch
				// at 2.4 s add a 0.4 s reaction time.
				if(previousEvent != null) {
					totalTouches++;
					switch(previousEvent.type) {
					case TRAINER_TARGET_STIMULUS_0:
					case TRAINER_TARGET_STIMULUS_1:
					case TRAINER_TARGET_STIMULUS_2:
						totalTargetTouches++;
						totalRTNanos += event.nanotime - previousEvent.nanotime;
						break;
					}
					previousEvent = event;
				}
				break;
			
			case TRAINER_TARGET_STIMULUS_0:
			case TRAINER_TARGET_STIMULUS_1:
			case TRAINER_TARGET_STIMULUS_2:
				if(startTime == 0)
					startTime = event.nanotime;
				if(endTime < event.nanotime)
					endTime = event.nanotime;
				totalTargets++;
				previousEvent = event;
				break;
			}
		}
		
		if(totalTargetTouches > 0)
			rtAverage = ((double)totalRTNanos / (double)totalTargetTouches) / NANOS_PER_SECOND;
		
		if(totalTargets > 0)
			hitRate = (double)totalTargetTouches / (double)totalTargets;
		
		if(endTime != startTime)
			totalSeconds = (int)((endTime - startTime) / NANOS_PER_SECOND);
	}
	
	@Override
	public String toString() {
		// For example, a hitRate of 0.75 prints as 75%.
		return String.format("%s: %d seconds, %.0f%%, %.3f rt", "Trainer", totalSeconds, hitRate*100, rtAverage);
	}
}
