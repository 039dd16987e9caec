package com.garvomex.adhd.chart;

import android.content.Context;
import android.content.Intent;

/**
 * All demo charts should implement this interface.
 */
public interface IDemoChart {

	/**
	 * Interface fields are implicitly public static final, so these keys are shared constants.
	 */
	String NAME = "name";
	String DESC = "desc";

	/**
     * @return the chart name
     */
    String getName();

    
    /**
     * @return the chart description
     */
    String getDesc();

    /**
     * Executes the chart demo.
     * @param context the context
     * @return the built intent
     */
    Intent execute(Context context);

}
