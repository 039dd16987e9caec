/*
 * Runs the launcher through the splash to home while offline, then checks the first state.
 * Benchmark and awareness each have one level button; focus and flexibility have four, and only
 * focus level 0 is unlocked. The sustain, distraction and calm rows are hidden, the version text
 * is shown, and the saved user is "anonymous" with TNID 0.
 */
package com.garvomex.adhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.garvomex.adhd.ADHDApplication.DIMENSION;
import com.garvomex.adhd.Data.TFUser;
import com.garvomex.adhd.ui.GameButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @Test
  public void launcherLeadsThroughSplashToHome() throws Exception {
    Host.networkOff();
    // null means no screenshots are saved.
    HomeActivity home = Host.start(null).get();

    GameButton[][] b = home.dimensionButtons;
    assertEquals(1, b[DIMENSION.BENCHMARK.ordinal()].length);
    assertEquals(1, b[DIMENSION.AWARENESS.ordinal()].length);
    GameButton[] focus = b[DIMENSION.FOCUS.ordinal()];
    assertEquals(4, focus.length);
    assertTrue(focus[0].isEnabled());
    for (int level = 1; level < 4; level++) assertTrue(focus[level].isLocked);
    assertEquals(4, b[DIMENSION.FLEXIBILITY.ordinal()].length);
    for (GameButton flex : b[DIMENSION.FLEXIBILITY.ordinal()]) assertTrue(flex.isLocked);
    for (int id : new int[] {R.id.sustainLayout, R.id.distractionLayout, R.id.calmLayout}) {
      // Each layout's parent is checked, because the hidden element is the row that contains the
      // layout, not the layout itself.
      assertEquals(View.GONE, ((View) home.findViewById(id).getParent()).getVisibility());
    }
    assertEquals(View.VISIBLE, ((View) home.findViewById(R.id.focusLayout1).getParent()).getVisibility());
    assertEquals("Attention Trainer version 1.0",
        ((TextView) home.findViewById(R.id.versionTextView)).getText().toString());

    TFUser user = (TFUser) ADHDApplication.dataManager.loadLastUser();
    assertNotNull(user);
    assertEquals(0, user.getTNID());
    assertEquals("anonymous", user.getName());
  }
}
