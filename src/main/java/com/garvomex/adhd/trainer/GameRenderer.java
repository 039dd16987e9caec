package com.garvomex.adhd.trainer;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLES10;
import android.opengl.GLES11;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import com.garvomex.adhd.ADHDApplication;
import com.garvomex.adhd.Averager;
import com.garvomex.adhd.Data.AdvancedSettings;
import com.garvomex.adhd.Data.TFEvent;
import com.garvomex.adhd.R;

import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceView renderer for the trainer. Its state lives in static fields so the static onPause,
 * onResume and finish calls can reach it. Each new instance overwrites that state, so only the
 * latest renderer is live.
 */
public class GameRenderer implements GLSurfaceView.Renderer {
	
	/**
	 * Force feedback on for images?
	 */
	private static final boolean FEEDBACK = false;

	/**
	 * Invalid texture ID.  Refers to a non-existent texture.
	 */
	static final int INVALID_TEXTURE_ID = -1;
	
	/**
	 * Size of the center fixation cross, in pixels.
	 */
	public static final float SIZE_CENTER = 32;
	
	/**
	 * Size of the pause light, in pixels.
	 */
	public static final float SIZE_LIGHT = 64;
	
	/**
	 * Size of the touch animation, in pixels.
	 */
	public static final float SIZE_TOUCH = 256;
	
	/**
	 * Color to clear the background with.
	 */
	public static final float[] COLOR_BACKGROUND = { 0.49803922f, 0.49803922f, 0.49803922f, 1f };
	
	/**
	 * Color of the semi-transparent pause overlay.
	 */
	public static final float[] COLOR_PAUSE = { 1f, 1f, 1f, 0.5f };
	
	/**
	 * Color to render the background texture image with.
	 */
	public static final float[] COLOR_BACKGROUND_TEXTURE = { 1f, 1f, 1f, 1f };

	/**
	 * Color to render the center fixation cross with.
	 */
	public static final float[] COLOR_CENTER = { 1f, 1f, 1f, 0.25f };
		
	/**
	 * Color to render the touch animation with.
	 */
	private static final float[] COLOR_TOUCH = { 1f, 1f, 1f, 0.33f };
	
	/**
	 * Color to render the good light animation with.
	 */
	private static final float[] COLOR_LIGHT_GOOD = { 0f, 1f, 0f, 1f };
	
	/**
	 * Color to render the bad light animation with.
	 */
	private static final float[] COLOR_LIGHT_BAD = { 1f, 0f, 0f, 1f };

	/**
	 * Must be a TrainerActivity. It is cast to Activity for texture loading and to TrainerActivity
	 * for the exit survey.
	 */
	public static Context context;
	
	/**
	 * The current background texture ID.
	 */
	private static int backgroundTextureID;

	/**
	 * Width and height of the current background texture.
	 */
	private static int[] backgroundWidthHeight;
	
	/**
	 * Current background visual.
	 */
	private static GameSprite backgroundQuad;

	/**
	 * Current visual stimulus texture ID.
	 */
	private static int stimTextureID;

	/**
	 * Visual stimulus.
	 */
	private static GameSprite stimQuad;
	
	/**
	 * Current visual distractor texture ID.
	 */
	private static int distractorTextureID;

	/**
	 * Visual distractor.
	 */
	private static GameSprite distractorQuad;

	/**
	 * Resting pause button texture id.
	 */
	private static int pauseButtonUpTextureID;

	/**
	 * Pressed pause button texture id.
	 */
	private static int pauseButtonDownTextureID;

	/**
	 * Pause overlay visual.
	 */
	private static GameSprite pauseButtonQuad;

	/**
	 * The most recent touch event taken from the queue.
	 */
	private static TrainerEvent polledGameEvent;
	
	/**
	 * System time, in nanoseconds, at which the current frame started.
	 */
	private static long currentTime;
	
	/**
	 * System time, in nanoseconds, at which the previous frame started.
	 */
	private static long previousTime;
	
	/**
	 * The difference in nanoseconds of when the current frame started redrawing
	 * and when the previous frame started redrawing.
	 */
	private static long nanoDelta;

	/**
	 * The average nanoseconds between frames over the last four frames.
	 */
	private long averageDelta;
	
