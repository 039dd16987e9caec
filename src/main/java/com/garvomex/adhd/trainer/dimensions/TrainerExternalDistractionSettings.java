/*
 * Fixed TrainerSettings preset for the EXTERNAL_DISTRACTION awareness level: a 120-second limit,
 * rotation and calibration off, equal minimum and maximum ISI, and a distractor probability of 0,
 * so testDistractor never returns true.
 */
package com.garvomex.adhd.trainer.dimensions;

import com.garvomex.adhd.ADHDApplication;
import com.garvomex.adhd.trainer.TrainerSettings;

public class TrainerExternalDistractionSettings extends TrainerSettings
{
    private static final int DEFAULT_MAX_SECONDS = 120;
    private static final int DEFAULT_MAX_TRIALS = Integer.MIN_VALUE;
    private static final int DEFAULT_MAX_ERRORS = Integer.MIN_VALUE;

    private static final boolean DEFAULT_ROTATE = false;
    private static final boolean DEFAULT_CALIBRATE = false;

    private static final long DEFAULT_ISI_MIN = 1000000000l;
    private static final long DEFAULT_ISI_MAX = 1000000000l;

    private static final double DEFAULT_P_DISTRACTORS = 0.0;

    private static final float DEFAULT_INITIAL_ALPHA = 0.5f;

    /**
     * With both arrays null there are no stages: testNewStage stays false, getMaxStage is 0, and
     * getStageHelpID must not be called.
     */
    private static final int[] DEFAULT_MAX_STAGE_SECONDS = null;
    private static final int[] DEFAULT_STAGE_HELPS = null;

    public TrainerExternalDistractionSettings()
    {
        // The level is the enum ordinal, so its value follows AWARENESS declaration order.
        super(ADHDApplication.AWARENESS.EXTERNAL_DISTRACTION.ordinal(),
            DEFAULT_MAX_SECONDS, DEFAULT_MAX_TRIALS, DEFAULT_MAX_ERRORS, DEFAULT_ROTATE, DEFAULT_CALIBRATE, DEFAULT_ISI_MIN, DEFAULT_ISI_MAX, DEFAULT_P_DISTRACTORS, DEFAULT_INITIAL_ALPHA,
            DEFAULT_MAX_STAGE_SECONDS, DEFAULT_STAGE_HELPS);
    }
}
