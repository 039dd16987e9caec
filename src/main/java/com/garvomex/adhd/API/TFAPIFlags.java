/*
 * Keeps one boolean per request kind, indexed by the INDEX_ constants, and the API manager uses
 * these to track which kinds are being sent. copy clones the array. activeDiff marks the indices
 * that are false here but true in the comparison. unset clears every index that is set in the
 * given subset.
 */
package com.garvomex.adhd.API;

import com.garvomex.modules.API.APIFlags;

public class TFAPIFlags extends APIFlags {

	public static final int INDEX_LOGIN = 0;
	public static final int INDEX_REGISTER = 1;
	public static final int INDEX_GET_SURVEYS = 2;
	public static final int INDEX_DEVICE = 3;
	public static final int INDEX_TRIALS = 4;
	public static final int INDEX_SURVEYS = 5;
	public static final int INDEX_SECRET_KEY = 6;
	public static final int INDEX_DUMP = 7;
	public static final int INDEX_GET_XML = 8;
	public static final int INDEX_SIMPLE_REGISTER = 9;
	public static final int INDEX_QUERY_SECRET_KEY = 10;
	
	/**
	 * This must exceed the highest INDEX_ value, which is 10, or that index falls outside the
	 * array.
	 */
	private static final int NUM_SENDING_INDICES = 11;

	public TFAPIFlags() {
		flags = new boolean[NUM_SENDING_INDICES];
		
		for (int i = 0; i < flags.length; i++) {
			flags[i] = false;
		}
	}

	@Override
	public APIFlags copy() {
		TFAPIFlags out = new TFAPIFlags();
		for (int i = 0; i < out.flags.length; i++) {
			out.flags[i] = this.flags[i];
		}
		return out;
	}

	@Override
	public APIFlags activeDiff(APIFlags comparison) {
		TFAPIFlags out = new TFAPIFlags();
		for (int i = 0; i < out.flags.length; i++) {
			// For example, false here and true in the comparison gives true; each other pair gives
			// false.
			out.flags[i] = !this.flags[i] && comparison.flags[i];
		}
		return out;
	}

	@Override
	public void unset(APIFlags subset) {
		// The loop relies on subset having an array at least as long as this one.
		for (int i = 0; i < this.flags.length; i++) {
			if (subset.flags[i]) {
				this.flags[i] = false;
			}
		}
	}
}
