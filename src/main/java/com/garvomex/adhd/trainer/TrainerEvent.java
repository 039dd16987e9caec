/*
 * Carries one trainer event: the base event's type, time, position and alpha, plus the game state
 * around it and the times elapsed since start, stimulus, calibration and schedule.
 */
package com.garvomex.adhd.trainer;

import com.garvomex.adhd.Data.TFEvent;

public class TrainerEvent extends TFEvent {
	
	public enum STATE { OPENING, CALIBRATION_SCHEDULE_STIMULATION, CALIBRATION_PRE_STIMULATION, PLAYING_SCHEDULE_STIMULATION, PLAYING_PRE_STIMULATION, PAUSED, ENDING, ENDED };
	
	public STATE currentState;
	public long stimulusTimeNanos;
	public long nanosSinceStart;
	public long nanosSinceStimulus;
	
	public long nanosSinceCalibration;
	public long nanosSinceSchedule;
	
	public STATE nextState;
	
	public TrainerEvent() {
		super();
	}
	
	public TrainerEvent(TYPE type, long nanotime, float x, float y, float alpha) {
		super(type, nanotime, x, y, alpha);
	}
	
	/**
	 * Builds a new event and copies each field listed here from oldEvent. These fields hold
	 * primitives or enum constants, so changing one event later leaves the copy unaffected.
	 */
	public static TrainerEvent duplicate(TrainerEvent oldEvent){
							    		
		TrainerEvent newEvent = new TrainerEvent();
		newEvent.alpha =  oldEvent.alpha;
		newEvent.currentState = oldEvent.currentState;
		newEvent.nanosSinceCalibration = oldEvent.nanosSinceCalibration;
		newEvent.nanosSinceSchedule = oldEvent.nanosSinceSchedule;
		newEvent.nanosSinceStart = oldEvent.nanosSinceStart;
		newEvent.nanosSinceStimulus = oldEvent.nanosSinceStimulus;
		newEvent.nanotime =  oldEvent.nanotime;
		newEvent.nextState = oldEvent.nextState;
		newEvent.stimulusTimeNanos = oldEvent.stimulusTimeNanos;
		newEvent.type = oldEvent.type;
		newEvent.x = oldEvent.x;
		newEvent.y = oldEvent.y;
		
		return newEvent;
		
	}
}
