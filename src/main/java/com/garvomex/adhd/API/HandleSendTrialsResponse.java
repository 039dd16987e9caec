/*
 * On a successful reply, walks the syncIDs array of device and server ID pairs and marks each
 * local trial as synced under its server ID. Entries that are not objects are skipped.
 */
package com.garvomex.adhd.API;

import com.garvomex.adhd.ADHDApplication;
import com.garvomex.modules.API.ResponseMessage;
import com.garvomex.modules.Data.Trial;

import org.json.JSONArray;
import org.json.JSONObject;

public class HandleSendTrialsResponse {
	
	public static final String KEY_SYNC_IDS = "syncIDs";
	public static final String KEY_SYNC_IDS_TN = "server";
	public static final String KEY_SYNC_IDS_DB = "device";
	
	public static void handle(ResponseMessage message) {
		int response = message.getResponse();
		if (response == ResponseMessage.RESPONSE_SUCCESS) {
			JSONArray syncSet = message.getData().optJSONArray(KEY_SYNC_IDS);
			
			for (int i = 0; i < syncSet.length(); i++) {
				JSONObject sync = syncSet.optJSONObject(i);
				if (sync != null) {
					// For example, {"device": 5, "server": 812} marks local trial 5 as synced with
					// server ID 812.
					int dbID = sync.optInt(KEY_SYNC_IDS_DB, Trial.INVALID_ID);
					int tnID = sync.optInt(KEY_SYNC_IDS_TN, Trial.INVALID_ID);
					ADHDApplication.dataManager.setTrialSynced(dbID, tnID);
				}
			}
		}
	}
}
