/*
 * A row of up to five square menu buttons chosen by bit flags. initialize reads three flag masks
 * to decide which buttons exist and which show the inactive background. It creates them through
 * conditionallyCreateButton and createButton and adds them in a fixed order. Fields stay null for
 * buttons that were not included. It must be called once after construction, because the
 * constructors add no buttons.
 */
package com.garvomex.adhd.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garvomex.adhd.R;

public class Menu extends LinearLayout {

    // menu flags
    public static final int BUTTON_NONE = 0x0;
    /**
     * Each flag is a single bit, so masks are built by OR-ing flags together.
     */
    public static final int BUTTON_PLAY = 0x1;
    public static final int BUTTON_SETTINGS = 0x2;
    public static final int BUTTON_PAUSE = 0x4;
    public static final int BUTTON_QUIT = 0x8;
    public static final int BUTTON_HELP = 0x10;

    // margins for the buttons
    private static final int H_MARGIN = 21, V_MARGIN = 7;

    // button size
    public static final int DIM = 64;

    // button references
    public MenuButton playButton;
    public MenuButton settingsButton;
    public MenuButton pauseButton;
    public MenuButton quitButton;
    public MenuButton helpButton;

    // button layout parameters
    LinearLayout.LayoutParams params;

    // Context of owner view
    Context context;

    public Menu(Context context) {
        super(context);
        this.context = context;
    }

    public Menu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Example: includeButtons of BUTTON_PLAY|BUTTON_QUIT (0x9) creates only play and quit, and
     * disabledButtons of BUTTON_QUIT gives quit the inactive background. Buttons are added in the
     * order play, settings, pause, quit, help, regardless of flag order.
     */
    public void initialize(int includeButtons, int bigButtons, int disabledButtons, boolean isMargin) {
        params = new LinearLayout.LayoutParams(DIM, DIM);

        // determine margins
        if (isMargin) {
            params.setMargins(H_MARGIN, V_MARGIN, H_MARGIN, V_MARGIN);
        }

        // initialize buttons
        playButton = this.conditionallyCreateButton(BUTTON_PLAY, R.drawable.button_ui, R.drawable.button_ui, includeButtons, bigButtons, disabledButtons);
        settingsButton = this.conditionallyCreateButton(BUTTON_SETTINGS, R.drawable.button_ui, R.drawable.button_ui, includeButtons, bigButtons, disabledButtons);
        pauseButton = this.conditionallyCreateButton(BUTTON_PAUSE, R.drawable.button_ui, R.drawable.button_ui, includeButtons, bigButtons, disabledButtons);
        quitButton = this.conditionallyCreateButton(BUTTON_QUIT, R.drawable.button_ui, R.drawable.button_ui, includeButtons, bigButtons, disabledButtons);
        helpButton = this.conditionallyCreateButton(BUTTON_HELP, R.drawable.button_ui, R.drawable.button_ui, includeButtons, bigButtons, disabledButtons);

        // add buttons to layout
        if (playButton!=null) { this.addView(playButton); }
        if (settingsButton!=null) { this.addView(settingsButton); }
        if (pauseButton!=null) { this.addView(pauseButton); }
        if (quitButton!=null) { this.addView(quitButton); }
        if (helpButton!=null) { this.addView(helpButton); }
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public class MenuButton extends Button {

        // Backgrounds swapped in by setActive; both may be the same drawable.
        Drawable activeDrawable, inactiveDrawable;

        public MenuButton(Context context) {
            super(context);
        }

        public MenuButton(Context context, Drawable activeDrawable, Drawable inactiveDrawable) {
            super(context);
            this.activeDrawable = activeDrawable;
            this.inactiveDrawable = inactiveDrawable;
        }

        // Only the background changes; the enabled state and click handling stay untouched.
        public void setActive(boolean isActive) {
            if (isActive) {
                this.setBackgroundDrawable(activeDrawable);
            } else {
                this.setBackgroundDrawable(inactiveDrawable);
            }
        }

    }

    /**
     * Returns null when the flag is missing from includeButtons. The label text is chosen by flag,
     * and the CENTER gravity set here replaces the BOTTOM that createButton set.
     */
    private MenuButton conditionallyCreateButton(int buttonFlag, int activeBackgroundID, int inactiveBackgroundID, int includeButtons, int bigButtons, int disabledButtons) {
        MenuButton button = null;
        boolean isBig = hasButton(buttonFlag, bigButtons), isActive = !hasButton(buttonFlag, disabledButtons);

        if (hasButton(buttonFlag, includeButtons)) {
            button = createButton(activeBackgroundID, inactiveBackgroundID, isBig, isActive);
            button.setGravity(Gravity.CENTER);
            switch (buttonFlag) {
                case BUTTON_PLAY: button.setText(">"); break;
                case BUTTON_SETTINGS: button.setText("#"); break;
                case BUTTON_PAUSE: button.setText("||"); break;
                case BUTTON_QUIT: button.setText("X"); break;
                case BUTTON_HELP: button.setText("?"); break;
            }
        }

        return button;
    }

    private boolean hasButton(int buttonFlag, int includeButtons) {
        // True when any bit of buttonFlag is present in the mask.
        return ((includeButtons&buttonFlag)!=0);
    }

    private MenuButton createButton(int activeBackgroundID, int inactiveBackgroundID, boolean isBig, boolean isActive) {
        MenuButton b = new MenuButton(context, context.getResources().getDrawable(activeBackgroundID),
                                               context.getResources().getDrawable(inactiveBackgroundID));
        b.setGravity(Gravity.BOTTOM);
        b.setActive(isActive);
        b.setLayoutParams(params);
        return b;
    }

}
