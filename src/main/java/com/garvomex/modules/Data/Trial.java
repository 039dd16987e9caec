package com.garvomex.modules.Data;

import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Events and survey response IDs live in concurrent queues that exist only after
 * initializeForTrial or initializeFromLoad. Before either call, addEvent, getEvents and the survey
 * response methods throw NullPointerException.
 */
public abstract class Trial {
	
	// trial data keys
	public static final String KEY_TRIAL_PRODUCT_VERSION = "product_version";
	public static final String KEY_TRIAL_DEVICE_TRIAL_ID = "device_trial_id";
	public static final String KEY_TRIAL_DEVICE_TIME = "device_time";
	public static final String KEY_TRIAL_USER_ID = "user_id";
	public static final String KEY_TRIAL_TOKEN = "token";
	public static final String KEY_TRIAL_EVENTS = "events";
	
	public static final int INVALID_ID = -1;
	
	private User user;										// this is the user these data belong to
	private Date date;										// this is the date the trial started
	private int id;											// this is the unique database ID for this trial
	private int tnid;										// this is the TNID
	private boolean isSynced;								// whether or not this trial has been fully uploaded to the GarvoMex servers
	protected ConcurrentLinkedQueue<Event> gameEvents;		// if this trial has not been saved, this will contain a list of all game events
	private ConcurrentLinkedQueue<Integer> trialSurveyResponseIDs;
	
	public Trial() {
		this.user = null;
		this.date = null;
		// Stays INVALID_ID until the trial is loaded or given a local ID through setID.
		this.id = Trial.INVALID_ID;
		this.tnid = Trial.INVALID_ID;
		this.isSynced = false;
		this.gameEvents = null;
		this.trialSurveyResponseIDs = null;
	}

	// function to use when creating a new Trial
	public void initializeForTrial(User user, Date date) {
		this.user = user;
		this.date = date;
		// A new trial has no local or server ID yet and counts as not synced.
		this.id = Trial.INVALID_ID;
		this.tnid = Trial.INVALID_ID;
		this.isSynced = false;
		this.gameEvents = new ConcurrentLinkedQueue<Event>();					// enable game events to be added to this trial
		this.trialSurveyResponseIDs = new ConcurrentLinkedQueue<Integer>();
	}
	
	// function use when loading a trial from the local store
	public void initializeFromLoad(User user, Date date, int id, int tnid, boolean isSynced) {
		this.user = user;
		this.date = date;
		this.id = id;
		this.tnid = tnid;
		this.isSynced = isSynced;
		this.gameEvents = new ConcurrentLinkedQueue<Event>();					// enable game events to be added to this trial
		this.trialSurveyResponseIDs = new ConcurrentLinkedQueue<Integer>();
	}
	
	// return the user associated with this trial
	public User getUser() { return this.user; }
	
	// return the date
	public Date getDate() { return this.date; }
	
	// return the local DB ID
	public int getID() { return this.id; }
	
	// update the local DB ID
	public void setID(int newID) { this.id = newID; }
	
	// get the GarvoMex database ID (TNID)
	public int getTNID() { return this.tnid; }
	
	// return whether this trial has been synced
	public boolean getIsSynced() { return this.isSynced; }
	
	// check if this trial is empty (has no events)
	public boolean isEmpty() { return this.gameEvents == null || this.gameEvents.size() == 0; }
	
	// add a game event
	public void addEvent(Event e) {
		this.gameEvents.add(e);
	}
	
	// clear all events
	public void clearEvents() {
		// The old queue is emptied before it is replaced, so any caller still holding it also sees
		// it empty.
		this.gameEvents.clear();
		this.gameEvents = new ConcurrentLinkedQueue<Event>();		// create new gameEvents list
	}
	
	// return the events
	public Event[] getEvents(boolean isClear) {
		// Snapshot in queue order. Using toArray's result also covers a queue that grew after
		// size() was read. Clearing takes from the head only the events in the snapshot, so an
		// event added meanwhile stays for the next call.
		Event[] events = this.gameEvents.toArray(new Event[this.gameEvents.size()]);
		if (isClear) for (int i = 0; i < events.length; i++) this.gameEvents.poll();
		return events;
	}
	
	// add survey response
	public void addSurveyResponse(int DBID) {
		this.trialSurveyResponseIDs.add(new Integer(DBID));
	}
	
	// delete responses
	public void clearSurveyResponses() {
		this.trialSurveyResponseIDs.clear();
		this.trialSurveyResponseIDs = new ConcurrentLinkedQueue<Integer>();
	}
	
	// get survey responses
	public Integer[] getSurveyResponses() {
		Integer[] responses = new Integer[this.trialSurveyResponseIDs.size()];
		this.trialSurveyResponseIDs.toArray(responses);
		return responses;
	}
	
	// add custom trial headers
	public abstract void addCustomTrialHeaders(JSONObject trialObject);
	
	// return whether or not this trial contains good data
	public abstract boolean containsGoodData();
	
	/**
	 * Custom headers are added last, so a subclass may overwrite a standard key. A null token, as
	 * the default user has, leaves "token" out of the object.
	 */
	public void addTrialHeaders(JSONObject trialObject, String productVersion, int trialDBID, String date, int userID, String token) throws JSONException {
		trialObject.putOpt(KEY_TRIAL_PRODUCT_VERSION, productVersion);
		trialObject.putOpt(KEY_TRIAL_DEVICE_TRIAL_ID, trialDBID);
		trialObject.putOpt(KEY_TRIAL_DEVICE_TIME, date);
		trialObject.putOpt(KEY_TRIAL_USER_ID, userID);
		trialObject.putOpt(KEY_TRIAL_TOKEN, token);
		this.addCustomTrialHeaders(trialObject);
	}
	
	// return a JSON representation of this trial
	public JSONObject getJSON(String productVersion) {
		// initialize trial object and events array
		JSONObject trialObject = new JSONObject();
		// Events are read with getEvents(false), so building the JSON does not clear them.
		JSONArray eventArray = new JSONArray();
		
		// attempt
		try {
			// add trial header info
			this.addTrialHeaders(trialObject, productVersion, this.getID(), this.getDate().toString(), 
					this.getUser().getTNID(), this.getUser().getToken());
			
			// append game events
			for (Event e: this.getEvents(false)) eventArray.put(e.toJSON());

			// add the events array to the packet
			trialObject.putOpt(KEY_TRIAL_EVENTS, eventArray);
		
		} catch (JSONException e) {
			// reset packet due to an error
			trialObject = null;
		}
		
		// Null whenever a JSONException occurred, so callers must check before use.
		return trialObject;
	}
	
}
