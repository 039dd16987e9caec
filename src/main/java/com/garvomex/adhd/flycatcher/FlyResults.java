/*
 * Summarises one fly game trial from its event list. A single pass counts target stimuli, touches
 * and catches, tracks the first target time and the latest event time, and sums reaction times.
 * Averages, hit rate and duration are then derived from these totals, and toString formats them
 * into one line.
 */
package com.garvomex.adhd.flycatcher;

import com.garvomex.adhd.Data.TFEvent;
import com.garvomex.adhd.GameResults;
import com.garvomex.modules.Data.Event;
import com.garvomex.modules.Data.Trial;

import java.util.Date;

public class FlyResults extends GameResults {
  public static final double NANOS_PER_SECOND = 1000000000.0d;

  public int totalSeconds;
  public int totalTargets;
  public int totalTouches;
  public int totalCatches;
  public Date date;
  public double hitRate;
  public double rtAverage;

  public FlyResults(Trial trial) {
    Event[] events = trial.getEvents(false);
    long startTime = 0;
    long endTime = 0;
    totalTargets = 0;
    totalTouches = 0;
    totalCatches = 0;
    long totalRTNanos = 0;
    TFEvent lastEvent = null;
    date = trial.getDate();

    // Touches and catches before the first target stimulus are ignored, and other event types add
    // nothing. A catch's reaction time runs from the most recent target stimulus: targets at 1.0 s
    // and 3.0 s caught at 1.4 s and 3.5 s add 0.4 s + 0.5 s.
    for (int i = 0; i < events.length; i++) {
      TFEvent e = (TFEvent)events[i];
      switch (e.type) {
        case FLY_TARGET_STIMULUS:
          if (startTime == 0) {
            startTime = e.nanotime;
          }
          if (endTime < e.nanotime) {
            endTime = e.nanotime;
          }
          totalTargets++;
          lastEvent = e;
          break;
        case FLY_TOUCH:
          if (endTime < e.nanotime) {
            endTime = e.nanotime;
          }
          if (lastEvent != null) {
            totalTouches++;
          }
          break;
        case FLY_CATCH:
          if (endTime < e.nanotime) {
            endTime = e.nanotime;
          }
          if (lastEvent != null) {
            totalCatches++;
            totalRTNanos += e.nanotime - lastEvent.nanotime;
          }
          break;
      }
    }

    if (totalCatches > 0) {
      // With the example above, 0.9 s over 2 catches gives an rtAverage of 0.45; with no catches
      // it stays 0.
      rtAverage = ((double)totalRTNanos / (double)totalCatches) / NANOS_PER_SECOND;
    }
    if (totalTargets > 0) {
      // Catches per target, so 2 of 2 gives 1.0; it stays 0 when there are no targets.
      hitRate = ((double)totalCatches / (double)totalTargets);
    }
    if (endTime != startTime) {
      // Span from the first target to the last counted event, truncated to whole seconds: 1.0 s to
      // 3.5 s gives 2.
      totalSeconds = (int)((endTime - startTime) / NANOS_PER_SECOND);
    }
  }

  @Override
  public String toString() {
    // For the example trial this prints "Fly Catcher: 2 seconds, 100%, 0.450 rt".
    return String.format("%s: %d seconds, %.0f%%, %.3f rt", "Fly Catcher", totalSeconds, hitRate * 100.0, rtAverage);
  }
}
