/*
 * A vertical layout that pages through help texts. Each string is parsed as HTML into its own text
 * view inside a ViewFlipper, with Previous and Next buttons underneath. setHelps builds the whole
 * tree, either from a string-array resource given as an XML attribute or when called directly, and
 * it must run before setText or any navigation. Each click flips the page, then updateButtons
 * hides or disables whichever buttons would step past either end.
 */
package com.garvomex.adhd.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.ViewFlipper;

import com.garvomex.adhd.ADHDApplication;
import com.garvomex.adhd.R;

public class Help extends LinearLayout {

    /**
     * Horizontal padding in pixels on each navigation button; BUTTON_MARGIN is the gap each button
     * keeps toward the other.
     */
    private static final int NAV_BUTTON_PADDING = 42;
    private static final int BUTTON_MARGIN = 7;

    private ViewFlipper helpFlipper;
    private TFButton prevButton, nextButton;

    public Help(Context context) {
        super(context);
        init(context, null);
    }

    public Help(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Reads the first attribute of the Help styleable as a string-array resource id; 0 means none
     * was given, and setHelps is then skipped until a caller invokes it.
     */
    private void init(Context context, AttributeSet attrs) {

        String[] helps = null;

        // attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.com_garvomex_adhd_ui_Help);
        int arrayID = a.getResourceId(0, 0);
        if (arrayID!=0) {
            helps = context.getResources().getStringArray(arrayID);
        }
        // The TypedArray is released once the id has been read, before any views are built.
        a.recycle();

        if (helps!=null) {
            setHelps(helps);
        }

    }

    /**
     * This method inserts a view in the top or the bottom of the layout
     *
     * @param view - the view to insert
     * @param isTop - if true, the view is inserted at top
     */
    public void insertView(View view, boolean isTop) {
        // Index 0 places the view above the flipper; otherwise it lands after the button row.
        if (isTop) {
            addView(view, 0);
        } else {
            addView(view);
        }
    }

    public void setHelps(String[] helps) {
        Context context = getContext();

        // main layout
        setOrientation(LinearLayout.VERTICAL);
        setWeightSum(1);

        // initialize flipper and buttons
        helpFlipper = new ViewFlipper(context);
        addView(helpFlipper);
        // Layout params exist only after addView, which assigns LinearLayout defaults, so they are
        // fetched after adding and then edited.
        LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams)helpFlipper.getLayoutParams();
        lllp.width = LayoutParams.FILL_PARENT;
        // Zero height with weight 1 makes the flipper take all the vertical space that the
        // wrap-content button row leaves over.
        lllp.height = 0;
        lllp.setMargins(14, 14, 14, 14);
        lllp.weight = 1;
        helpFlipper.setLayoutParams(lllp);

        LinearLayout buttonLayout;

        // help entries
        if (helps!=null) {
            for(String s : helps) {
                TextView helpView = new TFTextView(context);
                helpView.setTypeface(ADHDApplication.font);
                helpFlipper.addView(helpView);
                helpView.setGravity(Gravity.CENTER);

                // Each string is treated as HTML, with ImageGetter supplying images for img tags
                // and no custom tag handler.
                Spanned spanned = Html.fromHtml(s, new ImageGetter(getContext()), null);
                helpView.setText(spanned);

                // make links in the text clickable
                helpView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

        // layout for navigation buttons
        buttonLayout = new LinearLayout(context);
        addView(buttonLayout);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setWeightSum(1);
        buttonLayout.setPadding(0, 0, 0, 0);
        buttonLayout.setGravity(Gravity.CENTER_VERTICAL);
        lllp = (LinearLayout.LayoutParams)buttonLayout.getLayoutParams();
        lllp.width = LayoutParams.FILL_PARENT;
        lllp.height = LayoutParams.WRAP_CONTENT;
        lllp.setMargins(14, 14, 14, 14);
        buttonLayout.setLayoutParams(lllp);

        // next/previous buttons
        prevButton = new TFButton(context);
        buttonLayout.addView(prevButton);
        lllp = (LinearLayout.LayoutParams)prevButton.getLayoutParams();
        lllp.width = LayoutParams.WRAP_CONTENT;
        lllp.height = LayoutParams.WRAP_CONTENT;
        lllp.rightMargin = BUTTON_MARGIN;
        // Each button takes half of the row's weight sum of 1, so the two split the width evenly
        // around their margins.
        lllp.weight = 0.5f;
        prevButton.setLayoutParams(lllp);
        prevButton.setText(R.string.Previous, BufferType.SPANNABLE);
        prevButton.setPadding(NAV_BUTTON_PADDING, prevButton.getPaddingTop(), NAV_BUTTON_PADDING, prevButton.getPaddingBottom());
        prevButton.setGravity(Gravity.CENTER);

        nextButton = new TFButton(context);
        buttonLayout.addView(nextButton);
        lllp = (LinearLayout.LayoutParams)nextButton.getLayoutParams();
        lllp.width = LayoutParams.WRAP_CONTENT;
        lllp.height = LayoutParams.WRAP_CONTENT;
        lllp.leftMargin = BUTTON_MARGIN;
        lllp.weight = 0.5f;
        nextButton.setLayoutParams(lllp);
        nextButton.setText(R.string.Next, BufferType.SPANNABLE);
        nextButton.setPadding(NAV_BUTTON_PADDING, nextButton.getPaddingTop(), NAV_BUTTON_PADDING, nextButton.getPaddingBottom());
        nextButton.setGravity(Gravity.CENTER);

        // attach button handlers for next and prev buttons
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons are hidden at the ends, so the flipper's wrap-around from last page
                // to first is never reached through them.
                helpFlipper.showNext();
                updateButtons();
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpFlipper.showPrevious();
                updateButtons();
            }
        });

