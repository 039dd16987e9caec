package com.garvomex.modules.Data;

import android.content.Context;

import com.garvomex.modules.API.APIConnection;
import com.garvomex.modules.API.APIManager;
import com.garvomex.modules.API.APIResultRunnable;
import com.garvomex.modules.API.ResponseMessage;
import com.garvomex.modules.Survey.Survey;
import com.garvomex.modules.Survey.SurveyResponse;
import com.garvomex.modules.Util.Util;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;

/**
 * Front for local storage (DBManager) and network calls (APIManager). The constructor sets
 * neither. setDBManager and setAPIManager must run before the methods that delegate to them, or
 * those methods throw NullPointerException.
 */
public abstract class DataManager {

	protected DBManager dbManager;									// the local data handler
	protected APIManager apiManager;								// the handler for some function that involve network connections
	protected DeviceID deviceID;									// the ID of this device
	
	private int productID;											// the product ID
	private String productVersion;									// the product version
	
	// constructor
	public DataManager(int productID, String productVersion, Context context) {
		this.productID = productID;
		this.productVersion = productVersion;
		// Built once per manager from system services. Its JSON text is what dump() prepends.
		this.deviceID = new DeviceID(context, productVersion);
	}
	
	// setters
	public void setAPIManager(APIManager apiManager) { this.apiManager = apiManager; }
	public void setDBManager(DBManager dbManager) { this.dbManager = dbManager; }
	
	// return the DB dump
	public Dump getDump() {
		// dump() changes this object's text in place. It prepends the current date and the device
		// JSON, each followed by two blank lines, so dumping the same object twice prepends twice.
		return this.dbManager.getDBDump();
	}
	
