/*
 * Holds one survey: the questions shown at one location, its id, version and study key, and flags
 * that track it through being asked, answered and stored. The constructor marks id, location and
 * version with -1 until SurveyManager fills them in, and setAsked, setAnswered and setStored flip
 * the flags as the survey moves along.
 */
package com.garvomex.modules.Survey;

import java.util.Date;
import java.util.LinkedList;

public class Survey {
    public static final int INVALID_ID = -1;
    public static final int INVALID_LOCATION = -1;
    public static final int INVALID_VERSION = -1;

    public int tnID;
    public int version;
    public int location;
    public String studyKey;
    public LinkedList<SurveyQuestion> questions;
    public Date askTime;
    public Date responseTime;
    public boolean isAsked;
    public boolean isAnswered;
    public boolean isStored;

    public Survey() {
        questions = new LinkedList<SurveyQuestion>();
        tnID = INVALID_ID;
        location = INVALID_LOCATION;
        version = INVALID_VERSION;
        studyKey = null;
        responseTime = null;
        isAsked = false;
        isAnswered = false;
        isStored = false;
    }

    /**
     * Stamps when the survey was shown. A repeat call overwrites askTime, and the answers it asks
     * for are not stored yet.
     */
    public void setAsked() {
        askTime = new Date();
        isAsked = true;
        isStored = false;
    }

    /**
     * Unlike setAsked, this leaves isStored untouched, so the caller marks storage separately.
     */
    public void setAnswered() {
        responseTime = new Date();
        isAnswered = true;
    }

    public void setStored() {
        isStored = true;
    }
}
