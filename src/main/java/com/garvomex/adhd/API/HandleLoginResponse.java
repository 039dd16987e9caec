/*
 * Turns a successful login reply into the current user. It builds a User from the returned server
 * ID, name and token, saves it, reloads the local copy, records that copy as the last user and
 * makes it current. It then copies the application's secret key into that user's settings when the
 * two differ. Other response codes, or a reply without a name or a valid ID, change nothing.
 */
package com.garvomex.adhd.API;

import com.garvomex.adhd.ADHDApplication;
import com.garvomex.adhd.Data.TFUser;
import com.garvomex.modules.API.ResponseMessage;
import com.garvomex.modules.Data.User;

import org.json.JSONObject;

public class HandleLoginResponse {

	public static final String KEY_ERRORS = "errors";
	public static final String KEY_MESSAGES = "messages";
	public static final String KEY_NAME = "name";
	public static final String KEY_TN_USER_ID = "userID";
	public static final String KEY_TOKEN = "token";
	
	public static void handle(ResponseMessage message) {
		int response = message.getResponse();
		if (response == ResponseMessage.RESPONSE_SUCCESS) {
			JSONObject data = message.getData();
			User user = new User();
			// The local ID starts as INVALID_ID. The server ID falls back to INVALID_ID when the
			// reply has no userID, and the check below rejects that case.
			user.setParameters(User.INVALID_ID, data.optInt(KEY_TN_USER_ID, User.INVALID_ID), true, data.optString(KEY_NAME), data.optString(KEY_TOKEN));
			// make sure the user was correctly created in this return packet
			if (user.getName() != null && user.getTNID() != User.INVALID_ID) {
				ADHDApplication.dataManager.saveUser(user);
				// From here on, the object returned by loadLocalUser replaces the one built from
				// the reply.
				user = ADHDApplication.dataManager.loadLocalUser(user);
				ADHDApplication.dataManager.saveLastUser(user);
				ADHDApplication.loadCurrentUser();
				
				{
					TFUser fuser = ADHDApplication.getCurrentUser();
					
					if (fuser.settings != null && ADHDApplication.getCurrentSecretKey() != null) {
						// The keys are compared case-insensitively, so a key that differs only in
						// letter case is neither rewritten nor saved again.
						if (fuser.settings.secretKey == null || !fuser.settings.secretKey.equalsIgnoreCase(ADHDApplication.getCurrentSecretKey())) {
							// store the current secret key in the user's settings
							fuser.settings.secretKey = ADHDApplication.getCurrentSecretKey();
							ADHDApplication.saveCurrentUser();
						}
					}
				}
			}
		}
	}
}
