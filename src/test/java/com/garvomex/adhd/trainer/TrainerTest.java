/*
 * Runs the awareness trainer under Robolectric from the home activity, with the network off.
 * startTrainer launches it and stores its current trial, which count and stored read, so it must
 * run first. play acts as the GL thread. It calls the renderer's surface callbacks on a
 * StandInGL10, then advances Robolectric's clock 50 ms per frame. Each frame it answers dialogs
 * through answer and fill, and it touches each stimulus it sees appear among the trial's events.
 * Other tests check saved events, survey answers tied to the trial, reaction-time averaging and
 * sprite alpha.
 */
package com.garvomex.adhd.trainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.garvomex.adhd.ADHDApplication;
import com.garvomex.adhd.ADHDApplication.DIMENSION;
import com.garvomex.adhd.Data.TFEvent;
import com.garvomex.adhd.Data.TFTrial;
import com.garvomex.adhd.HomeActivity;
import com.garvomex.adhd.Homes;
import com.garvomex.adhd.Host;
import com.garvomex.adhd.R;
import com.garvomex.modules.Data.Event;
import com.garvomex.modules.Data.Trial;
import com.garvomex.modules.Survey.SurveyDialog;
import com.garvomex.modules.Survey.SurveyResponse;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import standin.StandInGL10;

