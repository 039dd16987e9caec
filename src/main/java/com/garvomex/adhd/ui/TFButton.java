/*
 * Each of the three constructors hands the new button to ADHDApplication.setFont with true once
 * the superclass is built, so the font applies whether the button is made in code or inflated from
 * a layout.
 */
package com.garvomex.adhd.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.garvomex.adhd.ADHDApplication;

/**
 * Button drawn in the application's bold font.
 */
public class TFButton extends Button {

    public TFButton(Context context) {
        super(context);
        ADHDApplication.setFont(this, true);
    }

    public TFButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ADHDApplication.setFont(this, true);
    }

    public TFButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ADHDApplication.setFont(this, true);
    }
}
