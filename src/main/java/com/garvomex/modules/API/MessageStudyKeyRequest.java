/*
 * Builds a studyKey message with the user ID, token and study key; getData writes them under
 * userID, token and key, and putOpt leaves out a null token or key.
 */
package com.garvomex.modules.API;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageStudyKeyRequest extends RequestMessage {
    // keys
    public static final String TYPE = "studyKey";
    public static final String KEY_USER_ID = "userID";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_STUDY_KEY = "key";
    
    // member variables
    private int userID;
    private String token;
    private String studyKey;
    
    public MessageStudyKeyRequest(int userID, String token, String studyKey) {
        super(TYPE);
        
        this.userID = userID;
        this.token = token;
        this.studyKey = studyKey;
    }
    
    @Override
    protected JSONObject getData() throws JSONException {
        JSONObject data = new JSONObject();
        
        // The int userID is always written, even when it is 0.
        data.putOpt(KEY_USER_ID, userID);
        data.putOpt(KEY_TOKEN, token);
        data.putOpt(KEY_STUDY_KEY, studyKey);
        
        return data;
    }
}
