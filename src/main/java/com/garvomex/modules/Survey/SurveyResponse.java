/*
 * Holds one stored answer with its question and response ids, user and trial ids, timestamps and a
 * sync flag. The ids start at -1 and the sync flag starts false until they are filled in.
 */
package com.garvomex.modules.Survey;

/**
 * Container for Survey responses.
 */
public class SurveyResponse {
    public static final int INVALID_ID = -1;

    public String text;
    public int studyQuestionID;
    public int studyResponseID;
    public int userID;
    public int trialID;
    public long timestamp;
    public String deviceTime;
    public boolean isSynced;

    public SurveyResponse() {
        text = null;
        studyQuestionID = INVALID_ID;
        studyResponseID = INVALID_ID;
        userID = INVALID_ID;
        trialID = INVALID_ID;
        timestamp = 0;
        deviceTime = null;
        isSynced = false;
    }


}
