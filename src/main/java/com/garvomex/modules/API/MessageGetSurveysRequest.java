/*
 * Builds a getSurveys message whose data holds the user ID and token; putOpt drops a null token,
 * while the int ID is always written.
 */
package com.garvomex.modules.API;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageGetSurveysRequest extends RequestMessage {
    // keys
    public static final String TYPE = "getSurveys";
    public static final String KEY_USER_ID = "userID";
    public static final String KEY_TOKEN = "token";
    
    // member variables
    private int userID;
    private String token;
    
    public MessageGetSurveysRequest(int userID, String token) {
        super(TYPE);
        
        this.userID = userID;
        this.token = token;
    }
    
    @Override
    protected JSONObject getData() throws JSONException {
        JSONObject data = new JSONObject();
        
        // An int is never null, so userID always appears, even when it is 0.
        data.putOpt(KEY_USER_ID, userID);
        data.putOpt(KEY_TOKEN, token);
        
        return data;
    }
}
