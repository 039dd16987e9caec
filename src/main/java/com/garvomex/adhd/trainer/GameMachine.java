package com.garvomex.adhd.trainer;

import com.garvomex.adhd.ADHDApplication;
import com.garvomex.adhd.Data.TFEvent;
import com.garvomex.adhd.Data.TFTrial;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * @ IMPLEMENTATION NOTES:
 * 
 * All business logic related to the state and progress of a trial resides in this class.
 * This includes things like recognition of hits, failures, stimuli and button state.
 * 
 * However, all and everything related to the drawing of these things is done in the GameRenderer
 */

public class GameMachine {
	
	// CALIBRATION PARAMETERS
	private int CAL_INTRO = 5;
	/**
	 * The step starts at CAL_RADIUS_0 and shrinks by CAL_RADIUS_MULTIPLIER on each update: .15,
	 * .1125, .084 and so on, down to about .0084 after 10 updates.
	 */
	private int CAL_MAX_UPDATES = 10;
	private float CAL_THRESH_MIN = 0.039215688f;
	private float CAL_THRESH_MAX = 1;
	private float CAL_RADIUS_0 = .15f;
	private float CAL_RADIUS_MULTIPLIER = .75f;
	private float CAL_FUDGE_MULTIPLIER = 1.2f;
	/**
	 * A tap counts as a calibration hit only if it lands 100 ms to 600 ms after the spawn.
	 */
	private long  CAL_MIN_HIT_NANOS = 100000000L;
	private long  CAL_MAX_HIT_NANOS = 600000000L;
	

	//MEMBERS
	private TFTrial trial;
	private TrainerSettings settings;
	private TrainerEvent state;
	private Object stateLock;
	private boolean isPaused;
	private boolean isFinished;
	private boolean isRecoverPaused;	// convenience flag to allow for initialization after pause / resume
	private volatile boolean isHelp;
	
	// trial tracker stuff
	private ConcurrentLinkedQueue<TrialTracker> trialTrackers;
	private TrialTracker currentTrialTracker;
	private int currentUserErrors;
	public  int missedTargets;
	private int doubleTaps;
	public  int hitTargets;
	public  int currentStage;
	private long currentStageNanos;
	private int currentTrialCount;
	private TrainerEvent.STATE pauseRecoverCurrentState, pauseRecoverNextState;
	
	// calibration stuff
	private boolean isCalibrating;
	private float   calThresh, calRadius;
	private int     calUpdateCount;
	private boolean calWasHit;
	private long    calSpawnNanos;
	private int     calDisplayCount;
	private int     calHitCount;
	private int     calTotalHits;
	
	
	//------------------------------------------------------------------
	// INITIALIZATION
	//------------------------------------------------------------------
	
	public GameMachine(TFTrial trial, TrainerSettings settings, TrainerEvent startState, boolean isPaused) {
		
		// set state
		this.trial       = trial;
		this.settings    = settings;
		this.state       = startState;
		this.stateLock   = new Object();
		this.isPaused    = isPaused;
		this.isFinished  = false;
		// Starting true makes the first update() a no-op, the same as after a resume.
		this.isRecoverPaused = true;
		// update() does nothing while isHelp is true. It is cleared by the help callback or by
		// resume when the stage has no help.
		this.isHelp      = true;
		
		// set trial tracker stuff
		trialTrackers          = new ConcurrentLinkedQueue<TrialTracker>();
		currentTrialTracker    = null;
		currentStage           = 0;
		currentStageNanos      = 0;
		currentTrialCount      = 0;
		
		// Taken here so that a resume without a prior pause restores the starting states.
		pauseRecoverCurrentState = state.currentState;
		pauseRecoverNextState    = state.nextState;
		
		// set calibration stuff
		initCalibration();
		
		// trigger dimension change to start the data
		recordEvent(TFEvent.TYPE.DIMENSION, 0, settings.dimension.ordinal(), settings.level);
	}
	
	
	//------------------------------------------------------------------
	// SYSTEM ACTION
	//------------------------------------------------------------------

