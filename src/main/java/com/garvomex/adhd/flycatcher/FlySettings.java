/*
 * Holds the settings for one game configuration on top of GameSettings: intro and fade durations,
 * a reaction-time window that may narrow from an initial to a final value, the fly types in play,
 * a counter range for changing fly type, three display flags and a trial count after which
 * feedback stops. Values come from the full constructor, from the DEFAULT constants through the
 * no-argument constructor, or from JSON through loadCustomJSON, and appendCustomJSON writes them
 * back under the same keys. Integer.MIN_VALUE marks the fly-type counter range and the
 * feedback-off trial count as switched off. resetFlyTypeCounter draws a random threshold within
 * the counter range, and testFlyTypeChange compares a caller's counter against it.
 */
package com.garvomex.adhd.flycatcher;

import com.garvomex.adhd.ADHDApplication;
import com.garvomex.adhd.GameSettings;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlySettings extends GameSettings {

    /**
     * Maps each setting to its JSON key; appendCustomJSON and loadCustomJSON both use name, so
     * changing a key string changes what is read back from stored JSON.
     */
    private static enum KEYS {
        INTRO_PERIOD("intro_period"),
        FADE_PERIOD("fade_period"),
        RT_WINDOW_NARROWS("rt_window_narrows"),
        RT_WINDOW_INITIAL("rt_window_initial"),
        RT_WINDOW_FINAL("rt_window_final"),
        FLY_TYPES("fly_types"),
        FLY_TYPE_COUNTER_RANGE("fly_type_counter_range"),
        DISTRACTORS("distractors"),
        GAUGE("gauge"),
        SPLATS("splats"),
        FEEDBACK_OFF_TRIALS("feedback_off_trials");

        public final String name;

        private KEYS(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }

    /**
     * Defaults for the no-argument constructor and fallbacks in loadCustomJSON, so changing one
     * affects both paths; the two period defaults are multiples of NANOS_PER_SECOND from
     * GameSettings.
     */
    protected static final long DEFAULT_INTRO_PERIOD = 10 * NANOS_PER_SECOND;
    protected static final long DEFAULT_FADE_PERIOD = 60 * NANOS_PER_SECOND;
    protected static final boolean DEFAULT_RT_WINDOW_NARROWS = true;
    protected static final long DEFAULT_RT_WINDOW_INITIAL = (long)(5 * 1e8);
    protected static final long DEFAULT_RT_WINDOW_FINAL = (long)(2 * 1e8);
    protected static final Fly.TYPE[] DEFAULT_FLY_TYPES = {Fly.TYPE.NORMAL};
    /**
     * Integer.MIN_VALUE in the first slot switches fly-type changing off, since isFlyTypeChange
     * tests only that slot.
     */
    protected static final int[] DEFAULT_FLY_TYPE_COUNTER_RANGE = {Integer.MIN_VALUE, Integer.MIN_VALUE};
    protected static final boolean DEFAULT_DISTRACTORS = false;
    protected static final boolean DEFAULT_GAUGE = false;
    protected static final boolean DEFAULT_SPLATS = false;
    /**
     * Integer.MIN_VALUE switches feedback-off trials off, and testFeedbackOff then always returns
     * false.
     */
    protected static final int DEFAULT_FEEDBACK_OFF_TRIALS = Integer.MIN_VALUE;
    protected static final int DEFAULT_MAX_TRIALS = 50;
    protected static final int DEFAULT_MAX_SECONDS = Integer.MIN_VALUE;
    protected static final int DEFAULT_MAX_ERRORS = Integer.MIN_VALUE;

    private long introPeriod;
    private long fadePeriod;
    private boolean rtWindowNarrows = false;
    private long rtWindowInitial;
    private long rtWindowFinal;
    private Fly.TYPE[] flyTypes;
    private int[] flyTypeCounterRange;
    private boolean distractors = false;
    private boolean gauge = false;
    private boolean splats = false;
    private int feedbackOffTrials = Integer.MIN_VALUE;
    /**
     * Threshold drawn by resetFlyTypeCounter; it stays 0 when fly-type changing is off, because
     * the constructor draws it only when isFlyTypeChange holds.
     */
    private int currentFlyTypeCounter;
    Random random;

    public FlySettings(ADHDApplication.DIMENSION dimension, int level, int maxSeconds, int maxTrials, int maxErrors,
                       long introPeriod, long fadePeriod,
                       boolean rtWindowNarrows, long rtWindowInitial, long rtWindowFinal,
                       Fly.TYPE[] flyTypes, int[] flyTypeCounterRange,
                       boolean distractors, boolean gauge, boolean splats, int feedbackOffTrials) {
        super(dimension, level, maxSeconds, maxTrials, maxErrors);
        this.introPeriod = introPeriod;
        this.fadePeriod = fadePeriod;
        this.rtWindowNarrows = rtWindowNarrows;
        this.rtWindowInitial = rtWindowInitial;
        this.rtWindowFinal = rtWindowFinal;
        this.flyTypes = flyTypes;
        this.flyTypeCounterRange = flyTypeCounterRange;
        this.distractors = distractors;
        this.gauge = gauge;
        this.splats = splats;
        this.feedbackOffTrials = feedbackOffTrials;
        // Random must exist before resetFlyTypeCounter runs on the next line, since that method
        // draws from it.
        this.random = new Random();
        if (isFlyTypeChange()) {
            resetFlyTypeCounter();
        }
    }

    public FlySettings() {
        // Dimension null and level 0, with every other value taken from the DEFAULT constants.
        this(
                null,
                0,
                DEFAULT_MAX_SECONDS,
                DEFAULT_MAX_TRIALS, DEFAULT_MAX_ERRORS,
                DEFAULT_INTRO_PERIOD, DEFAULT_FADE_PERIOD,
                DEFAULT_RT_WINDOW_NARROWS, DEFAULT_RT_WINDOW_INITIAL, DEFAULT_RT_WINDOW_FINAL,
                DEFAULT_FLY_TYPES,
                DEFAULT_FLY_TYPE_COUNTER_RANGE,
                DEFAULT_DISTRACTORS,
                DEFAULT_GAUGE,
                DEFAULT_SPLATS,
                DEFAULT_FEEDBACK_OFF_TRIALS
        );
    }

    @Override
    public void appendCustomJSON(JSONObject json) {
        try {
            json.putOpt(KEYS.INTRO_PERIOD.name, introPeriod);
            json.putOpt(KEYS.FADE_PERIOD.name, fadePeriod);
            json.putOpt(KEYS.RT_WINDOW_NARROWS.name, rtWindowNarrows);
            json.putOpt(KEYS.RT_WINDOW_INITIAL.name, rtWindowInitial);
            json.putOpt(KEYS.RT_WINDOW_FINAL.name, rtWindowFinal);
            // Fly types are stored by enum name so loadCustomJSON can rebuild them with valueOf.
            JSONArray flyTypesArray = new JSONArray();
            for (int i=0; i<flyTypes.length; i++) {
                flyTypesArray.put(flyTypes[i].name());
            }
            json.putOpt(KEYS.FLY_TYPES.name, flyTypesArray);
            // Written as a two-element array, the only length loadCustomJSON accepts.
            JSONArray counterRangeArray = new JSONArray();
            counterRangeArray.put(flyTypeCounterRange[0]);
            counterRangeArray.put(flyTypeCounterRange[1]);
            json.putOpt(KEYS.FLY_TYPE_COUNTER_RANGE.name, counterRangeArray);
            json.putOpt(KEYS.DISTRACTORS.name, distractors);
            json.putOpt(KEYS.GAUGE.name, gauge);
            json.putOpt(KEYS.SPLATS.name, splats);
            json.putOpt(KEYS.FEEDBACK_OFF_TRIALS.name, feedbackOffTrials);
        } catch (JSONException e) {

        }
    }

    @Override
    public void loadCustomJSON(JSONObject json) {
        try {
            introPeriod = json.optLong(KEYS.INTRO_PERIOD.name, DEFAULT_INTRO_PERIOD);
            fadePeriod = json.optLong(KEYS.FADE_PERIOD.name, DEFAULT_FADE_PERIOD);
            rtWindowNarrows = json.optBoolean(KEYS.RT_WINDOW_NARROWS.name, DEFAULT_RT_WINDOW_NARROWS);
            rtWindowInitial = json.optLong(KEYS.RT_WINDOW_INITIAL.name, DEFAULT_RT_WINDOW_INITIAL);
            rtWindowFinal = json.optLong(KEYS.RT_WINDOW_FINAL.name, DEFAULT_RT_WINDOW_FINAL);
            // A missing or empty array falls back to DEFAULT_FLY_TYPES; a name that Fly.TYPE does
            // not define makes valueOf throw IllegalArgumentException, which the JSONException
            // catch below does not handle.
            JSONArray array = json.optJSONArray(KEYS.FLY_TYPES.name);
            if (array != null && array.length() != 0) {
                flyTypes = new Fly.TYPE[array.length()];
                for (int i=0; i<array.length(); i++) {
                    flyTypes[i] = Fly.TYPE.valueOf(array.getString(i));
                }
            } else {
                flyTypes = DEFAULT_FLY_TYPES;
            }
            // A missing key or any length other than two restores the default range, which
            // switches fly-type changing off.
            array = json.optJSONArray(KEYS.FLY_TYPE_COUNTER_RANGE.name);
            if (array != null && array.length() == 2) {
                flyTypeCounterRange = new int[]{array.getInt(0), array.getInt(1)};
            } else {
                flyTypeCounterRange = DEFAULT_FLY_TYPE_COUNTER_RANGE;
            }
            distractors = json.optBoolean(KEYS.DISTRACTORS.name, DEFAULT_DISTRACTORS);
            gauge = json.optBoolean(KEYS.GAUGE.name, DEFAULT_GAUGE);
            splats = json.optBoolean(KEYS.SPLATS.name, DEFAULT_SPLATS);
            feedbackOffTrials = json.optInt(KEYS.FEEDBACK_OFF_TRIALS.name, DEFAULT_FEEDBACK_OFF_TRIALS);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean testIntroPeriod(long t) { return t < introPeriod; }

    /**
     * With t at half of introPeriod this gives 0.5; the fraction passes 1.0 once testIntroPeriod
     * turns false.
     */
    public double introFraction(long t) { return (double)t / introPeriod; }

    public boolean testFadePeriod(long t) { return t < fadePeriod; }

    public double fadeFraction(long t) { return (double)t / fadePeriod; }

    public boolean isRTWindowNarrows() { return rtWindowNarrows; }

    public long getRTWindowInitial() { return rtWindowInitial; }

    public long getRTWindowFinal() { return rtWindowFinal; }

    /**
     * Only the lower bound is checked for the off marker.
     */
    public boolean isFlyTypeChange() { return flyTypeCounterRange[0] != Integer.MIN_VALUE; }

    /**
     * True once the caller's counter reaches the drawn threshold; with fly-type changing off the
     * threshold stays 0, so any counter of 0 or more passes.
     */
    public boolean testFlyTypeChange(int counter) { return counter >= currentFlyTypeCounter; }

    /**
     * Draws the threshold from low inclusive to high exclusive: for a range {3, 7}, delta is 4 and
     * nextInt gives 0 to 3, so the threshold lands on 3 to 6; equal bounds skip the draw, since
     * nextInt(0) would throw.
     */
    public void resetFlyTypeCounter() {
        int delta = flyTypeCounterRange[1] - flyTypeCounterRange[0];
        if (delta == 0) {
            currentFlyTypeCounter = flyTypeCounterRange[0];
        } else {
            currentFlyTypeCounter = flyTypeCounterRange[0] + random.nextInt(delta);
        }
    }

    public Fly.TYPE[] getFlyTypes() { return flyTypes; }

    public boolean isDistractors() { return distractors; }

    public boolean isGauge() { return gauge; }

    public boolean isSplats() { return splats; }

    /**
     * Feedback stops only after more trials than feedbackOffTrials: with a value of 10, trial 10
     * still gets feedback and trial 11 does not.
     */
    public boolean testFeedbackOff(int trials) { return feedbackOffTrials != Integer.MIN_VALUE && trials > feedbackOffTrials; }
}
