/*
 * Builds and sends request packets for the app's server API on top of the shared APIManager. Each
 * sending method first checks for a connection, then snapshots the sending flags and fills a fresh
 * RequestPacket. It hands the packet to sendPacket with a new TFAPIResultHandler, the snapshot and
 * the current flags. appendMessages adds the routine get-XML, get-surveys, device, trial and
 * survey-response messages, each gated by its own flag index through conditionallySend. The
 * inherited register, login and enrollment methods return false without sending, while
 * simpleRegister and secretKey add their own message and completion runnable before the routine
 * messages.
 */
package com.garvomex.adhd.API;

import android.content.Context;

import com.garvomex.adhd.ADHDApplication;
import com.garvomex.adhd.Data.TFUser;
import com.garvomex.modules.API.APIManager;
import com.garvomex.modules.API.APIResultRunnable;
import com.garvomex.modules.API.MessageDeviceRequest;
import com.garvomex.modules.API.MessageDumpRequest;
import com.garvomex.modules.API.MessageGetSurveysRequest;
import com.garvomex.modules.API.MessageGetXMLRequest;
import com.garvomex.modules.API.MessageSendSurveyResponsesRequest;
import com.garvomex.modules.API.MessageSendTrialsRequest;
import com.garvomex.modules.API.RequestPacket;
import com.garvomex.modules.Data.DataManager;
import com.garvomex.modules.Data.Dump;
import com.garvomex.modules.Data.Trial;
import com.garvomex.modules.Data.User;
import com.garvomex.modules.Survey.SurveyResponse;

import java.util.Date;

import org.json.JSONException;

public class TFAPIManager extends APIManager {

	public TFAPIManager(Context context, DataManager dataManager) {
		super(context, dataManager, new TFAPIFlags());
	}
	
	/**
	 * Returns true whenever a connection is available, whichever messages made it into the packet,
	 * and false only when offline.
	 */
	@Override
	public boolean synchronize() throws JSONException {
		boolean sent = false;
		
		if (isConnectionAvailable()) {
			// The copy is taken before any message is added, so sendPacket receives the flag state
			// from before this call alongside the current state.
			TFAPIFlags sending_before = (TFAPIFlags)sending.copy();

			// The packet carries the current secret key and a fresh flag set of its own.
			RequestPacket my_packet = new RequestPacket(dataManager, ADHDApplication.getCurrentSecretKey(), new TFAPIFlags());

			// Opted-out users still request XML, surveys and device info, but no trials or survey
			// responses are added.
			if (ADHDApplication.getCurrentUser().settings.isOptOut) { 
				// then only get the latest, do not do any sending
				appendMessages(false, my_packet, true, true, true, false, false);
			} else { // not opt out, do the usual
				appendMessages(false, my_packet, true, true, true, true, true);
			}
			
			// go ahead and send now that we've added in all of our messages
			sendPacket(my_packet, new TFAPIResultHandler(dataManager), sending_before, sending);
			sent = true;
		}
		return sent;
	}

	/**
	 * Each flag argument, and for trials and surveys the has-unsynced test, comes before
	 * conditionallySend, so short-circuiting means a flag index is consulted only when that
	 * message is wanted. When putTokenInMessage is true, each message gets INVALID_ID and a null
	 * token; when false, each message gets the current user's server ID and token.
	 */
	private void appendMessages(boolean putTokenInMessage, RequestPacket packet, boolean send_getXML, boolean send_getSurvey, boolean send_device, boolean send_trials, boolean send_surveys) {
		
		if (send_getXML && conditionallySend(TFAPIFlags.INDEX_GET_XML)) {
			// XML
			MessageGetXMLRequest xm;
			if (putTokenInMessage) {
				xm = new MessageGetXMLRequest(User.INVALID_ID, null);
			} else {
				xm = new MessageGetXMLRequest(ADHDApplication.getCurrentUser().getTNID(),ADHDApplication.getCurrentUser().getToken());
			}
	
			packet.addMessage(xm);
		}
		
		if (send_getSurvey && conditionallySend(TFAPIFlags.INDEX_GET_SURVEYS)) {
			// Survey
			MessageGetSurveysRequest gm;
			if (putTokenInMessage) {
				gm = new MessageGetSurveysRequest(User.INVALID_ID, null);
			} else {
				gm = new MessageGetSurveysRequest(ADHDApplication.getCurrentUser().getTNID(),ADHDApplication.getCurrentUser().getToken());
			}
	
			packet.addMessage(gm);
		}

		if (send_device && conditionallySend(TFAPIFlags.INDEX_DEVICE)) {
			// Device
			Date d = new Date();
			MessageDeviceRequest dm;
			if (putTokenInMessage) {
				dm = new MessageDeviceRequest(User.INVALID_ID, null, d.toString(), ADHDApplication.dataManager.getDeviceID());
			} else {
				dm = new MessageDeviceRequest(ADHDApplication.getCurrentUser().getTNID(),ADHDApplication.getCurrentUser().getToken(), d.toString(), ADHDApplication.dataManager.getDeviceID());
			}

			packet.addMessage(dm);
		}

		// All unsynced trials go into one message, each tagged with the app's version name. A
		// JSONException stops further trials from being added and is saved as an error, but the
		// message is still added with whatever was added before the failure.
		if (send_trials && ADHDApplication.dataManager.hasNonSyncedTrials() && conditionallySend(TFAPIFlags.INDEX_TRIALS)) {
			// Trial
			MessageSendTrialsRequest tm = new MessageSendTrialsRequest();
			Trial[] trials = ADHDApplication.dataManager.loadAllNonSyncedTrials();
			try {
				for (int i = 0; i < trials.length; i++) {
					tm.addTrial(trials[i], ADHDApplication.getVersionName());
				}
			} catch (JSONException e) {
				ADHDApplication.dataManager.saveError(e);
			}

			packet.addMessage(tm);
		}

		if (send_surveys && ADHDApplication.dataManager.hasNonSyncedSurveyResponses() && conditionallySend(TFAPIFlags.INDEX_SURVEYS)) {

			// Surveys
			MessageSendSurveyResponsesRequest srm = new MessageSendSurveyResponsesRequest();

			SurveyResponse[] surveyResponses = ADHDApplication.dataManager.loadAllNonSyncedSurveyResponses();
			try {
				for (int i = 0; i < surveyResponses.length; i++) {
					// Each response is sent with the server ID and token of the user it was
					// recorded for, looked up by its local user ID, and with its trial's server ID
					// looked up from the local trial ID. It is not sent with the current user's
					// credentials.
					TFUser user = TFUser.fromUser(ADHDApplication.dataManager.loadUserFromDBID(surveyResponses[i].userID));
					int trialTNID = ADHDApplication.dataManager.getTrialTNID(surveyResponses[i].trialID);
					srm.addResponse(surveyResponses[i], user.getTNID(), user.getToken(), trialTNID);
				}
			} catch (JSONException e) {
				ADHDApplication.dataManager.saveError(e);
			}

			packet.addMessage(srm);
		}
	}

