/*
 * Both constructors hand the new view to ADHDApplication.setFont with false once the superclass is
 * built, whether it is made in code or from layout attributes.
 */
package com.garvomex.adhd.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garvomex.adhd.ADHDApplication;

/**
 * Text view drawn in the application's regular font.
 */
public class TFTextView extends TextView {

    public TFTextView(Context context) {
        super(context);
        ADHDApplication.setFont(this, false);
    }

    public TFTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ADHDApplication.setFont(this, false);
    }
}
