/*
 * Extends the base touchscreen event with the monitor's current and next game states, nanosecond
 * timings and a stimulus time, and offers a field-by-field copy.
 */
package com.garvomex.adhd.monitor;

import com.garvomex.adhd.Data.TFEvent;

public class MonitorEvent extends TFEvent {
	
	/**
	 * Monitor game states that events are tagged with: intro, number shown, mask shown and end.
	 */
	public static enum STATE {MONITOR_INTRO, MONITOR_SHOW_NUMBER, MONITOR_SHOW_MASK, MONITOR_END};
	
	public STATE currentState;
	public STATE nextState;
	public long nanosSinceStart;
	public long nanosSinceState;
	
	public double stimulusTime;
	
	public MonitorEvent() {}
	
	public MonitorEvent(TYPE type, long nanotime, float x, float y, float alpha) {
		super(type, nanotime, x, y, alpha);
	}
	
	/**
	 * Builds a new event and copies the type, timestamp, position, both states, both nanosecond
	 * timings and the stimulus time one by one.
	 */
	public static MonitorEvent duplicate(MonitorEvent oldEvent) {
		MonitorEvent newEvent = new MonitorEvent();
		// Standard Touchscreen Event
		newEvent.type = oldEvent.type;
		newEvent.nanotime = oldEvent.nanotime;
		newEvent.currentState = oldEvent.currentState;
		newEvent.nextState = oldEvent.nextState;
		newEvent.x = oldEvent.x;
		newEvent.y = oldEvent.y;
		newEvent.nanosSinceStart = oldEvent.nanosSinceStart;
		newEvent.nanosSinceState = oldEvent.nanosSinceState;
		newEvent.stimulusTime = oldEvent.stimulusTime;
		return newEvent;
	}
}
