package com.garvomex.modules.Data;

import java.util.Objects;
import java.util.regex.Pattern;

public class User {
	public static final int INVALID_ID = -1;								// invalid ID
	public static final int DEFAULT_ID = 0;									// ID of the default database record
	public static final String DEFAULT_NAME = "anonymous";					// name of the default database record
	public static final String DEFAULT_TOKEN = null;						// token of the default database record
	
	private static final Pattern PATTERN_LOGIN = Pattern.compile("^[a-zA-Z0-9@\\-\\_\\. ]+$");
	/**
	 * The possessive {32}+ still means exactly 32 hex digits, in either case.
	 */
	private static final Pattern PATTERN_MD5 = Pattern.compile("^[a-fA-F0-9]{32}+$");
	
	private int id;										// database ID
	private int tnID;									// GarvoMex ID
	private boolean isSynced;							// flag to indicate that this user is in sync
	private String name;								// username
	private String token;								// the authentication token (or null)
	
	public User() {
		this.id = User.INVALID_ID;
		this.tnID = User.INVALID_ID;
		this.isSynced = false;
		this.name = null;
		this.token = null;
	}
	
	// set user parameters (name must match the login pattern, token must be null or a 32-char hex string)
	public boolean setParameters(int DBID, int TNID, boolean isSynced, String name, String token) {
		// name must be non-null. Both checks run on trimmed text, so " bob " passes and is stored
		// as "bob", while an empty or all-blank name fails. DEFAULT_TOKEN is null, so == here is a
		// null check.
		if (PATTERN_LOGIN.matcher(name.trim()).matches() && 
				(token == User.DEFAULT_TOKEN || PATTERN_MD5.matcher(token.trim()).matches())) {
			this.id = DBID;
			this.tnID = TNID;
			this.isSynced = isSynced;
			this.name = name.trim();
			this.token = (token == User.DEFAULT_TOKEN) ? User.DEFAULT_TOKEN : token.trim();
			return true;
		} else {
			// A failed call clears every field, so the user ends up invalid rather than unchanged.
			this.id = User.INVALID_ID;
			this.tnID = User.INVALID_ID;
			this.isSynced = false;
			this.name = null;
			this.token = null;
			return false;
		}
	}
	
	// set DBID
	public void setDBID(int DBID) { this.id = DBID; }
	
	// return database ID
	public int getDBID() { return this.id; }
	
	// return user ID
	public int getTNID() { return this.tnID; }
	
	// return synced flag
	public boolean isSynced() { return this.isSynced; }
	
	// set synced
	public void setSynced(boolean synced) { this.isSynced = synced; }
	
	// return name
	public String getName() { return (this.name == null) ? null : new String(this.name); }
	
	// return token
	public String getToken() { return (this.token == null) ? null : new String(this.token); }
	
	public boolean setToken(String token) {
		boolean success = true;
		// Unlike setParameters, a rejected token leaves the current token and all other fields in
		// place.
		if (token == User.DEFAULT_TOKEN || PATTERN_MD5.matcher(token.trim()).matches()) 
				this.token = (token == User.DEFAULT_TOKEN) ? User.DEFAULT_TOKEN : token.trim();
		else success = false;
		return success;
	}
	
	// compare to other user
	@Override
	public boolean equals(Object object) {
		User user;
		// Exact class match, so a subclass instance never equals a User. isSynced also counts
		// toward equality.
		if (object != null && object.getClass() == User.class) {
			user = (User)object;
			if (this.id == user.id && this.tnID == user.tnID && this.isSynced == user.isSynced &&
					(this.name == null ? user.name == null : this.name.equals(user.name)) &&
					(this.token == null ? user.token == null : this.token.equals(user.token)))
					return true;
		}
		return false;
	}
	
	// hash of the fields that equals compares
	@Override
	public int hashCode() {
		return Objects.hash(this.id, this.tnID, this.isSynced, this.name, this.token);
	}
}
