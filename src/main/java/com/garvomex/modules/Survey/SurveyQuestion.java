package com.garvomex.modules.Survey;

import org.json.JSONObject;

/**
 * Abstraction of the question component of a Survey.
 */
public class SurveyQuestion {
    public static final int INVALID_TNID = -1;

    public String text;
    public int    tnID;
    public String response;
    public JSONObject options;
    /**
     * Set by SurveyDialog from require_answer, and only for select questions.
     */
    public boolean isRequired;

    public SurveyQuestion() {
        isRequired = false;
    }
}
