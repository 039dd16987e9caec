package com.garvomex.adhd.flycatcher.dimensions;

import com.garvomex.adhd.ADHDApplication;
import com.garvomex.adhd.flycatcher.Fly;
import com.garvomex.adhd.flycatcher.FlySettings;

public class FlyFocusSettings extends FlySettings {

  private static final int MAX_TRIALS=50;
  private static final int MAX_SECONDS=Integer.MIN_VALUE;
  private static final int MAX_ERRORS=Integer.MIN_VALUE;

  /**
   * The final windows step down by (400 - 150) / 3, about 83.33 ms, and round to 316666667 and
   * 233333333 ns.
   */
  private static final long RT_WINDOW_INITIAL= 500000000L;   // 500 ms

  //Final RT window per level, narrowing from 400 ms to 150 ms in each group of four levels
  private static final long[]RT_WINDOW_FINAL={
      400000000L,316666667L,233333333L,150000000L,
      400000000L,316666667L,233333333L,150000000L,
      400000000L,316666667L,233333333L,150000000L
  };

  private static final Fly.TYPE[]FLY_TYPES={
      Fly.TYPE.NORMAL
  };

  private static final boolean DISTRACTORS=false;
  private static final boolean RT_WINDOW_NARROWS=true;

  /**
   * Twelve levels form three groups of four, and the gauge is on only for levels 4 to 7.
   */
  private static final boolean[]GAUGE={
      false,false,false,false,
      true,true,true,true,
      false,false,false,false
  };

  /**
   * Splats show only for levels 0 to 3, so levels 8 to 11 have neither gauge nor splats.
   */
  private static final boolean[]SPLATS={
      true,true,true,true,
      false,false,false,false,
      false,false,false,false
  };


  private static final int[] FEEDBACK_OFF_TRIALS={50,40,30,20,50,40,30,20,50,40,30,20};

  /**
   * Every per-level array here has twelve entries, so whichLevel must be 0 to 11, unlike the four
   * levels of the other dimensions.
   */
  public FlyFocusSettings(int whichLevel){

    super(
        ADHDApplication.DIMENSION.FOCUS,           //ADHD Dimension
        whichLevel,                                //Which level of the Dimension
        MAX_SECONDS,                               //MAX SECONDS
        MAX_TRIALS,                                //MAX TRIALS
        MAX_ERRORS,                                //MAX ERRORS
        DEFAULT_INTRO_PERIOD,                      //INTRO PERIOD
        DEFAULT_FADE_PERIOD,                       //FADE PERIOD
        RT_WINDOW_NARROWS,                         //NARROWING RT WINDOW?
        RT_WINDOW_INITIAL,                         //INITIAL RT WINDOW
        RT_WINDOW_FINAL[whichLevel],               //FINAL RT WINDOW
        FLY_TYPES,                                 //ONLY GOOD FLIES
        DEFAULT_FLY_TYPE_COUNTER_RANGE,            //NUMBER OF EACH TYPE OF FLY
        DISTRACTORS,                               //DISTRACTORS OR NOT?
        GAUGE[whichLevel],                         //GAUGE
        SPLATS[whichLevel],                        //SPLATS
        FEEDBACK_OFF_TRIALS[whichLevel]
    );

  }

}
