/*
 * Holds the trainer game's per-level options on top of GameSettings, always under the AWARENESS
 * dimension, and answers the game's per-trial questions from them. The constructor fixes the
 * values and converts stage lengths from seconds to nanoseconds. appendCustomJSON and
 * loadCustomJSON move the same fields to and from JSON under the KEYS strings. One Random per
 * instance feeds getISI and testDistractor, while testNewStage, getMaxStage and getStageHelpID
 * read the stage tables.
 */
package com.garvomex.adhd.trainer;

import com.garvomex.adhd.ADHDApplication;
import com.garvomex.adhd.GameSettings;
import com.garvomex.modules.Util.Util;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainerSettings extends GameSettings
{

    /**
     * Both appendCustomJSON and loadCustomJSON use these strings through toString, so changing one
     * makes previously written objects fall back to the defaults for that field on load.
     */
    private enum KEYS
    {
        ROTATE("rotate"),
        CALIBRATE("calibrate"),
        ISI_MIN("isi_min"),
        ISI_MAX("isi_max"),
        P_DISTRACTORS("probability_distractors"),
        INITIAL_ALPHA("initial_alpha"),
        MAX_STAGE_SECONDS("max_stage_seconds");

        public final String name;

        private KEYS(String name)
        {
            this.name = name;
        }

        @Override
        public String toString()
        {
            return name;
        }
    }

    /**
     * Only loadCustomJSON uses these, for missing keys; being private here, they apply to every
     * subclass too, not the subclass presets.
     */
    private static final boolean DEFAULT_ROTATE = false;
    private static final boolean DEFAULT_CALIBRATE = false;

    private static final long DEFAULT_ISI_MIN = 800000000l;
    private static final long DEFAULT_ISI_MAX = 1200000000l;

    private static final double DEFAULT_P_DISTRACTORS = 0.0;

    private static final float DEFAULT_INITIAL_ALPHA = 0.5f;

    private boolean isRotate;
    private boolean isCalibration;
    private long minISI;
    private long maxISI;
    private double distractorProbability;
    private float initialAlpha;
    private long[] stageNanos;
    private int[] stageHelpIDs;

    private Random random;

    public TrainerSettings(int level, int maxSeconds, int maxTrials, int maxErrors,
        boolean isRotate, boolean isCalibration,
        long minISI, long maxISI,
        double distractorProbability, float initialAlpha,
        int[] stageSeconds, int[] stageHelpIDs)
    {
        super(ADHDApplication.DIMENSION.AWARENESS, level, maxSeconds, maxTrials, maxErrors);
        this.isRotate = isRotate;
        this.isCalibration = isCalibration;
        this.minISI = minISI;
        this.maxISI = maxISI;
        this.distractorProbability = distractorProbability;
        this.initialAlpha = initialAlpha;

        if (stageSeconds != null)
        {
            stageNanos = new long[stageSeconds.length];

            for (int i = 0; i < stageSeconds.length; i++)
            {
                stageNanos[i] = stageSeconds[i] * NANOS_PER_SECOND;
            }
        }
        else
        {
            stageNanos = null;
        }

        this.stageHelpIDs = stageHelpIDs;

        random = new Random();
    }

    @Override
    public void appendCustomJSON(JSONObject o)
    {
        try
        {
            o.putOpt(KEYS.ROTATE.toString(), isRotate);
            o.putOpt(KEYS.CALIBRATE.toString(), isCalibration);
            o.putOpt(KEYS.ISI_MIN.toString(), minISI);
            o.putOpt(KEYS.ISI_MAX.toString(), maxISI);
            o.putOpt(KEYS.P_DISTRACTORS.toString(), distractorProbability);
            o.putOpt(KEYS.INITIAL_ALPHA.toString(), initialAlpha);

            // The key is left out when there are no stages, so a reload finds no array and sets
            // stageNanos back to null; the values written are nanoseconds, and loadCustomJSON
            // reads them back unconverted.
            if (stageNanos != null)
            {
                JSONArray stages = new JSONArray();

                for (int i = 0; i < stageNanos.length; i++)
                {
                    stages.put(stageNanos[i]);
                }

                o.putOpt(KEYS.MAX_STAGE_SECONDS.toString(), stages);
            }
        }
        catch (JSONException ex)
        {

        }
    }

    @Override
    public void loadCustomJSON(JSONObject o)
    {
        // stageHelpIDs is not in the JSON, so a load keeps whatever the constructor set.
        isRotate = o.optBoolean(KEYS.ROTATE.toString(), DEFAULT_ROTATE);
        isCalibration = o.optBoolean(KEYS.CALIBRATE.toString(), DEFAULT_CALIBRATE);
        minISI = o.optLong(KEYS.ISI_MIN.toString(), DEFAULT_ISI_MIN);
        maxISI = o.optLong(KEYS.ISI_MAX.toString(), DEFAULT_ISI_MAX);
        distractorProbability = o.optDouble(KEYS.P_DISTRACTORS.toString(), DEFAULT_P_DISTRACTORS);
        initialAlpha = (float)o.optDouble(KEYS.INITIAL_ALPHA.toString(), DEFAULT_INITIAL_ALPHA);

        JSONArray stages = o.optJSONArray(KEYS.MAX_STAGE_SECONDS.toString());

        if (stages != null)
        {
            try
            {
                int n = stages.length();
                stageNanos = new long[n];

                for (int i = 0; i < n; i++)
                {
                    // A JSONException here stops the copy and leaves the remaining entries of the
                    // new array at zero.
                    stageNanos[i] = stages.getLong(i);
                }
            }
            catch (JSONException ex)
            {

            }
        }
        else
        {
            stageNanos = null;
        }
    }

    public long getISI()
    {
        // Draws a fresh uniform fraction in [0,1) on each call and passes it with both bounds to
        // Util.lerp.
        return Util.lerp(random.nextDouble(), minISI, maxISI);
    }

    public boolean isRotate()
    {
        return isRotate;
    }

    public boolean isCalibration()
    {
        return isCalibration;
    }

    public boolean testDistractor()
    {
        // nextDouble lies in [0,1), so a probability of 0 never gives true, 0.2 gives true on
        // about one call in five, and 1 always does.
        return random.nextDouble() < distractorProbability;
    }

    public float getInitialAlpha()
    {
        return initialAlpha;
    }

    public boolean testNewStage(int currentStage, long currentStageNanos)
    {
        boolean output = false;

        if (stageNanos != null)
        {
            int maxStage = stageNanos.length - 1;

            // Stages outside the table never report a new stage; e.g. with thresholds of 30 s and
            // 60 s, stage 0 at 30 s gives true, stage 1 at 45 s false, stage 2 always false.
            if ((currentStage >= 0) && (currentStage <= maxStage))
            {
                if (currentStageNanos >= stageNanos[currentStage])
                {
                    output = true;
                }
            }
        }

        return output;
    }

    public int getMaxStage()
    {
        // Highest valid index into stageNanos, so two thresholds give 1; no stages give 0.
        return (stageNanos != null) ? stageNanos.length - 1 : 0;
    }

    public int getStageHelpID(int stage)
    {
        // Indexes the constructor's array directly: the stage must be within it, and presets built
        // with a null array throw NullPointerException here.
        return stageHelpIDs[stage];
    }
}
