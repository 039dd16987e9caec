/*
 * Draws a level-select button for one game dimension and level. The label comes from a string
 * array or from the level number, and the background comes from the dimension. onDraw overlays
 * either a centred lock, or a star and a score badge, on top of the normal button drawing. init
 * loads the paints and bitmaps into static fields only once, so every instance shares them.
 * Callers must use the six-argument setParams before the four-argument one or setLocked, because
 * updateBackground switches on the dimension that only the former sets. Each setter refreshes the
 * background and enabled state, and onDraw reads the stored fields on every redraw.
 */
package com.garvomex.adhd.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;

import com.garvomex.adhd.ADHDApplication;
import com.garvomex.adhd.ADHDApplication.DIMENSION;
import com.garvomex.adhd.BitmapHelper;
import com.garvomex.adhd.R;

public class GameButton extends TFButton {
    Context context;

    // params
    public DIMENSION dimension;
    public int level;
    public int score;
    public int stars;
    public int ribbons;
    /**
     * When true, the button is disabled and onDraw shows only the lock, with no stars or score.
     */
    public boolean isLocked;

    // drawing stuff
    private static Bitmap lock;
    /**
     * Each source rect spans its whole bitmap, so drawBitmap copies the full image into dest.
     */
    private static Rect lockRect;
    static Paint paint;
    /**
     * Per-instance scratch rects reused in onDraw; dest is overwritten for every element drawn,
     * and bounds always spans the whole view.
     */
    private Rect dest;

    /**
     * Index i holds the image for i+1 stars, and onDraw picks it with stars-1.
     */
    private static Bitmap[] star;
    private static Rect[] starRect;
    private static Bitmap ribbon;
    private static Rect ribbonRect;
    private static Bitmap scoreboard;
    private static Rect scoreboardRect;
    /**
     * White, centred, anti-aliased text in the app font; used only for the score.
     */
    static Paint scorePaint;
    private Rect bounds;

    public GameButton(Context context) {
        super(context);
        init(context);
    }

    public GameButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GameButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Static fields are loaded only while still null, so the first GameButton created pays the
     * decoding cost and later instances reuse the same bitmaps and paints.
     */
    private void init(Context context) {
        this.context = context;

        setGravity(Gravity.CENTER);
        setTextSize(16);

        dest = new Rect();
        bounds = new Rect();

        // load resources

        // paint
        if (paint==null) { paint = new Paint(); }
        if (scorePaint==null) {
            scorePaint = new Paint();
            scorePaint.setTypeface(ADHDApplication.font);
            scorePaint.setTextAlign(Align.CENTER);
            scorePaint.setAntiAlias(true);
            scorePaint.setColor(0xFFFFFFFF);
        }

        // star
        if (star==null) {
            // Only the first three slots are filled, one per star image.
            star = new Bitmap[ADHDApplication.MAX_STARS];
            star[0] = BitmapHelper.loadBitmap(getResources(), R.drawable.star1, true);
            star[1] = BitmapHelper.loadBitmap(getResources(), R.drawable.star2, true);
            star[2] = BitmapHelper.loadBitmap(getResources(), R.drawable.star3, true);
        }
        if (starRect==null) {
            starRect = new Rect[ADHDApplication.MAX_STARS];
            starRect[0] = new Rect(0, 0, star[0].getWidth(), star[0].getHeight());
            starRect[1] = new Rect(0, 0, star[1].getWidth(), star[1].getHeight());
            starRect[2] = new Rect(0, 0, star[2].getWidth(), star[2].getHeight());
        }

        // ribbon
        if (ribbon==null) { ribbon = BitmapHelper.loadBitmap(getResources(), R.drawable.ribbon, true); }
        if (ribbonRect==null) { ribbonRect = new Rect(0, 0, ribbon.getWidth(), ribbon.getHeight()); }

        // scoreboard
        if (scoreboard==null) { scoreboard = BitmapHelper.loadBitmap(getResources(), R.drawable.scoreboard, true); }
        if (scoreboardRect==null) { scoreboardRect = new Rect(0, 0, scoreboard.getWidth(), scoreboard.getHeight()); }

        // lock
        if (lock==null) { lock = BitmapHelper.loadBitmap(getResources(), R.drawable.lock, true); }
        if (lockRect==null) { lockRect = new Rect(0, 0, lock.getWidth(), lock.getHeight()); }
    }

