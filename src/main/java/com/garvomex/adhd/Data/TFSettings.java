/*
 * Per-user settings added on top of Settings: a user id that starts as User.INVALID_ID, a session
 * length, an alpha, two flags, a theme and a secret key, all public fields with defaults.
 */
package com.garvomex.adhd.Data;

import com.garvomex.modules.Data.Settings;
import com.garvomex.modules.Data.User;

public class TFSettings
extends Settings
{
	/******************************************************* PUBLIC ENUMS *******************************************************/
	public static enum		THEME { BLUE_PEARL_SMOOTH, BLUE_GRID_BLUR_SMOOTH, BLUE_COTTONBALLS_SMOOTH, BLUE_ORANGE_V_GRAD_SMOOTH, BLUE_PEARL_CANVAS, BLUE_GRID_BLUR_CANVAS, BLUE_COTTONBALLS_CANVAS, BLUE_ORANGE_V_GRAD_CANVAS }
	/******************************************************* PUBLIC ENUMS *******************************************************/
	
	/******************************************************* PUBLIC INSTANCE VARIABLES *******************************************************/
	public int				userID				= User.INVALID_ID;
	/**
	 * The default of 600 seconds is ten minutes.
	 */
	public int				seconds				= 600;
	public float			alpha				= .3f;
	public boolean			isLast				= false;
	/**
	 * The theme is held as an ordinal of THEME, so reordering the constants changes which theme a
	 * stored number selects.
	 */
	public int				theme				= THEME.BLUE_PEARL_SMOOTH.ordinal();
	public boolean			isOptOut			= false;
	public String			secretKey			= null;
	/******************************************************* PUBLIC INSTANCE VARIABLES *******************************************************/
}