        // update the button state for the first page
        updateButtons();
    }

    /**
     * Expects at least one page, since the current view is dereferenced. INVISIBLE keeps a hidden
     * button's space so the other stays in place; GONE is used only for a single page and
     * collapses both. With three pages, page 0 shows only Next, page 2 only Previous and page 1
     * both.
     */
    private void updateButtons() {
        View view = helpFlipper.getCurrentView();
        // The parent is the flipper itself, so child counts and positions here are page counts and
        // page indices.
        ViewFlipper parent = (ViewFlipper)view.getParent();

        if (parent.getChildCount()==1) {
            // only one child, disable and hide both next and previous buttons
            nextButton.setEnabled(false);
            nextButton.setVisibility(View.GONE);
            prevButton.setEnabled(false);
            prevButton.setVisibility(View.GONE);
        } else if (parent.getChildAt(0)==view) {
            // first child, enable next button, disable previous button
            nextButton.setEnabled(true);
            nextButton.setVisibility(View.VISIBLE);
            prevButton.setEnabled(false);
            prevButton.setVisibility(View.INVISIBLE);
        } else if (parent.getChildAt(parent.getChildCount()-1)==view) {
            // last child, disable next button, preserve layout for previous one
            nextButton.setEnabled(false);
            nextButton.setVisibility(View.INVISIBLE);
            prevButton.setEnabled(true);
            prevButton.setVisibility(View.VISIBLE);
        } else {
            // mid child, enable both buttons
            nextButton.setEnabled(true);
            nextButton.setVisibility(View.VISIBLE);
            prevButton.setEnabled(true);
            prevButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * number is the page index in the flipper; setHelps must have run, and every page is a
     * TFTextView, so the cast holds.
     */
    public void setText(int number, String text) {
        TFTextView t = (TFTextView)helpFlipper.getChildAt(number);
        t.setText(text);
    }

    /**
     * Same as the String overload, but keeps any styled spans in the text.
     */
    public void setText(int number, CharSequence formatted) {
        TFTextView t = (TFTextView)helpFlipper.getChildAt(number);
        t.setText(formatted);
    }

}
