/*
 * Runs a timed digit-monitoring task on a surface view: after an intro second it alternates a
 * digit for 250 ms with a blank mask for 900 ms, drawing each as a prebuilt glyph bitmap at the
 * screen centre. The per-frame draw call advances a state machine under stateLock, while touches
 * on the UI thread are scored against the tracker of the most recent digit; tapping the target,
 * missing a non-target or tapping twice each add an error. Each digit, mask, touch, pause, resume
 * and the end are logged through recordState into the current trial. onInit must run first, as it
 * creates the lock, paint and shuffled digit order; onSurfaceChanged then builds the bitmaps and
 * the breathing phase that precedes the clock.
 */
package com.garvomex.adhd.monitor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.garvomex.adhd.ADHDApplication;
import com.garvomex.adhd.Averager;
import com.garvomex.adhd.Data.TFEvent;
import com.garvomex.adhd.Data.TFScore;
import com.garvomex.adhd.GameSettings;
import com.garvomex.adhd.GameView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MonitorView extends GameView
{
    private static final double        MAX_NUMBER_SIZE_CM            =  2.9;

    private static final double        MIN_NUMBER_SIZE_CM            =  1.2;

    private static final long          NANOS_PER_MILLI               =  1000000;

    private static final long          NANOS_PER_SECOND              =  1000000000;

    private static final long          MASK_NANOS                    =  NANOS_PER_SECOND * 9 / 10;           //  900ms

    private static final long          INTRO_NANOS                   =  NANOS_PER_SECOND;                    //  1second

    private static final long          NUMBER_NANOS                  =  NANOS_PER_SECOND / 4;                //  250ms

    /**
     * Index 0 of chars holds a space, so the mask phase draws an empty tile; index 1 holds
     * whichever digit the shuffle in onInit placed there, and that digit is the target.
     */
    private static final int           MASK_INDEX                    =  0;

    private static final int           TARGET_INDEX                  =  1;

    private static final int           BACKGROUND_COLOR              =  0xFF000000;

    private static final int           CHAR_COLOR                    =  0xFF808080;

    private static final int           BAD_COLOR                     =  0xFF800000;

    private static final double        TEXT_SCALE_FACTOR             =  1.3666666666666665;

    /**
     * Every digit shown gets a tracker appended here; onInit replaces the queue.
     */
    private static ConcurrentLinkedQueue <TrialTracker> trialTrackers;

    /**
     * Tracker of the last digit shown; touches during both that digit and the following mask land
     * on it, because it is replaced only when the next digit appears.
     */
    private static TrialTracker        currentTrialTracker;

    private static Runnable            onCompleteRunnable;

    /**
     * Guards the state shared between draw on the drawing thread and the touch, pause and resume
     * handlers; it is created in onInit, so those handlers need onInit to have run.
     */
    private static Object              stateLock;

    private static MonitorSettings     settings;

    /**
     * One mutable event reused by recordState for every logged event; its elapsed-time fields also
     * drive the state machine.
     */
    private static MonitorEvent        state;

    private static Averager            frameDeltaAverager;

    /**
     * Upcoming chars indices, filled nine at a time by appendRun.
     */
    private static ConcurrentLinkedQueue <Integer> runningIndices;

    private static SARTChar            SARTChars [];

    private static SARTChar            BadSARTChars [];

    /**
     * Static and shuffled in place by onInit, so the permutation carries over between runs; only
     * indices 1 to 9 move.
     */
    private static char []             chars                         = {' ',   '3',   '1',   '2',   '4',   '5',   '6',   '7',   '8',   '9'};

    private static Paint               paint;

    private static float               centerX;

    private static float               centerY;

    private static Breath              breath;

    private static Random              random;

    private static long                averageDelta;

    /**
     * Half the averaged frame time is added to elapsed times before each deadline test, so a phase
     * ends on the frame nearest its deadline rather than the first frame past it.
     */
    private static long                halfAverageDelta;

    private static int                 displayIndex;

    private static int                 hitTargets, missedTargets, hitNonTargets, missedNonTargets, doubleTaps, totalErrors, currentTrialCount;

    private static boolean             isTrialFinished,
                                       isStarted,
                                       isNewState,
                                       isPaused;

    /**
     * Set by finish to the run time counted by draw, which leaves out breathing and paused time.
     */
    public  static long                sessionNanos;
    /**
     * Point on the nanosSinceStart clock at which the score next gains a point.
     */
    public  static long                nextSecond;
    private TFScore                    score;
    MonitorActivity                    activity;

    public MonitorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // The hosting Context must be a MonitorActivity or this cast throws ClassCastException;
        // finish later closes that activity.
        activity = (MonitorActivity)context;
    }

    public MonitorView(Context context)
    {
        super(context);

        activity = (MonitorActivity)context;
    }

    public MonitorView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        activity = (MonitorActivity)context;
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        // Only finger-down events count, and nothing is recorded while paused.
        if(event.getAction() == MotionEvent.ACTION_DOWN && !isPaused)
        {
            synchronized(stateLock)
            {
                long nanotime = System.nanoTime();
                recordState(TFEvent.TYPE.MONITOR_TOUCH, event.getX(), event.getY(), nanotime);

                // Touches before the first digit are logged but not scored.
                if(currentTrialTracker != null)
                {
                    currentTrialTracker.hit(nanotime);

                    // hit has already incremented hitCount, so a second or later tap on the same
                    // digit counts as a double tap and an error instead of a hit.
                    if(currentTrialTracker.hitCount > 1)
                    {
                        doubleTaps++;
                        addError();
                    }
                    else if(currentTrialTracker.charIndex == TARGET_INDEX)
                    {
                        // Tapping the target is counted as a hit and also as an error; taps are
                        // expected only on non-target digits.
                        hitTargets++;
                        addError();
                    }
                    else
                        hitNonTargets++;
                }
            }
        }

        // Returning true keeps the rest of the gesture's events coming to this view.
        return(true);
    }

    public void onInit(GameSettings gameSettings, Runnable runnable)
    {
        onCompleteRunnable = runnable;

        state              = new MonitorEvent();
        isStarted          = false;
        // Starts paused; onResume must clear this before draw advances anything.
        isPaused           = true;
        isTrialFinished    = false;
        stateLock          = new Object();
        isNewState         = true;
        displayIndex       = 0;
        settings           = (MonitorSettings)gameSettings;
        score              = ADHDApplication.getCurrentTrial().score;
        state.type         = TFEvent.TYPE.MONITOR_INVALID;
        state.currentState = MonitorEvent.STATE.MONITOR_INTRO;
        state.nextState    = MonitorEvent.STATE.MONITOR_INTRO;
        state.nanosSinceStart    = 0;
        state.nanosSinceState    = 0;
        sessionNanos       = 0;
        nextSecond         = NANOS_PER_SECOND;
        hitNonTargets      = missedNonTargets = hitTargets = missedTargets = doubleTaps = totalErrors = 0;
        currentTrialTracker = null;
        trialTrackers       = new ConcurrentLinkedQueue<TrialTracker>();
        random              = new Random();
        currentTrialCount   = 0;
        runningIndices      = new ConcurrentLinkedQueue<Integer>();
        LinkedList<String> list = new LinkedList<String>();

        // Digits at indices 1 to 9 are shuffled among themselves, so the target at index 1 is a
        // random digit each run.
        for(int i = TARGET_INDEX; i < chars.length; i++)
            list.add("" + chars[i]);

        Collections.shuffle(list, random);

        for(int i = TARGET_INDEX; i < chars.length; i++)
            chars[i] = list.poll().charAt(0);

        // Seeds the first run of nine indices so getNextIndex has something to poll.
        appendRun(-1);

        frameDeltaAverager = new Averager(7);
        
        paint              = new Paint();

        // The dimension ordinal and level travel in the event's x and y fields.
        recordState(TFEvent.TYPE.DIMENSION, gameSettings.dimension.ordinal(), gameSettings.level);
    }

    public void onCreated()
    {
    }

    public void onResume()
    {
        synchronized(stateLock)
        {
            isPaused = false;
            recordState(TFEvent.TYPE.MONITOR_RESUME, 0, 0);
        }
    }

    public void onPause()
    {
        synchronized(stateLock)
        {
            isPaused = true;
            recordState(TFEvent.TYPE.MONITOR_PAUSE, 0, 0);
        }
    }

    public void onDestroyed()
    {
    }

    public void start()
    {
        isStarted   = true;
    }

    public void stop()
    {
        isStarted   = false;
    }

    /**
     * Runs at most once per onInit, guarded by isTrialFinished; later calls from draw or addError
     * do nothing.
     */
    void finish(boolean isFinishedBySuccessfulCompletion, boolean requestRestart)
    {
        if(!isTrialFinished)
        {
            isTrialFinished = true;

            if(isFinishedBySuccessfulCompletion)
                score.is_complete = true;

            ADHDApplication.getCurrentTrial().setRestartRequested(requestRestart);

            isNewState            = true;
            state.nanosSinceState = 0;
            // Setting both states to END stops the switch in draw from moving on and makes
            // addError ignore further errors.
            state.currentState = state.nextState = MonitorEvent.STATE.MONITOR_END;
            recordState(TFEvent.TYPE.MONITOR_END, 0, 0);
            // Elapsed run time as advanced by draw, excluding breathing and paused frames.
            sessionNanos = state.nanosSinceStart;
            activity.finish();
        }
    }

    /**
     * Each frame clears the screen, then, only while started, resumed and not finished, advances
     * the clocks, checks the time limit and runs one step of the state machine before drawing the
     * current glyph.
     */
    public void draw(Canvas canvas, long nanoTime, long nanoDelta)
    {
        if(isInitialized())
        {
            canvas.drawColor(BACKGROUND_COLOR);

            try
            {
                synchronized(stateLock)
                {
                    if(isStarted && !isPaused && !isTrialFinished)
                    {
                        // While the breathing phase runs neither clock advances, so the intro
                        // second only begins once Breath.update returns false.
                        if(breath != null)
                        {
                            if(!breath.update(nanoDelta))
                                breath = null;
                        }
                        else
                        {
                            state.nanosSinceStart += nanoDelta;
                            state.nanosSinceState += nanoDelta;

                            if(state.nanosSinceStart >= nextSecond)
                            {
                                // The loop catches up when one frame spans several second marks:
                                // nanosSinceStart jumping from 0.9 s to 2.1 s with nextSecond at 1
                                // s adds two points and leaves nextSecond at 3 s.
                                while(state.nanosSinceStart >= nextSecond)
                                {
                                    nextSecond += NANOS_PER_SECOND;
                                    score.score++;
                                }
                            }
                        }

                        frameDeltaAverager.add((int)nanoDelta);
                        averageDelta     = frameDeltaAverager.longAverage();
                        halfAverageDelta = averageDelta >> 1;

                        // Ends the run successfully once the settings' time limit, tested half a
                        // frame early, is reached.
                        if(settings.testMaxNanos(state.nanosSinceStart + halfAverageDelta))
                            finish(true, false);

                        if(!isTrialFinished)
                        {
                            switch(state.currentState)
                            {
                                case MONITOR_INTRO:
                                    if(isNewState)
                                        isNewState = false;

                                    // With a 16 ms average frame, halfAverageDelta is 8 ms, so the
                                    // intro ends on the first frame where nanosSinceState reaches
                                    // 992 ms.
                                    if(state.nanosSinceState + halfAverageDelta >= INTRO_NANOS)
                                    {
                                        state.nanosSinceState = 0;
                                        isNewState = true;
                                        // Trials are counted from here, one per completed mask.
                                        currentTrialCount = 0;
                                        state.nextState = MonitorEvent.STATE.MONITOR_SHOW_NUMBER;
                                    }

                                    break;

                                case MONITOR_SHOW_MASK:
                                    if(isNewState)
                                    {
                                        isNewState   = false;
                                        displayIndex = MASK_INDEX;
                                        recordState(TFEvent.TYPE.MONITOR_MASK, 0, 0);
                                    }

                                    if(state.nanosSinceState + halfAverageDelta >= MASK_NANOS)
                                    {
                                        state.nanosSinceState = 0;
                                        isNewState = true;
                                        currentTrialCount++;
                                        state.nextState = MonitorEvent.STATE.MONITOR_SHOW_NUMBER;

                                        if(settings.testMaxTrials(currentTrialCount))
                                            finish(true, false);
                                    }

                                    break;

                                case MONITOR_SHOW_NUMBER:
                                    if(isNewState)
                                    {
                                        isNewState = false;
                                        displayIndex = getNextIndex();

                                        // Scores the previous digit before its tracker is
                                        // replaced: no tap on the target is a correct withhold,
                                        // while no tap on a non-target is an error.
                                        if(currentTrialTracker != null && currentTrialTracker.hitCount == 0)
                                        {
                                            if(currentTrialTracker.charIndex == TARGET_INDEX)
                                                missedTargets++;
                                            else
                                            {
                                                missedNonTargets++;
                                                addError();
                                            }
                                        }

                                        // The frame time passed in becomes the digit's show time,
                                        // matching the frame that draws it below.
                                        currentTrialTracker = new TrialTracker(displayIndex, nanoTime);
                                        trialTrackers.add(currentTrialTracker);
                                        if(displayIndex == TARGET_INDEX)
                                            recordState(TFEvent.TYPE.MONITOR_NUMBER_TARGET, 0, 0, nanoTime);
                                        else
                                            recordState(TFEvent.TYPE.MONITOR_NUMBER_NONTARGET, 0, 0, nanoTime);
                                    }

                                    if(state.nanosSinceState + halfAverageDelta >= NUMBER_NANOS)
                                    {
                                        state.nanosSinceState = 0;
                                        isNewState = true;
                                        state.nextState = MonitorEvent.STATE.MONITOR_SHOW_MASK;
                                    }

                                    break;

                                case MONITOR_END:
                                    if(isNewState)
                                        isNewState   = false;

                                    break;
                            }

                            // Cases only set nextState; copying it here keeps one case per frame,
                            // and isNewState makes the new case run its entry step on the
                            // following frame.
                            state.currentState = state.nextState;
                        }
                    }
                    else
                        return;
                }

                // Reached only while running; the intro shows just the background, and the mask
                // draws index 0's blank tile.
                if(state.currentState != MonitorEvent.STATE.MONITOR_INTRO)
                    canvas.drawBitmap(SARTChars[displayIndex].bitmap, centerX - SARTChars[displayIndex].halfWidth, centerY - SARTChars[displayIndex].halfHeight, paint);

                if(breath != null)
                    breath.draw(canvas);
            }
            catch(Exception e)
            {
                // A frame's exception is saved instead of thrown, so the render loop keeps going.
                ADHDApplication.dataManager.saveError(e);
            }
        }
    }

    /**
     * Called from the touch handler and from draw, both holding stateLock; it finishes the run
     * once the settings' error limit is reached.
     */
    private void addError()
    {
        if(state.nextState != MonitorEvent.STATE.MONITOR_END)
        {
            totalErrors++;

            if(settings.testMaxErrors(totalErrors))
                finish(true, false);
        }
    }

    /**
     * Appends a shuffled run of indices 1 to 9, so each block of nine digits shows the target
     * exactly once.
     */
    private void appendRun(int currentIndex)
    {
        int length    = chars.length - 1;
        ArrayList<Integer> list = new ArrayList(length);

        for(int i = TARGET_INDEX; i < chars.length; i++)
            list.add(i);

        Collections.shuffle(list, random);
        runningIndices.addAll(list);
    }

    /**
     * Refilling right after the poll that empties the queue keeps it non-empty, so the next poll
     * never unboxes null.
     */
    private int getNextIndex()
    {
        int index = runningIndices.poll();

        if(runningIndices.size() == 0)
            appendRun(index);

        return(index);
    }

    public String getTarget()
    {
        return(Character.toString(chars[TARGET_INDEX]));
    }

    /**
     * Fills the shared state and logs MonitorEvent.duplicate(state) rather than state itself,
     * since state is reused; the type is then reset to MONITOR_INVALID.
     */
    private void recordState(TFEvent.TYPE type, float x, float y, long nanotime)
    {
        state.type     = type;
        state.nanotime = nanotime;
        state.x        = x;
        state.y        = y;

        ADHDApplication.addEventToTrial(MonitorEvent.duplicate(state));

        state.type     = TFEvent.TYPE.MONITOR_INVALID;
    }

    private void recordState(TFEvent.TYPE type, float x, float y)
    {
        recordState(type, x, y, System.nanoTime());
    }

    /**
     * Rebuilds the glyph tiles and screen centre for the new size, and starts a fresh breathing
     * phase each time it runs.
     */
    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        paint.setDither(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3f);
        paint.setAntiAlias(true);
        paint.setLinearText(false);
        paint.setSubpixelText(true);
        float size = (float)(2.05 * MonitorActivity.pixelsPerYCM * TEXT_SCALE_FACTOR);
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.SANS_SERIF);
        // Each glyph is rendered into a square tile of 256 pixels, or of the text size where that
        // is larger, so that the glyph fits; anything drawn past its edges is cut off.
        int charSizeX = Math.max(256, (int)Math.ceil(size));
        int charSizeY = Math.max(256, (int)Math.ceil(size));

        paint.setColor(CHAR_COLOR);
        SARTChars = new SARTChar[chars.length];

        for(int i = 0; i < SARTChars.length; i++)
            SARTChars[i] = new SARTChar(chars[i], paint, charSizeX, charSizeY);



        // A second set of tiles is built in BAD_COLOR with the same sizes.
        paint.setColor(BAD_COLOR);
        BadSARTChars = new SARTChar[chars.length];

        for(int i = 0; i < SARTChars.length; i++)
            BadSARTChars[i] = new SARTChar(chars[i], paint, charSizeX, charSizeY);

        centerX = (float)width  / 2.0f;
        centerY = (float)height / 2.0f;

        breath  = new Breath(getResources(), width, height);
    }

    /**
     * One per digit shown: its chars index, the time it appeared, the time of the first tap and
     * the tap count.
     */
    class TrialTracker
    {
        public int  hitCount, charIndex;
        public long charNanos, hitNanos;

        public TrialTracker(int charIndex, long nanos)
        {
            this.charIndex = charIndex;
            hitCount = 0;
            charNanos = nanos;
        }

        public void hit(long nanos)
        {
            // Only the first tap's time is kept; later taps just raise hitCount.
            if(hitCount == 0)
                hitNanos = nanos;

            hitCount++;
        }
    }

    /**
     * Prerenders one character into a transparent ARGB tile so draw only has to blit a bitmap
     * centred on the screen.
     */
    public class SARTChar
    {
        int width, height;
        float halfWidth, halfHeight;
        Rect bounds;
        Bitmap bitmap;
        char character;

        public SARTChar(char character, Paint paint, int width, int height)
        {
            this.character = character;
            this.bounds    = new Rect();
            this.width     = width;
            this.height    = height;
            paint.getTextBounds(new char[]{character}, 0, 1, bounds);
            halfWidth      = (float) width  / 2.0f;
            halfHeight     = (float) height / 2.0f;
            bitmap         = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas  = new Canvas(bitmap);
            // A baseline at the tile centre plus half the glyph's bound height centres it
            // vertically: a 100-pixel glyph in a 256 tile gets baseline 178, spanning about 78 to
            // 178; the paint's CENTER alignment centres it horizontally.
            canvas.drawText("" + character, halfWidth, halfHeight + (float)bounds.height() / 2, MonitorView.paint);
        }
    }
}
