/*
 * Abstract base for per-game limits: a dimension, a level, and optional caps on seconds, trials
 * and errors, where Integer.MIN_VALUE marks a cap as absent. Both constructors end in init, which
 * derives the nanosecond limit, and subclasses add their own fields through the two abstract JSON
 * hooks.
 */
package com.garvomex.adhd;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GameSettings {
	
	public static final int INVALID_DEFAULT_INT = Integer.MIN_VALUE;
	public static final long INVALID_DEFAULT_LONG = Long.MIN_VALUE;
	public static final float INVALID_DEFAULT_FLOAT = Float.MIN_VALUE;
	public static final double INVALID_DEFAULT_DOUBLE = Double.MIN_VALUE;
	
	public static final long NANOS_PER_SECOND = (long)1e9;
	
	private static enum KEYS {		
		
		DIMENSION("dimension"),
		LEVEL ("level"),
		MAX_SECONDS ("max_seconds"),
		MAX_TRIALS ("max_trials"),
		MAX_ERRORS ("max_errors")
		;		
		
		public final String name;		
		
		private KEYS(String name) {
			this.name = name;
		}
		
		public String toString() {
			return this.name;
		}	
	}
	
	// conditions	
	public ADHDApplication.DIMENSION dimension;
	public int level;		
		
	private int maxSeconds;
	private int maxTrials;
	private int maxErrors;			
	
	private long maxNanos;
	
	public GameSettings(ADHDApplication.DIMENSION dimension, int level, int maxSeconds, int maxTrials, int maxErrors)
	{
		this.dimension = dimension;
		this.level = level;
		
		// initialize
		this.maxSeconds = maxSeconds;
		this.maxTrials = maxTrials;
		this.maxErrors = maxErrors;
		
		// initialize
		init();
	}
	
	/**
	 * loadCustomJSON runs inside this constructor, so it executes before any subclass field
	 * initializers, which run afterwards and may overwrite what it set.
	 */
	public GameSettings(JSONObject o)
	{
		// load from json
		fromJSON(o);
	}
	
	/**
	 * The int is widened to long before the multiply, so 30 seconds gives 30,000,000,000 without
	 * int overflow; an absent cap gives a large negative value that testMaxNanos ignores.
	 */
	private void init()
	{
		// initialize
		maxNanos = maxSeconds * NANOS_PER_SECOND;
	}
		
	// accessors
	public boolean isMaxNanos() {
		return maxSeconds != INVALID_DEFAULT_INT;
	}
	public boolean isMaxTrials() {
		return maxTrials != INVALID_DEFAULT_INT;
	}
	public boolean isMaxErros() {
		return maxErrors != INVALID_DEFAULT_INT;
	}	
	public long getMaxNanos() {
		return maxNanos;
	}	
	public int getMaxTrials() {
		return maxTrials;
	}	
	public int getMaxErrors() {
		return maxErrors;
	}
	
	// test
	public boolean testMaxNanos(long nanos) {
		// With a 30-second cap, 29,999,999,999 nanoseconds gives false and 30,000,000,000 gives
		// true; an absent cap always gives false.
		return (maxSeconds != INVALID_DEFAULT_INT) && nanos >= maxNanos;
	}
	public boolean testMaxTrials(int trials) {
		return (maxTrials != INVALID_DEFAULT_INT) && trials >= maxTrials;
	}
	public boolean testMaxErrors(int errors) {
		return (maxErrors != INVALID_DEFAULT_INT) && errors >= maxErrors;
	}
	
	// json
	public JSONObject toJSON() {
		// json
		JSONObject o = new JSONObject();
		
		try {					
			// The dimension is stored by ordinal, and fromJSON indexes DIMENSION.values() with
			// that number.
			o.putOpt(KEYS.DIMENSION.name, dimension.ordinal());
			o.putOpt(KEYS.LEVEL.name, level);
			o.putOpt(KEYS.MAX_SECONDS.name, maxSeconds);
			o.putOpt(KEYS.MAX_TRIALS.name, maxTrials);
			o.putOpt(KEYS.MAX_ERRORS.name, maxErrors);				
			
			appendCustomJSON(o);
			
		} catch (JSONException e) {	
			// do nothing
		}		
		return o;
	}
	
	public void fromJSON(JSONObject o) {
	
		// A missing key gives index 0, which is BENCHMARK; an index outside the enum throws
		// ArrayIndexOutOfBoundsException.
		dimension = ADHDApplication.DIMENSION.values()[o.optInt(KEYS.DIMENSION.name, 0)];
		level = o.optInt(KEYS.LEVEL.name, INVALID_DEFAULT_INT);
		maxSeconds = o.optInt(KEYS.MAX_SECONDS.name, INVALID_DEFAULT_INT);
		maxTrials= o.optInt(KEYS.MAX_TRIALS.name, INVALID_DEFAULT_INT);
		maxErrors = o.optInt(KEYS.MAX_ERRORS.name, INVALID_DEFAULT_INT);
		
		// Subclass fields are loaded before init, and a missing cap key gives the absent marker.
		loadCustomJSON(o);
		
		// initialize
		init();
	}
	
	public abstract void appendCustomJSON(JSONObject o);
	public abstract void loadCustomJSON(JSONObject o);
}
