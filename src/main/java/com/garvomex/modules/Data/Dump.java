package com.garvomex.modules.Data;

public class Dump {
	/**
	 * DataManager.dump rewrites this in place, prepending the date and the device JSON.
	 */
	public String text;						// this is the actual dump text
}
