/*
 * Robolectric tests that run the app against a backend started for each test, with its URL passed
 * through the garvomex.api.url system property. Each test drives the home screen's dialogs or a
 * benchmark game, then waits with Host.await while replies arrive from other threads. It checks
 * both what the app saved and what the backend recorded. setUp does not return until the backend
 * log contains "device 2", and tearDown stops the server and clears the property.
 */
package com.garvomex.adhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.garvomex.adhd.Data.TFTrial;
import com.garvomex.adhd.Data.TFUser;
import com.garvomex.adhd.monitor.MonitorActivity;
import com.garvomex.adhd.monitor.MonitorTest;
import com.garvomex.adhd.trainer.TrainerTest;
import com.garvomex.modules.Survey.SurveyDialog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.BackendStandIn;

/** The app against the backend stand-in, started on a loopback port. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {
  /**
   * Output directory of the backend; the dump test looks here for dump-1.txt.
   */
  private final File out = new File("target/backend-test");
  private BackendStandIn backend;
  private ActivityController<HomeActivity> home;

  @Before
  public void setUp() throws Exception {
    // The backend gets the app's product id, reads its files from stubs/server/data and writes
    // into out.
    backend = new BackendStandIn(ADHDApplication.PRODUCT_ID, new File("stubs/server/data"), out);
    // start(0) lets the system pick a free port and returns the base URL. The property must be set
    // before Homes.open so that the home screen's first requests go to this server.
    System.setProperty("garvomex.api.url", backend.start(0));
    home = Homes.open();
    // Lets the home screen's startup exchange finish before a test begins, so that no test races
    // it.
    Host.await(() -> backend.log.contains("device 2"));
  }

  @After
  public void tearDown() {
    backend.stop();
    // Clearing the property means a later test cannot inherit this test's URL, which points at a
    // server that is now stopped.
    System.clearProperty("garvomex.api.url");
  }

  /** Opens the home button's dialog, types into its field and presses its submit button. */
  private Dialog submit(int homeButton, int field, int button, String text) {
    // The click shows the dialog, and getLatestDialog is taken to return it.
    home.get().findViewById(homeButton).performClick();
    Dialog d = ShadowDialog.getLatestDialog();
    ((EditText) d.findViewById(field)).setText(text);
    d.findViewById(button).performClick();
    return d;
  }

  private Dialog signUp(String email) {
    // In the sign-up dialog, the submit button has the same id as the home button that opens the
    // dialog.
    return submit(R.id.emailButton, R.id.emailEditText, R.id.emailButton, email);
  }

  private Dialog enterKey(String key) {
    return submit(R.id.keyButton, R.id.secretKeyEditText, R.id.secretKeyButton, key);
  }

  /** The message of the latest alert, not counting the wait dialog. */
  private static String alert() {
    AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
    // ProgressDialog is a subclass of AlertDialog, so the wait dialog shown during a request would
    // otherwise count as the answer. Both the wait dialog and the absence of any dialog give null.
    return a == null || a instanceof ProgressDialog ? null : shadowOf(a).getMessage().toString();
  }

  @Test
  public void emailSignUpMakesTheRegisteredUserCurrent() throws Exception {
    Dialog email = signUp("ada@example.org");
    // Sign-up completes asynchronously; the current user's TNID leaves 0 only once the reply has
    // been handled.
    Host.await(() -> ADHDApplication.getCurrentUser().getTNID() != 0);

    TFUser saved = (TFUser) ADHDApplication.dataManager.loadLastUser();
    assertEquals(1, saved.getTNID());
    assertEquals("ada@example.org", saved.getName());
    // The saved token must be exactly 32 lowercase hexadecimal digits.
    assertTrue(saved.getToken().matches("[0-9a-f]{32}"));
    assertFalse(email.isShowing());

    // Pausing and resuming home with a registered user, then giving the looper a second, runs the
    // resume path with that user.
    home.pause().resume();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  @Test
  public void emailSignUpRefusalsAndErrorsShowTheirAlerts() throws Exception {
    // A malformed address gives the LoginFail alert and leaves the current user at TNID 0.
    Dialog email = signUp("not an address");
    Host.await(() -> alert() != null);
    assertEquals(home.get().getString(R.string.LoginFail), alert());
    assertEquals(0, ADHDApplication.getCurrentUser().getTNID());

    // Binding a port and then closing the socket leaves a port that nothing listens on. The retry
    // is refused there, and the test expects that to show as the ConnectionTimeout alert.
    try (ServerSocket closed = new ServerSocket(0)) {
      System.setProperty("garvomex.api.url", "http://127.0.0.1:" + closed.getLocalPort() + "/api");
    }
    // The dialog is still open, so clicking its button again resubmits against the new URL.
    email.findViewById(R.id.emailButton).performClick();
    Host.await(() -> home.get().getString(R.string.ConnectionTimeout).equals(alert()));

    Host.networkOff();
    email.findViewById(R.id.emailButton).performClick();
    // With no active network the alert appears at once, so this check needs no await.
    assertEquals(home.get().getString(R.string.NoConnectionAvailableForLogin), alert());
  }

  @Test
  public void knownSecretKeyIsKeptAndBringsItsSurveys() throws Exception {
    // A key that the backend knows: success closes the dialog, stores the key in the user's
    // settings and brings the surveys for that key.
    Dialog key = enterKey("STUDY-A");
    Host.await(() -> ADHDApplication.surveyManager.hasTrialExitSurvey());

    assertFalse(key.isShowing());
    TFUser saved = (TFUser) ADHDApplication.dataManager.loadLastUser();
    ADHDApplication.dataManager.loadUserSettings(saved);
    assertEquals("STUDY-A", saved.settings.secretKey);
    assertTrue(ADHDApplication.surveyManager.hasTrialLaunchSurvey());
    assertEquals(2, ADHDApplication.dataManager.loadSurveys("STUDY-A").size());
  }

  @Test
  public void unknownSecretKeyShowsEnrollmentProblem() throws Exception {
    // For an unknown key the dialog stays open, so the user can try again.
    Dialog key = enterKey("STUDY-Z");
    Host.await(() -> alert() != null);
    assertEquals(home.get().getString(R.string.EnrollmentProblem), alert());
    assertTrue(key.isShowing());
  }

  @Test
  public void synchronizeSendsUnsyncedTrialsAndSurveyResponses() throws Exception {
    // Offline, the benchmark's trial stays unsynced until the network returns below.
    Host.networkOff();
    ActivityController<MonitorActivity> monitor = MonitorTest.startBenchmark(home);
    Canvas canvas = new Canvas(Bitmap.createBitmap(Host.WIDTH, Host.HEIGHT, Bitmap.Config.ARGB_8888));
    // Draws frames on the real clock until the benchmark activity finishes itself.
    while (!monitor.get().isFinishing()) {
      ((com.garvomex.adhd.monitor.MonitorView) monitor.get().findViewById(R.id.gameView)).draw(canvas, System.nanoTime(), Host.FRAME);
    }
    TFTrial trial = ADHDApplication.getCurrentTrial();
    // Creates one survey from inline JSON and answers it through its dialog, so that both a trial
    // and a survey response wait for sync.
    ADHDApplication.surveyManager.createSurveys(new JSONArray(
        "[{'s':7,'q':'Ready?','l':3,'i':71,'v':1,'k':'STUDY-A','o':{'type':'b'}}]"), false);
    SurveyDialog survey = new SurveyDialog(monitor.get(), ADHDApplication.surveyManager.getTrialLaunchSurvey(),
        ADHDApplication.dataManager, ADHDApplication.getCurrentUser(), trial, android.R.style.Theme_Dialog);
    survey.show();
    TrainerTest.fill(survey.getWindow().getDecorView());
    monitor.pause().stop().destroy();
    // Exactly one trial is unsynced before the network comes back.
    assertEquals(1, ADHDApplication.dataManager.loadAllNonSyncedTrials().length);

    // Turning the network on and bringing home back starts the synchronization; the wait ends when
    // neither trials nor responses remain unsynced.
    Host.networkOn();
    Homes.back(home);
    Host.await(() -> !ADHDApplication.dataManager.hasNonSyncedTrials() && !ADHDApplication.dataManager.hasNonSyncedSurveyResponses());

    assertEquals(1, backend.trials.size());
    // The backend receives the device's own trial id, and afterwards the device stores the
    // backend's id, 1, for that trial.
    assertEquals(trial.getID(), backend.trials.get(0).getInt("device_trial_id"));
    assertEquals(1, ADHDApplication.dataManager.getTrialTNID(trial.getID()));
    assertEquals(1, backend.responses.size());
    // The answer given by TrainerTest.fill reaches the backend as the text "1", linked to the same
    // device trial id.
    assertEquals("1", backend.responses.get(0).getString("text"));
    assertEquals(trial.getID(), backend.responses.get(0).getInt("deviceTrialID"));
    assertTrue(backend.devices.size() >= 2);
  }

  @Test
  public void dumpReachesTheServerAndTheEmailedBackupIsWritten() throws Exception {
    // The test expects the backend to write dump-1.txt into out and the app to start an email
    // chooser for a backup file.
    ADHDApplication.dump(home.get(), ADHDApplication.dataManager, true, true);
    File dump = new File(out, "dump-1.txt");
    Host.await(dump::exists);
    // The dump contains the default user's name, "anonymous".
    assertTrue(new String(Files.readAllBytes(dump.toPath()), "UTF-8").contains("anonymous"));

    Intent chooser = Host.next(home.get());
    // The send intent is wrapped in a chooser; its stream extra gives the path of the backup,
    // which must end in .tnd and must not be empty.
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    File backup = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    assertTrue(backup.getName().endsWith(".tnd"));
    assertTrue(backup.length() > 0);
  }
}
