/*
 * Accumulates reaction-time and catch statistics over a sequence of spawns, splitting them into
 * switch trials, where the type differs from the previous spawn, and non-switch trials. spawn
 * records the time and type and classifies the trial; a later hit measures the reaction time from
 * that spawn and updates running totals, means and catch rates, while withhold only refreshes the
 * rates. calculateSD derives standard deviations from the stored times and the current means, so
 * it covers only hits recorded before it is called. All state is kept in public fields.
 */
package com.garvomex.adhd.flycatcher;

import java.util.LinkedList;

public class FlyTrialTracker {
    private static final double NANOS_PER_SECOND = 1e9;
    public long spawnNanos;
    public LinkedList<Long> rt = new LinkedList<>();
    public LinkedList<Long> rt_switch = new LinkedList<>();
    public LinkedList<Long> rt_non_switch = new LinkedList<>();
    public long rt_total = 0;
    public long rt_switch_total = 0;
    public long rt_non_switch_total = 0;
    public double rt_average = 0.0;
    public double rt_switch_average = 0.0;
    public double rt_non_switch_average = 0.0;
    public double rt_sd = 0.0;
    public double rt_switch_sd = 0.0;
    public double rt_non_switch_sd = 0.0;
    public Fly.TYPE currentType = null;
    public boolean isSwitch = false;
    public int total_spawns = 0;
    public int total_catches = 0;
    public double catch_rate = 0.0;
    public int total_switches = 0;
    public int total_switch_catches = 0;
    public double switch_rate = 0.0;
    public int total_non_switches = 0;
    public int total_non_switch_catches = 0;
    public double non_switch_rate = 0.0;

    public void spawn(Fly.TYPE type, long nanoTime) {
        // The first spawn counts as non-switch because there is no earlier type to compare with.
        if (currentType == null || currentType == type) {
            isSwitch = false;
            total_non_switches++;
        } else {
            isSwitch = true;
            total_switches++;
        }
        total_spawns++;
        spawnNanos = nanoTime;
        currentType = type;
    }

    public void hit(boolean isCatch, long nanoTime) {
        // A spawn at 1000 and a hit at 1350 give 350, always measured from the latest spawn, whose
        // isSwitch also decides the bucket below, so each hit relies on spawn having run for its
        // trial.
        long rt_current = nanoTime - spawnNanos;
        rt_total += rt_current;
        rt.add(rt_current);
        // The mean comes from the running total rather than a pass over the list; a total of 900
        // over 3 times gives 300.
        rt_average = (double)rt_total / rt.size();
        if (isCatch) {
            total_catches++;
        }
        if (isSwitch) {
            rt_switch_total += rt_current;
            rt_switch.add(rt_current);
            rt_switch_average = (double) rt_switch_total / rt_switch.size();
            if (isCatch) {
                total_switch_catches++;
            }
        } else {
            rt_non_switch_total += rt_current;
            rt_non_switch.add(rt_current);
            rt_non_switch_average = (double) rt_non_switch_total / rt_non_switch.size();
            if (isCatch) {
                total_non_switch_catches++;
            }
        }
        // Rates use spawns as the base, so spawns without a catch lower them: 3 catches over 4
        // spawns gives 0.75.
        if (total_spawns > 0) {
            catch_rate = (double) total_catches / total_spawns;
        }
        if (total_switches > 0) {
            switch_rate = (double) total_switch_catches / total_switches;
        }
        if (total_non_switches > 0) {
            non_switch_rate = (double) total_non_switch_catches / total_non_switches;
        }
    }

    /**
     * Records no reaction time and only refreshes the rates, so a spawn that got no catch still
     * shows in them.
     */
    public void withhold(long nanoTime) {
        if (total_spawns > 0) {
            catch_rate = (double) total_catches / total_spawns;
        }
        if (total_switches > 0) {
            switch_rate = (double) total_switch_catches / total_switches;
        }
        if (total_non_switches > 0) {
            non_switch_rate = (double) total_non_switch_catches / total_non_switches;
        }
    }

    public void calculateSD() {
        rt_sd = calculateSD(rt, rt_average);
        rt_switch_sd = calculateSD(rt_switch, rt_switch_average);
        rt_non_switch_sd = calculateSD(rt_non_switch, rt_non_switch_average);
    }

    /**
     * Population standard deviation, dividing by count rather than count minus one: times 2 and 4
     * with mean 3 give squared differences 1 and 1, total 2, divided by 2 is 1, root 1.
     */
    private double calculateSD(LinkedList<Long> rts, double average) {
        double sqdiff;
        double total_sqdiff = 0.0;
        int count = 0;
        for (long rt : rts) {
            sqdiff = rt - average;
            sqdiff *= sqdiff;
            total_sqdiff += sqdiff;
            count++;
        }
        return Math.sqrt(total_sqdiff / count);
    }
}
