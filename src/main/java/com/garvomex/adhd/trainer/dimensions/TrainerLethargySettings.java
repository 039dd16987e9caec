/*
 * Fixed TrainerSettings preset for the LETHARGY awareness level: a 60-second limit, rotation and
 * calibration on, equal minimum and maximum ISI, and a distractor probability of 0, so
 * testDistractor never returns true.
 */
package com.garvomex.adhd.trainer.dimensions;

import com.garvomex.adhd.ADHDApplication;
import com.garvomex.adhd.trainer.TrainerSettings;

public class TrainerLethargySettings extends TrainerSettings
{
    private static final int DEFAULT_MAX_SECONDS = 60;
    private static final int DEFAULT_MAX_TRIALS = Integer.MIN_VALUE;
    private static final int DEFAULT_MAX_ERRORS = Integer.MIN_VALUE;

    private static final boolean DEFAULT_ROTATE = true;
    private static final boolean DEFAULT_CALIBRATE = true;

    private static final long DEFAULT_ISI_MIN = 3000000000l;
    private static final long DEFAULT_ISI_MAX = 3000000000l;

    private static final double DEFAULT_P_DISTRACTORS = 0.0;

    private static final float DEFAULT_INITIAL_ALPHA = 0.5f;

    /**
     * Null arrays mean no stages, so testNewStage is always false, getMaxStage is 0, and
     * getStageHelpID must not be called.
     */
    private static final int[] DEFAULT_MAX_STAGE_SECONDS = null;
    private static final int[] DEFAULT_STAGE_HELPS = null;

    public TrainerLethargySettings()
    {
        super(ADHDApplication.AWARENESS.LETHARGY.ordinal(),
            DEFAULT_MAX_SECONDS, DEFAULT_MAX_TRIALS, DEFAULT_MAX_ERRORS, DEFAULT_ROTATE, DEFAULT_CALIBRATE, DEFAULT_ISI_MIN, DEFAULT_ISI_MAX, DEFAULT_P_DISTRACTORS, DEFAULT_INITIAL_ALPHA,
            DEFAULT_MAX_STAGE_SECONDS, DEFAULT_STAGE_HELPS);
    }
}
