package com.garvomex.adhd.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import com.garvomex.adhd.ADHDApplication;

/**
 * Spinner in the application's font, built from a layout with its entries and prompt.
 */
public class TFSpinner extends Spinner {

    public TFSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        ADHDApplication.setFont(this, false);
    }
}
