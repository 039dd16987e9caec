/*
 * Builds a register message with a name, password, email and study key, all strings, which getData
 * writes under name, password, email and key. Any null argument leaves its key out of the data,
 * because putOpt skips nulls.
 */
package com.garvomex.modules.API;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageRegisterRequest extends RequestMessage {
    // keys
    public static final String TYPE = "register";
    public static final String KEY_NAME = "name";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_EMAIL = "email";
    /**
     * The study key goes under the key name "key", the same key the studyKey message uses.
     */
    public static final String KEY_STUDY_KEY = "key";
    
    // member variables
    private String
            name,
            password,
            email,
            studyKey;
    
    public MessageRegisterRequest(String name, String password, String email, String studyKey) {
        super(TYPE);
        
        this.name = name;
        this.password = password;
        this.email = email;
        this.studyKey = studyKey;
    }
    
    @Override
    protected JSONObject getData() throws JSONException {
        JSONObject data = new JSONObject();
        
        data.putOpt(KEY_NAME, name);
        data.putOpt(KEY_PASSWORD, password);
        data.putOpt(KEY_EMAIL, email);
        data.putOpt(KEY_STUDY_KEY, studyKey);
        
        return data;
    }
}
