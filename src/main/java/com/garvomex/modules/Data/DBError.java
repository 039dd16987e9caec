package com.garvomex.modules.Data;

import java.util.Date;

public class DBError {
	public int errorID;				// the ID of this error
	public Date timestamp;			// the timestamp of this error
	public String message;			// this is the error message
	public boolean isSynced;		// whether or not this has been synced
	
	@Override
	public String toString() {
		// E.g. ID 3, unsynced, message "x" gives "3 (<timestamp>, false): x".
		return String.format("%d (%s, %s): %s", errorID, timestamp, isSynced, message);
	}
}
