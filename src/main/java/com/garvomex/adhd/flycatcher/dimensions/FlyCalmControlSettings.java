package com.garvomex.adhd.flycatcher.dimensions;

import com.garvomex.adhd.ADHDApplication;
import com.garvomex.adhd.flycatcher.Fly;
import com.garvomex.adhd.flycatcher.FlySettings;

public class FlyCalmControlSettings extends FlySettings {

  private static final int MAX_TRIALS=50;
  private static final int MAX_SECONDS=Integer.MIN_VALUE;
  /**
   * A single error is allowed here, while distraction and flexibility pass Integer.MIN_VALUE.
   */
  private static final int MAX_ERRORS=1;

  /**
   * Nanoseconds: the window narrows from 200 ms to 5 ms.
   */
  private static final long RT_WINDOW_INITIAL= 200000000L;
  private static final long RT_WINDOW_FINAL  =   5000000L;

  private static final boolean DISTRACTORS=true;
  private static final boolean RT_WINDOW_NARROWS=true;  //always true for calm controlled
  private static final boolean GAUGE=false;
  private static final boolean SPLATS=true;

  //There is just one family, but it varies in number (as shown below) and type of flies.
  private static final Fly.TYPE[][]FLY_TYPES={

      //Level One : Hard disabling; 1 Locked at 5 fast and 5 slow flies.
      {Fly.TYPE.FAST,Fly.TYPE.SLOW},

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

  //When the feedback is turned off.
  private static final int[] FEEDBACK_OFF_TRIALS={50,40,30,20};

  /**
   * whichLevel indexes FLY_TYPES, FLY_TYPE_COUNTER_RANGE and FEEDBACK_OFF_TRIALS, which have four
   * rows each. Only 0 to 3 is valid, and anything else throws ArrayIndexOutOfBoundsException. At
   * level 0 feedback turns off at 50, equal to MAX_TRIALS.
   */
  public FlyCalmControlSettings(int whichLevel){

    // The default periods are nanoseconds: a 10 s intro and a 60 s fade. MAX_SECONDS is the
    // Integer.MIN_VALUE marker for no time limit.
    super(

        ADHDApplication.DIMENSION.CALM_CONTROL,  //ADHD Dimension
        whichLevel,                              //Which level of the Dimension
        MAX_SECONDS,                             //MAX SECONDS
        MAX_TRIALS,                              //MAX TRIALS
        MAX_ERRORS,                              //MAX ERRORS
        DEFAULT_INTRO_PERIOD,                    //INTRO PERIOD
        DEFAULT_FADE_PERIOD,                     //FADE PERIOD
        RT_WINDOW_NARROWS,                       //NARROWING RT WINDOW?
        RT_WINDOW_INITIAL,                       //INITIAL RT WINDOW
        RT_WINDOW_FINAL,                         //FINAL RT WINDOW
        FLY_TYPES[whichLevel],                   //TYPES OF FLIES IN FAMILY
        FLY_TYPE_COUNTER_RANGE[whichLevel],      //NUMBER OF EACH TYPE OF FLY
        DISTRACTORS,                             //DISTRACTORS OR NOT?
        GAUGE,
        SPLATS,
        FEEDBACK_OFF_TRIALS[whichLevel]          //WHEN FEEDBACK TURNS OFF
    );

  }

}
