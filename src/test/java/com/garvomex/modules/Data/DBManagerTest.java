/*
 * Exercises the local store through the application's own dataManager and surveyManager. The tests
 * cover a newer survey version replacing the older one and a survey answered twice keeping both
 * answer sets. They also cover a second save of a user with the same email keeping its server id
 * and token, and errors saved after the database connection is closed.
 */
package com.garvomex.modules.Data;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.garvomex.adhd.ADHDApplication;
import com.garvomex.adhd.trainer.TrainerTest;
import com.garvomex.modules.Survey.Survey;
import com.garvomex.modules.Survey.SurveyDialog;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The local store under the app's own data manager. */
@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {
  private final DataManager data = ADHDApplication.dataManager;

  @Test
  public void newerStudyVersionReplacesQuestionsAndVersion() throws Exception {
    ADHDApplication.surveyManager.createSurveys(new JSONArray("[{'s':5,'q':'Rested?','l':3,'i':51,'v':1,'k':'K1','o':{'type':'b'}}]"), true);
    ADHDApplication.surveyManager.createSurveys(new JSONArray("[{'s':5,'q':'Awake?','l':3,'i':51,'v':2,'k':'K1','o':{'type':'b'}}]"), true);

    // get(3) matches the 'l' value 3 both entries carry; the second entry's 'v' of 2 is the
    // version expected.
    Survey stored = data.loadSurveys("K1").get(3);
    assertEquals("Awake?", stored.questions.getFirst().text);
    assertEquals(2, stored.version);
  }

  @Test
  public void surveyAskedAgainStoresItsNewAnswers() throws Exception {
    ADHDApplication.surveyManager.createSurveys(new JSONArray("[{'s':5,'q':'Rested?','l':3,'i':51,'v':1,'k':'K1','o':{'type':'b'}}]"), false);
    Activity activity = Robolectric.setupActivity(Activity.class);
    // Each round shows a new dialog, and fill presses its ready button. Two responses must result,
    // so the second answer is added rather than replacing the first.
    for (int i = 0; i < 2; i++) {
      SurveyDialog asked = new SurveyDialog(activity, ADHDApplication.surveyManager.getTrialLaunchSurvey(), data,
          ADHDApplication.getCurrentUser(), null, android.R.style.Theme_Dialog);
      asked.show();
      TrainerTest.fill(asked.getWindow().getDecorView());
    }
    assertEquals(2, data.loadAllNonSyncedSurveyResponses().length);
  }

  @Test
  public void userSavedByNameKeepsItsServerIdAndToken() {
    User known = new User();
    known.setParameters(-1, 7, true, "ada@example.org", "0123456789abcdef0123456789abcdef");
    data.saveUser(known);
    User byName = new User();
    // Same email, but with -1 and null where the first save had 7 and the token; the stored row
    // must keep 7 and the token.
    byName.setParameters(-1, -1, true, "ada@example.org", null);
    data.saveUser(byName);

    User stored = data.loadUserFromDBID(known.getDBID());
    assertEquals(7, stored.getTNID());
    assertEquals("0123456789abcdef0123456789abcdef", stored.getToken());
  }

  @Test
  public void errorsAreSavedAndLoadedAfterTheConnectionIsClosed() {
    data.dbManager.onClose();
    data.saveError("after close");

    DBError[] errors = data.loadErrors();
    // The newest error is expected last in the loaded array.
    assertEquals("after close", errors[errors.length - 1].message);
  }
}
