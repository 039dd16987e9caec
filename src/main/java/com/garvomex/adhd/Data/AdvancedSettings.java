/*
 * Holds the tunable stimulus, timing and feedback parameters as public fields with defaults, and
 * converts them to and from a flat JSONObject keyed by the KEY_ constants. getJSON and setJSON
 * mirror each other: booleans travel as 1 or 0, and the visual type travels as text that setJSON
 * passes to VISUAL_TYPE.valueOf. JSON errors are not thrown to callers; both methods pass them to
 * ADHDApplication.dataManager.saveError. duplicate builds a separate instance field by field, so a
 * new setting needs a field, a key and a line in each of the three methods.
 */
package com.garvomex.adhd.Data;

import com.garvomex.adhd.ADHDApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvancedSettings
{
	/******************************************************* PUBLIC ENUMS ******************************************************/
	public static enum       VISUAL_TYPE { GABOR, DRAGONFLY, COKE, HIGH_VISIBILITY_GABOR, OFF };
	/******************************************************* PUBLIC ENUMS ******************************************************/
	
	/******************************************************* *************** ******************************************************/
	
	/******************************************************* PUBLIC VARIABLES ******************************************************/
	public long 		MIN_ISI_NANOS				= 700000000;
	/**
	 * The timing defaults are in nanoseconds: MIN is 700000000 = 0.7 s and MAX is 1200000000 = 1.2
	 * s. setJSON loads both without comparing them, so keeping MIN at or below MAX is up to the
	 * saved data.
	 */
	public long			MAX_ISI_NANOS				= 1200000000;
	/**
	 * 120000000000 ns = 120 s; it needs the L suffix because it is larger than the int range of
	 * about 2.1e9.
	 */
	public long			TRIAL_NANOS					= 120000000000L;
	/**
	 * 33333333 ns is about 33.3 ms, the length of one frame at 30 frames per second.
	 */
	public long			VISUAL_STIM_NANOS			= 33333333L;
	public float		VISUAL_STIM_SIZE			= 96.f;
	public float		VISUAL_STIM_THRESHOLD		= .3f;
	public float		VISUAL_STIM_MIN_RADIUS		= .7f;
	public float		VISUAL_STIM_MAX_RADIUS		= .8f;
	public int			PLAY_COUNTER				= 0;
	public VISUAL_TYPE	VISUAL_STIM_TYPE			= VISUAL_TYPE.GABOR;
	public boolean		IS_VISUAL_FEEDBACK			= false;
	public boolean		IS_AUDIO_STIM				= false;
	public boolean		IS_AUDIO_FEEDBACK			= false;
	/**
	 * Null by default. getJSON's putOpt skips null values, so the background key is left out, and
	 * setJSON then gets optString's default instead of null.
	 */
	public String		BACKGROUND_PATH				= null;
	/******************************************************* PUBLIC VARIABLES ******************************************************/
	
	/******************************************************* *************** ******************************************************/
	
	/******************************************************* PUBLIC STATIC KEYS *******************************************************/
	public static final String KEY_MIN_ISI_NANOS				= "min_isi";
	/**
	 * These strings are the names stored on disk. Changing one means a value saved under the old
	 * name is read as missing.
	 */
	public static final String KEY_MAX_ISI_NANOS				= "max_isi";
	public static final String KEY_TRIAL_NANOS					= "trial_time";
	public static final String KEY_VISUAL_STIM_NANOS			= "visual_stim_time";
	public static final String KEY_VISUAL_STIM_SIZE			= "visual_stim_size";
	/**
	 * The stored name differs from the field name. Search for the key string, not the field name,
	 * when matching saved files.
	 */
	public static final String KEY_VISUAL_STIM_THRESHOLD		= "visual_stim_alpha";
	public static final String KEY_VISUAL_STIM_MIN_RADIUS		= "visual_stim_min_radius";
	public static final String KEY_VISUAL_STIM_MAX_RADIUS		= "visual_stim_max_radius";
	public static final String KEY_PLAY_COUNTER				= "play_counter";
	public static final String KEY_VISUAL_STIM_TYPE			= "visual_stim_type";
	public static final String KEY_IS_VISUAL_FEEDBACK			= "visual_feedback";
	public static final String KEY_IS_AUDIO_STIM				= "audio_stim";
	public static final String KEY_IS_AUDIO_FEEDBACK			= "audio_feedback";
	public static final String KEY_BACKGROUND_PATH				= "background";
	/******************************************************* PUBLIC STATIC KEYS *******************************************************/
	
	/******************************************************* *************** *******************************************************/
	
	/******************************************************* GET / SET METHODS *******************************************************/
	/* GET JSON */
	public JSONObject getJSON()
	{
		// Each field is written with putOpt in the order below. If one put throws, the keys
		// already added stay in the returned object and the later ones are missing.
		JSONObject json = new JSONObject();
		try
		{
			//Create the JSON object
			json.putOpt(KEY_VISUAL_STIM_NANOS,			VISUAL_STIM_NANOS);
			json.putOpt(KEY_MIN_ISI_NANOS,				MIN_ISI_NANOS);
			json.putOpt(KEY_MAX_ISI_NANOS,				MAX_ISI_NANOS);
			json.putOpt(KEY_TRIAL_NANOS,				TRIAL_NANOS);
			// A NaN float makes putOpt throw JSONException. optDouble in setJSON returns NaN for a
			// missing key, so a setting loaded without its size drops this key and every key after
			// it on the next save.
			json.putOpt(KEY_VISUAL_STIM_SIZE,			VISUAL_STIM_SIZE);
			json.putOpt(KEY_VISUAL_STIM_THRESHOLD,		VISUAL_STIM_THRESHOLD);
			json.putOpt(KEY_VISUAL_STIM_MAX_RADIUS,		VISUAL_STIM_MAX_RADIUS);
			json.putOpt(KEY_VISUAL_STIM_MIN_RADIUS,		VISUAL_STIM_MIN_RADIUS);
			// The enum object is put as is. setJSON expects text that valueOf accepts, which is a
			// constant's name.
			json.putOpt(KEY_VISUAL_STIM_TYPE,			VISUAL_STIM_TYPE);
			// The three flags are stored as 1 or 0. setJSON treats any nonzero number as true.
			json.putOpt(KEY_IS_VISUAL_FEEDBACK,			IS_VISUAL_FEEDBACK				? 1 : 0);
			json.putOpt(KEY_IS_AUDIO_STIM,				IS_AUDIO_STIM					? 1 : 0);
			json.putOpt(KEY_IS_AUDIO_FEEDBACK,			IS_AUDIO_FEEDBACK				? 1 : 0);
			json.putOpt(KEY_BACKGROUND_PATH,			BACKGROUND_PATH);
			json.putOpt(KEY_PLAY_COUNTER,				PLAY_COUNTER);
		}
		catch(JSONException e) { ADHDApplication.dataManager.saveError(e); }

		return json;
	}
	/* END GET JSON */
	
	/* SET JSON */
	public void setJSON(JSONObject json)
	{
		// The opt* readers replace a missing key with a default instead of throwing: 0 for optInt
		// and optLong, and NaN for optDouble. An incomplete object therefore overwrites fields
		// with these values instead of keeping the current ones.
		try
		{
			//Read the JSON object
			PLAY_COUNTER				= json.optInt		(KEY_PLAY_COUNTER);
			VISUAL_STIM_NANOS			= json.optLong		(KEY_VISUAL_STIM_NANOS);
			MIN_ISI_NANOS				= json.optLong		(KEY_MIN_ISI_NANOS);
			MAX_ISI_NANOS				= json.optLong		(KEY_MAX_ISI_NANOS);
			TRIAL_NANOS					= json.optLong		(KEY_TRIAL_NANOS);
			VISUAL_STIM_SIZE			= (float)json.optDouble	(KEY_VISUAL_STIM_SIZE);
			VISUAL_STIM_THRESHOLD		= (float)json.optDouble	(KEY_VISUAL_STIM_THRESHOLD);
			VISUAL_STIM_MAX_RADIUS		= (float)json.optDouble	(KEY_VISUAL_STIM_MAX_RADIUS);
			VISUAL_STIM_MIN_RADIUS		= (float)json.optDouble	(KEY_VISUAL_STIM_MIN_RADIUS);
			VISUAL_STIM_TYPE			= VISUAL_TYPE.valueOf(json.optString(KEY_VISUAL_STIM_TYPE));
			// getInt throws JSONException when the key is missing or not a number. Assignments run
			// top to bottom, so the fields above are already updated, while the audio flags and
			// the background keep their old values.
			IS_VISUAL_FEEDBACK			= json.getInt	(KEY_IS_VISUAL_FEEDBACK)!= 0;
			IS_AUDIO_STIM				= json.optInt	(KEY_IS_AUDIO_STIM)		!= 0;
			IS_AUDIO_FEEDBACK			= json.optInt	(KEY_IS_AUDIO_FEEDBACK)	!= 0;
			BACKGROUND_PATH				= json.optString(KEY_BACKGROUND_PATH);
		}
		catch(JSONException e) { ADHDApplication.dataManager.saveError(e); }
	}
	/* END SET JSON */
	
	/* DUPLICATE */
	public static AdvancedSettings duplicate(AdvancedSettings src)
	{
		// Every field is assigned from src, so the result does not depend on the constructor
		// defaults. src must not be null.
		AdvancedSettings dst 		= new AdvancedSettings();
		//Copy every setting
		dst.VISUAL_STIM_NANOS		= src.VISUAL_STIM_NANOS;
		dst.MIN_ISI_NANOS			= src.MIN_ISI_NANOS;
		dst.MAX_ISI_NANOS			= src.MAX_ISI_NANOS;
		dst.TRIAL_NANOS				= src.TRIAL_NANOS;
		dst.VISUAL_STIM_SIZE		= src.VISUAL_STIM_SIZE;
		dst.VISUAL_STIM_THRESHOLD	= src.VISUAL_STIM_THRESHOLD;
		dst.VISUAL_STIM_MAX_RADIUS	= src.VISUAL_STIM_MAX_RADIUS;
		dst.VISUAL_STIM_MIN_RADIUS	= src.VISUAL_STIM_MIN_RADIUS;
		dst.VISUAL_STIM_TYPE		= src.VISUAL_STIM_TYPE;
		dst.IS_VISUAL_FEEDBACK		= src.IS_VISUAL_FEEDBACK;
		dst.IS_AUDIO_STIM			= src.IS_AUDIO_STIM;
		dst.IS_AUDIO_FEEDBACK		= src.IS_AUDIO_FEEDBACK;
		// The path String is shared by reference. Strings cannot be changed, so later edits to
		// either instance's path do not affect the other.
		dst.BACKGROUND_PATH			= src.BACKGROUND_PATH;
		dst.PLAY_COUNTER			= src.PLAY_COUNTER;
		return dst;
	}
	/* END DUPLICATE */
	/******************************************************* GET / SET METHODS *******************************************************/
}
