package com.garvomex.adhd.flycatcher.dimensions;

import com.garvomex.adhd.ADHDApplication;
import com.garvomex.adhd.flycatcher.Fly;
import com.garvomex.adhd.flycatcher.FlySettings;

public class FlyDistractionSettings extends FlySettings {

  private static final int MAX_TRIALS=50;
  private static final int MAX_SECONDS=Integer.MIN_VALUE;
  /**
   * This is the same Integer.MIN_VALUE marker as MAX_SECONDS, so errors have no limit.
   */
  private static final int MAX_ERRORS=Integer.MIN_VALUE;

  private static final long RT_WINDOW_INITIAL= 200000000L;
  /**
   * Nanoseconds: 200 ms and 20 ms. RT_WINDOW_NARROWS is false here, but both are still passed.
   */
  private static final long RT_WINDOW_FINAL  =  20000000L;

  private static final boolean DISTRACTORS=true;
  private static final boolean RT_WINDOW_NARROWS=false; //never true for distraction
  private static final boolean GAUGE=false;
  private static final boolean SPLATS=true;

  private static final Fly.TYPE[]FLY_TYPES={
    Fly.TYPE.NORMAL
  };

  private static final int[] FEEDBACK_OFF_TRIALS={50,40,30,20};

  /**
   * whichLevel only indexes FEEDBACK_OFF_TRIALS, so it must be 0 to 3. The single NORMAL type and
   * DEFAULT_FLY_TYPE_COUNTER_RANGE are used at every level.
   */
  public FlyDistractionSettings(int whichLevel){

    super(

        ADHDApplication.DIMENSION.DISTRACTION,     //ADHD Dimension
        whichLevel,                                //Which level of the Dimension
        MAX_SECONDS,                               //MAX SECONDS
        MAX_TRIALS,                                //MAX TRIALS
        MAX_ERRORS,                                //MAX ERRORS
        DEFAULT_INTRO_PERIOD,                      //INTRO PERIOD
        DEFAULT_FADE_PERIOD,                       //FADE PERIOD
        RT_WINDOW_NARROWS,                         //NARROWING RT WINDOW?
        RT_WINDOW_INITIAL,                         //INITIAL RT WINDOW
        RT_WINDOW_FINAL,                           //FINAL RT WINDOW
        FLY_TYPES,                                 //TYPES OF FLIES IN FAMILY
        DEFAULT_FLY_TYPE_COUNTER_RANGE,            //NUMBER OF EACH TYPE OF FLY
        DISTRACTORS,                               //DISTRACTORS OR NOT?
        GAUGE,
        SPLATS,
        FEEDBACK_OFF_TRIALS[whichLevel]            //WHEN FEEDBACK TURNS OFF

    );

  }

}
