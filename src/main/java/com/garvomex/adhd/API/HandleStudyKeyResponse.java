/*
 * Accepts a study-key response and takes no action on it.
 */
package com.garvomex.adhd.API;

import com.garvomex.modules.API.ResponseMessage;

public class HandleStudyKeyResponse {
	public static void handle(ResponseMessage message) {
	}
}