	/**
	 * All game logic pauses when user interrupts / navigates away from application
	 */
	public void pause(long nanotime) {
		
		recordEvent(TFEvent.TYPE.TRAINER_PAUSE, nanotime, 0, 0);
		
		synchronized (stateLock) {
			
			isPaused = true;
			isRecoverPaused = true;
			isHelp = true;
			
			// store current states so resume can restore them
			this.pauseRecoverCurrentState = state.currentState;
			this.pauseRecoverNextState    = state.nextState;
			
			// force new state
			state.currentState = TrainerEvent.STATE.PAUSED;
			state.nextState    = TrainerEvent.STATE.PAUSED;
		}
	}
	

	public void resume(long nanotime) {
		
		recordEvent(TFEvent.TYPE.TRAINER_RESUME, nanotime, 0, 0);
		
		// reset state to what it was, under the lock that update holds
		synchronized (stateLock) {
			state.currentState  = pauseRecoverCurrentState;
			state.nextState     = pauseRecoverNextState;
			
			isPaused = false;
		}
		
		if (hasStageHelp()) {
			isHelp = true;
			showStageHelp();
		} else {
			isHelp = false;
		}
	}
	
	
	public void finish() {
		
		synchronized (stateLock) {
			recordEvent(TFEvent.TYPE.TRAINER_END, System.nanoTime(), 0, 0);
			isFinished = true;
		}
	}
	
	
	public boolean isFinished() {
		
		synchronized(stateLock) {
			return isFinished;
		}
	}
	
	
	//------------------------------------------------------------------
	// CALIBRATION
	//------------------------------------------------------------------
	
	private void initCalibration() {
		
		float alpha = settings.getInitialAlpha();
		
		// Float.MIN_VALUE means the settings have no stored alpha, so calibration starts from .5.
		if (alpha != Float.MIN_VALUE) {
			calThresh = alpha;
		} else {
			calThresh = .5f;
		}
		
		trial.setAlpha(calThresh);
		calSpawnNanos       = 0;
		calDisplayCount     = 0;
		calHitCount         = 0;
		calTotalHits        = 0;
		calRadius           = CAL_RADIUS_0;
		calUpdateCount      = 0;
		calWasHit           = false;
		isCalibrating       = true;
	}
	
	
	public void spawn(long nanotime) {
		
		synchronized(stateLock) {
			
			calSpawnNanos = nanotime;
			
			// The previous stimulus is scored when the next one spawns. Zero hits counts as a miss
			// and an error.
			if (currentTrialTracker != null) {
				if (currentTrialTracker.hitCount == 0) {
					missedTargets++;
					addError();
				}
			}
			
			currentTrialTracker = new TrialTracker(nanotime);
			trialTrackers.add(currentTrialTracker);
			currentTrialCount++;
		}
	}
	
	/**
	 * This is called when an actual hit occurs within the DD
	 */
	public void hit(long nanotime) {
		
		synchronized(stateLock) {
			
			// calibration data
			long nanoDelta = nanotime - calSpawnNanos;
			if (nanoDelta >= CAL_MIN_HIT_NANOS && nanoDelta <= CAL_MAX_HIT_NANOS) {
				calWasHit = true;
			}
			
			if (currentTrialTracker != null) {
				currentTrialTracker.hit(nanotime);
				// Only the first hit on a stimulus counts as a hit. Every later one is a double
				// tap and an error.
				if (currentTrialTracker.hitCount > 1 ) {
					doubleTaps++;
					addError();
				} else {
					hitTargets++;
				}
				
			}
		}
	}
	
	
	private void addError() {
		
		synchronized(stateLock) {
			
			// check to see if we've exhausted our allotted errors
			currentUserErrors++;
			// finish() takes stateLock again, which is allowed because Java monitors are
			// reentrant.
			if (settings.testMaxErrors(currentUserErrors)) {
				finish();
			}
		}
	}
	
	
	private void calibrationIncreaseThreshold() {
		
		// The threshold is clamped to [CAL_THRESH_MIN, CAL_THRESH_MAX]. For example, .5 + .15
		// gives .65, and the radius becomes .1125.
		calThresh = Math.max(CAL_THRESH_MIN, Math.min(CAL_THRESH_MAX, calThresh + calRadius));
		calRadius = CAL_RADIUS_MULTIPLIER * calRadius;
		trial.setAlpha(calThresh);
	}
	
	
	private void calibrationDecreaseThreshold() {
		
		calThresh = Math.max(CAL_THRESH_MIN, Math.min(CAL_THRESH_MAX, calThresh - calRadius));
		calRadius = CAL_RADIUS_MULTIPLIER * calRadius;
		trial.setAlpha(calThresh);
	}
	
	
	private void calibrationFudgeFactor() {
		
		// Not clamped, so a threshold of .9 becomes 1.08.
		calThresh = CAL_FUDGE_MULTIPLIER * calThresh;
		trial.setAlpha(calThresh);
	}
	
	
	//------------------------------------------------------------------
	// GETTERS
	//------------------------------------------------------------------

