/*
 * Request message of type simple_register that carries a single email field. The email is stored
 * at construction.
 */
package com.garvomex.adhd.API;

import com.garvomex.modules.API.RequestMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageSimpleRegisterRequest extends RequestMessage {

	public static final String TYPE = "simple_register";
	public static final String KEY_EMAIL = "email";
	private String email;
	
	public MessageSimpleRegisterRequest(String email) {
		super(TYPE);
		this.email = email;
	}
	
	@Override
	protected JSONObject getData() throws JSONException {
		JSONObject out = new JSONObject();
		// putOpt skips a null email, so in that case the payload is an empty object.
		out.putOpt(KEY_EMAIL, email);
		return out;
	}
}
