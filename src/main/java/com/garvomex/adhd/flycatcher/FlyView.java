/*
 * Runs a timed catch-the-fly reaction game: flies spawn on a circle around a net at the screen
 * centre, and a touch counts as a catch only if its reaction time falls inside a window around the
 * fly type's target time. Each frame, draw advances play time, spawns targets and distractors on
 * random countdowns, moves the flies through their START, HIDE and REVEAL states, and then paints
 * the scene. onTouchEvent judges touches against those flies, and addError and finish turn results
 * into misses, streaks, stars and the final statistics stored on the current trial's score.
 * updateRatios narrows the window and fades the net and background as play time grows. onInit must
 * run before onSurfaceChanged, which builds the widgets and radii that draw and onTouchEvent use.
 */
package com.garvomex.adhd.flycatcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.garvomex.adhd.ADHDApplication;
import com.garvomex.adhd.BitmapHelper;
import com.garvomex.adhd.Data.TFEvent;
import com.garvomex.adhd.Data.TFScore;
import com.garvomex.adhd.GameSettings;
import com.garvomex.adhd.GameView;
import com.garvomex.adhd.R;

import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FlyView extends GameView {

    /**
     * Text of the floater shown after each catch; onSurfaceChanged renders it once into a bitmap.
     */
    private static final String PLUS_SCORE = "+1";
    /**
     * Hosting activity; finish uses it to post the completion callback to the UI thread.
     */
    private FlyActivity activity;

    private float dimHeight, dimWidth, midHeight, midWidth, minMid;
    /**
     * Splat bitmaps are sized to the normal fly type's radius.
     */
    private static final int BULLET_SIZE = (int)(1.0f * Fly.TYPE.NORMAL.radius);

    /**
     * Converts reaction time to screen distance: 1 s (1e9 ns) of reaction time maps to 200 px.
     */
    private static final double PIXELS_PER_NANOSECOND = 2e-7;
    private static final double SPEED = 200.0;
    private static final double NANOS_PER_SECOND = 1e9;
    /**
     * Floaters live half a second.
     */
    private static final long SCORE_FLOATER_NANOS = (long)(0.5 * NANOS_PER_SECOND);
    /**
     * Splats last two thirds of a second (666,666,667 ns).
     */
    private static final long BULLET_NANOS = 666666667L;
    /**
     * Shortest reaction time in nanoseconds (0.2 s); the speed gauge uses it as its lower bound.
     */
    private static final long RT_MIN_NANOS = 200000000L;

    /**
     * Catches needed in one game to earn a ribbon.
     */
    private static final int SCORE_RIBBON = 50;
    /**
     * Star thresholds are compared with the longest streak (score.max_run), not the total score.
     */
    private static final int SCORE_STAR_1 = 10;
    private static final int SCORE_STAR_2 = 20;
    private static final int SCORE_STAR_3 = 30;

    /**
     * Fill level from 0 to 1 of each of the three scoreboard stars.
     */
    private float starFractions[] = {0.0f, 0.0f, 0.0f};
    /**
     * Which star the scoreboard should show breaking after a streak ends.
     */
    private boolean starPops[] = new boolean[3];

    private Paint ringPaint, netPaint, netCaughtPaint, goodPaint;
    private Paint bulletEarlyPaint, bulletLatePaint, bulletCatchPaint, bulletCenterPaint;
    private static final float NET_THICKNESS = 3.0f;

    private static final boolean SHOW_RT_CIRCLES = false;

    /**
     * Static, so these counters are shared by every FlyView and reset only in onInit.
     */
    private static int totalTrials;
    private static int totalErrors;
    /**
     * Play time in nanoseconds; it grows only while started, unpaused and out of breath mode, so
     * limits, intro and fade are measured in play time.
     */
    private long totalNanos;

    /**
     * Static configuration and completion callback, both set in onInit.
     */
    private static FlySettings settings;
    private static Runnable onCompleteRunnable;
    private boolean isStarted, isPaused, isCaught, isFinished;
    /**
     * Seconds left until the next target and the next distractor spawn.
     */
    private static double spawnCountdown, distractorCountdown;

    /**
     * Index into settings.getFlyTypes() and the number of flies spawned since the type last
     * changed.
     */
    private static int currentFlyTypeIndex, currentFlyTypeCounter;
    /**
     * currentRTWindow is the full width in nanoseconds of the accepted reaction window, centred on
     * the fly type's target time.
     */
    long currentRTTarget, currentRTWindow;

    /**
     * Progress from 0 to 1 through the intro and fade periods, recomputed each frame by
     * updateRatios.
     */
    private static double introRatio, fadeRatio;

    private static final float SCORE_TEXT_SIZE = 42.0f;

    private static final boolean SHOW_SPEED_GAUGE = false;

    private TFScore score;

    private JarButton jarButton;

    private Bitmap bulletBitmap;

    private float netX, netY;
    /**
     * Radii in pixels around the net centre: spawn circle, hide circle, net ring, and
     * minimum-reaction-time circle.
     */
    double r_spawn, r_hide, r_net, r_min_rt;

    private Random random;

    /**
     * Concurrent queues let the update loops remove items while iterating, and let touches add
     * items while the frame loop reads them.
     */
    private ConcurrentLinkedQueue<Bullet> bullets;
    private ConcurrentLinkedQueue<Fly> flies;
    private ConcurrentLinkedQueue<ScoreFloater> scoreFloaters;

    private Intro intro;
    private TextBitmap plusScore;
    private Background background;
    private Breath breath;

    /**
     * Current streak of catches; any error resets it to zero.
     */
    private int caughtInARow;

    private SpeedAnnulus speedAnnulus;
    private Scoreboard scoreboard;
    private Gauge gauge;

    private FlyTrialTracker trialTracker;
    private Bullet centerBullet;

    /**
     * Target spawn gap is drawn uniformly from 1.5 to 3.0 s.
     */
    private static final double MIN_SPAWN_SECONDS = 1.5;
    private static final double MAX_SPAWN_SECONDS = 3.0;

    /**
     * Every constructor casts the context, so this view must be hosted by a FlyActivity.
     */
    public FlyView(Context context) {
        super(context);
        activity = (FlyActivity)context;
    }

    public FlyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (FlyActivity)context;
    }

    public FlyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        activity = (FlyActivity)context;
    }

    /**
     * Judges a press immediately; every other action, including moves and lifts, only releases the
     * jar button.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            jarButton.touch_down();
            long nano = System.nanoTime();
            // Half the window is allowed on each side of the target time; for example, a 400 ms
            // window with a 1 s target accepts reaction times from 0.8 to 1.2 s.
            long rt_window_half = currentRTWindow >> 1;
            addEvent(TFEvent.TYPE.FLY_TOUCH, event.getX(), event.getY(), nano);

            // The speed gauge is given play time, not the wall-clock nano used for judging.
            if(settings.isGauge()) {
                speedAnnulus.touch(totalNanos);
            }

            // There is no break, so one press judges every untouched target fly on screen at once.
            for(Fly f : flies) {
                //only the first touch on a target fly is judged
                if(f.isTarget && !f.isTouched) {
                    f.isTouched = true;

                    //Bring the fly up to the touch time before judging the reaction
                    f.instantaneousUpdate(nano);

                    // Reaction time runs from the frame the fly first appeared (stimTime) to this
                    // press.
                    long minRT = f.type.rt - rt_window_half;
                    long maxRT = f.type.rt + rt_window_half;
                    long currentRT = nano - f.stimTime;
                    // Too early: the fly is marked missed, so the REVEAL removal in draw does not
                    // count it again.
                    if(currentRT < minRT) {
                        f.isMissed = true;
                        f.state = Fly.STATE.REVEAL;
                        addEvent(TFEvent.TYPE.FLY_MISS, f.x, f.y, nano);
                        addError(f.x, f.y);
                        // Splat feedback appears only when splats are on and the settings have not
                        // switched feedback off for the current trial count.
                        if(settings.isSplats() && !settings.testFeedbackOff(totalTrials)) {
                            bullets.add(new Bullet(
                                    bulletBitmap,
                                    bulletEarlyPaint,
                                    BULLET_NANOS,
                                    f.x,
                                    f.y,
                                    0xFFFF0000
                            ));
                        }
                        score.misses++;
                        trialTracker.hit(false, nano);
                    } else if (currentRT > maxRT) {
                        f.isMissed = true;
                        f.state = Fly.STATE.REVEAL;
                        addEvent(TFEvent.TYPE.FLY_MISS, f.x, f.y, nano);
                        addError(f.x, f.y);
                        if(settings.isSplats() && !settings.testFeedbackOff(totalTrials)) {
                            bullets.add(new Bullet(
                                    bulletBitmap,
                                    bulletLatePaint,
                                    BULLET_NANOS,
                                    f.x,
                                    f.y,
                                    0xFFFFFF00
                            ));
                        }
                        score.misses++;
                        trialTracker.hit(false, nano);
                    } else {
                        //We hit it right...
                        flies.remove(f);
                        // Makes drawNet fill the net for the next frame only.
                        isCaught = true;
                        addEvent(TFEvent.TYPE.FLY_CATCH, f.x, f.y, nano);

                        if(settings.isSplats() && !settings.testFeedbackOff(totalTrials)) {
                            bullets.add(new Bullet(
                                    bulletBitmap,
                                    bulletCatchPaint,
                                    BULLET_NANOS,
                                    f.x,
                                    f.y,
                                    0xFF00FF00
                            ));
                        }

                        score.score++;
                        trialTracker.hit(true, nano);
                        caughtInARow++;

                        // The longest streak only grows, so earned stars are never lost.
                        if(caughtInARow > score.max_run) {
                            score.max_run = caughtInARow;
                        }

                        // For example, a best streak of 23 gives 2 stars.
                        if(score.max_run >= SCORE_STAR_3) {
                            score.stars = 3;
                        } else if (score.max_run >= SCORE_STAR_2) {
                            score.stars = 2;
                        } else if (score.max_run >= SCORE_STAR_1) {
                            score.stars = 1;
                        }

                        // The next star fills by current streak over that star's threshold; for
                        // example, with 1 star and a streak of 5, the second star shows 5/20 =
                        // 0.25.
                        switch(score.stars) {
                            case 0:
                                starFractions[0] = Math.max(0.0f, ((float)caughtInARow)/((float)SCORE_STAR_1));
                                starFractions[1] = 0.0f;
                                starFractions[2] = 0.0f;
                                break;
                            case 1:
                                starFractions[0] = 1.0f;
                                starFractions[1] = Math.max(0.0f, ((float)caughtInARow)/((float)SCORE_STAR_2));
                                starFractions[2] = 0.0f;
                                break;
                            case 2:
                                starFractions[0] = 1.0f;
                                starFractions[1] = 1.0f;
                                starFractions[2] = Math.max(0.0f, ((float)caughtInARow)/((float)SCORE_STAR_3));
                                break;
                            case 3:
                                starFractions[0] = 1.0f;
                                starFractions[1] = 1.0f;
                                starFractions[2] = 1.0f;
                                break;
                            default:
                        }

                        // The floater travels from just above the net centre toward the top-right
                        // score area.
                        scoreFloaters.add(new ScoreFloater(
                            plusScore,
                            new float[]{
                                    netX ,
                                    netY  - SCORE_TEXT_SIZE
                            },
                            new float[]{
                                    dimWidth - 100.0f,
                                    92.0f
                            },
                            SCORE_FLOATER_NANOS
                        ));
                    }
                }
            }

            return true;
        }

        // Also reached for any non-press action.
        jarButton.touch_up();
        return true;
    }

    /**
     * Resets all per-game state, including the static fields, and binds this game's score object
     * from the current trial.
     */
    @Override
    public void onInit(GameSettings gameSettings, Runnable onCompleteRunnable) {
        random = new Random();
        trialTracker = new FlyTrialTracker();
        this.score = ADHDApplication.getCurrentTrial().score;
        settings = (FlySettings)gameSettings;
        currentFlyTypeIndex = 0;
        currentFlyTypeCounter = 0;
        introRatio = 0.0;
        fadeRatio = 0.0;
        // Window and target time start from the first configured fly type and the initial window
        // setting.
        currentRTTarget = settings.getFlyTypes()[currentFlyTypeIndex].rt;
        currentRTWindow = settings.getRTWindowInitial();
        FlyView.onCompleteRunnable = onCompleteRunnable;
        totalTrials = 0;
        totalErrors = 0;
        totalNanos = 0;
        // First target after 2 s of play; distractors start at zero, so the first one spawns on
        // the first running frame when enabled.
        spawnCountdown = 2.0;
        distractorCountdown = 0.0;
        flies = new ConcurrentLinkedQueue<Fly>();
        bullets = new ConcurrentLinkedQueue<Bullet>();
        isStarted = false;
        // The game starts paused; onSurfaceChanged resumes it.
        isPaused = true;
        isCaught = false;
        isFinished = false;

        caughtInARow = 0;

        // Ring paints are strokes so the net is drawn as an outline; updateRatios fades their
        // alpha.
        ringPaint = Util.createStrokePaint(0xFFFF0000, NET_THICKNESS);
        netPaint = Util.createStrokePaint(0xFFFFFF00, NET_THICKNESS);
        goodPaint = Util.createStrokePaint(0xFF00FF00, NET_THICKNESS);

        bulletBitmap = BitmapHelper.loadBitmap(
            getResources(),
            R.drawable.dot,
            BULLET_SIZE,
            BULLET_SIZE,
            false
        );
        // Each splat paint pairs a fill colour with a matching LightingColorFilter, so the single
        // dot bitmap is tinted red, yellow, green or white.
        bulletEarlyPaint = Util.createFillPaint(0xFFFF0000);
        bulletEarlyPaint.setColorFilter(new LightingColorFilter(0xFFFF0000, 0));
        bulletLatePaint = Util.createFillPaint(0xFFFFFF00);
        bulletLatePaint.setColorFilter(new LightingColorFilter(0xFFFFFF00, 0));
        bulletCatchPaint = Util.createFillPaint(0xFF00FF00);
        bulletCatchPaint.setColorFilter(new LightingColorFilter(0xFF00FF00, 0));
        bulletCenterPaint = Util.createFillPaint(0xFFFFFFFF);
        bulletCenterPaint.setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0));
        // Filled paint for the one-frame flash after a catch.
        netCaughtPaint = Util.createFillPaint(0xFFFFFF00);

        // Half-transparent marker drawn at the net centre; onSurfaceChanged sets its position.
        centerBullet = new Bullet(bulletBitmap, bulletCenterPaint, 0, 0.0f, BULLET_NANOS, 0xFFFFFFFF);
        centerBullet.alpha = 128;

        Fly.initialize(getResources());
        // Records the game's dimension and level in the event's x and y fields.
        addEvent(TFEvent.TYPE.DIMENSION, gameSettings.dimension.ordinal(), gameSettings.level, 0);
        // Logs a pause event at the start of the game's event stream.
        onPause();
    }

    @Override
    public void onCreated() { }

    @Override
    public void onDestroyed() { }

    @Override
    public void onResume() {
        // Clears the pause flag, but the game also needs start() before it advances.
        isPaused = false;
        addEvent(TFEvent.TYPE.FLY_RESUME, 0.0f, 0.0f, System.nanoTime());
    }

    @Override
    public void onPause() {
        isPaused = true;
        addEvent(TFEvent.TYPE.FLY_PAUSE, 0.0f, 0.0f, System.nanoTime());
    }

    /**
     * Running requires both isStarted and not isPaused; these only toggle the first flag.
     */
    public void start() {
        isStarted = true;
    }

    public void stop() {
        isStarted = false;
    }

    /**
     * Advances the game by nanoDelta unless paused, unstarted or breathing, then repaints the
     * whole frame; after finish it draws nothing.
     */
    @Override
    public void draw(Canvas canvas, long currentNano, long nanoDelta) {

        if(!isInitialized() || isFinished) { return; }


        //IF WE ARE STARTED AND RUNNING...
        if (isStarted && !isPaused) {
            //IF WE ARE PLAYING AND NOT IN BREATH MODE...
            if (breath == null) {

                // Game time advances only here, outside breath mode.
                totalNanos += nanoDelta;
                double elapsedSeconds = nanoDelta / NANOS_PER_SECOND;

                //CHECK MAX TIME FIRST...
                if (settings.testMaxNanos(totalNanos)) {
                    // Time limit reached: ends the game as a successful completion.
                    finish(true, false);
                    return;
                }

                //WE UPDATE OUR RATIOS ON THE BASIS OF ELAPSED TIME
                updateRatios();

                spawnCountdown -= elapsedSeconds;

                // A long frame triggers at most one spawn, because the countdown is reset rather
                // than carried over.
                if (spawnCountdown <= 0) {
                    spawnFly(currentNano, true);
                    spawnCountdown = MIN_SPAWN_SECONDS + random.nextDouble() * (MAX_SPAWN_SECONDS - MIN_SPAWN_SECONDS);
                }

                if(settings.isDistractors()) {
                    distractorCountdown -= elapsedSeconds;

                    if(distractorCountdown <= 0) {
                        spawnFly(currentNano, false);
                        distractorCountdown = ((MIN_SPAWN_SECONDS + random.nextDouble() * (MAX_SPAWN_SECONDS - MIN_SPAWN_SECONDS)) / 2.0);  //distractors spawn at half the target interval
                    }
                }

                // Splats age only while splats are on; dead ones are dropped during the same pass.
                if(settings.isSplats()) {
                    for(Bullet bullet : bullets) {
                        boolean isAlive = bullet.update(nanoDelta, 0);
                        if(!isAlive) {
                            bullets.remove(bullet);
                        }
                    }
                }

                //WE UPDATE ALL THE FLIES BASED ON THEIR POSITIONS
                //AND THE ROUND
                for (Fly fly : flies) {
                    // Moves the fly, then its distance from the net is recorded so the HIDE case
                    // can tell whether it is moving outward.
                    fly.update(elapsedSeconds, currentNano);

                    //WE UPDATE THEIR PREVIOUS RADIAL DISTANCE
                    fly.previousDistance = fly.currentDistance;
                    fly.currentDistance = midDistance(fly);

                    //WE UPDATE THE NEW STATE
                    switch(fly.state) {
                        // Until the fly has displayed, each frame logs a stimulus and moves
                        // stimTime forward, so reaction time counts from the first shown frame.
                        case START:
                            if(!fly.hasDisplayed) {
                                if(settings.isGauge()) {
                                    speedAnnulus.stimulus(totalNanos);
                                }

                                addEvent(TFEvent.TYPE.FLY_TARGET_STIMULUS, fly.x, fly.y, currentNano);
                                fly.stimTime = currentNano;
                            }

                            // r_hide is 0 until the fade period starts, so flies cannot hide
                            // before then.
                            if(fly.hasDisplayed && fly.currentDistance < r_hide) {
                                fly.state = Fly.STATE.HIDE;
                            }
                            break;
                        case HIDE:
                            // Reveals a hidden fly once it is moving away from the centre and has
                            // passed the net ring.
                            if(fly.previousDistance < fly.currentDistance && fly.currentDistance >= r_net)  {
                                fly.state = Fly.STATE.REVEAL;
                            }
                            break;
                        // Removes the fly once it passes the hide circle; a target never caught
                        // and never judged here counts as a withheld response and an error.
                        case REVEAL:
                            if (fly.currentDistance > r_hide) {
                                flies.remove(fly);

                                if(fly.isTarget && !fly.isMissed) {
                                    fly.isMissed = true;
                                    addEvent(TFEvent.TYPE.FLY_MISS, fly.x, fly.y, currentNano);
                                    addError(fly.x, fly.y);
                                    trialTracker.withhold(currentNano);
                                }
                            }
                            break;
                    }
                }

                // Floaters age with the same frame time as splats and are removed when expired.
                for(ScoreFloater scoreFloater : scoreFloaters) {
                    boolean isAlive = scoreFloater.update(nanoDelta, 0);
                    if(!isAlive){
                        scoreFloaters.remove(scoreFloater);
                    }
                }

                if(settings.isGauge()) {
                    speedAnnulus.update(nanoDelta, 0);
                }

            } else {
                // Breath mode replaces gameplay until its animation ends; game time is frozen
                // meanwhile.
                boolean isAlive = breath.update(nanoDelta);
                if(!isAlive){
                    breath = null;
                }
            }
        }

        try {
            canvas.drawColor(0xFF000000);

            // The background is drawn only while the intro still has it partly visible.
            if(introRatio < 1.0) {
                drawBack(canvas);
            }

            // Draw order sets layering: splats, flies, net, scoreboard, gauge, jar, intro,
            // floaters, then breath on top.
            if(settings.isSplats()) {
                centerBullet.draw(canvas, 0.0f, 0.0f);
                for (Bullet bullet : bullets) {
                    bullet.draw(canvas, 0.0f, 0.0f);
                }
            }

            drawFlies(canvas, nanoDelta);
            drawNet(canvas);

            scoreboard.draw(canvas, score.score, starFractions, starPops);

            if(SHOW_SPEED_GAUGE || settings.isGauge()) {
                speedAnnulus.drawCentered(canvas, netX, netY);
            }

            jarButton.draw(canvas);

            // When the intro animation ends, it is dropped and the game resumes.
            if(intro != null) {
                boolean isAlive = intro.draw(canvas, nanoDelta);
                if(!isAlive){
                    intro = null;
                    onResume();
                }
            }
            for (ScoreFloater scoreFloater : scoreFloaters) {
                scoreFloater.draw(canvas);
            }

            if(breath != null) {
                breath.draw(canvas);
            }
        } catch (Exception e) { }
    }

    /**
     * Sizes the game to the surface: the net sits at the centre, the widgets are rebuilt, and
     * breath mode begins.
     */
    @Override
    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        dimWidth = width;
        dimHeight = height;
        midWidth = dimWidth / 2.0f;
        midHeight = dimHeight / 2.0f;
        // The smaller half-dimension bounds the circles drawn around the net.
        minMid = Math.min(midWidth, midHeight);
        netX = midWidth;
        netY = midHeight;

        intro = null;
        background = new Background(getResources(), width, height);
        breath = new Breath(getResources(), width, height);
        jarButton = new JarButton(getResources(), width, height);
        scoreboard = new Scoreboard(getContext(), getResources(), width, height);

        if(settings.isGauge()) {
            // For example, 1080x1920 gives minMid 540 and |540-960|/3 = 140, so the radius is
            // 540+140-21 = 659.
            float radius = minMid + Math.abs(midWidth - midHeight) / 3.0f - 21.0f;
            speedAnnulus = new SpeedAnnulus(getResources(), radius, 14.0f, -90.0f, 90.0f, Fly.TYPE.NORMAL.rt, RT_MIN_NANOS, (currentRTWindow>>1), 21.0f);
        }

        // Floater queue is created here, so draw and touch need onSurfaceChanged to have run.
        plusScore = new TextBitmap(PLUS_SCORE, SCORE_TEXT_SIZE, true, 0xFFFFFF00, true);
        scoreFloaters = new ConcurrentLinkedQueue<ScoreFloater>();

        // Flies spawn at the distance matching the normal type's target time; a 1 s target gives
        // 200 px.
        r_spawn = PIXELS_PER_NANOSECOND * Fly.TYPE.NORMAL.rt;
        // Starts at 0 so no fly hides until updateRatios applies the fade.
        r_hide = 0;
        r_min_rt = PIXELS_PER_NANOSECOND * (Fly.TYPE.NORMAL.rt - RT_MIN_NANOS); // current min rt (for rt_window visualization circle)
        // For example, a 500 ms window gives 2e-7 × 250e6 = 50 px.
        r_net = PIXELS_PER_NANOSECOND * (currentRTWindow >> 1); // half of the current rt window

        centerBullet.x = netX;
        centerBullet.y = netY;

        // The intro is null at this point, so the game resumes right after a surface change.
        if(intro == null) {
            onResume();
        }
    }

    /**
     * Spawns one target or distractor on the spawn circle, possibly switching fly type first;
     * reaching the trial limit ends the game instead.
     */
    private void spawnFly(long nano, boolean isTarget) {

        // The limit is checked before counting, and for distractors too, which count toward
        // nothing themselves.
        if(settings.testMaxTrials(totalTrials)) {
            finish(true, false);
            return;
        }

        if (isTarget) {
            totalTrials++;
        }

        //  Define fly position based on the spawning radius and a random angle
        double r = r_spawn;
        // Random angle around the net, so flies arrive from any direction at the same distance.
        double theta = 2.0 * Math.PI * random.nextDouble();

        //  Get fly type
        //**************************************************************************************************************************
        if(settings.isFlyTypeChange()) {
            // The counter counts every spawn, distractors included, since the last type change.
            if(settings.testFlyTypeChange(currentFlyTypeCounter)) {
                settings.resetFlyTypeCounter();
                currentFlyTypeCounter = 0;

                //  Pick a random type, stepping past the current one
                int newType = random.nextInt(settings.getFlyTypes().length);
                // Stepping past the current index guarantees a change when there are two or more
                // types; for example, with 3 types, current 2 and a draw of 2 gives 3, which wraps
                // to 0. With a single type it stays 0.
                if(newType == currentFlyTypeIndex) {
                    newType++;
                }
                if(newType >= settings.getFlyTypes().length) {
                    newType = 0;
                }
                currentFlyTypeIndex = newType;
                // The new type's target time applies to this fly and to later ones.
                currentRTTarget = settings.getFlyTypes()[currentFlyTypeIndex].rt;
            }
            currentFlyTypeCounter++;
        }
        //**************************************************************************************************************************
        Fly fly = new Fly(
            nano,
            settings.getFlyTypes()[currentFlyTypeIndex],
            isTarget,
            (float)(r * Math.cos(theta)) + netX,
            (float)(r * Math.sin(theta)) + netY,
            netX,
            netY
        );

        // Only targets are tracked for reaction-time statistics.
        if(fly.isTarget) {
            trialTracker.spawn(fly.type, nano);
        }
        flies.add(fly);
    }

    /**
     * Euclidean distance between two points.
     */
    public float distance(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return FloatMath.sqrt(x*x+y*y);
    }

    /**
     * Distance from a fly to the net centre, used for the state changes in draw.
     */
    public float midDistance(Fly fly) {
        return distance(fly.x, fly.y, netX, netY);
    }

    private void drawBack(Canvas canvas) {
        background.draw(canvas);
    }

    private void drawFlies(Canvas canvas, long nanoDelta) {
        for (Fly fly : flies) {
            fly.draw(canvas, true);
        }
    }

    /**
     * Shows the net only until the fade completes; after a catch it fills once, then outlines.
     */
    private void drawNet(Canvas c) {
        if(fadeRatio < 1.0) {
            if(isCaught) {
                c.drawCircle(netX, netY, (float) r_net, netCaughtPaint);
            }
            c.drawCircle(netX, netY, (float) r_net, goodPaint);
        }
        // Reset on every call, so the caught fill lasts a single frame.
        isCaught = false;
    }

    /**
     * Wraps each event as a FlyEvent with a zero last field and appends it to the current trial.
     */
    private void addEvent(TFEvent.TYPE type, float x, float y, long nanotime) {
        FlyEvent flyEvent = new FlyEvent(type, nanotime, x, y, 0.0f);
        ADHDApplication.addEventToTrial(flyEvent);
    }

    /**
     * Counts an error, breaks the streak, and ends the game when the error limit is reached; it
     * does nothing after finish.
     */
    private void addError(float x, float y) {
        if(!isFinished) {
            totalErrors++;

            // A broken streak pops the star being filled and empties it, while earned stars stay
            // full; with all 3 earned, no star pops.
            if(caughtInARow > 0) {
                switch (ADHDApplication.getCurrentTrial().score.stars) {
                    case 0:
                        starPops[0] = true;
                        starPops[1] = false;
                        starPops[2] = false;
                        starFractions[0] = 0.0f;
                        starFractions[1] = 0.0f;
                        starFractions[2] = 0.0f;
                        break;
                    case 1:
                        starPops[0] = false;
                        starPops[1] = true;
                        starPops[2] = false;
                        starFractions[0] = 1.0f;
                        starFractions[1] = 0.0f;
                        starFractions[2] = 0.0f;
                        break;
                    case 2:
                        starPops[0] = false;
                        starPops[1] = false;
                        starPops[2] = true;
                        starFractions[0] = 1.0f;
                        starFractions[1] = 1.0f;
                        starFractions[2] = 0.0f;
                        break;
                    case 3:
                        starPops[0] = false;
                        starPops[1] = false;
                        starPops[2] = false;
                        starFractions[0] = 1.0f;
                        starFractions[1] = 1.0f;
                        starFractions[2] = 1.0f;
                        break;
                    default:

                }
            }
            caughtInARow = 0;

            // Error limit reached is treated as a completed game.
            if(settings.testMaxErrors(totalErrors)) {
                finish(true, false);
            }
        }
    }

    /**
     * Runs only once; it finalises the score, copies the tracker's reaction-time statistics into
     * it, and posts the completion callback to the UI thread.
     */
    void finish(boolean isFinishedBySuccessfulCompletion, boolean requestRestart) {
        if(!isFinished) {
            isFinished = true;

            // is_complete is set only for successful completion; every call in this class passes
            // true.
            if (isFinishedBySuccessfulCompletion) {
                score.is_complete = true;
            }

            ADHDApplication.getCurrentTrial().setRestartRequested(requestRestart);
            // One ribbon when the score reaches 50 catches, otherwise none.
            score.ribbons = score.score >= SCORE_RIBBON ? 1 : 0;
            // The standard deviation must be computed before the tracker's fields are copied.
            trialTracker.calculateSD();
            score.rt_average = trialTracker.rt_average;
            score.rt_sd = trialTracker.rt_sd;
            score.switch_rate = trialTracker.switch_rate;
            score.non_switch_rate = trialTracker.non_switch_rate;

            activity.runOnUiThread(onCompleteRunnable);
        }
    }

    /**
     * Recomputes intro and fade progress from play time, then updates the net and hide radii.
     */
    private void updateRatios() {
        if(settings.testIntroPeriod(totalNanos)) {
            introRatio = settings.introFraction(totalNanos);
            // The background alpha falls from 255 to 0 over the intro.
            background.setAlpha((int)(255.0 * (1.0 - introRatio)));

            if(settings.isRTWindowNarrows()) {
                // The window narrows linearly; for example, from 600 to 300 ms at introRatio 0.5
                // gives 450 ms.
                currentRTWindow = settings.getRTWindowInitial() - (long)(introRatio * (settings.getRTWindowInitial() - settings.getRTWindowFinal()));
            }
        } else {
            // After the intro, the background is invisible and the final window holds.
            introRatio = 1.0;
            background.setAlpha(0x00);

            if(settings.isRTWindowNarrows()) {
                currentRTWindow = settings.getRTWindowFinal();
            }
        }

        if(settings.testFadePeriod(totalNanos)) {
            fadeRatio = settings.fadeFraction(totalNanos);
            // Net paints fade from 255 to 0 over the fade period.
            int alpha = (int) (255.0 * (1.0 - fadeRatio));
            ringPaint.setAlpha(alpha);
            netPaint.setAlpha(alpha);
            goodPaint.setAlpha(alpha);
            netCaughtPaint.setAlpha(alpha);
        } else {
            fadeRatio = 1.0;
        }

        // The net ring always matches half the current window, so it shrinks as the window
        // narrows.
        r_net = PIXELS_PER_NANOSECOND * (currentRTWindow >> 1);
        // The hide radius grows from 0 to r_spawn as the fade progresses.
        r_hide = Math.min(r_spawn, fadeRatio * r_spawn);

        // Keeps the gauge's scale in step with the current window.
        if(settings.isGauge()) {
            speedAnnulus.updateRatios(Fly.TYPE.NORMAL.rt, RT_MIN_NANOS, (currentRTWindow >> 1));
        }
    }
}
