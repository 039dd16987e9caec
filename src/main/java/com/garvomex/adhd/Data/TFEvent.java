/*
 * Records one timestamped occurrence during play: its TYPE, a long time value, an x/y position and
 * an alpha value. It is a subclass of Event whose toJSON is overridden to write these five fields
 * under the KEY_TRIAL_EVENT_ keys. toJSON returns null instead of throwing when JSONObject rejects
 * a value, so callers must check for null. The fields are public, so an event from the no-argument
 * constructor can be filled in afterwards; until then type is null and the numbers are zero.
 */
package com.garvomex.adhd.Data;

import com.garvomex.modules.Data.Event;

import org.json.JSONException;
import org.json.JSONObject;

public class TFEvent
extends Event
{
	
	/******************************************************* PUBLIC STATIC ENUM ******************************************************/
	/* TYPE */
	public static enum      TYPE
	{
		/**
		 * TYPE holds one DIMENSION value, then three families (MONITOR_, TRAINER_ and FLY_). Each
		 * family starts with INVALID, START, PAUSE, RESUME, END and TOUCH, followed by its own
		 * stimulus and outcome constants.
		 */
		DIMENSION,

		MONITOR_INVALID,
		MONITOR_START,
		MONITOR_PAUSE,
		MONITOR_RESUME,
		MONITOR_END,
		MONITOR_TOUCH,
		MONITOR_NUMBER_NONTARGET,
		MONITOR_NUMBER_TARGET,
		MONITOR_MASK,

		TRAINER_INVALID,
		TRAINER_START,
		TRAINER_PAUSE,
		TRAINER_RESUME,
		TRAINER_END,
		TRAINER_TOUCH,
		/**
		 * The trainer stimulus constants come in target and non-target pairs numbered 0 to 2.
		 */
		TRAINER_TARGET_STIMULUS_0,
		TRAINER_NONTARGET_STIMULUS_0,
		TRAINER_TARGET_STIMULUS_1,
		TRAINER_NONTARGET_STIMULUS_1,
		TRAINER_TARGET_STIMULUS_2,
		TRAINER_NONTARGET_STIMULUS_2,

		FLY_INVALID,
		FLY_START,
		FLY_PAUSE,
		FLY_RESUME,
		FLY_END,
		FLY_TOUCH,
		/**
		 * Unlike the trainer family, the fly family has a single target stimulus, followed by the
		 * CATCH and MISS outcomes.
		 */
		FLY_TARGET_STIMULUS,
		FLY_CATCH,
		FLY_MISS
	}
	/* END TYPE */
	/******************************************************* PUBLIC STATIC ENUM ******************************************************/
	
	/******************************************************* *********** ******************************************************/
	
	/*****************************************************************************************************************************
	****************************************************** PUBLIC VARIABLES **********************************************************
	*****************************************************************************************************************************/
	
	/******************************************************* PUBLIC VARIABLES ******************************************************/
	public TYPE			type;
	/**
	 * Written to JSON as a plain long, with no unit conversion.
	 */
	public long			nanotime;
	/**
	 * x, y and alpha go to JSON as numbers. A NaN or infinite value in any of them makes toJSON
	 * return null.
	 */
	public float		x;
	public float		y;
	public float		alpha;
	/******************************************************* PUBLIC VARIABLES ******************************************************/
	
	/*****************************************************************************************************************************
	****************************************************** /PUBLIC VARIABLES **********************************************************
	*****************************************************************************************************************************/
	
	/******************************************************* *********** ******************************************************/
	
	/*****************************************************************************************************************************
	****************************************************** PUBLIC STATIC KEYS ************************************************************
	*****************************************************************************************************************************/
	
	/******************************************************* KEYS ******************************************************/
	public static final String KEY_TRIAL_EVENT_TYPE	= "type";
	/**
	 * These strings are the field names in each serialized event. Changing one changes the output
	 * for every event.
	 */
	public static final String KEY_TRIAL_EVENT_NANOTIME= "nanotime";
	public static final String KEY_TRIAL_EVENT_X		= "x";
	public static final String KEY_TRIAL_EVENT_Y		= "y";
	public static final String KEY_TRIAL_EVENT_ALPHA	= "alpha";
	/******************************************************* KEYS ******************************************************/
	
	/*****************************************************************************************************************************
	****************************************************** /PUBLIC STATIC KEYS ************************************************************
	*****************************************************************************************************************************/
	
	/******************************************************* *********** ******************************************************/
	
	/*****************************************************************************************************************************
	****************************************************** CONSTRUCTORS **********************************************************
	*****************************************************************************************************************************/
	
	/******************************************************* CONSTRUCTORS *******************************************************/
	/* CONSTRUCTOR */
	public TFEvent() { super(); }
	/* CONSTRUCTOR */
	
	/* CONSTRUCTOR */
	public TFEvent(TYPE type, long nanotime, float x, float y, float alpha)
	{
		// The superclass constructor runs first, then the five values are stored as given, with no
		// range checks.
		super();
		
		this.type		= type;
		this.nanotime	= nanotime;
		this.x			= x;
		this.y			= y;
		this.alpha		= alpha;
	}
	/* CONSTRUCTOR */
	/******************************************************* CONSTRUCTORS ******************************************************/
	
	/*****************************************************************************************************************************
	****************************************************** /CONSTRUCTORS **********************************************************
	*****************************************************************************************************************************/
	
	/******************************************************* *********** ******************************************************/
	
	/*****************************************************************************************************************************
	****************************************************** PUBLIC METHODS **********************************************************
	*****************************************************************************************************************************/
	
	/******************************************************* PUBLIC METHODS *******************************************************/
	/* TO JSON */
	@Override
	public JSONObject	toJSON()
	{
		// The object is built here and replaced by null if any put fails, so a partly filled
		// object is never returned.
		JSONObject eventObject = new JSONObject();

		// JSONObject rejects NaN and infinite numbers with JSONException. For example, alpha =
		// Float.NaN gives null even though type, nanotime, x and y were already put.
		try
		{
			/*
			 * Write to JSON object
			 */
			eventObject.putOpt(TFEvent.KEY_TRIAL_EVENT_TYPE,		type);
			eventObject.putOpt(TFEvent.KEY_TRIAL_EVENT_NANOTIME,	nanotime);
			eventObject.putOpt(TFEvent.KEY_TRIAL_EVENT_X,			x);
			eventObject.putOpt(TFEvent.KEY_TRIAL_EVENT_Y,			y);
			eventObject.putOpt(TFEvent.KEY_TRIAL_EVENT_ALPHA,		alpha);
		}
		catch (JSONException e) { eventObject = null; }

		/* return the JSON object */
		return eventObject;
	}
	/* END TO JSON */
	/******************************************************* PUBLIC METHODS *******************************************************/
	
	/*****************************************************************************************************************************
	****************************************************** /PUBLIC METHODS **********************************************************
	*****************************************************************************************************************************/
}
