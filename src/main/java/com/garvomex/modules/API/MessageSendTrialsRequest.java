/*
 * Collects trials into a JSON array through addTrial and sends the array under the trials key;
 * each trial is serialized with the given version name at the moment it is added.
 */
package com.garvomex.modules.API;

import com.garvomex.modules.Data.Trial;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageSendTrialsRequest extends RequestMessage {
    // keys
    public static final String TYPE = "sendTrials";
    public static final String KEY_TRIALS = "trials"; // <--- JSON Array of trials
    
    // member variables
    protected JSONArray trialArray;
    
    public MessageSendTrialsRequest() {
        super(TYPE);
        
        // Starts empty, so a message with no added trials sends an empty array.
        trialArray = new JSONArray();
    }
    
    @Override
    protected JSONObject getData() throws JSONException {
        JSONObject data = new JSONObject();
        
        data.putOpt(KEY_TRIALS, trialArray);
        
        return data;
    }
    
    public void addTrial(Trial trial, String versionName) throws JSONException {
        trialArray.put(trial.getJSON(versionName));
    }
}
