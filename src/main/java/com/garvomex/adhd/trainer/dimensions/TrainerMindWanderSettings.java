/*
 * Fixed TrainerSettings preset for the MIND_WANDER awareness level, with rotation on, calibration
 * off, a wider ISI range than the other presets, an initial alpha of 0.25 and no distractors. It
 * is the only preset with stages: two thresholds, so getMaxStage returns 1.
 */
package com.garvomex.adhd.trainer.dimensions;

import com.garvomex.adhd.ADHDApplication;
import com.garvomex.adhd.R;
import com.garvomex.adhd.trainer.TrainerSettings;

public class TrainerMindWanderSettings extends TrainerSettings
{
    private static final int DEFAULT_MAX_SECONDS = Integer.MIN_VALUE;
    private static final int DEFAULT_MAX_TRIALS = Integer.MIN_VALUE;
    private static final int DEFAULT_MAX_ERRORS = Integer.MIN_VALUE;

    private static final boolean DEFAULT_ROTATE = true;
    private static final boolean DEFAULT_CALIBRATE = false;

    private static final long DEFAULT_ISI_MIN = 1000000000l;
    private static final long DEFAULT_ISI_MAX = 5000000000l;

    private static final double DEFAULT_P_DISTRACTORS = 0.0;

    private static final float DEFAULT_INITIAL_ALPHA = 0.25f;

    /**
     * The constructor turns these seconds into nanoseconds, so testNewStage reports true for stage
     * 0 once 30 seconds have passed in it, and for stage 1 after 60.
     */
    private static final int[] DEFAULT_MAX_STAGE_SECONDS = {30, 60};
    /**
     * Three help array resources indexed by stage 0 to 2, one more entry than there are stage
     * thresholds.
     */
    private static final int[] DEFAULT_STAGE_HELPS =
    {
        R.array.TrainerMindwanderHelp0,
        R.array.TrainerMindwanderHelp1,
        R.array.TrainerMindwanderHelp2
    };

    public TrainerMindWanderSettings()
    {
        super(ADHDApplication.AWARENESS.MIND_WANDER.ordinal(),
            DEFAULT_MAX_SECONDS, DEFAULT_MAX_TRIALS, DEFAULT_MAX_ERRORS, DEFAULT_ROTATE, DEFAULT_CALIBRATE, DEFAULT_ISI_MIN, DEFAULT_ISI_MAX, DEFAULT_P_DISTRACTORS, DEFAULT_INITIAL_ALPHA,
            DEFAULT_MAX_STAGE_SECONDS, DEFAULT_STAGE_HELPS);
    }
}
