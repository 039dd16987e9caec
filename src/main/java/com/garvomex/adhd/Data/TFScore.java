/*
 * Holds one play result: the trial and user it belongs to, when it happened, its dimension and
 * level, and performance figures such as score, stars, ribbons, misses, rates and reaction-time
 * statistics. The three constructors chain into the last one, which assigns every field. The
 * four-argument form fills zeros and is_complete false, and the middle form takes the ids and time
 * from the trial and user objects. getJSON writes every field under the KEY strings.
 */
package com.garvomex.adhd.Data;

import com.garvomex.adhd.ADHDApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class TFScore
{
	/******************************************************* PUBLIC ENUMS *******************************************************/
	public static enum       KEY
	{
		/**
		 * Each constant pairs a field with its JSON name, and getJSON writes through these names.
		 * The key field is package-private, so only this package reads it.
		 */
		TRIAL_ID("trial_id"), USER_ID("user_id"), TIMESTAMP("timestamp"), DIMENSION("dimension"), LEVEL("level"), SCORE("score"), STARS("stars"), RIBBONS("ribbons"), MAX_RUN("max_run"), MISSES("misses"), SWITCH_RATE("switch_rate"), NON_SWITCH_RATE("non_switch_rate"), RT_AVERAGE("rt_average"), RT_SD("rt_sd"), IS_COMPLETE("is_complete");
		
		final String key;
		private KEY(String key) { this.key = key; }
	}
	/******************************************************* PUBLIC ENUMS *******************************************************/
	
	/******************************************************* PUBLIC VARIABLES *******************************************************/
	public int							trial_id;
	public int							user_id;
	public long							timestamp;
	public ADHDApplication.DIMENSION	dimension;
	public int							level;
	public int							score;
	public int 							stars;
	public int 							ribbons;
	public int 							max_run;
	public int 							misses;
	public double						switch_rate;
	public double						non_switch_rate;
	public double						rt_average;
	public double						rt_sd;
	public boolean						is_complete;
	/******************************************************* PUBLIC VARIABLES *******************************************************/
	
	/******************************************************* *************** *******************************************************/
	
	/******************************************************* CONSTRUCTORS ******************************************************/
	/* TF SCORE */
	public TFScore(TFTrial trial, TFUser user, ADHDApplication.DIMENSION dimension, int level)
	{ this(trial, user, dimension, level, 0, 0, 0, 0, 0, 0, 0, 0, 0, false); }
	
	/* TF SCORE */
	public TFScore(TFTrial trial, TFUser user, ADHDApplication.DIMENSION dimension, int level, int score, int stars, int ribbons, int max_run, int misses, double switch_rate, double non_switch_rate, double rt_average, double rt_sd, boolean is_complete)
	{ this(trial.getID(), user.getDBID(), trial.getDate().getTime(), dimension, level, score, stars, ribbons, max_run, misses, switch_rate, non_switch_rate, rt_average, rt_sd, is_complete); }
	
	/* TF SCORE */
	public TFScore(int trial_id, int user_id, long timestamp, ADHDApplication.DIMENSION dimension, int level, int score, int stars, int ribbons, int max_run, int misses, double switch_rate, double non_switch_rate, double rt_average, double rt_sd, boolean is_complete)
	{
		// The field-by-field constructor used by the other two. It stores the values as given,
		// with no range or null checks.
		this.trial_id			= trial_id;
		this.user_id			= user_id;
		this.dimension			= dimension;
		// When built through the TFTrial constructor, this is the trial date's getTime(), in
		// milliseconds since the epoch.
		this.timestamp			= timestamp;
		this.level				= level;
		this.score				= score;
		this.stars				= stars;
		this.ribbons			= ribbons;
		this.max_run			= max_run;
		this.misses				= misses;
		this.switch_rate		= switch_rate;
		this.non_switch_rate	= non_switch_rate;
		this.rt_average			= rt_average;
		this.rt_sd				= rt_sd;
		this.is_complete		= is_complete;
	}
	/******************************************************* CONSTRUCTORS ******************************************************/
	
	/******************************************************* PUBLIC METHODS ******************************************************/
	/* GET JSON */
	public JSONObject	getJSON()
	{
		// The fields are put in the order below. The catch is empty, so a failed put returns the
		// object with only the keys added before it, and no error is reported.
		JSONObject json = new JSONObject();
		try
		{
			json.putOpt(KEY.TRIAL_ID.key,			trial_id);
			json.putOpt(KEY.USER_ID.key,			user_id);
			// The dimension is stored as its ordinal, not its name, so reordering the DIMENSION
			// constants changes what stored numbers mean. dimension must be non-null: ordinal() on
			// null throws NullPointerException, which the JSONException catch does not handle.
			json.putOpt(KEY.DIMENSION.key,			dimension.ordinal());
			json.putOpt(KEY.TIMESTAMP.key,			timestamp);
			json.putOpt(KEY.LEVEL.key,				level);
			json.putOpt(KEY.SCORE.key, 				score);
			json.putOpt(KEY.STARS.key, 				stars);
			json.putOpt(KEY.RIBBONS.key, 			ribbons);
			json.putOpt(KEY.MAX_RUN.key, 			max_run);
			json.putOpt(KEY.MISSES.key, 			misses);
			// A NaN or infinite rate makes putOpt throw. For example, a NaN switch_rate leaves
			// switch_rate, non_switch_rate, rt_average, rt_sd and is_complete out of the result.
			json.putOpt(KEY.SWITCH_RATE.key,		switch_rate);
			json.putOpt(KEY.NON_SWITCH_RATE.key,	non_switch_rate);
			json.putOpt(KEY.RT_AVERAGE.key,			rt_average);
			json.putOpt(KEY.RT_SD.key,				rt_sd);
			// Written as a JSON boolean, not as the 1 or 0 used for the flags in AdvancedSettings.
			json.putOpt(KEY.IS_COMPLETE.key,		is_complete);
		}
		catch (JSONException e) {}
		return json;
	}
	/* END GET JSON */
	/******************************************************* PUBLIC METHODS ******************************************************/
}
