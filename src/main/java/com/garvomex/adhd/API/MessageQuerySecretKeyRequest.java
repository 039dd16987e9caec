/*
 * Request message of type query_secret_key whose data is always an empty JSON object. The result
 * handler matches replies against this TYPE string.
 */
package com.garvomex.adhd.API;

import com.garvomex.modules.API.RequestMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageQuerySecretKeyRequest extends RequestMessage {

	public static final String TYPE = "query_secret_key";
	
	public MessageQuerySecretKeyRequest() {
		super(TYPE);
	}
	
	@Override
	protected JSONObject getData() throws JSONException {
		JSONObject out = new JSONObject();
		return out;
	}
}
