/*
 * Fixed TrainerSettings preset for the EXCITATION awareness level: a 120-second limit, rotation
 * and calibration on, and a distractor probability of 0.2, so testDistractor is true on about one
 * trial in five. With no stages, testNewStage is always false and getMaxStage returns 0.
 */
package com.garvomex.adhd.trainer.dimensions;

import com.garvomex.adhd.ADHDApplication;
import com.garvomex.adhd.trainer.TrainerSettings;

public class TrainerExcitationSettings extends TrainerSettings
{
    private static final int DEFAULT_MAX_SECONDS = 120;
    private static final int DEFAULT_MAX_TRIALS = Integer.MIN_VALUE;
    private static final int DEFAULT_MAX_ERRORS = Integer.MIN_VALUE;

    private static final boolean DEFAULT_ROTATE = true;
    private static final boolean DEFAULT_CALIBRATE = true;

    private static final long DEFAULT_ISI_MIN = 800000000l;
    private static final long DEFAULT_ISI_MAX = 1200000000l;

    private static final double DEFAULT_P_DISTRACTORS = 0.2;

    private static final float DEFAULT_INITIAL_ALPHA = 0.5f;

    private static final int[] DEFAULT_MAX_STAGE_SECONDS = null;
    private static final int[] DEFAULT_STAGE_HELPS = null;

    public TrainerExcitationSettings()
    {
        // The level passed is the enum ordinal, so reordering AWARENESS changes the level this
        // preset reports.
        super(ADHDApplication.AWARENESS.EXCITATION.ordinal(),
            DEFAULT_MAX_SECONDS, DEFAULT_MAX_TRIALS, DEFAULT_MAX_ERRORS, DEFAULT_ROTATE, DEFAULT_CALIBRATE, DEFAULT_ISI_MIN, DEFAULT_ISI_MAX, DEFAULT_P_DISTRACTORS, DEFAULT_INITIAL_ALPHA,
            DEFAULT_MAX_STAGE_SECONDS, DEFAULT_STAGE_HELPS);
    }
}
