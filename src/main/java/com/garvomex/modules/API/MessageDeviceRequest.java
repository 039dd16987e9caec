/*
 * Builds a device message carrying the user ID, token, device time, and the hash and JSON taken
 * from a DeviceID at construction. getData puts these under fixed keys; putOpt skips null values,
 * so a null token or time leaves its key out.
 */
package com.garvomex.modules.API;

import com.garvomex.modules.Data.DeviceID;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDeviceRequest extends RequestMessage {
    // keys
    public static final String
            TYPE = "device",
            KEY_USER_ID = "userID", // <--- integer
            KEY_TOKEN = "token", // <--- token
            KEY_DEVICE_TIME = "time", // <--- device's time
            KEY_HASH = "hash", // <--- hashed id
            KEY_JSON = "json"; // <--- JSONObject
    
    // member variables
    private int userID;
    private String token;
    private String time;
    private String hash;
    private JSONObject json;
    
    public MessageDeviceRequest (int userID, String token, String time, DeviceID deviceID) {
        super(TYPE);
        
        this.userID = userID;
        this.token = token;
        this.time = time;
        // getHash is read once here, so only the hash taken at construction is sent.
        this.hash = deviceID.getHash();
        this.json = deviceID.getJSON();
    }
    
    @Override
    protected JSONObject getData() throws JSONException {
        JSONObject data = new JSONObject();
        
        data.putOpt(KEY_USER_ID, userID);
        data.putOpt(KEY_TOKEN, token);
        data.putOpt(KEY_DEVICE_TIME, time);
        data.putOpt(KEY_HASH, hash);
        data.putOpt(KEY_JSON, json);
        
        return data;
    }
}
