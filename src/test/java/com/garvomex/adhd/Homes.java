package com.garvomex.adhd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.garvomex.adhd.ADHDApplication.DIMENSION;
import com.garvomex.adhd.ui.GameButton;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The home screen as a returning player sees it: past the first-run reminder. */
public class Homes {
  public static ActivityController<HomeActivity> open() {
    ActivityController<HomeActivity> home = Host.build(new Intent(Host.app(), HomeActivity.class));
    home.get().remindState = HomeActivity.REMIND_STATE.NORMAL;
    return home;
  }

  public static GameButton button(HomeActivity home, DIMENSION d, int level) {
    return home.dimensionButtons[d.ordinal()][level];
  }

  /** Clicks the level's button and starts the activity that the click asks for. */
  public static <T extends Activity> ActivityController<T> launch(ActivityController<HomeActivity> home, DIMENSION d, int level) {
    button(home.get(), d, level).performClick();
    Intent intent = Host.next(home.get());
    home.pause().stop();
    return Host.build(intent);
  }

  /** Closes the dialog on top, as a player does before the next click. */
  public static void closeDialog() {
    Dialog d = ShadowDialog.getLatestDialog();
    if (d != null && d.isShowing()) d.dismiss();
    Host.idle();
  }

  /** Brings the home screen back after a game activity has ended. */
  public static void back(ActivityController<HomeActivity> home) {
    home.restart().start().resume();
    Host.idle();
  }
}
