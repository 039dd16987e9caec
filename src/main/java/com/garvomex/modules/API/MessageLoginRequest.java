/*
 * Builds a login message holding the name and password given at construction, which getData writes
 * under the name and password keys.
 */
package com.garvomex.modules.API;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageLoginRequest extends RequestMessage {
    // keys
    public static final String TYPE = "login";
    public static final String KEY_NAME = "name";
    public static final String KEY_PASSWORD = "password";
    
    // member variables
    private String
            name,
            password;
    
    public MessageLoginRequest(String name, String password) {
        super(TYPE);
        
        this.name = name;
        this.password = password;
    }
    
    @Override
    protected JSONObject getData() throws JSONException {
        JSONObject data = new JSONObject();
        
        // putOpt drops a null name or password, so the key is missing from the data rather than
        // set to null.
        data.putOpt(KEY_NAME, name);
        data.putOpt(KEY_PASSWORD, password);
        
        return data;
    }
}
