package com.garvomex.adhd.flycatcher.dimensions;

import com.garvomex.adhd.ADHDApplication;
import com.garvomex.adhd.flycatcher.Fly;
import com.garvomex.adhd.flycatcher.FlySettings;

public class FlySustainSettings extends FlySettings {


  /**
   * Trials take the Integer.MIN_VALUE marker, as seconds do, so they have no cap, while every
   * other dimension caps trials at 50.
   */
  private static final int MAX_TRIALS=Integer.MIN_VALUE;
  private static final int MAX_SECONDS=Integer.MIN_VALUE;
  /**
   * One error is allowed, as in calm control.
   */
  private static final int MAX_ERRORS=1;

  private static final long RT_WINDOW_INITIAL= 200000000L;
  /**
   * Nanoseconds: 200 ms and 20 ms. RT_WINDOW_NARROWS is false, but both are still passed.
   */
  private static final long RT_WINDOW_FINAL  =  20000000L;

  private static final Fly.TYPE[]FLY_TYPES={
      Fly.TYPE.NORMAL
  };

  private static final boolean DISTRACTORS=false;
  private static final boolean RT_WINDOW_NARROWS=false;
  private static final boolean GAUGE=false;
  private static final boolean SPLATS=true;

  private static final int[] FEEDBACK_OFF_TRIALS={50,40,30,20};

  /**
   * whichLevel only indexes FEEDBACK_OFF_TRIALS, so it must be 0 to 3. Fly types and counts are
   * the same at every level.
   */
  public FlySustainSettings(int whichLevel){

    super(

        ADHDApplication.DIMENSION.SUSTAINING,      //ADHD Dimension
        whichLevel,                                //Which level of the Dimension
        MAX_SECONDS,                               //MAX SECONDS
        MAX_TRIALS,                                //MAX TRIALS
        MAX_ERRORS,                                //MAX ERRORS
        DEFAULT_INTRO_PERIOD,                      //INTRO PERIOD
        DEFAULT_FADE_PERIOD,                       //FADE PERIOD
        RT_WINDOW_NARROWS,                         //NARROWING RT WINDOW?
        RT_WINDOW_INITIAL,                         //INITIAL RT WINDOW
        RT_WINDOW_FINAL,                           //FINAL RT WINDOW
        FLY_TYPES,                                 //ONLY GOOD FLIES
        DEFAULT_FLY_TYPE_COUNTER_RANGE,            //NUMBER OF EACH TYPE OF FLY
        DISTRACTORS,                               //DISTRACTORS OR NOT?
        GAUGE,
        SPLATS,
        FEEDBACK_OFF_TRIALS[whichLevel]            //WHEN FEEDBACK TURNS OFF
    );

  }


}
