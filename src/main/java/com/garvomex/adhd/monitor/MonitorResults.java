/*
 * Builds summary figures for one Monitor Game trial from its recorded events. The constructor
 * walks the events once in order, counting targets, non-targets, masks and touches, and tracking
 * the first and last number times. Each touch that directly follows a number adds its reaction
 * time to a running total. The totals then give the average reaction time, the ratio of touched
 * targets to targets, and the trial length in whole seconds. toString formats these for display.
 */
package com.garvomex.adhd.monitor;

import com.garvomex.adhd.Data.TFEvent;
import com.garvomex.adhd.GameResults;
import com.garvomex.modules.Data.Event;
import com.garvomex.modules.Data.Trial;

import java.util.Date;

/**
 * Represents the cumulative result of a Monitor Game trial
 */
public class MonitorResults extends GameResults {
    public static final double NANOS_PER_SECOND = 1000000000.0;
    public Date date;

    public int totalSeconds;
    public int totalMasks;
    public int totalNonTargets;
    public int totalTargets;
    public int totalTouches;

    public double rtAverage;
    public double errorRate;

    public MonitorResults(Trial trial) {
        Event[] events = trial.getEvents(false);
        this.totalMasks = 0;
        this.totalNonTargets = 0;
        this.totalTargets = 0;
        this.totalTouches = 0;

        int totalTargetTouches = 0;
        int timedTouches = 0;

        long startTime = 0;
        long endTime = 0;

        long totalRTNanos = 0;
        // Holds the last number event or counted touch, and decides which touches are timed and
        // whether they count as target touches.
        TFEvent previousEvent = null;

        this.date = trial.getDate();

        for(int i = 0; i < events.length; ++i)  {
            TFEvent event = (TFEvent)events[i];

            switch (event.type) {
                case MONITOR_TOUCH:
                    // the starting time is registered on game events only; touches may extend the ending time
                    if(endTime < event.nanotime) {
                        endTime = event.nanotime;
                    }

                    // A touch before any number has been shown adds to no count, though it can
                    // still extend endTime above.
                    if(previousEvent != null) {
                        ++totalTouches;
                        if (previousEvent.type == TFEvent.TYPE.MONITOR_NUMBER_NONTARGET) {
                            ++timedTouches;
                            totalRTNanos += event.nanotime - previousEvent.nanotime;
                        }
                        else if(previousEvent.type == TFEvent.TYPE.MONITOR_NUMBER_TARGET) {
                            ++totalTargetTouches;
                            ++timedTouches;
                            totalRTNanos += event.nanotime - previousEvent.nanotime;
                        }
                        // After this, a second touch in a row is still counted in totalTouches but
                        // is not timed, since its predecessor is a touch rather than a number.
                        previousEvent = event;
                    }
                    break;

                case MONITOR_NUMBER_NONTARGET:
                    // Zero stands for an unset start, so the first number event sets it.
                    if(startTime == 0) {
                        startTime = event.nanotime;
                    }
                    if(endTime < event.nanotime) {
                        endTime = event.nanotime;
                    }

                    ++totalNonTargets;
                    previousEvent = event;
                    break;

                case MONITOR_NUMBER_TARGET:
                    if(startTime == 0) {
                        startTime = event.nanotime;
                    }
                    if(endTime < event.nanotime) {
                        endTime = event.nanotime;
                    }

                    ++totalTargets;
                    previousEvent = event;
                    break;

                // Masks leave previousEvent unchanged, so a touch after a mask is timed against
                // the number shown before it.
                case MONITOR_MASK: ++totalMasks; break;
            }
        }

        if(timedTouches > 0) {
            // Mean time in seconds per timed touch, e.g. 1,500,000,000 ns over 3 touches gives
            // 0.5.
            rtAverage = (((double) totalRTNanos / (double) timedTouches)) / NANOS_PER_SECOND;
        }

        // For example, 3 touched targets out of 4 gives 0.75; with no targets the field stays 0.
        if(totalTargets > 0) {
            errorRate = (double) totalTargetTouches / (double) totalTargets;
        }

        // The cast truncates, so 2,900,000,000 ns gives 2 seconds.
        if(endTime != startTime) {
            totalSeconds = (int)((endTime - startTime) / NANOS_PER_SECOND);
        }
    }

    @Override
    public String toString() {
        // The percentage printed is one minus errorRate, so 0.25 shows as 75%.
        return String.format("%s: %d seconds, %.0f%%, %.3f rt", "Monitor", totalSeconds, (1.0 - errorRate) * 100.0, rtAverage);
    }
}