	// make a DB dump
	public void dump(Dump dbDump, Context context, boolean isEmail, boolean isAPI) {
		// prepend date and device ID
		dbDump.text = (new Date().toString()) + "\n\n\n" + this.deviceID.toString() + "\n\n\n" + dbDump.text;
		
		// dump to the API
		if (isAPI) this.apiManager.dump(dbDump);
				
		// dump to email
		if (context != null && isEmail) {
			// Runs after the API dump, so an encoding failure here loses only the email copy. The
			// API has already been given the full text.
			try {
				Util.email(context, dbDump.text.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is a charset every Java platform must support, so this path is not
				// expected to run.
				this.saveError(e);
			}
		}
	}
	
	// return the product ID
	public int getProductID() { return this.productID; }
	
	// return the product version
	public String getProductVersion() { return this.productVersion; }
	
	// check if a connection is available
	public boolean isConnectionAvailable() { return this.apiManager.isConnectionAvailable(); }
	
	// returns an array of all errors
	public DBError[] loadErrors() { return this.dbManager.loadErrors(); }
	
	// remove all errors from the table
	public void clearErrors() { this.dbManager.clearErrors(); }
	
	// save an error
	public void saveError(String error) { this.dbManager.saveError(error); }
	
	// save an exception to the database
	public void saveError(Exception e) {
		this.dbManager.saveError(e);
	}
	
	// return the device ID
	public DeviceID getDeviceID() { return this.deviceID; }
	
	// return a user specified by the given database ID
	public User loadUserFromDBID(int DBID) {
		return this.dbManager.loadUserFromDBID(DBID);
	}
	
	// return a user specified by a GarvoMex ID (TNID)
	public User loadUserFromTNID(int TNID) {
		return this.dbManager.loadUserFromTNID(TNID);
	}
	
	// save a user locally
	public void saveUser(User user) {
		this.dbManager.saveLocalUser(user);
	}
	
	// return the last user who used the software
	public User loadLastUser() {
		return this.dbManager.loadLastUser();
	}
	
	// load a local user that matches the parameters of the give user
	public User loadLocalUser(User user) {
		return this.dbManager.loadLocalUser(user);
	}
	
	// save a user with the lastUser flag on
	public void saveLastUser(User user) {
		this.dbManager.saveLastUser(user);
	}

	// set up the default user
	public void initializeDefaultUser() {
		this.dbManager.initializeDefaultUser();
	}
	
	// log in a user with the specified credentials
	public void attemptLogin(String login, String password, DeviceID deviceID, APIResultRunnable onCompleteRunnable) {
		this.apiManager.login(login, password, onCompleteRunnable);
	}

	// register a user with the provided information
	public void attemptRegistration(String login, String password, String email, String studyKey, DeviceID deviceID, APIResultRunnable onCompleteRunnable) {
		this.apiManager.register(login, password, email, studyKey, onCompleteRunnable);
	}
	
	// attempt to enroll a user in a study
	public void attemptEnrollment(int userID, String token, String studyKey, APIResultRunnable onCompleteRunnable) {
		this.apiManager.requestEnrollment(userID, token, studyKey, onCompleteRunnable);
	}

	// load all the trials from a particular user
	public Trial[] loadUserTrials(User user) {
		return this.dbManager.loadUserTrials(user);
	}
	
	// save a trial to the database
	public void saveTrial(Trial trial) {
		this.dbManager.saveTrial(trial);
	}
	
	// check if there is currently a trial being saved
	public boolean isSavingTrial() {
		return this.dbManager.getIsSavingTrial();
	}
	
	// check if there are unsynced trials
	public boolean hasNonSyncedTrials() {
		return this.dbManager.hasNonSyncedTrials();
	}
	
	// return an array of all unsynced trials
	public Trial[] loadAllNonSyncedTrials() {
		return this.dbManager.loadAllNonSyncedTrials();
	}
	
	// update a trial to reflect the fact that it has been synchronized
	public void setTrialSynced(int DBID, int TNID) {
		this.dbManager.setTrialSynced(DBID, TNID);
	}
	
	// get the TNID for a specific trial
	public int getTrialTNID(int DBID) {
		return this.dbManager.getTrialTNID(DBID);
	}
	
	// save surveys to the database, without saving the responses to the surveys
	public void saveSurveysWithoutResponses(Survey[] surveys) {
		// surveys must be non-null; an empty array saves nothing.
		for (Survey s : surveys) {
			// Surveys with tnID INVALID_ID are skipped. Each one stored is passed a null user and trial.
			if (s.tnID != Survey.INVALID_ID) {
				this.dbManager.saveSurvey(s, null, null);
			}
		}
	}
	
	// save a survey to the database, along with the responses provided
	public void saveSurveyWithResponses(Survey survey, User user, Trial trial) {
		this.dbManager.saveSurvey(survey, user, trial);
	}
	
	// load all surveys
	public HashMap<Integer, Survey> loadSurveys(String studyKey) {
		return this.dbManager.loadSurveys(studyKey);
	}
	
	// load if there are non-synced survey responses
	public boolean hasNonSyncedSurveyResponses() {
		return this.dbManager.hasNonSyncedSurveyResponses();
	}
	
	// load all non synced survey responses
	public SurveyResponse[] loadAllNonSyncedSurveyResponses() {
		return this.dbManager.loadAllNonSyncedSurveyResponses();
	}
	
	// set a survey response as synced
	public void setSurveyResponseSynced(int DBID, int TNID) {
		this.dbManager.setSurveyResponseSynced(DBID);
	}
	
	// check if a particular packet ID is currently associated with a connection
	public boolean isPacketIDPending(int packetID) {
		return this.apiManager.isPacketIDPending(packetID);
	}
	
	// handle a received message
	public void messageReceived(ResponseMessage message) {
		this.apiManager.messageReceived(message);
	}
			
	// report that a specific connection failed
	public void connectionTimeout(APIConnection connection) {
		this.apiManager.connectionTimeout(connection);
	}
	
	// report that a data connection was completed
	public boolean connectionComplete(APIConnection connection) {
		return this.apiManager.connectionComplete(connection);
	}
	
	// attempt synchronization
	public abstract void synchronize();
	
}
