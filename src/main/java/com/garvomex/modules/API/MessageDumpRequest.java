/*
 * Wraps a Dump and sends only its text field under the dump key; a null text leaves the key out,
 * because putOpt skips nulls.
 */
package com.garvomex.modules.API;

import com.garvomex.modules.Data.Dump;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDumpRequest extends RequestMessage {
    // keys
    public static final String TYPE = "sendDump";
    public static final String KEY_DUMP = "dump";
    
    // member variables
    private Dump dump;
    
    public MessageDumpRequest(Dump dump) {
        super(TYPE);
        
        this.dump = dump;
    }
    
    @Override
    protected JSONObject getData() throws JSONException {
        JSONObject data = new JSONObject();
        
        // The text is read when getData runs, not at construction.
        data.putOpt(KEY_DUMP, dump.text);
        
        return data;
    }
}
