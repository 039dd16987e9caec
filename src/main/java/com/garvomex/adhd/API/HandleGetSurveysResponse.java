/*
 * On a successful get-surveys response, passes the reply's surveys array to the application's
 * survey manager. Any other response code changes nothing.
 */
package com.garvomex.adhd.API;

import com.garvomex.adhd.ADHDApplication;
import com.garvomex.modules.API.ResponseMessage;

public class HandleGetSurveysResponse {

	public static final String KEY_SURVEYS = "surveys";
	
	public static void handle(ResponseMessage message) {
		int response = message.getResponse();
		if (response == ResponseMessage.RESPONSE_SUCCESS) {
			// The second argument to createSurveys is always true here.
			ADHDApplication.surveyManager.createSurveys(message.getData().optJSONArray(KEY_SURVEYS), true);
		}
	}
}
