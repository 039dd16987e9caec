/*
 * Extends the shared event record with fly game timings in nanoseconds, measured from calibration,
 * schedule, start and stimulus, plus current and next STATE values. duplicate builds a copy
 * through the no-argument constructor.
 */
package com.garvomex.adhd.flycatcher;

import com.garvomex.adhd.Data.TFEvent;

public class FlyEvent extends TFEvent {
  public long stimulusTimeNanos;
  public long nanosSinceCalibration;
  public long nanosSinceSchedule;
  public long nanosSinceStart;
  public long nanosSinceStimulus;
  public STATE currentState;
  public STATE nextState;

  public FlyEvent() {
    super();
  }

  public FlyEvent(TFEvent.TYPE type, long nanotime, float x, float y, float alpha) {
    super(type, nanotime, x, y, alpha);
  }

  /**
   * Copies the state, timing, type, time and position fields by assignment into a new event; any
   * field not assigned here keeps the no-argument constructor's value.
   */
  public static FlyEvent duplicate(FlyEvent oldEvent) {
    FlyEvent newEvent = new FlyEvent();
    newEvent.currentState = oldEvent.currentState;
    newEvent.nanosSinceCalibration = oldEvent.nanosSinceCalibration;
    newEvent.nanosSinceSchedule = oldEvent.nanosSinceSchedule;
    newEvent.nanosSinceStart = oldEvent.nanosSinceStart;
    newEvent.nanosSinceStimulus = oldEvent.nanosSinceStimulus;
    newEvent.nanotime = oldEvent.nanotime;
    newEvent.nextState = oldEvent.nextState;
    newEvent.stimulusTimeNanos = oldEvent.stimulusTimeNanos;
    newEvent.type = oldEvent.type;
    newEvent.x = oldEvent.x;
    newEvent.y = oldEvent.y;
    return newEvent;
  }

  public enum STATE {
    OPENING,
    CALIBRATION_SCHEDULE_STIMULATION,
    CALIBRATION_PRE_STIMULATION,
    PLAYING_SCHEDULE_STIMULATION,
    PLAYING_PRE_STIMULATION,
    PAUSED,
    ENDING,
    ENDED
  }
}