/** The trainer's clock is the host's: its calls to System.nanoTime follow Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.garvomex.adhd.trainer")
public class TrainerTest {
  private ActivityController<HomeActivity> home;
  /**
   * Set by startTrainer right after launch; count and stored depend on it.
   */
  private TFTrial trial;

  @Before
  public void setUp() {
    Host.networkOff();
    home = Homes.open();
  }

  private ActivityController<TrainerActivity> startTrainer() {
    ActivityController<TrainerActivity> trainer = Homes.launch(home, DIMENSION.AWARENESS, 0);
    trial = ADHDApplication.getCurrentTrial();
    return trainer;
  }

  /**
   * The host's GL thread: creates and sizes the surface, then draws frames of 50 ms until the
   * activity finishes. The player reads each dialog for ten frames, then answers or closes it,
   * and touches each stimulus once.
   */
  private void play(TrainerActivity activity) throws Exception {
    GameGLSurfaceView view = activity.findViewById(R.id.glSurfaceView);
    Field f = GameGLSurfaceView.class.getDeclaredField("gRenderer");
    f.setAccessible(true);
    GameRenderer renderer = (GameRenderer) f.get(view);
    GL10 gl = StandInGL10.create();
    // Created, then sized, before any onDrawFrame, in the order a GL thread calls them.
    renderer.onSurfaceCreated(gl, null);
    renderer.onSurfaceChanged(gl, Host.WIDTH, Host.HEIGHT);
    int seen = 0, reading = 0;
    for (int i = 0; !activity.isFinishing(); i++) {
      // 10,000 frames of 50 ms is 500 s of clock; past that the test fails instead of looping on.
      if (i > 10_000) throw new AssertionError("the session did not end");
      Dialog d = ShadowDialog.getLatestDialog();
      // reading counts frames while a dialog shows. Each dialog is answered on its eleventh frame,
      // and the count then starts again for the next one.
      if (d != null && d.isShowing() && ++reading > 10) {
        reading = 0;
        answer(d);
      }
      ShadowSystemClock.advanceBy(Duration.ofMillis(50));
      renderer.onDrawFrame(gl);
      int stimuli = count(TFEvent.TYPE.TRAINER_TARGET_STIMULUS_0) + count(TFEvent.TYPE.TRAINER_TARGET_STIMULUS_1);
      // A rise in the count of either stimulus kind means a new stimulus, answered by one down and
      // up pair at (10, 10).
      if (stimuli > seen) {
        seen = stimuli;
        // Counted before touching, so the wait below ends once the new TRAINER_TOUCH is logged and
        // no later frame runs ahead of it.
        int touches = count(TFEvent.TYPE.TRAINER_TOUCH);
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        while (count(TFEvent.TYPE.TRAINER_TOUCH) == touches) Thread.sleep(1);
      }
    }
  }

  /** Answers a survey, or goes on from a help dialog. */
  private static void answer(Dialog d) {
    if (d instanceof SurveyDialog) {
      fill(d.getWindow().getDecorView());
    } else {
      ViewGroup content = d.findViewById(R.id.contentLayout);
      // A last child without an id is clicked itself; one with an id means the dialog is left
      // through its closeButton.
      View last = content.getChildAt(content.getChildCount() - 1);
      (last.getId() == View.NO_ID ? last : d.findViewById(R.id.closeButton)).performClick();
    }
    Host.idle();
  }

  /** Answers every question of a survey dialog's views and presses its ready button. */
  public static void fill(View v) {
    // CheckBox is a Button and Spinner is a ViewGroup, so both are tested before those types. The
    // values set here come back in the survey test as 7, calm, 1 for the checked box, and often at
    // Spinner position 1.
    if (v instanceof SeekBar) ((SeekBar) v).setProgress(7);
    else if (v instanceof EditText) ((EditText) v).setText("calm");
    else if (v instanceof CheckBox) ((CheckBox) v).setChecked(true);
    else if (v instanceof Spinner) ((Spinner) v).setSelection(1);
    else if (v instanceof Button && ((Button) v).getText().toString().equals("ready")) v.performClick();
    else if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) fill(((ViewGroup) v).getChildAt(i));
    }
  }

  private int count(TFEvent.TYPE type) {
    return count(trial, type);
  }

  private static int count(Trial trial, TFEvent.TYPE type) {
    int n = 0;
    // Every event is cast to TFEvent; an event of another Event class would throw
    // ClassCastException.
    for (Event e : trial.getEvents(false)) if (((TFEvent) e).type == type) n++;
    return n;
  }

  /** The trial as the database holds it, with its events. */
  private Trial stored() {
    // Only trials not yet synced are searched, matched by ID.
    for (Trial t : ADHDApplication.dataManager.loadAllNonSyncedTrials()) if (t.getID() == trial.getID()) return t;
    throw new AssertionError("the trial was not saved");
  }

  @Test
  public void mindWanderSessionRunsThroughItsHelpsToOneSavedEnd() throws Exception {
    ActivityController<TrainerActivity> trainer = startTrainer();
    play(trainer.get());
    trainer.pause().stop().destroy();

    Trial saved = stored();
    // Exactly one end, though the session finishes and the activity is then paused, stopped and
    // destroyed.
    assertEquals(1, count(saved, TFEvent.TYPE.TRAINER_END));
    assertTrue(count(saved, TFEvent.TYPE.TRAINER_TARGET_STIMULUS_0) > 5);
    assertTrue(count(saved, TFEvent.TYPE.TRAINER_TARGET_STIMULUS_1) > 5);
    assertTrue(count(saved, TFEvent.TYPE.TRAINER_TOUCH) > 10);
  }

  @Test
  public void launchAndExitSurveysAreAnsweredAndLinkedToTheSavedTrial() throws Exception {
    // The 'i' values 51, 52, 61 and 62 are the question ids the saved responses are keyed by
    // below.
    ADHDApplication.surveyManager.createSurveys(new JSONArray(
        "[{'s':5,'q':'How rested are you?','l':3,'i':51,'v':1,'k':'K1','o':{'type':'n','max':10}},"
      + " {'s':5,'q':'How do you feel?','l':3,'i':52,'v':1,'k':'K1','o':{'type':'t'}},"
      + " {'s':6,'q':'Did your mind wander?','l':4,'i':61,'v':1,'k':'K1','o':{'type':'b'}},"
      + " {'s':6,'q':'How often?','l':4,'i':62,'v':1,'k':'K1','o':{'type':'S','select':['never','often']}}]"), false);
    ActivityController<TrainerActivity> trainer = startTrainer();
    Dialog launch = ShadowDialog.getLatestDialog();
    assertTrue(launch instanceof SurveyDialog);
    answer(launch);
    // Pausing and resuming must not bring back the answered launch survey.
    trainer.pause().resume();
    assertFalse(launch.isShowing());
    play(trainer.get());
    trainer.pause().stop().destroy();

    assertEquals(1, count(stored(), TFEvent.TYPE.TRAINER_END));
    Map<Integer, String> answers = new HashMap<Integer, String>();
    for (SurveyResponse r : ADHDApplication.dataManager.loadAllNonSyncedSurveyResponses()) {
      assertEquals(trial.getID(), r.trialID);
      answers.put(r.studyQuestionID, r.text);
    }
    // HashMap prints the keys in this order because an Integer hashes to its value: 51, 52, 61 and
    // 62 land in buckets 3, 4, 13 and 14 of the default 16.
    assertEquals("{51=7, 52=calm, 61=1, 62=often}", answers.toString());
  }

  @Test
  public void reactionTimeAveragesTheTouchesThatFollowATarget() {
    ADHDApplication.prepareNewTrial(0, new Date(), 0.5f);
    Trial t = ADHDApplication.getCurrentTrial();
    // Times are in nanoseconds: target at 1.0 s, touches at 1.4 s and 1.6 s. Only the first touch
    // after the target counts, giving 0.4. Counting both would give 0.5.
    t.addEvent(new TrainerEvent(TFEvent.TYPE.TRAINER_TARGET_STIMULUS_0, 1_000_000_000L, 0, 0, 0));
    t.addEvent(new TrainerEvent(TFEvent.TYPE.TRAINER_TOUCH, 1_400_000_000L, 0, 0, 0));
    t.addEvent(new TrainerEvent(TFEvent.TYPE.TRAINER_TOUCH, 1_600_000_000L, 0, 0, 0));
    assertEquals(0.4, new TrainerResults(t).rtAverage, 1e-9);
  }

  @Test
  public void spritesDrawWithTheAlphaTheyAreGiven() {
    List<Float> alphas = new ArrayList<Float>();
    StandInGL10 standIn = new StandInGL10();
    // Each GL call is passed on to a StandInGL10; glColor4f calls also record their fourth
    // argument, the alpha.
    GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (p, m, a) -> {
      if (m.getName().equals("glColor4f")) alphas.add((Float) a[3]);
      return standIn.invoke(p, m, a);
    });
    GameSprite sprite = new GameSprite();
    sprite.initialize(true, 0f, 0f, 0f, 1, 10f, 10f, 0.5f);
    sprite.draw(gl);
    // Exactly one glColor4f call, carrying the 0.5 given as initialize's last argument.
    assertEquals(List.of(0.5f), alphas);
  }
}
