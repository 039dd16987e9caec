/*
 * Robolectric tests of the fly catcher, played by driving FlyView's frames and sending synthetic
 * touches. play starts a level from home, presses the go button, feeds frames with a touch
 * strategy until the activity finishes, and then brings home back. Tests then read the saved
 * score, the button states, the score dialog or the restart intent. A reflective read of FlyView's
 * private flies queue tells the driver which target flies are showing. Other test classes call the
 * static play to record games.
 */
package com.garvomex.adhd.flycatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvomex.adhd.ADHDApplication;
import com.garvomex.adhd.ADHDApplication.DIMENSION;
import com.garvomex.adhd.BitmapHelper;
import com.garvomex.adhd.Data.TFScore;
import com.garvomex.adhd.HomeActivity;
import com.garvomex.adhd.Homes;
import com.garvomex.adhd.Host;
import com.garvomex.adhd.R;
import com.garvomex.adhd.ui.GameButton;

import java.lang.reflect.Field;
import java.util.Queue;

import org.achartengine.GraphicalView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FlyTest {
  private ActivityController<HomeActivity> home;

  @Before
  public void setUp() {
    // Offline, so finished games are not posted to any backend.
    Host.networkOff();
    home = Homes.open();
  }

  /** How the player touches: at each fly's reaction time, not at all, or as soon as it shows. */
  public static final double CATCH = 1, NO_TOUCH = -1, EARLY = 0;

  private void play(DIMENSION d, int level, double reaction) throws Exception {
    play(home, d, level, reaction);
  }

  /** Clicks the level's button, plays its game to its end and returns home. */
  public static void play(ActivityController<HomeActivity> home, DIMENSION d, int level, double reaction) throws Exception {
    // The game activity is torn down before home is brought back, as when the game ends on a
    // device.
    ActivityController<FlyActivity> fly = startGame(home, d, level);
    playUntilFinished(fly.get(), reaction);
    fly.pause().stop().destroy();
    Homes.back(home);
  }

  private static ActivityController<FlyActivity> startGame(ActivityController<HomeActivity> home, DIMENSION d, int level) {
    // Clears a leftover dialog, such as the score dialog from the last game, so that the level
    // button receives the click.
    Homes.closeDialog();
    ActivityController<FlyActivity> fly = Homes.launch(home, d, level);
    // The game waits behind a dialog whose go button starts it.
    ShadowDialog.getLatestDialog().findViewById(R.id.goButton).performClick();
    Host.idle();
    FlyView view = fly.get().findViewById(R.id.gameView);
    // No real surface is created in Robolectric, so the size is given by hand as 800 by 480.
    view.onSurfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, Host.WIDTH, Host.HEIGHT);
    return fly;
  }

  /**
   * Frames of 50 ms. The player touches each displayed target fly once the given part of its
   * reaction time has passed; the frames' clock runs behind the real one by that part of the
   * fastest reaction time, so that touches come in time.
   */
  @SuppressWarnings("unchecked")
  static void playUntilFinished(FlyActivity activity, double reaction) throws Exception {
    FlyView view = activity.findViewById(R.id.gameView);
    Field f = FlyView.class.getDeclaredField("flies");
    f.setAccessible(true);
    // lag is the reaction factor times the smallest rt among the level's fly types; rt is in
    // nanoseconds, since it is compared with nanoTime differences. With rts of 400_000_000 and
    // 600_000_000, CATCH gives a lag of 400_000_000, while EARLY gives 0 and so does NO_TOUCH,
    // whose -1 the max clamps.
    long lag = Long.MAX_VALUE;
    for (Fly.TYPE t : FlyActivity.createSettings(ADHDApplication.currentDimension, ADHDApplication.currentLevel).getFlyTypes()) lag = Math.min(lag, t.rt);
    lag = (long) (Math.max(0, reaction) * lag);
    Canvas canvas = new Canvas(Bitmap.createBitmap(Host.WIDTH, Host.HEIGHT, Bitmap.Config.ARGB_8888));
    for (int i = 0; !activity.isFinishing(); i++) {
      // Stops a game that never ends after 20,000 frames.
      if (i > 20_000) throw new AssertionError("the game did not end");
      // Each frame advances the game by 50 ms, on a clock that runs lag behind nanoTime.
      view.draw(canvas, System.nanoTime() - lag, 50_000_000L);
      // NO_TOUCH only draws frames.
      if (reaction < 0) continue;
      // The flies queue is read again on every frame, because the view changes it as flies appear
      // and leave.
      for (Fly fly : (Queue<Fly>) f.get(view)) {
        if (fly.isTarget && fly.hasDisplayed && !fly.isTouched) {
          while (System.nanoTime() - fly.stimTime < reaction * fly.type.rt) Thread.sleep(1);
          touch(view);
        }
      }
    }
  }

  static void touch(View view) {
    long t = SystemClock.uptimeMillis();
    // A down and an up at the same instant, at the centre of the 800 by 480 surface.
    view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 240, 0));
    view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 400, 240, 0));
  }

  private TFScore lastScore(DIMENSION d, int level) {
    // The newest saved score for that dimension and level, limited to one entry.
    return ADHDApplication.dataManager.loadLastUserScores(ADHDApplication.getCurrentUser(), d, level, 1, true).getFirst();
  }

  @Test
  public void focusGameWithCatchesSavesScoreStarsAndUnlocksNextLevel() throws Exception {
    play(DIMENSION.FOCUS, 0, CATCH);

    TFScore score = lastScore(DIMENSION.FOCUS, 0);
    // 50 catches give 50 points, 3 stars and 1 ribbon; this unlocks level 1 and leaves level 2
    // locked.
    assertEquals(50, score.score);
    assertEquals(3, score.stars);
    assertEquals(1, score.ribbons);
    assertEquals(50, Homes.button(home.get(), DIMENSION.FOCUS, 0).score);
    assertFalse(Homes.button(home.get(), DIMENSION.FOCUS, 1).isLocked);
    assertTrue(Homes.button(home.get(), DIMENSION.FOCUS, 2).isLocked);
  }

  @Test
  public void focusGameWithoutCatchesGivesNoStarsAndUnlocksNothing() throws Exception {
    play(DIMENSION.FOCUS, 0, NO_TOUCH);

    TFScore score = lastScore(DIMENSION.FOCUS, 0);
    assertEquals(0, score.score);
    assertEquals(0, score.stars);
    assertTrue(Homes.button(home.get(), DIMENSION.FOCUS, 1).isLocked);
  }

  @Test
  public void touchesBeforeTheReactionWindowAreMisses() throws Exception {
    play(DIMENSION.FOCUS, 0, EARLY);

    TFScore score = lastScore(DIMENSION.FOCUS, 0);
    assertEquals(0, score.score);
    // Touching each fly as soon as it shows counts all 50 targets as misses, with no catches in a
    // row.
    assertEquals(50, score.misses);
    assertEquals(0, score.max_run);
  }

  @Test
  public void flexibilityOpensAfterStarsOnFocusLevelTwoAndSavesItsScore() throws Exception {
    play(DIMENSION.FOCUS, 0, CATCH);
    GameButton flex = Homes.button(home.get(), DIMENSION.FLEXIBILITY, 0);
    assertTrue(flex.isLocked);
    // Flexibility unlocks only after the second focus level has been won as well.
    play(DIMENSION.FOCUS, 1, CATCH);
    assertFalse(flex.isLocked);

    play(DIMENSION.FLEXIBILITY, 0, CATCH);
    TFScore score = lastScore(DIMENSION.FLEXIBILITY, 0);
    assertTrue(score.score > 40);
    assertTrue(flex.score > 40);
  }

  @Test
  public void scoreDialogShowsLastAndBestScoreWithChartAndShares() throws Exception {
    play(DIMENSION.FOCUS, 0, NO_TOUCH);
    // The last game scored 0 and the best scored 50; the dialog shows both, and the share text
    // uses the last score.
    play(DIMENSION.FOCUS, 0, CATCH);
    play(DIMENSION.FOCUS, 0, NO_TOUCH);
    Dialog scores = ShadowDialog.getLatestDialog();

    assertEquals("0 catches, 0 stars", text(scores, R.id.lastScoreTextView));
    assertEquals("50 catches, 3 stars", text(scores, R.id.highScoreTextView));
    assertNotNull(find((ViewGroup) scores.findViewById(R.id.contentLayout), GraphicalView.class));

    scores.findViewById(R.id.shareButton).performClick();
    Intent chooser = Host.next(home.get());
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertEquals("I scored 0 in Focus 1 with Attention Trainer.", share.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void backDuringPlayRestartsTheSession() throws Exception {
    ActivityController<FlyActivity> fly = startGame(home, DIMENSION.FOCUS, 0);
    FlyView view = fly.get().findViewById(R.id.gameView);
    Canvas canvas = new Canvas(Bitmap.createBitmap(Host.WIDTH, Host.HEIGHT, Bitmap.Config.ARGB_8888));
    // Plays 200 frames of 50 ms, then presses Back in the middle of the game.
    for (int i = 0; i < 200; i++) view.draw(canvas, System.nanoTime(), 50_000_000L);
    fly.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertTrue(fly.get().isFinishing());
    fly.pause().stop().destroy();
    Homes.back(home);

    // Once home is back it starts the same focus level again at once.
    Intent restarted = Host.next(home.get());
    assertEquals(FlyActivity.class.getName(), restarted.getComponent().getClassName());
    assertEquals(DIMENSION.FOCUS, ADHDApplication.currentDimension);
    assertEquals(0, ADHDApplication.currentLevel);
  }

  private static boolean inked(Bitmap b, int x0, int y0, int x1, int y1) {
    // True if any pixel in the rectangle, with both corners included, has a non-zero alpha.
    for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) if (Color.alpha(b.getPixel(x, y)) > 0) return true;
    return false;
  }

  @Test
  public void cachedImagesHoldTheWholePicture() {
    // Text with descenders; ink on all four edges shows the bitmap's size is taken from the drawn
    // text with no empty border.
    Bitmap text = new TextBitmap("jgy", 42.0f, true, 0xFFFFFF00, false).bitmap;
    int w = text.getWidth() - 1, h = text.getHeight() - 1;
    assertTrue(inked(text, 0, 0, w, 0) && inked(text, 0, h, w, h) && inked(text, 0, 0, 0, h) && inked(text, w, 0, w, h));

    Bitmap dot = BitmapHelper.loadBitmap(Host.app().getResources(), R.drawable.dot, 16, 16, false);
    // The bitmap loaded at 16 by 16 must not be recycled.
    assertFalse(dot.isRecycled());
  }

  static String text(Dialog d, int id) {
    return ((TextView) d.findViewById(id)).getText().toString();
  }

  static <T> T find(ViewGroup group, Class<T> c) {
    for (int i = 0; i < group.getChildCount(); i++) {
      View v = group.getChildAt(i);
      if (c.isInstance(v)) return c.cast(v);
      // A depth-first search that returns the first view of the class; it searches a matching
      // subtree twice, once to test it and once to return the result.
      if (v instanceof ViewGroup && find((ViewGroup) v, c) != null) return find((ViewGroup) v, c);
    }
    return null;
  }
}