	/**
	 * Half of the average delta between frames.
	 */
	private long halfAverageDelta;
	
	/**
	 * Built with 4 samples in the constructor. It smooths the frame gap passed to the state
	 * machine.
	 */
	private Averager frameDeltaAverager;

	/**
	 * Settings for the game.
	 */
	public static TrainerSettings settings;
	
	/**
	 * State machine for the game.
	 */
	public static GameMachine gameMachine;
	
	/**
	 * The system used for playing sounds on the phone.
	 */
	private static MediaManager mediaManager;

	/**
	 * Rotation of the background around the view axis, in degrees.
	 */
	private float backgroundRotateAngle;
	
	/**
	 * Set in onSurfaceChanged and 0 before it. For example, a radius setting of 0.5 on a 720x1280
	 * screen gives 0.5 * 720 / 2 = 180 px.
	 */
	float minRadius;
	float maxRadius;
	
	long lastSpawnNanos = 0;
	long lastTouchNanos = 0;
	
	private static boolean isPaused;
	public static boolean isPauseButtonDown;
	private static boolean isQuitting;
	
	/**
	 * Queue of touch events received on the UI thread, dequeued on the GL thread.
	 */
	private ConcurrentLinkedQueue<TrainerEvent> touchEvents;
	
	public static Random random;

