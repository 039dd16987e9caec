/*
 * Robolectric tests of the home screen, all offline: the help and about dialogs, the total-score
 * dialog, the first-run email reminders, and the reminder alarm with its notification. Clicks are
 * followed by Host.idle so that queued work runs, and dialogs are found through ShadowDialog.
 * FlyTest.play records games, which change both the totals and the alarm.
 */
package com.garvomex.adhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garvomex.adhd.ADHDApplication.DIMENSION;
import com.garvomex.adhd.Data.TFCumulativeScore;
import com.garvomex.adhd.flycatcher.FlyActivity;
import com.garvomex.adhd.flycatcher.FlyTest;
import com.garvomex.adhd.monitor.MonitorActivity;
import com.garvomex.adhd.notification.NotificationReceiver;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.GraphicalView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
  /**
   * Milliseconds in one day, used to compare alarm times with System.currentTimeMillis.
   */
  private static final long DAY = 24L * 3600 * 1000;

  @Before
  public void setUp() {
    // No network, so nothing in these tests is posted to a backend.
    Host.networkOff();
  }

  /**
   * Clicks a home button, runs the queued work and returns the newest dialog, which is taken to be
   * the one the click opened.
   */
  private static Dialog open(ActivityController<HomeActivity> home, int button) {
    home.get().findViewById(button).performClick();
    Host.idle();
    return ShadowDialog.getLatestDialog();
  }

  /**
   * Collects the texts of direct TextView children only, in order; nested views and other widgets
   * such as the chart are skipped.
   */
  private static List<String> texts(ViewGroup group) {
    List<String> texts = new ArrayList<String>();
    for (int i = 0; i < group.getChildCount(); i++) {
      if (group.getChildAt(i) instanceof TextView) texts.add(((TextView) group.getChildAt(i)).getText().toString());
    }
    return texts;
  }

  @Test
  public void overviewPagesChangeWithNext() {
    Dialog overview = open(Homes.open(), R.id.appButton);
    // The first child of helpLayout is the flipper of pages and the second is the row of buttons.
    // Pressing the second button moves to the next page and makes the first button visible.
    ViewFlipper pages = (ViewFlipper) ((ViewGroup) overview.findViewById(R.id.helpLayout)).getChildAt(0);
    String[] overviews = Host.app().getResources().getStringArray(R.array.Overview);
    assertEquals(overviews[0], ((TextView) pages.getCurrentView()).getText().toString());

    ViewGroup buttons = (ViewGroup) ((ViewGroup) overview.findViewById(R.id.helpLayout)).getChildAt(1);
    buttons.getChildAt(1).performClick();
    assertEquals(overviews[1], ((TextView) pages.getCurrentView()).getText().toString());
    assertEquals(View.VISIBLE, buttons.getChildAt(0).getVisibility());
  }

  @Test
  public void aboutTextHoldsItsLink() {
    TextView about = open(Homes.open(), R.id.aboutButton).findViewById(R.id.aboutTextView);
    // The about text must carry exactly one URL span, and it needs a LinkMovementMethod for the
    // link to respond to touches.
    URLSpan[] links = ((Spanned) about.getText()).getSpans(0, about.getText().length(), URLSpan.class);
    assertEquals(1, links.length);
    assertEquals("https://www.example.com", links[0].getURL());
    assertTrue(about.getMovementMethod() instanceof LinkMovementMethod);
  }

  @Test
  public void totalScoreShowsTheSumsOfSavedGames() throws Exception {
    ActivityController<HomeActivity> home = Homes.open();
    Dialog empty = open(home, R.id.cumulativeButton);
    // Before any game the totals layout has no rows.
    assertEquals(0, ((ViewGroup) empty.findViewById(R.id.linearLayout)).getChildCount());
    assertEquals("Total Score", ((TextView) empty.findViewById(R.id.titleView)).getText().toString());
    empty.dismiss();

    // One game with catches and one without. closeDialog then clears the score dialog left by the
    // last game, so that the next click opens the totals.
    FlyTest.play(home, DIMENSION.FOCUS, 0, FlyTest.CATCH);
    FlyTest.play(home, DIMENSION.FOCUS, 0, FlyTest.NO_TOUCH);
    Homes.closeDialog();
    LinearLayout totals = open(home, R.id.cumulativeButton).findViewById(R.id.linearLayout);

    TFCumulativeScore sums = ADHDApplication.dataManager.loadUserCumulativeScores(0).peek();
    // The expected line formats the saved sum with grouping separators; 1234, for example, becomes
    // "1,234 points!".
    String points = new DecimalFormat("###,###,###,###,###,###,###").format(sums.score) + " points!";
    // Count rows after the two games, followed by the Progress label; the chart comes next, at
    // child index 9.
    assertEquals(List.of(points, "1 x ", "1 x ", "0 x ", "0 x ", "50 x ", "0 x ", "2 x ", "Progress:"), texts(totals));
    assertTrue(totals.getChildAt(9) instanceof GraphicalView);
  }

  @Test
  public void firstRunRemindsOfTheEmailTwiceBeforeAGame() {
    // Host.build instead of Homes.open, so the first-run reminder state is kept.
    ActivityController<HomeActivity> home = Host.build(new Intent(Host.app(), HomeActivity.class));
    List<Dialog> shown = ShadowDialog.getShownDialogs();
    // The email reminder is the second-newest dialog shown, because one more dialog opens after it
    // at startup; closeDialog removes that newer one.
    Dialog email = shown.get(shown.size() - 2);
    assertEquals(Host.app().getString(R.string.EmailFirst), texts((ViewGroup) email.findViewById(R.id.contentLayout)).get(0));
    Homes.closeDialog();
    email.dismiss();
    Host.idle();

    // On first run, the first game click shows the second reminder instead of starting a game, so
    // no activity is started.
    Homes.button(home.get(), DIMENSION.FOCUS, 0).performClick();
    Dialog second = ShadowDialog.getLatestDialog();
    assertEquals(Host.app().getString(R.string.EmailSecond), texts((ViewGroup) second.findViewById(R.id.contentLayout)).get(0));
    assertNull(Host.next(home.get()));
    Homes.closeDialog();

    // After the second reminder, the same button does start FlyActivity.
    Homes.button(home.get(), DIMENSION.FOCUS, 0).performClick();
    assertEquals(FlyActivity.class.getName(), Host.next(home.get()).getComponent().getClassName());
  }

  private static ShadowAlarmManager.ScheduledAlarm alarm() {
    AlarmManager am = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
    // The earliest alarm that the app has scheduled, as recorded by the AlarmManager shadow.
    return shadowOf(am).getNextScheduledAlarm();
  }

  @Test
  public void reminderAlarmComesAfterSevenDaysOrAtOnceAfterSevenPlays() throws Exception {
    ActivityController<HomeActivity> home = Homes.open();
    ShadowAlarmManager.ScheduledAlarm alarm = alarm();
    assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
    // Expected seven days ahead, within 60 seconds to allow for the time since it was scheduled.
    assertEquals(7 * DAY, alarm.triggerAtTime - System.currentTimeMillis(), 60_000);
    Intent fired = shadowOf(alarm.operation).getSavedIntent();
    assertEquals(NotificationReceiver.class.getName(), fired.getComponent().getClassName());

    // After seven plays the alarm is rescheduled to about now.
    for (int i = 0; i < 7; i++) FlyTest.play(home, DIMENSION.FOCUS, 0, FlyTest.NO_TOUCH);
    assertEquals(0, alarm().triggerAtTime - System.currentTimeMillis(), 60_000);
  }

  @Test
  public void reminderNotificationStartsTheBenchmarkOnce() {
    Homes.open();
    Intent fired = shadowOf(alarm().operation).getSavedIntent();
    // The alarm is delivered to the receiver by hand, because the shadow only records alarms and
    // does not fire them.
    new NotificationReceiver().onReceive(Host.app(), fired);

    NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
    List<Notification> posted = shadowOf(nm).getAllNotifications();
    assertEquals(1, posted.size());
    String[] texts = Host.app().getResources().getStringArray(R.array.DimensionNotifications);
    assertEquals(texts[0], shadowOf(posted.get(0)).getContentText().toString());

    Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
    // Opening the notification's intent builds home, which at once starts MonitorActivity with
    // BENCHMARK as the current dimension.
    ActivityController<HomeActivity> home = Host.build(open);
    assertEquals(MonitorActivity.class.getName(), Host.next(home.get()).getComponent().getClassName());
    assertEquals(DIMENSION.BENCHMARK, ADHDApplication.currentDimension);
    // Back from the benchmark without playing it, home starts nothing more and isSavedTrial stays
    // false, so the benchmark is started only once.
    home.pause().stop();
    Homes.back(home);
    assertNull(Host.next(home.get()));
    assertFalse(ADHDApplication.isSavedTrial);
  }
}
