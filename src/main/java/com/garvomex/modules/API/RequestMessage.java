package com.garvomex.modules.API;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RequestMessage extends Message {

	// message count
	private static int messageCounter = 0;
	
	// constructor
	public RequestMessage(String type) {
		// One static counter shared by every subclass, so message IDs run 0, 1, 2... across all
		// message types in construction order.
		super(type, messageCounter++);
	}
	
	// convert to JSON
	public JSONObject getJSON() throws JSONException {
		JSONObject message = new JSONObject();
		message.putOpt(KEY_TYPE, type);
		message.putOpt(KEY_MESSAGE_ID, messageID);
		message.putOpt(KEY_DATA, getData());
		return message;
	}
	
	// get the body of the JSON object
	protected abstract JSONObject getData() throws JSONException;
	
}