	/**
	 * Constructor for the GameRenderer.
	 * @param activity Activity associated with this renderer.
	 */
	public GameRenderer(Context activity, TrainerSettings settings) {

		// Static state is reset here, so constructing a renderer restarts pause and quit tracking.
		GameRenderer.settings = settings;
		GameRenderer.isPaused = false;
		GameRenderer.isQuitting = false;
		
		touchEvents = new ConcurrentLinkedQueue<TrainerEvent>();
		frameDeltaAverager = new Averager(4);
		currentTime = System.nanoTime();
		previousTime = currentTime;
		averageDelta = 0;
		halfAverageDelta = 0;
		random = new Random();

		TrainerEvent state = new TrainerEvent();
		state.currentState = TrainerEvent.STATE.OPENING;
		state.nextState = TrainerEvent.STATE.OPENING;
		state.nanosSinceStart = 0;
		state.nanosSinceSchedule = 0;
		state.nanosSinceStimulus = 0;
		
		// The machine starts in OPENING with all elapsed counters at zero.
		gameMachine = new GameMachine(ADHDApplication.getCurrentTrial(), settings, state, true);
		mediaManager = new MediaManager(activity);
		
		backgroundWidthHeight = new int[2];
		backgroundQuad = new GameSprite();
		
		stimQuad = new GameSprite();
		distractorQuad = new GameSprite();
		
		pauseButtonQuad = new GameSprite();
		isPauseButtonDown = false;
		
		GameRenderer.context = activity;
	    
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		
		backgroundTextureID = INVALID_TEXTURE_ID;
		// Fills backgroundWidthHeight with the uploaded size. onSurfaceChanged divides by these
		// values to fit the background.
		backgroundTextureID = GameRendererTextureManager.loadPow2Texture(gl, (Activity) context, R.drawable.background_01, backgroundWidthHeight, false);
		
		// A null size array means the caller does not need the dimensions.
		stimTextureID = GameRendererTextureManager.loadPow2Texture(gl, (Activity) context, R.drawable.gabor, null, false);
		distractorTextureID = GameRendererTextureManager.loadPow2Texture(gl, (Activity) context, R.drawable.fade_dot, null, false);
		pauseButtonUpTextureID = GameRendererTextureManager.loadPow2Texture(gl, (Activity) context, R.drawable.dot, null, false);
		pauseButtonDownTextureID = GameRendererTextureManager.loadPow2Texture(gl, (Activity) context, R.drawable.dot, null, false);
		
		gl.glDisable(GLES10.GL_ALPHA_TEST);
		gl.glEnable(GLES10.GL_BLEND);
		gl.glDisable(GLES10.GL_DEPTH_TEST);
		gl.glEnable(GLES10.GL_DITHER);
		gl.glDisable(GLES10.GL_FOG);
		gl.glDisable(GLES10.GL_LIGHTING);
		gl.glDisable(GLES10.GL_LINE_SMOOTH);
		gl.glDisable(GLES10.GL_MULTISAMPLE);
		gl.glDisable(GLES10.GL_FOG);
		gl.glDisable(GLES10.GL_POINT_SMOOTH);
		// GL_POINT_SPRITE_OES
		gl.glDisable(GLES11.GL_POINT_SPRITE_OES);
		gl.glDisable(GLES10.GL_SAMPLE_ALPHA_TO_COVERAGE);
		gl.glDisable(GLES10.GL_SAMPLE_ALPHA_TO_ONE);
		gl.glDisable(GLES10.GL_SCISSOR_TEST);
		gl.glDisable(GLES10.GL_STENCIL_TEST);
		gl.glEnable(GLES10.GL_TEXTURE_2D);
		gl.glDisable(GLES10.GL_COLOR_MATERIAL);

		gl.glClearColor(GameRenderer.COLOR_BACKGROUND[0], GameRenderer.COLOR_BACKGROUND[1], GameRenderer.COLOR_BACKGROUND[2], GameRenderer.COLOR_BACKGROUND[3]);
		gl.glHint(GLES10.GL_PERSPECTIVE_CORRECTION_HINT, GLES10.GL_FASTEST);
		gl.glShadeModel(GLES10.GL_SMOOTH);
		// Source colour is added unscaled, so texture colours are expected to be premultiplied by
		// alpha.
		gl.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);
		
	}

	public static void onPause(long nanotime) {
		GameRenderer.isPaused = true;
		GameRenderer.gameMachine.pause(nanotime);
	}
	
	public static void onResume(long nanotime) {
		GameRenderer.isPaused = false;
		GameRenderer.gameMachine.resume(nanotime);
	}
	
	public static void onDestroy() {
		GameRenderer.mediaManager.end();
	}
	
	/**
	 * isQuitting is set before finishing so onDrawFrame does not open the exit survey after a
	 * quit.
	 */
	public static void setTrialFinished(boolean isQuit) {
		GameRenderer.isQuitting = isQuit;
		GameRenderer.gameMachine.finish();
	}

	public static boolean isTrialFinished() {
		return GameRenderer.gameMachine.isFinished();
	}
	
	/**
	 * Places a stimulus on one of two circles around the screen centre. Each radius has equal odds
	 * and the angle is uniform. For example, r = 180 and theta = pi/2 gives (0, 180). Always
	 * returns true.
	 */
	private boolean spawnStimulus() {
		long nanoTime = System.nanoTime();
		boolean isDistractor = settings.testDistractor();
		float r = (GameRenderer.random.nextBoolean()) ? minRadius : maxRadius; 
		float theta = random.nextFloat() * 2.0f * (float) Math.PI;
		float x = (float) (r * Math.cos(theta));
		float y = (float) (r * Math.sin(theta));

		gameMachine.spawn(nanoTime);
		// Reads the stage after spawn(). Stages other than 0 to 2 record no event.
		switch (GameRenderer.gameMachine.currentStage) {
		case 0:
			if (isDistractor) {
				GameRenderer.gameMachine.recordEvent(TFEvent.TYPE.TRAINER_NONTARGET_STIMULUS_0, nanoTime, x, y);
			}
			else {
				GameRenderer.gameMachine.recordEvent(TFEvent.TYPE.TRAINER_TARGET_STIMULUS_0, nanoTime, x, y);
			}
			break;
		case 1:
			if (isDistractor) {
				GameRenderer.gameMachine.recordEvent(TFEvent.TYPE.TRAINER_NONTARGET_STIMULUS_1, nanoTime, x, y);
			}
			else {
				GameRenderer.gameMachine.recordEvent(TFEvent.TYPE.TRAINER_TARGET_STIMULUS_1, nanoTime, x, y);
			}
			break;
		case 2:
			if (isDistractor) {
				GameRenderer.gameMachine.recordEvent(TFEvent.TYPE.TRAINER_NONTARGET_STIMULUS_2, nanoTime, x, y);
			}
			else {
				GameRenderer.gameMachine.recordEvent(TFEvent.TYPE.TRAINER_TARGET_STIMULUS_2, nanoTime, x, y);
			}
			break;
		}
		
		// Only targets play the stimulus sound. A distractor is silent.
		if (isDistractor) {
			if (ADHDApplication.advancedSettings.VISUAL_STIM_TYPE != AdvancedSettings.VISUAL_TYPE.OFF) {
				distractorQuad.initialize(true, x, y, random.nextFloat() * 360f, ADHDApplication.advancedSettings.VISUAL_STIM_NANOS);
			}
		}
		else {
			if (ADHDApplication.advancedSettings.IS_AUDIO_STIM) {
				GameRenderer.mediaManager.playStimSound();
			}
			if (ADHDApplication.advancedSettings.VISUAL_STIM_TYPE != AdvancedSettings.VISUAL_TYPE.OFF) {
				stimQuad.initialize(true, x, y, random.nextFloat() * 360f, ADHDApplication.advancedSettings.VISUAL_STIM_NANOS);
			}
		}
		return true;
		
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		gl.glViewport(0, 0, w, h);
		TrainerActivity.screenWidth = w;
		TrainerActivity.screenHeight = h;
		// Screen centre, which the centred projection below uses as its origin.
		TrainerActivity.offsetX = w / 2.0f;
		TrainerActivity.offsetY = h / 2.0f;
		
		minRadius = (ADHDApplication.advancedSettings.VISUAL_STIM_MIN_RADIUS * Math.min(TrainerActivity.screenWidth, TrainerActivity.screenHeight)) / 2.0f;
		maxRadius = (ADHDApplication.advancedSettings.VISUAL_STIM_MAX_RADIUS * Math.min(TrainerActivity.screenWidth, TrainerActivity.screenHeight)) / 2.0f;
		
		GLES10.glViewport(0, 0, w, h);
		GLES10.glMatrixMode(GLES10.GL_PROJECTION);
		GLES10.glLoadIdentity();
		// Units are pixels with (0,0) at screen centre. Near 3 and far 7 enclose z = 0, seen from
		// the eye at z = 5.
		GLES10.glOrthof(-w / 2.0f, w / 2.0f, -h / 2.0f, h / 2.0f, 3, 7);
		
		float backgroundRatio = ((float) backgroundWidthHeight[0]) / backgroundWidthHeight[1];
		float screenRatio = ((float) w) / ((float) h);
		float backgroundScale;
		// Uses the larger scale so the background covers the screen. For example, a 1024x512 image
		// on a 1280x720 screen gives 720/512 = 1.406, which makes it 1440x720.
		if (backgroundRatio > screenRatio) {
			backgroundScale = h / ((float) backgroundWidthHeight[1]);
		}
		else {
			backgroundScale = w / ((float) backgroundWidthHeight[0]);
		}
		if (settings.isRotate()) {
			// Enlarged by sqrt(2) so more of the screen stays covered while the image turns.
			backgroundScale = (float) (backgroundScale * Math.sqrt(2.0));
		}
		
		backgroundQuad.initialize(true, 0f, 0f, 0f, 1, backgroundWidthHeight[0] * backgroundScale, backgroundWidthHeight[1] * backgroundScale, COLOR_BACKGROUND_TEXTURE[3]);
		// Both stimulus quads start hidden. They become visible when spawnStimulus initializes
		// them.
		stimQuad.initialize(false, 0f, 0f, 0f, 0, ADHDApplication.advancedSettings.VISUAL_STIM_SIZE, ADHDApplication.advancedSettings.VISUAL_STIM_SIZE, ADHDApplication.getCurrentTrial().getAlpha());
		distractorQuad.initialize(false, 0f, 0f, 0f, 0, ADHDApplication.advancedSettings.VISUAL_STIM_SIZE, ADHDApplication.advancedSettings.VISUAL_STIM_SIZE, ADHDApplication.getCurrentTrial().getAlpha());
		// Pause light sits in the bottom-left corner, its centre half a light size in from each
		// edge.
		pauseButtonQuad.initialize(true, -w / 2.0f + SIZE_LIGHT / 2, -h / 2.0f + SIZE_LIGHT / 2, 0f, 1, SIZE_LIGHT, SIZE_LIGHT, COLOR_PAUSE[3]);
	
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		currentTime = System.nanoTime();
		nanoDelta = currentTime - previousTime;
		previousTime = currentTime;
		// Averaged as int, so frame gaps above about 2.147 s count as 2.147 s.
		frameDeltaAverager.add((int) Math.min(nanoDelta, Integer.MAX_VALUE));
		averageDelta = frameDeltaAverager.longAverage();
		// Half a frame is the timing tolerance. At about 16.7 ms per frame this is about 8.3 ms.
		halfAverageDelta = averageDelta >> 1;
		
		// True when a stimulus is due this frame.
		if (gameMachine.update(nanoDelta, halfAverageDelta)) {
			spawnStimulus();
		}
		stimQuad.update(nanoDelta, halfAverageDelta);
		distractorQuad.update(nanoDelta, halfAverageDelta);
		// During calibration the trial alpha can change, so it is re-applied every frame.
		if (gameMachine.isCalibrating()) {
			stimQuad.setAlpha(ADHDApplication.getCurrentTrial().getAlpha());
			distractorQuad.setAlpha(ADHDApplication.getCurrentTrial().getAlpha());
		}

		// Take the next queued touch event on this, the GL thread.
		polledGameEvent = touchEvents.poll();
		
		// MODULATE multiplies texture colour by the current colour, which lets quad alpha fade the
		// sprites.
		GLES10.glTexEnvx(GLES10.GL_TEXTURE_ENV, GLES10.GL_TEXTURE_ENV_MODE, GLES10.GL_MODULATE);
		GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT | GLES10.GL_DEPTH_BUFFER_BIT);
		
		GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
		GLES10.glLoadIdentity();
		
		// Basically, our eye position, where we're looking, and which way is up.
		GLU.gluLookAt(gl, 0.0f, 0.0f, 5.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
		
		GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
		GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		
		GLES10.glActiveTexture(GLES10.GL_TEXTURE0);
		
		// Render the background sprite
		GLES10.glPushMatrix();
		
		if (settings.isRotate()) {
			// Turns 360/20 = 18 degrees per second, one full turn every 20 s. A 16.7 ms frame adds
			// about 0.3 degrees. The angle keeps decreasing and is never wrapped.
			this.backgroundRotateAngle -= nanoDelta / 1E9 * 360 / 20;
			GLES10.glRotatef(backgroundRotateAngle, 0f, 0f, 1f);
		}
		
		if (backgroundTextureID != INVALID_TEXTURE_ID) {
			GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, backgroundTextureID);
			backgroundQuad.draw(gl);
		}
		
		// Popping here keeps the rotation off the stimulus sprites.
		GLES10.glPopMatrix();

		// Render the stim sprite
		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, stimTextureID);
		// Depth testing is off, so draw order sets layering: background, then stimulus, then
		// distractor.
		stimQuad.draw(gl);
		
		// Render the distractor sprite
		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, distractorTextureID);
		distractorQuad.draw(gl);

		gl.glFlush();
		
		// Setting isQuitting first shows the survey only once.
		if (gameMachine.isFinished() && !isQuitting) {
			GameRenderer.isQuitting = true;
			((TrainerActivity) context).showExitSurvey();
		}

	} 
	
	/**
	 * Touches are ignored while paused. Each touch is scored and recorded at once, then queued for
	 * the GL thread.
	 */
	public void handleTouch(long nanotime, float x, float y) {
		if (!isPaused) {
			// Transform Y so that the origin is at the bottom left.
			y = TrainerActivity.screenHeight - y;
			// Convert to a game event
			TrainerEvent event = new TrainerEvent(TFEvent.TYPE.TRAINER_TOUCH, nanotime, x, y, 0f);
			if (ADHDApplication.advancedSettings.IS_AUDIO_FEEDBACK) {
				mediaManager.playFeedbackSound();
			}
			GameRenderer.gameMachine.hit(event.nanotime);
			GameRenderer.gameMachine.recordEvent(event);
			// Queue it up!
			touchEvents.add(event);
		}
	}

	/**
	 * A pause request acts only while not paused, and a resume request only while paused.
	 */
	public void handlePause(long nanotime, boolean isPause) {
		if (isPaused != isPause) {
			if (isPause) {
				onPause(nanotime);
			}
			else {
				onResume(nanotime);
			}
		}
	}

}
