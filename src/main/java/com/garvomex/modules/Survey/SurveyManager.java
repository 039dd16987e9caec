/*
 * Builds the four location surveys (app launch, app exit, trial launch, trial exit) either from a
 * flat JSON array of questions or from a map of surveys already loaded, and hands them out by
 * location. Each question object carries its survey id, version, study key and 1-based location.
 * The first survey id seen at a location claims that location, and later questions there with
 * another id are dropped. createSurveys must run before the getters or setSurvey, which index the
 * array directly. The has methods return false until it runs.
 */
package com.garvomex.modules.Survey;

import com.garvomex.modules.Data.DataManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the creation of surveys.
 */
public class SurveyManager {
    /**
     * Sets the array size and the valid 1-based location range, 1 to 4.
     */
    public static final int NUM_SURVEY_LOCATIONS = 4;

    /**
     * Short keys used in each question's JSON object.
     */
    private static final String SURVEY_RESPONSE_SURVEY_ID = "s";
    private static final String SURVEY_RESPONSE_TEXT = "q";
    private static final String SURVEY_RESPONSE_LOCATION = "l";
    private static final String SURVEY_RESPONSE_TNID = "i";
    private static final String SURVEY_RESPONSE_SURVEY_VERSION = "v";
    private static final String SURVEY_RESPONSE_SURVEY_STUDY_KEY = "k";
    private static final String SURVEY_RESPONSE_OPTIONS = "o";
    /**
     * Location codes 1 to 4 correspond to array slots 0 to 3, in the order the getters use.
     */
    private static final int SURVEY_RESPONSE_LOCATION_APP_LAUNCH = 1;
    private static final int SURVEY_RESPONSE_LOCATION_APP_EXIT = 2;
    private static final int SURVEY_RESPONSE_LOCATION_TRIAL_LAUNCH = 3;
    private static final int SURVEY_RESPONSE_LOCATION_TRIAL_EXIT = 4;

    private DataManager dataManager;
    private Survey[] surveys;

    public SurveyManager(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    /**
     * Generate a set of Surveys from the given JSONArray of questions list.
     */
    public void createSurveys(JSONArray questionList, boolean saveSurveys) {
        // On null input the previous array, or null, stays in place.
        if (questionList == null) {
            return;
        }

        // Initialize the surveys.
        surveys = new Survey[NUM_SURVEY_LOCATIONS];
        for (int i = 0; i < surveys.length; ++i) {
            surveys[i] = new Survey();
            // Each slot starts empty with location i + 1, so a location with no questions still
            // has an empty Survey.
            surveys[i].location = i + 1;
        }

        for (int i = 0; i < questionList.length(); ++i) {
            // Pull questions parsed from JSON.
            JSONObject rawQuestionObject = null;
            // An entry that is not a JSON object leaves rawQuestionObject null and is skipped.
            try {
                rawQuestionObject = questionList.getJSONObject(i);
            } catch (JSONException e) {

            }
            if (rawQuestionObject != null) {
                // Parse the JSON question object.
                SurveyQuestion question = new SurveyQuestion();
                question.text = rawQuestionObject.optString(SURVEY_RESPONSE_TEXT, "(no question)");
                question.tnID = rawQuestionObject.optInt(SURVEY_RESPONSE_TNID, SurveyQuestion.INVALID_TNID);
                question.response = null;
                // optJSONObject yields null when "o" is missing or is not an object, and that null
                // reaches the dialog as the question's options.
                question.options = rawQuestionObject.optJSONObject(SURVEY_RESPONSE_OPTIONS);

                // Create the Surveys.
                int location_index = rawQuestionObject.optInt(SURVEY_RESPONSE_LOCATION, Survey.INVALID_LOCATION) - 1;
                int surveyID = rawQuestionObject.optInt(SURVEY_RESPONSE_SURVEY_ID, Survey.INVALID_ID);
                int surveyVersion = rawQuestionObject.optInt(SURVEY_RESPONSE_SURVEY_VERSION, Survey.INVALID_VERSION);
                String studyKey = rawQuestionObject.optString(SURVEY_RESPONSE_SURVEY_STUDY_KEY, null);
                if (location_index >= 0 && location_index < surveys.length) {
                    // Questions belonging to a different survey at the same location are skipped.
                    if (surveys[location_index].tnID == Survey.INVALID_ID || surveys[location_index].tnID == surveyID) {
                        surveys[location_index].tnID = surveyID;
                        // Version and study key are overwritten by every accepted question, so the
                        // last question wins.
                        surveys[location_index].version = surveyVersion;
                        surveys[location_index].studyKey = studyKey;
                        surveys[location_index].questions.add(question);
                    }
                }
            }
        }

        if (saveSurveys) {
            // Saves all four slots, empty ones included.
            dataManager.saveSurveysWithoutResponses(surveys);
        }
    }

    /**
     * The map is keyed by location 1 to 4, and a missing key gives an empty Survey.
     */
    public void createSurveys(HashMap<Integer, Survey> surveyList) {
        // Initialize the surveys.
        surveys = new Survey[NUM_SURVEY_LOCATIONS];
        for (int i = 0; i < surveys.length; ++i) {
            int surveyIndex = i + 1;
            if (surveyList.containsKey(surveyIndex)) {
                surveys[i] = surveyList.get(surveyIndex);
            } else {
                surveys[i] = new Survey();
            }
            // Forces each survey's location to match its slot, whatever the stored survey said.
            surveys[i].location = i + 1;
        }
    }

    /**
     * Set a custom survey on this SurveyManager.
     */
    public void setSurvey(Survey survey) {
        // A location outside 1 to 4 is ignored without error, and the previous survey in that slot
        // stays.
        if (survey.location > 0 && survey.location <= surveys.length) {
            surveys[survey.location - 1] = survey;
        }
    }

    public Boolean hasAppLaunchSurvey() {
        // Guards against calls made before createSurveys has built the array.
        if (surveys == null || surveys.length < NUM_SURVEY_LOCATIONS) {
            return false;
        }

        // A survey counts as present only when at least one question was placed at its location.
        return surveys[0].questions.size() > 0;
    }

    public Boolean hasAppExitSurvey() {
        if (surveys == null || surveys.length < NUM_SURVEY_LOCATIONS) {
            return false;
        }

        return surveys[1].questions.size() > 0;
    }

    public Boolean hasTrialLaunchSurvey() {
        if (surveys == null || surveys.length < NUM_SURVEY_LOCATIONS) {
            return false;
        }

        return surveys[2].questions.size() > 0;
    }

    public Boolean hasTrialExitSurvey() {
        if (surveys == null || surveys.length < NUM_SURVEY_LOCATIONS) {
            return false;
        }

        return surveys[3].questions.size() > 0;
    }

    public Survey getAppLaunchSurvey() {
        // May return an empty Survey, so callers check hasAppLaunchSurvey first.
        return surveys[0];
    }

    public Survey getAppExitSurvey() {
        return surveys[1];
    }

    public Survey getTrialLaunchSurvey() {
        return surveys[2];
    }

    public Survey getTrialExitSurvey() {
        return surveys[3];
    }
}