    /**
     * Sets every field, including the dimension, and derives the label from dimension and level
     * through getButtonText.
     */
    public void setParams(DIMENSION dimension, int level, int score, int stars, int ribbons, boolean isLocked) {
        this.dimension = dimension;
        this.level = level;
        this.score = score;
        this.stars = stars;
        this.ribbons = ribbons;
        this.isLocked = isLocked;

        // set text
        setText(getButtonText(getResources(), dimension, level));

        // set background
        updateBackground();
    }

    /**
     * Keeps the current dimension and label, so the six-argument overload must already have run;
     * otherwise updateBackground switches on a null dimension.
     */
    public void setParams(int score, int stars, int ribbons, boolean isLocked) {
        this.score = score;
        this.stars = stars;
        this.ribbons = ribbons;
        this.isLocked = isLocked;

        // set background
        updateBackground();
    }

    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
        updateBackground();
    }

    /**
     * Picks the background drawable for the dimension; background stays 0 for any constant not
     * listed. Locked buttons are disabled so they ignore clicks.
     */
    private void updateBackground() {
        // set background
        int background = 0;
        switch (dimension) {
            case BENCHMARK: background = R.drawable.button_benchmark; break;
            case AWARENESS: background = R.drawable.button_awareness; break;
            case FOCUS: background = R.drawable.button_focus; break;
            case FLEXIBILITY: background = R.drawable.button_flexibility; break;
            case SUSTAINING: background = R.drawable.button_sustain; break;
            case DISTRACTION: background = R.drawable.button_distraction; break;
            case CALM_CONTROL: background = R.drawable.button_calm; break;
        }
        setEnabled(!isLocked);
        setBackgroundResource(background);
    }

    @Override
    protected void onDraw(Canvas c) {
        // The parent draws the background and text first, so everything below is painted over
        // them.
        super.onDraw(c);

        // draw things differently if we're locked
        if (isLocked) {

            // draw lock
            bounds.set(0,0,getWidth(),getHeight());
            // The lock keeps its native size and is centred: for a 200x100 button and a 40x40
            // lock, dest moves to (80,30).
            float oldWidth = lock.getWidth(), oldHeight = lock.getHeight();
            float newWidth = oldWidth, newHeight = oldHeight;
            dest.set(lockRect);
            dest.offsetTo( (int)(bounds.exactCenterX() - newWidth/2), (int)(bounds.exactCenterY() - newHeight/2) );
            c.drawBitmap(lock, lockRect, dest, paint);

        } else {

            // draw score and stars
            bounds.set(0,0,getWidth(), getHeight());
            dest.set(bounds);

            // decide what to render
            boolean shouldDrawScore = (dimension!=DIMENSION.AWARENESS);
            // AWARENESS shows neither score nor stars, BENCHMARK shows a score but no stars, and
            // every other dimension can show both.
            boolean shouldDrawStars = (dimension!=DIMENSION.BENCHMARK && dimension!=DIMENSION.AWARENESS);

            // compute dest rect
            float left = dest.left, top = dest.top;
            float width = dest.right-left, height = dest.bottom-top;

            // draw the stars
            if (shouldDrawStars && stars>0) {
                float oldStarWidth = 0, oldStarHeight = 0;
                float newStarWidth = 0, newStarHeight = 0;
                // A stars value of 1, 2 or 3 selects star1, star2 or star3; 0 skips this block.
                int index = stars-1;
                oldStarWidth = star[index].getWidth(); oldStarHeight = star[index].getHeight();
                newStarWidth = oldStarWidth; newStarHeight = oldStarHeight;
                dest.right = (int)(dest.left + newStarWidth);
                dest.bottom = (int)(dest.top + newStarHeight);
                // Centres the star horizontally and rests it on the bottom edge: a 60x20 star on a
                // 200x100 button lands at (70,80).
                float start_x = bounds.exactCenterX() - star[index].getWidth()/2.0f,
                      start_y = bounds.bottom - newStarHeight;
                dest.offsetTo((int)start_x, (int)start_y);
                c.drawBitmap(star[index], starRect[index], dest, paint);
            }

            // if we're supposed to draw the score
            if (shouldDrawScore && score>0) {

                // default parameters
                dest.set(bounds);

                // Reached only when score is above zero; x and y become the centre point that the
                // score text is drawn around.
                float x, y;
                float oldWidth, oldHeight, newWidth, newHeight;

                // if we have a ribbon
                if (ribbons>0) {
                    // draw ribbon
                    float oldRibbonWidth = ribbon.getWidth(), oldRibbonHeight = ribbon.getHeight();
                    float newRibbonWidth = oldRibbonWidth, newRibbonHeight = oldRibbonHeight;
                    // The ribbon keeps its native size in the top-right corner, and the score's x
                    // is its horizontal centre.
                    dest.left = (int)(dest.right - newRibbonWidth);
                    dest.bottom = (int)(dest.top + newRibbonHeight);
                    c.drawBitmap(ribbon, ribbonRect, dest, paint);

                    x = dest.exactCenterX();
                    dest.set(bounds);
                    // In the ribbon case the scoreboard is only measured, not drawn: its rect,
                    // shifted 3px left and 3px down from the top-right corner, supplies the
                    // score's y.
                    dest.offset(-3,3);
                    oldWidth = scoreboard.getWidth(); oldHeight = scoreboard.getHeight();
                    newWidth = oldWidth; newHeight = oldHeight;
                    dest.left = (int)(dest.right - newWidth);
                    dest.bottom = (int)(dest.top + newHeight);
                    y = dest.exactCenterY();

                } else {

                    // draw the scoreboard
                    dest.offset(-3,3);
                    oldWidth = scoreboard.getWidth(); oldHeight = scoreboard.getHeight();
                    newWidth = oldWidth; newHeight = oldHeight;
                    // Without a ribbon, the scoreboard itself is drawn in the top-right corner
                    // shifted 3px left and down, and the score is centred in it.
                    dest.left = (int)(dest.right - newWidth);
                    dest.bottom = (int)(dest.top + newHeight);
                    c.drawBitmap(scoreboard, scoreboardRect, dest, paint);

                    x = dest.exactCenterX();
                    y = dest.exactCenterY();

                }

                // draw the score text
                scorePaint.setTextSize(20);
                Rect textRect = new Rect();
                // drawText places text on its baseline, so half the height of a sample two-digit
                // string is added to y to centre the digits vertically; if that height is 14, y
                // grows by 7. Horizontal centring comes from the CENTER alignment.
                scorePaint.getTextBounds("50", 0, 2, textRect);
                y += textRect.height()/2.0f;
                c.drawText(Integer.toString(score), x, y, scorePaint);

            }

        }
    }

    /**
     * BENCHMARK, AWARENESS and FOCUS take the entry at index level of their own string array, so
     * level must lie within that array. Other dimensions show level+1, so level 0 reads "1".
     */
    public static String getButtonText(Resources resources, DIMENSION dimension, int level) {
        String s;

        switch (dimension) {

            case BENCHMARK:
                s = resources.getStringArray(R.array.BenchmarkButtons)[level];
                break;
            case AWARENESS:
                s = resources.getStringArray(R.array.AwarenessButtons)[level];
                break;
            case FOCUS:
                s = resources.getStringArray(R.array.FocusButtons)[level];
                break;
            default:
                s = Integer.toString(level+1);
                break;

        }

        return s;
    }

}
