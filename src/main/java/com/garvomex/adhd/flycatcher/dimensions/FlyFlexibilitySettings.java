package com.garvomex.adhd.flycatcher.dimensions;

import com.garvomex.adhd.ADHDApplication;
import com.garvomex.adhd.flycatcher.Fly;
import com.garvomex.adhd.flycatcher.FlySettings;

public class FlyFlexibilitySettings extends FlySettings {

  private static final int MAX_TRIALS=50;
  private static final int MAX_SECONDS=Integer.MIN_VALUE;
  private static final int MAX_ERRORS=Integer.MIN_VALUE;

  /**
   * Nanoseconds: the window narrows from 500 ms to 275 ms, much wider than calm control's 200 ms
   * to 5 ms.
   */
  private static final long RT_WINDOW_INITIAL= 500000000L;
  private static final long RT_WINDOW_FINAL  = 275000000L;  //275ms

  //I need MANY wrong flies to mess with the flexibility.
  private static final Fly.TYPE[][]FLY_TYPES={

      //Level One : Hard disabling; 1 Locked at 5 good and 5 bad flies.
      {Fly.TYPE.NORMAL,Fly.TYPE.SLOW},

      //Level Two  : Variable Quantity; Each level includes flies in prior level.
      //Level Three: Variable Quantity; Each level includes flies in prior level.
      //Level Four : Variable Quantity; Each level includes flies in prior level.

      {Fly.TYPE.FAST,Fly.TYPE.SLOW},
      {Fly.TYPE.FAST,Fly.TYPE.NORMAL,Fly.TYPE.SLOW},
      {Fly.TYPE.FAST,Fly.TYPE.NORMAL,Fly.TYPE.SLOW,Fly.TYPE.SLOWER},

  };

  //What's the number of flies for each type for the level of difficulty.
  private static final int[][] FLY_TYPE_COUNTER_RANGE={
      {5,5},{1,7},{1,7},{1,7}
  };

  /**
   * Distractors are off here, unlike calm control, which uses the same counts but a different
   * level-one pair.
   */
  private static final boolean DISTRACTORS=false;
  private static final boolean RT_WINDOW_NARROWS=true; //always true for flexibility
  private static final boolean GAUGE=false;
  private static final boolean SPLATS=true;

  private static final int[] FEEDBACK_OFF_TRIALS={50,40,30,20};

  /**
   * whichLevel indexes FLY_TYPES, FLY_TYPE_COUNTER_RANGE and FEEDBACK_OFF_TRIALS, which have four
   * rows each, so it must be 0 to 3. Each counter pair applies to its level regardless of how many
   * fly types that level has.
   */
  public FlyFlexibilitySettings(int whichLevel){

    super(
        ADHDApplication.DIMENSION.FLEXIBILITY,     //ADHD Dimension
        whichLevel,                                //Which level of the Dimension
        MAX_SECONDS,                               //MAX SECONDS
        MAX_TRIALS,                                //MAX TRIALS
        MAX_ERRORS,                                //MAX ERRORS
        DEFAULT_INTRO_PERIOD,                      //INTRO PERIOD
        DEFAULT_FADE_PERIOD,                       //FADE PERIOD
        RT_WINDOW_NARROWS,                         //NARROWING RT WINDOW?
        RT_WINDOW_INITIAL,                         //INITIAL RT WINDOW
        RT_WINDOW_FINAL,                           //FINAL RT WINDOW
        FLY_TYPES[whichLevel],                     //TYPES OF FLIES IN FAMILY
        FLY_TYPE_COUNTER_RANGE[whichLevel],        //NUMBER OF EACH TYPE OF FLY
        DISTRACTORS,                               //DISTRACTORS OR NOT?
        GAUGE,
        SPLATS,
        FEEDBACK_OFF_TRIALS[whichLevel]            //WHEN FLEXIBILITY FEEDBACK TURNS OFF
    );

  }

}
