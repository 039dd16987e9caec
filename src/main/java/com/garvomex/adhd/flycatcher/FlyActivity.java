/*
 * Runs the fly-catching game screen: onCreate builds a FlySettings object for the current
 * dimension and level through createSettings, then hands it to the FlyView together with a
 * runnable that finishes the activity. Each onResume shows an explanation dialog, and dismissing
 * that dialog starts the view. A help button inside it opens a second dialog listing bugs for the
 * same dimension and level. Static flags shared with the dialog listeners record whether the user
 * is quitting and whether a back press should ask the view to restart.
 */
package com.garvomex.adhd.flycatcher;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;

import com.garvomex.adhd.ADHDApplication;
import com.garvomex.adhd.GameActivity;
import com.garvomex.adhd.R;
import com.garvomex.adhd.flycatcher.dimensions.FlyCalmControlSettings;
import com.garvomex.adhd.flycatcher.dimensions.FlyDistractionSettings;
import com.garvomex.adhd.flycatcher.dimensions.FlyFlexibilitySettings;
import com.garvomex.adhd.flycatcher.dimensions.FlyFocusSettings;
import com.garvomex.adhd.flycatcher.dimensions.FlySustainSettings;
import com.garvomex.adhd.ui.BugList;
import com.garvomex.adhd.ui.ImageGetter;
import com.garvomex.adhd.ui.TFButton;
import com.garvomex.adhd.ui.TFDialog;
import com.garvomex.adhd.ui.TFTextView;

public class FlyActivity extends GameActivity {
  /**
   * Dialog ids passed to showDialog and matched in onCreateDialog.
   */
  private static final int DIALOG_EXPLAIN = 0;
  private static final int DIALOG_EXPLAIN_HELP = 1;

  /**
   * Set in onCreate so the explanation dialog's key listener can finish the current activity.
   */
  static FlyActivity instance;

  private TFButton goButton;

  static FlyView flyView;
  static Runnable onCompleteRunnable;

  /**
   * Set when back is pressed in the explanation dialog, so its dismiss listener does not start the
   * game while the activity is finishing.
   */
  static boolean isQuitting;
  /**
   * False until the explanation dialog has been dismissed and the game started; passed as the
   * second argument of flyView.finish on back.
   */
  static boolean isRestartOnBack;

  @Override
  protected void onPause() {
    super.onPause();
    // The game is stopped here and only starts again when the explanation dialog shown by onResume
    // is dismissed.
    flyView.onPause();
    flyView.stop();
  }

  @Override
  protected void onResume() {
    super.onResume();
    flyView.onResume();
    // showDialog calls onCreateDialog only when no cached dialog exists for this id. The go
    // button's removeDialog discards the cached one, so each resume builds a fresh dialog and
    // resets isRestartOnBack.
    showDialog(DIALOG_EXPLAIN);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
    setContentView(R.layout.flycatcher);

    instance = this;

    flyView = (FlyView)findViewById(R.id.gameView);

    isQuitting = false;

    // Given to flyView.init; running it finishes this activity.
    onCompleteRunnable = new Runnable() {
      @Override
      public void run() {
        finish();
      }
    };

    // Uses the global dimension and level; a null result from createSettings is passed to the view
    // unchanged.
    FlySettings s = createSettings(ADHDApplication.currentDimension, ADHDApplication.currentLevel);
    flyView.init(s, onCompleteRunnable);

    isRestartOnBack = false;
  }