	@Override
	public boolean dump(Dump data) {
		boolean sent = false;
		if (isConnectionAvailable()) {
			TFAPIFlags sending_before = (TFAPIFlags)sending.copy();
			
			if (conditionallySend(TFAPIFlags.INDEX_DUMP)) {
				RequestPacket my_packet = new RequestPacket(dataManager, new TFAPIFlags());
	
				MessageDumpRequest dm = new MessageDumpRequest(data);
				my_packet.addMessage(dm);
	
				sendPacket(my_packet, new TFAPIResultHandler(dataManager), sending_before, sending);
				sent = true;
			}
		}
		return sent;
	}

	/**
	 * Returns false without sending anything.
	 */
	@Override
	public boolean register(String username, String password, String email, String forceStudyID, APIResultRunnable onCompleteRunnable) {
		return false;
	}
	
	/**
	 * Returns false without sending anything.
	 */
	@Override
	public boolean login(String username, String password, APIResultRunnable onCompleteRunnable) {
		return false;
	}

	/**
	 * Registers by email with a packet that carries the secret key. The completion runnable is
	 * stored under the message's ID, and the routine fetch messages follow with INVALID_ID and no
	 * token. Returns false when offline, or when the simple-register index is refused, and in that
	 * case no runnable is stored.
	 */
	public boolean simpleRegister(String email, APIResultRunnable onCompleteRunnable) {
		boolean sent = false;
		if (isConnectionAvailable()) {
			TFAPIFlags sending_before = (TFAPIFlags)sending.copy();
			
			if (conditionallySend(TFAPIFlags.INDEX_SIMPLE_REGISTER)) {
				// use the secret key here..
				RequestPacket my_packet = new RequestPacket(dataManager, ADHDApplication.getCurrentSecretKey(), new TFAPIFlags());
				MessageSimpleRegisterRequest lm = new MessageSimpleRegisterRequest(email);
				my_packet.addMessage(lm);
				messageRunnables.put(lm.getID(), onCompleteRunnable);
				
				appendMessages(true, my_packet,true, true, true, false, false);
				
				sendPacket(my_packet, new TFAPIResultHandler(dataManager), sending_before, sending);
				sent = true;
			}
		}
		return sent;
	}
	
	/**
	 * Follows the same flow as simpleRegister for a query-secret-key message, but the routine
	 * fetch messages carry the current user's server ID and token.
	 */
	public boolean secretKey(APIResultRunnable onCompleteRunnable) {
		boolean sent = false;
		if (isConnectionAvailable()) {
			TFAPIFlags sending_before = (TFAPIFlags)sending.copy();
			
			if (conditionallySend(TFAPIFlags.INDEX_QUERY_SECRET_KEY)) {
				// use the secret key here..
				RequestPacket my_packet = new RequestPacket(dataManager, ADHDApplication.getCurrentSecretKey(), new TFAPIFlags());
				MessageQuerySecretKeyRequest lm = new MessageQuerySecretKeyRequest();
				my_packet.addMessage(lm);
				messageRunnables.put(lm.getID(), onCompleteRunnable);
				
				appendMessages(false, my_packet, true, true, true, false, false);
				
				sendPacket(my_packet, new TFAPIResultHandler(dataManager), sending_before, sending);
				sent = true;
			}
		}
		return sent;
	}

	/**
	 * Returns false without sending anything.
	 */
	@Override
	public boolean requestEnrollment(int user_id, String user_token,
			String study_key, APIResultRunnable onCompleteRunnable) {
		return false;
	}
}
