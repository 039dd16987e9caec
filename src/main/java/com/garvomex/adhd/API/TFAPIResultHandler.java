/*
 * Routes each response message to its handler class by comparing the response type with the
 * matching request message's TYPE string. It reports whether any branch matched, and returns false
 * for any type not listed here.
 */
package com.garvomex.adhd.API;

import com.garvomex.modules.API.APIResultHandler;
import com.garvomex.modules.API.MessageDeviceRequest;
import com.garvomex.modules.API.MessageGetSurveysRequest;
import com.garvomex.modules.API.MessageLoginRequest;
import com.garvomex.modules.API.MessageRegisterRequest;
import com.garvomex.modules.API.MessageSendSurveyResponsesRequest;
import com.garvomex.modules.API.MessageSendTrialsRequest;
import com.garvomex.modules.API.ResponseMessage;
import com.garvomex.modules.Data.DataManager;

public class TFAPIResultHandler extends APIResultHandler {

	public TFAPIResultHandler(DataManager dm) {
		super(dm);
	}
	
	@Override
	protected boolean handleMessage(ResponseMessage message) {
		boolean handled = true;
		// The type is dereferenced directly, so every message passed in must have a non-null type.
		String type = message.getType();
		if (type.equals(MessageDeviceRequest.TYPE)) {
			HandleDeviceResponse.handle(message);
		} else if (type.equals(MessageGetSurveysRequest.TYPE)) {
			HandleGetSurveysResponse.handle(message);
		} else if (type.equals(MessageLoginRequest.TYPE)) {
			HandleLoginResponse.handle(message);
		} else if (type.equals(MessageRegisterRequest.TYPE)) {
			// Register and simple-register replies both reach HandleLoginResponse.handle through
			// inheritance, so they update the stored user exactly as a login reply does.
			HandleRegisterResponse.handle(message);
		} else if (type.equals(MessageSimpleRegisterRequest.TYPE)) {
			HandleSimpleRegisterResponse.handle(message);
		} else if (type.equals(MessageSendSurveyResponsesRequest.TYPE)) {
			HandleSendSurveyResponsesResponse.handle(message);
		} else if (type.equals(MessageSendTrialsRequest.TYPE)) {
			HandleSendTrialsResponse.handle(message);
		} else if (type.equals(MessageQuerySecretKeyRequest.TYPE)) {
			HandleQuerySecretKeyResponse.handle(message);
		} else {
			handled = false;
		}
		return handled;
	}
}
