/*
 * Drives the monitor game under Robolectric from the home activity, with the network turned off
 * through Host before each test opens the home. startBenchmark answers the pre-survey, clicks past
 * the next dialog and gives the game view the host screen size. play then draws frames onto a
 * bitmap-backed canvas. Through reflection it reads the view's static currentTrialTracker and
 * touches each newly shown digit once. The last test builds a trial's events by hand to check
 * MonitorResults.
 */
package com.garvomex.adhd.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvomex.adhd.ADHDApplication;
import com.garvomex.adhd.ADHDApplication.DIMENSION;
import com.garvomex.adhd.Data.TFEvent;
import com.garvomex.adhd.Data.TFScore;
import com.garvomex.adhd.Data.TFTrial;
import com.garvomex.adhd.HomeActivity;
import com.garvomex.adhd.Homes;
import com.garvomex.adhd.Host;
import com.garvomex.adhd.R;

import java.lang.reflect.Field;
import java.util.Date;

import org.achartengine.GraphicalView;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MonitorTest {
  private ActivityController<HomeActivity> home;
  private Canvas canvas;
  /**
   * Compared by identity with the tracker read each frame, so a digit that stays on screen for
   * many frames gets one touch. It survives between play calls within one test, and JUnit starts
   * each test with a new instance.
   */
  private Object tapped;

  @Before
  public void setUp() {
    Host.networkOff();
    home = Homes.open();
    canvas = new Canvas(Bitmap.createBitmap(Host.WIDTH, Host.HEIGHT, Bitmap.Config.ARGB_8888));
  }

  /** From the home click through the pre-survey and the go dialog to a running game. */
  public static ActivityController<MonitorActivity> startBenchmark(ActivityController<HomeActivity> home) {
    ActivityController<MonitorActivity> monitor = Homes.launch(home, DIMENSION.BENCHMARK, 0);
    // The spinner positions chosen next, 2 and 1, are read back by the benchmark test as the
    // answers Tired and Work.
    Dialog survey = ShadowDialog.getLatestDialog();
    ((Spinner) survey.findViewById(R.id.attentionSpinner)).setSelection(2);
    ((Spinner) survey.findViewById(R.id.locationSpinner)).setSelection(1);
    lastContent(survey).performClick();
    // Lets the work posted by the click run before the latest dialog is looked up again.
    Host.idle();
    lastContent(ShadowDialog.getLatestDialog()).performClick();
    Host.idle();
    MonitorView view = monitor.get().findViewById(R.id.gameView);
    // Called by hand with the host width and height so the view has its size before play draws the
    // first frame.
    view.onSurfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, Host.WIDTH, Host.HEIGHT);
    return monitor;
  }

  /**
   * startBenchmark clicks this child to move past each dialog. An empty layout gives null, since
   * ViewGroup.getChildAt returns null for an index out of range.
   */
  private static android.view.View lastContent(Dialog d) {
    ViewGroup content = d.findViewById(R.id.contentLayout);
    return content.getChildAt(content.getChildCount() - 1);
  }

  /**
   * Plays frames of 1/60 s; the player taps once on each digit shown, on the target digit too
   * when tapTargets. Returns how many times the target digit was shown.
   */
  private int play(MonitorActivity activity, boolean tapTargets, int maxFrames) throws Exception {
    MonitorView view = activity.findViewById(R.id.gameView);
    // The field is static, hence f.get(null); a new object in it marks a newly shown digit.
    Field f = MonitorView.class.getDeclaredField("currentTrialTracker");
    f.setAccessible(true);
    int targets = 0;
    for (int i = 0; i < maxFrames && !activity.isFinishing(); i++) {
      view.draw(canvas, System.nanoTime(), Host.FRAME);
      MonitorView.TrialTracker shown = (MonitorView.TrialTracker) f.get(null);
      if (shown != null && shown != tapped) {
        tapped = shown;
        // charIndex 1 is the digit counted as the target. With tapTargets false, digits with
        // charIndex 3, 1 and 5 get touches for 3 and 5 only, and targets becomes 1.
        if (shown.charIndex == 1) targets++;
        if (tapTargets || shown.charIndex != 1) {
          long t = SystemClock.uptimeMillis();
          view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        }
      }
    }
    return targets;
  }

  @Test
  public void benchmarkFromPreSurveyToSavedScoreAndScoreDialog() throws Exception {
    ActivityController<MonitorActivity> monitor = startBenchmark(home);
    // 100,000 frames is only a cap; the game must finish by itself before reaching it.
    play(monitor.get(), true, 100_000);
    assertTrue(monitor.get().isFinishing());
    monitor.pause().stop().destroy();
    TFTrial trial = ADHDApplication.getCurrentTrial();
    Homes.back(home);

    JSONArray pre1 = trial.getSurveyResponseJSON().getJSONArray("pre_1");
    assertEquals("How alert do you feel?", pre1.getString(0));
    assertEquals("Tired", pre1.getString(1));
    assertEquals("Work", trial.getSurveyResponseJSON().getJSONArray("pre_2").getString(1));

    TFScore score = ADHDApplication.dataManager.loadLastUserScores(
        ADHDApplication.getCurrentUser(), DIMENSION.BENCHMARK, 0, 1, true).getFirst();
    assertTrue(score.score > 5);
    assertEquals(trial.getID(), score.trial_id);

    Dialog dialog = ShadowDialog.getLatestDialog();
    // Built from the saved score, so a score of 42 must read "42 seconds, 0 stars".
    assertEquals(score.score + " seconds, 0 stars",
        ((TextView) dialog.findViewById(R.id.lastScoreTextView)).getText().toString());
    ViewGroup content = dialog.findViewById(R.id.contentLayout);
    assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof GraphicalView);
  }

  @Test
  public void gameEndsOnItsThirdErrorAndNotBefore() throws Exception {
    ActivityController<MonitorActivity> monitor = startBenchmark(home);
    // Targets left untouched, three or more pass within 3,000 frames and the game still runs, so a
    // missed target does not end it.
    assertTrue(play(monitor.get(), false, 3_000) >= 3);
    assertFalse(monitor.get().isFinishing());

    // Now targets are touched too, and the game finishes right after exactly three more are shown:
    // two touched targets leave it running, and the third ends it.
    assertEquals(3, play(monitor.get(), true, 100_000));
    assertTrue(monitor.get().isFinishing());
  }

  @Test
  @Config(qualifiers = "xxhdpi")
  public void digitsFitTheirTilesOnADenseScreen() throws Exception {
    startBenchmark(home);
    Field f = MonitorView.class.getDeclaredField("SARTChars");
    f.setAccessible(true);
    int tallest = 0;
    for (MonitorView.SARTChar c : (MonitorView.SARTChar[]) f.get(null)) {
      tallest = Math.max(tallest, c.bounds.height());
      assertTrue(c.bounds.height() <= c.height && c.bounds.width() <= c.width);
    }
    // Over 256 pixels shows the digits are scaled up for the dense screen, not merely small enough
    // to fit.
    assertTrue(tallest > 256);
  }

  @Test
  public void reactionTimeAveragesTheTimedTouchesOnly() {
    ADHDApplication.prepareNewTrial(0, new Date(), 0f);
    TFTrial trial = ADHDApplication.getCurrentTrial();
    // Times are in nanoseconds: a number at 1.0 s, then touches at 1.4 s and 1.6 s. Only the first
    // touch counts, giving 0.4. Averaging both gaps would give 0.5.
    trial.addEvent(new MonitorEvent(TFEvent.TYPE.MONITOR_NUMBER_NONTARGET, 1_000_000_000L, 0, 0, 0));
    trial.addEvent(new MonitorEvent(TFEvent.TYPE.MONITOR_TOUCH, 1_400_000_000L, 0, 0, 0));
    trial.addEvent(new MonitorEvent(TFEvent.TYPE.MONITOR_TOUCH, 1_600_000_000L, 0, 0, 0));
    assertEquals(0.4, new MonitorResults(trial).rtAverage, 1e-9);
  }
}
