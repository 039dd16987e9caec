/*
 * A horizontal row that previews the fly types of a flycatcher level. setParameters picks the
 * FlySettings subclass for the given dimension, then adds one TFTextView per fly type, captioned
 * with the type's name and topped by a firefly icon tinted to the type's color and sized to its
 * radius. Views are only added and never removed, so each further call appends another set.
 */
package com.garvomex.adhd.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.garvomex.adhd.ADHDApplication;
import com.garvomex.adhd.R;
import com.garvomex.adhd.flycatcher.Fly;
import com.garvomex.adhd.flycatcher.FlySettings;
import com.garvomex.adhd.flycatcher.dimensions.FlyCalmControlSettings;
import com.garvomex.adhd.flycatcher.dimensions.FlyDistractionSettings;
import com.garvomex.adhd.flycatcher.dimensions.FlyFlexibilitySettings;
import com.garvomex.adhd.flycatcher.dimensions.FlyFocusSettings;
import com.garvomex.adhd.flycatcher.dimensions.FlySustainSettings;

public class BugList extends LinearLayout
{

    public BugList(Context context)
    {
        super(context);
        init(context, null);
    }

    public BugList(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setParameters(ADHDApplication.DIMENSION dimension, int level)
    {
        FlySettings settings = null;

        switch (dimension)
        {
            case FOCUS:
                settings = new FlyFocusSettings(level);
                break;
            case FLEXIBILITY:
                settings = new FlyFlexibilitySettings(level);
                break;
            case SUSTAINING:
                settings = new FlySustainSettings(level);
                break;
            case DISTRACTION:
                settings = new FlyDistractionSettings(level);
                break;
            case CALM_CONTROL:
                settings = new FlyCalmControlSettings(level);
                break;
            // Other dimensions leave settings null and add nothing.
            default:
                break;
        }

        if (settings != null)
        {
            Fly.TYPE[] types = settings.getFlyTypes();

            Resources resources = getResources();

            if (types != null)
            {
                for (Fly.TYPE type : types)
                {
                    TFTextView text = new TFTextView(getContext());

                    // Names are looked up by type ordinal, so R.array.FlyTypes must list them in
                    // Fly.TYPE declaration order.
                    String[] names = resources.getStringArray(R.array.FlyTypes);
                    String name = names[type.ordinal()];

                    text.setText(name);

                    // mutate gives this icon its own state, so the color filter does not tint
                    // other uses of the same drawable.
                    Drawable image = resources.getDrawable(R.drawable.ff_firefly).mutate();
                    int color = type.color;
                    image.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                    // setCompoundDrawables uses the bounds as given, so the icon is the fly's
                    // diameter; e.g. a radius of 12 gives 24 by 24 pixels.
                    image.setBounds(0, 0, (int)(2f * type.radius), (int)(2f * type.radius));
                    text.setCompoundDrawables(null, image, null, null);

                    addView(text);
                    // This is read only after addView, when the parent has supplied LinearLayout
                    // params; the 7-pixel side margins space the entries apart.
                    LayoutParams layoutParams = (LayoutParams)text.getLayoutParams();
                    layoutParams.setMargins(7, 0, 7, 0);
                    text.setLayoutParams(layoutParams);
                }
            }
        }
    }
}
