/*
 * Handles a device response by reading its response code and taking no further action.
 */
package com.garvomex.adhd.API;

import com.garvomex.modules.API.ResponseMessage;

public class HandleDeviceResponse {
	public static void handle(ResponseMessage message) {
		message.getResponse();
	}
}
