package com.garvomex.adhd.API;

import com.garvomex.modules.API.APIResultHandler;
import com.garvomex.modules.API.ResponseMessage;
import com.garvomex.modules.Data.DataManager;

public class TFAPIResultHandler extends APIResultHandler {

	public TFAPIResultHandler(DataManager dm) {
		super(dm);
	}
	
	@Override
	protected boolean handleMessage(ResponseMessage message) {
		boolean handled = true;
		String type = message.getType();
		if (type.equals("device")) {
			HandleDeviceResponse.handle(message);
		} else if (type.equals("getSurveys")) {
			HandleGetSurveysResponse.handle(message);
		} else if (type.equals("login")) {
			HandleLoginResponse.handle(message);
		} else if (type.equals("register")) {
			HandleRegisterResponse.handle(message);
		} else if (type.equals("simple_register")) {
			HandleSimpleRegisterResponse.handle(message);
		} else if (type.equals("sendSurveyResponses")) {
			HandleSendSurveyResponsesResponse.handle(message);
		} else if (type.equals("sendTrials")) {
			HandleSendTrialsResponse.handle(message);
		} else if (type.equals("query_secret_key")) {
			HandleQuerySecretKeyResponse.handle(message);
		} else {
			handled = false;
		}
		return handled;
	}
}
