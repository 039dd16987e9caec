package com.garvomex.modules.API;

import org.json.JSONObject;

public class ResponseMessage extends Message {

	public static final String TYPE = "generalResponse";				// this is the "type" param used in the JSON for this object
	
	public static final String KEY_RESPONSE = "response";	// the "response" key
	public static final int RESPONSE_FAIL = 1;				// a fail response
	public static final int RESPONSE_SUCCESS = 2;			// a success response
	public static final int RESPONSE_TOO_MANY_ATTEMPTS = 3;	// something failed because there were too many invalid attempts
	public static final int RESPONSE_LOGIN_NOT_CONFIRMED = 4;	// this account has not confirmed its username
	
	private int response;						// the response type
	private JSONObject data;					// the JSON object of data to decode
	
	// constructor
	public ResponseMessage(JSONObject message) {
		// A missing type falls back to "generalResponse" and a missing message ID to -1.
		super(message.optString(KEY_TYPE, TYPE), message.optInt(KEY_MESSAGE_ID, INVALID_MESSAGE_ID));
		
		// An absent response key counts as RESPONSE_FAIL, never as success.
		this.response = message.optInt(KEY_RESPONSE, RESPONSE_FAIL);
		// Null when "data" is absent or is not a JSON object.
		this.data = message.optJSONObject(KEY_DATA);
	}
	
	// handle
	public void handle() {
	}
	
	// return the response
	public int getResponse() {
		return this.response;
	}
	
	// return the data
	public JSONObject getData() {
		return this.data;
	}
	
}
