/*
 * Collects survey responses into one JSON array and sends the whole array under the responses key.
 * addResponse builds each entry from a SurveyResponse plus the caller's user ID, token and trial
 * ID. Responses must be added before the data is built, since getData reads the array when it is
 * called; with none added, an empty array is sent.
 */
package com.garvomex.modules.API;

import com.garvomex.modules.Survey.SurveyResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageSendSurveyResponsesRequest extends RequestMessage {
    // characteristics
    public static final String TYPE = "sendSurveyResponses";
    public static final String KEY_RESPONSES = "responses";
    public static final String KEY_RESPONSE_USER_ID = "userID";
    public static final String KEY_RESPONSE_TOKEN = "token";
    public static final String KEY_RESPONSE_SURVEY_QUESTION_ID = "questionID";
    public static final String KEY_RESPONSE_TIMESTAMP = "timestamp";
    public static final String KEY_RESPONSE_DEVICE_SURVEY_RESPONSE_ID = "deviceSurveyResponseID";
    public static final String KEY_RESPONSE_DEVICE_TIME = "deviceTime";
    public static final String KEY_RESPONSE_DEVICE_TRIAL_ID = "deviceTrialID";
    public static final String KEY_RESPONSE_TRIAL_ID = "trialID";
    public static final String KEY_RESPONSE_TEXT = "text";
    
    // member variables
    private JSONArray responseArray;
    
    public MessageSendSurveyResponsesRequest() {
        super(TYPE);
        responseArray = new JSONArray();
    }
    
    /**
     * Each entry holds two trial IDs: the response's own trialID as deviceTrialID and the passed
     * trialTNID as trialID. Likewise studyResponseID becomes deviceSurveyResponseID and
     * studyQuestionID becomes questionID.
     */
    public void addResponse(SurveyResponse response, int userTNID, String token, int trialTNID) throws JSONException {
        JSONObject responseObject = new JSONObject();
        responseObject.putOpt(KEY_RESPONSE_USER_ID, userTNID);
        responseObject.putOpt(KEY_RESPONSE_TOKEN, token);
        responseObject.putOpt(KEY_RESPONSE_SURVEY_QUESTION_ID, response.studyQuestionID);
        responseObject.putOpt(KEY_RESPONSE_TIMESTAMP, response.timestamp);
        responseObject.putOpt(KEY_RESPONSE_DEVICE_SURVEY_RESPONSE_ID, response.studyResponseID);
        responseObject.putOpt(KEY_RESPONSE_DEVICE_TIME, response.deviceTime);
        responseObject.putOpt(KEY_RESPONSE_DEVICE_TRIAL_ID, response.trialID);
        responseObject.putOpt(KEY_RESPONSE_TRIAL_ID, trialTNID);
        responseObject.putOpt(KEY_RESPONSE_TEXT, response.text);
        
        // Entries keep the order in which they were added, and adding the same response twice
        // gives two entries.
        responseArray.put(responseObject);
    }
    
    @Override
    protected JSONObject getData() throws JSONException {
        JSONObject data = new JSONObject();
        data.putOpt(KEY_RESPONSES, responseArray);
        return data;
    }
}
