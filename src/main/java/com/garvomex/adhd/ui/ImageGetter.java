package com.garvomex.adhd.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Resolves the src of an HTML img tag to the application's drawable of that name, at its own size.
 * An unknown name gives null.
 */
public class ImageGetter implements android.text.Html.ImageGetter {
    private final Context context;

    public ImageGetter(Context context) {
        this.context = context;
    }

    @Override
    public Drawable getDrawable(String source) {
        int id = context.getResources().getIdentifier(source, "drawable", context.getPackageName());
        if (id == 0) return null;
        Drawable d = context.getResources().getDrawable(id);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        return d;
    }
}