  /**
   * Maps a dimension to its settings class, built with the given level. BENCHMARK and AWARENESS
   * share the FOCUS settings, and any dimension not listed leaves the result null.
   */
  public static FlySettings createSettings(ADHDApplication.DIMENSION dimension, int level) {
    FlySettings s = null;
    switch (dimension) {
      case BENCHMARK:
      case AWARENESS:
      case FOCUS:
        s = new FlyFocusSettings(level);
        break;
      case FLEXIBILITY:
        s = new FlyFlexibilitySettings(level);
        break;
      case SUSTAINING:
        s = new FlySustainSettings(level);
        break;
      case DISTRACTION:
        s = new FlyDistractionSettings(level);
        break;
      case CALM_CONTROL:
        s = new FlyCalmControlSettings(level);
        break;
      default:
    }
    return s;
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    switch(id) {
      case DIALOG_EXPLAIN:
        // Each newly built explanation dialog starts with back-press restart off; it is turned on
        // only when this dialog is dismissed.
        isRestartOnBack = false;
        dialog = new TFDialog(this, R.style.TFDialog);
        ((TFDialog)dialog).addContent(R.layout.dialog_ff_explain);

        TFTextView textView = (TFTextView)dialog.findViewById(R.id.explainTextView);
        textView.setTypeface(ADHDApplication.font);

        // Picks the help text by the dimension's ordinal offset from FOCUS, so the FFHelp array
        // must be ordered like the enum starting at FOCUS.
        String htmlString = getResources().getStringArray(R.array.FFHelp)[ADHDApplication.currentDimension.ordinal() - ADHDApplication.DIMENSION.FOCUS.ordinal()];

        Spanned spanned = Html.fromHtml(htmlString, new ImageGetter(getApplicationContext()), null);
        textView.setText(spanned);

        TFTextView textView1 = (TFTextView)dialog.findViewById(R.id.explainFooterTextView);
        textView1.setTypeface(ADHDApplication.font);
        htmlString = getResources().getString(R.string.FFHelpFooter);
        spanned = Html.fromHtml(htmlString, new ImageGetter(getApplicationContext()), null);
        textView1.setText(spanned);

        goButton = (TFButton)dialog.findViewById(R.id.goButton);
        goButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // removeDialog dismisses the dialog, which fires the dismiss listener below and starts
            // the game, and also drops the dialog from the cache.
            removeDialog(DIALOG_EXPLAIN);
          }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

          @Override
          public void onDismiss(DialogInterface dialog) {
            // Skipped when the back key finished the activity, so a quitting user does not start
            // the game.
            if (!isQuitting) {
              isRestartOnBack = true;
              flyView.start();
            }
          }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
          @Override
          public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // A repeat count of zero reacts only to the first event of a back press.
            if ((keyCode ==  KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
              isQuitting = true;
              instance.finish();
              return true;

            }
            return false;
          }
        });

        ((TFDialog)dialog).setHelp(new Runnable() {

          @Override
          public void run() {
            // Posts to the UI thread so showDialog runs there whichever thread invokes the help
            // runnable.
            runOnUiThread(new Runnable() {

              @Override
              public void run() {
                showDialog(DIALOG_EXPLAIN_HELP);
              }
            });
          }
        });

        break;
      case DIALOG_EXPLAIN_HELP:
        dialog = new TFDialog(this, R.style.TFDialog);
        ((TFDialog)dialog).addContent(R.layout.dialog_help_text);

        BugList bugList = new BugList(dialog.getContext());
        bugList.setParameters(ADHDApplication.currentDimension, ADHDApplication.currentLevel);
        ((TFDialog)dialog).addContent(bugList);

        textView = (TFTextView)dialog.findViewById(R.id.helpTextView);
        textView.setTypeface(ADHDApplication.font);

        htmlString = getResources().getStringArray(R.array.FFHelpHelp)[ADHDApplication.currentDimension.ordinal() - ADHDApplication.DIMENSION.FOCUS.ordinal()];
        spanned = Html.fromHtml(htmlString, new ImageGetter(getApplicationContext()), null);
        textView.setText(spanned);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

          @Override
          public void onDismiss(DialogInterface dialog) {
            // Removing the dialog on dismiss makes the next help request rebuild it with the
            // current dimension and level.
            removeDialog(DIALOG_EXPLAIN_HELP);
          }
        });

      default:
    }
    return dialog;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if ((keyCode ==  KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
      // Back during play is handed to the view with isRestartOnBack; the first argument is always
      // false here. Returning true stops the default back handling from also closing the activity.
      flyView.finish(false, isRestartOnBack);
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

}
