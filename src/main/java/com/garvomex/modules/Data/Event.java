package com.garvomex.modules.Data;

import org.json.JSONObject;

// this class represents a game event
public abstract class Event {
	/**
	 * Trial.getJSON calls this for each queued event, in queue order, to build the "events" array.
	 */
	public abstract JSONObject toJSON();
}