	public boolean isCalibrating() {
		
		synchronized(stateLock) {
			
			return isCalibrating;
		}
	}
	
	
	private boolean hasStageHelp() {
		
		// Integer.MIN_VALUE means the stage has no help.
		return settings.getStageHelpID(currentStage) != Integer.MIN_VALUE;
	}
	
	
	private void showStageHelp() {
		
		final int helpID = settings.getStageHelpID(currentStage);
		if (helpID != Integer.MIN_VALUE) {
			isHelp = true;
			((TrainerActivity)GameRenderer.context).showHelp(helpID, new Runnable() {
				@Override
				public void run() {
					// Reaches the machine through GameRenderer's static field, so it clears isHelp
					// on whichever machine the renderer holds at that moment.
					GameRenderer.gameMachine.isHelp = false;
				}
			});
		}
	}
	
	
	//------------------------------------------------------------------
	// TIME RELATED OPERATIONS
	//------------------------------------------------------------------
	
	/**
	 * Very important function that's called every frame and solely responsible for progressing the program state
	 * machine based on the elapsed nanotime and its actual frame nanotime.  This deals w/ the actual passages of
	 * time and its relationship to descrete state machine switches.
	 * 
	 * @param nanoDelta
	 * @param halfAverageDelta
	 */
	public boolean update(long nanoDelta, long halfAverageDelta) {
		
		// Returns true only on a frame where a stimulus should be spawned.
		boolean recordData = false;
		
		synchronized (stateLock) {
			
			if (isHelp)
				return recordData;
			
			if (currentStage > settings.getMaxStage() && !isFinished) {
				finish();
			}
			
			// if the current trial has finished or has been paused we don't update state at all
			if (isFinished || isPaused) {
				return recordData;
			}
			
			
			// Pausing flips this.isRecoverPaused = true, and then it's the responsibility of the
			// first actual update sent to this class to immediately turn off isRecoverPaused
			if (isRecoverPaused) {
				isRecoverPaused = false;
				return recordData;
			}
			
			
			// Set up to 3 different incremental time keeping parameters for the state machine:
			// 1) nanosSinceStart - self explanatory
			// 2) nanosSinceSchedule - time elapsed since last stimulation scheduled
			// 3) nanosSinceStimulus - time elapsed since last stimulation spawned
			state.nanosSinceStart     += nanoDelta;
			state.nanosSinceSchedule  += nanoDelta;
			state.nanosSinceStimulus  += nanoDelta;
			
			if (!isCalibrating)
				state.nanosSinceCalibration += nanoDelta;
			
			currentStageNanos += nanoDelta;
			
			// ensure that we're within maxNanos trial limit
			if (settings.testMaxNanos(state.nanosSinceStart + halfAverageDelta)) {
				finish();
				return recordData;
			}
			// Advancing a stage restarts the stage clock. If that stage has help, updates stop
			// until the help callback runs.
			if (settings.testNewStage(currentStage, currentStageNanos)) {
				currentStage++;
				currentStageNanos = 0;
				
				showStageHelp();
			}
			
			
			// Large switch block controls all stimulation thru state machine.
			// Nodes are STATE.SCHEDULE* type or STATE.PRE* type.
			switch (state.currentState) {
				
				case OPENING:
					recordEvent(TFEvent.TYPE.TRAINER_START, System.nanoTime(), 0, 0);
					
					if (settings.isCalibration()) {
						state.nextState    = TrainerEvent.STATE.CALIBRATION_SCHEDULE_STIMULATION;
					} else {
						state.nextState    = TrainerEvent.STATE.PLAYING_SCHEDULE_STIMULATION;
					}
					break;
					
				case CALIBRATION_SCHEDULE_STIMULATION:
					
					// set the last stimulation nano base (S0) for S1 
					state.nanosSinceSchedule = 0;
					state.stimulusTimeNanos = settings.getISI();
					state.nextState = TrainerEvent.STATE.CALIBRATION_PRE_STIMULATION;
					break;
					
				case CALIBRATION_PRE_STIMULATION:
					
					if (state.nanosSinceSchedule + halfAverageDelta >= state.stimulusTimeNanos) {
						
						// calWasHit describes the previous stimulus, so the first display has
						// nothing to score. The first CAL_INTRO hits are warm-up. After that, a
						// miss raises the threshold, two hits in a row lower it, and two hits
						// after CAL_MAX_UPDATES updates end calibration.
						if (calDisplayCount > 0) {
							if (calTotalHits < CAL_INTRO) {
								if (calWasHit)
									calTotalHits++;
								
							} else {
								if (calHitCount == 0) {
									if (calWasHit) {
										calHitCount = 1;
									} else {
										calibrationIncreaseThreshold();
										calUpdateCount++;
										calHitCount = 0;
									}
								} else {
									if (calWasHit) {
										if (calUpdateCount >= CAL_MAX_UPDATES)
											isCalibrating = false;
										else {
											calibrationDecreaseThreshold();
											calUpdateCount++;
										}
									} else {
										calibrationIncreaseThreshold();
										calUpdateCount++;
									}
									calHitCount = 0;
								}
							}
						}
						
						// Cleared before the stimulus spawned this frame so that only hits on that
						// stimulus count.
						calWasHit = false;
						calDisplayCount++;

						// Spawn a stimulus
						recordData = true;
						state.nanosSinceStimulus = 0;
						
						if (isCalibrating) {
							state.nextState = TrainerEvent.STATE.CALIBRATION_SCHEDULE_STIMULATION;
						} else {
							// Leaving calibration applies the fudge factor once and starts the
							// post-calibration clock.
							calibrationFudgeFactor();
							state.nanosSinceCalibration = 0;
							state.nextState = TrainerEvent.STATE.PLAYING_SCHEDULE_STIMULATION;
						}
					}
					break;
					
				case PLAYING_SCHEDULE_STIMULATION:
					
					// set the last stimulation nano base (S0) for S1
					state.nanosSinceSchedule = 0;
					state.stimulusTimeNanos  = settings.getISI();
					state.nextState = TrainerEvent.STATE.PLAYING_PRE_STIMULATION;
					break;
					
				case PLAYING_PRE_STIMULATION:
					
					if (state.nanosSinceSchedule + halfAverageDelta >= state.stimulusTimeNanos) {
						
						// Checked before spawning, against the number of stimuli already spawned.
						if ( settings.testMaxTrials(currentTrialCount) ) {
							finish();
							return recordData;
						}
						
						// Spawn a stimulus
						recordData = true;
						state.nanosSinceStimulus = 0;
						
						state.nextState = TrainerEvent.STATE.PLAYING_SCHEDULE_STIMULATION;
					}
					break;
					
				case ENDING:
					state.nextState = TrainerEvent.STATE.ENDED;
					break;
					
				case ENDED:
					state.nextState = TrainerEvent.STATE.ENDED;
					break;
			}
			
			// Reached on every frame that doesn't return early, so each SCHEDULE state lasts
			// exactly one frame.
			state.currentState = state.nextState;
		}
		
		return recordData;
	}
	
	
	/** TRAINER EVENTS **/
	
	public void recordEvent(TFEvent.TYPE type, long nanotime, float x, float y) {
		
		// Alpha is read from ADHDApplication's current trial, not from this.trial.
		TrainerEvent tev = new TrainerEvent(type, nanotime, x, y, ADHDApplication.getCurrentTrial().getAlpha());
		ADHDApplication.addEventToTrial(tev);
	}
	
	
	public void recordEvent(TrainerEvent tev) {
		
		ADHDApplication.addEventToTrial(tev);
	}
	
	
	/** TRIAL TRACKER **/
	
	class TrialTracker {
		
		public long spawnNanos;
		/**
		 * Holds only the first hit's time. Later hits only raise hitCount.
		 */
		public long hitNanos;
		public int hitCount;
		
		
		public TrialTracker(long nanos) {
			spawnNanos = nanos;
			hitCount = 0;
		}
		
		
		public void hit(long nanos) {
			
			if (hitCount == 0) {
				hitNanos = nanos;
			}
			
			hitCount++;
		}
		
	}
	
}
