package com.garvomex.adhd.monitor;

import com.garvomex.adhd.ADHDApplication;
import com.garvomex.adhd.GameSettings;

import org.json.JSONObject;

/**
 * Contains overridden settings appropriate for the Monitor game
 */
public class MonitorSettings extends GameSettings {

    /**
     * Only the error limit gets a concrete default of 3; trial and second limits use
     * Integer.MIN_VALUE.
     */
    private static final int DEFAULT_MAX_TRIALS = Integer.MIN_VALUE;
    private static final int DEFAULT_MAX_ERRORS = 3;
    private static final int DEFAULT_MAX_SECONDS = Integer.MIN_VALUE;

    public MonitorSettings() {
        super(ADHDApplication.DIMENSION.BENCHMARK, 0, DEFAULT_MAX_SECONDS, DEFAULT_MAX_TRIALS, DEFAULT_MAX_ERRORS);
    }

    /**
     * Both JSON hooks are empty, so only these defaults configure the monitor game.
     */
    @Override
    public void loadCustomJSON(JSONObject o) {
        // Note: monitor has no custom JSON settings
    }

    @Override
    public void appendCustomJSON(JSONObject o) {
        // Note: monitor has no custom JSON settings
    }
}
