/*
 * Runs the home screen: it builds one GameButton per level of every ADHDApplication.DIMENSION,
 * refreshes their lock and score state from the stored scores on each resume, and starts a session
 * or opens a score dialog when a button is tapped or long-pressed. onResume sets the order of
 * work: it consumes a finished trial, synchronizes data, restarts download polling, reloads
 * scores, reschedules notifications, and then takes at most one follow-up action. Every pop-up is
 * an Activity-managed dialog built in onCreateDialog from a DIALOG_* id. The fields touchedButton,
 * remindState and the download handler carry state between the click listeners, onResume and those
 * dialog builders.
 */
package com.garvomex.adhd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvomex.adhd.Data.TFCumulativeScore;
import com.garvomex.adhd.Data.TFScore;
import com.garvomex.adhd.Data.TFUser;
import com.garvomex.adhd.chart.ScoreChart;
import com.garvomex.adhd.flycatcher.Fly;
import com.garvomex.adhd.flycatcher.FlyActivity;
import com.garvomex.adhd.monitor.MonitorActivity;
import com.garvomex.adhd.notification.NotificationUtil;
import com.garvomex.adhd.trainer.TrainerActivity;
import com.garvomex.adhd.ui.BugList;
import com.garvomex.adhd.ui.GameButton;
import com.garvomex.adhd.ui.Help;
import com.garvomex.adhd.ui.ScoreView;
import com.garvomex.adhd.ui.TFButton;
import com.garvomex.adhd.ui.TFDialog;
import com.garvomex.adhd.ui.TFTextView;
import com.garvomex.modules.API.APIResultRunnable;
import com.garvomex.modules.API.ResponseMessage;
import com.garvomex.modules.Data.User;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.LinkedList;

import org.achartengine.GraphicalView;

/**
 * Activity fields are shared by the anonymous listeners created below, so those listeners always
 * read their current values at event time rather than the values they had when the listener was
 * made.
 */
public class HomeActivity extends Activity {
	
	/* Constants */
	/** How often to update downloading dialog. */
	private static final int DOWNLOAD_WAIT_TIMEOUT = 333;
	/**
	 * The number of non-benchmark plays since the last BENCHMARK at which updateNotifications
	 * passes 0 as the first argument to scheduleNotification. Below it, this constant itself is
	 * passed.
	 */
	private static final int NOTIFICATION_THRESHOLD = 7;
	
	/* Dialogs. */
	private static final int DIALOG_WAIT_COMM = 0;
	
	/**
	 * Ids passed to showDialog and removeDialog and switched on in onCreateDialog, so they must
	 * stay distinct. The Activity caches each dialog per id until removeDialog is called. Dialogs
	 * that call removeDialog on dismiss are rebuilt with fresh data on the next show; DIALOG_ABOUT
	 * sets no such listener, so it is built only once.
	 */
	private static final int DIALOG_WAIT_DNLD = 1;
	private static final int DIALOG_WAIT_SAVE = 2;
	private static final int DIALOG_EMAIL = 3;
	private static final int DIALOG_SECRET_KEY = 4;
	private static final int DIALOG_SCORES = 5;
	private static final int DIALOG_ABOUT = 6;
	private static final int DIALOG_SCORE_HELP = 7;
	private static final int DIALOG_OVERVIEW = 8;
	private static final int DIALOG_CUMULATIVE = 9;
	/**
	 * FIRST is set in onResume on a first run with the default user. Each build of DIALOG_EMAIL
	 * moves it FIRST to SECOND to NORMAL. While it is FIRST or SECOND, a tap on a dimension button
	 * reopens the email dialog instead of starting a session.
	 */
	public enum REMIND_STATE { FIRST, SECOND, NORMAL};
	
	/* UI elements. */
	TFButton appButton;
	TFButton emailButton;
	TFButton keyButton;
	TFButton aboutButton;
	TFButton cumulativeButton;
	/**
	 * Indexed as [dimension ordinal][level]; each row's length is that dimension's numLevels,
	 * filled in onCreate.
	 */
	GameButton[][] dimensionButtons;
	Spinner dimensionSpinner;
	ListView resultListView;

	/** Email address dialog */
	Button submitEmailButton;
	EditText emailEditText;
	
	/* Secret key dialog. */
	Button submitSecretKeyButton;
	EditText secretKeyEditText;

	/* task handler for downloading messages. */
	Handler downloadingHandler;
	Runnable downloadingRunnable;
	
	int playsSinceBenchmark;
	REMIND_STATE remindState;
	
	/**
	 * The last dimension button tapped or long-pressed. DIALOG_SCORES and DIALOG_SCORE_HELP read
	 * its dimension and level, and return no dialog while it is still null.
	 */
	GameButton touchedButton;
	
	/**
	 * button_size is {width, height} for LinearLayout params. button_margin is in setMargins order
	 * (left, top, right, bottom), so the -10 right margin makes neighbouring buttons overlap
	 * slightly.
	 */
	int[] button_size;
	int[] button_margin;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requesting to turn the title OFF
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// making it full screen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		
		// The no-title feature above has to be requested before setContentView, which is why the
		// window setup comes first.
		setContentView(R.layout.main);
		
		/* Initialize content settings. */
		playsSinceBenchmark = 0;
		remindState = REMIND_STATE.NORMAL;
		
		/* Initialize dimension buttons. */
		{
			// One row per DIMENSION value, in ordinal order, so dimensionButtons[d.ordinal()]
			// finds a dimension's buttons.
			dimensionButtons = new GameButton[ADHDApplication.DIMENSION.values().length][];
			// Row d must be the layout list for the DIMENSION with ordinal d. Each inner list
			// holds one layout per row of four buttons, so a dimension with more than 4 × (layouts
			// listed) levels would index past its list.
			int[][] dimensionToLayout = new int[][]{
				{R.id.benchmarkLayout},
				{R.id.awarenessLayout},
				{R.id.focusLayout1, R.id.focusLayout2, R.id.focusLayout3},
				{R.id.controlLayout},
				{R.id.sustainLayout},
			    {R.id.distractionLayout},
				{R.id.calmLayout}
			};
			
			button_size = new int[2];
			button_size[0] = 88;
			button_size[1] = 92;
			button_margin = new int[4];
			button_margin[0] = 0;
			button_margin[1] = 0;
			button_margin[2] = -10;
			button_margin[3] = 0;
	
			ADHDApplication.DIMENSION[] dimensions = ADHDApplication.DIMENSION.values();
			int maxPerRow = 4;
			for(int d = 0; d < ADHDApplication.DIMENSION.values().length; ++d) {
				dimensionButtons[d] = new GameButton[dimensions[d].numLevels];
				for(int level = 0; level < dimensions[d].numLevels; ++level) {
					// Example: focus level 5 gives 5 / 4 = 1, so it goes into focusLayout2; levels
					// 0 to 3 go into focusLayout1.
					int r = level / maxPerRow; // Row on a multi-line dimension layout
					LinearLayout l = (LinearLayout) findViewById(dimensionToLayout[d][r]);
					GameButton b = new GameButton(this);
					dimensionButtons[d][level] = b;
					l.addView(b);
					// This runs after addView because initializeDimensionButton casts
					// getLayoutParams() to LinearLayout params, which the button only receives
					// once it is added to the LinearLayout.
					initializeDimensionButton(b, ADHDApplication.DIMENSION.values()[d], level);
				}
				// For a dimension that is not unlocked, the parent of its first row layout is
				// hidden, so the whole section disappears. Its buttons are still created and
				// indexed.
				if(!ADHDApplication.DIMENSION.values()[d].isUnlocked) {
					((LinearLayout) findViewById(dimensionToLayout[d][0]).getParent()).setVisibility(View.GONE);
				}
			}
		}
		
		/* Initialize page layout. */
		{
			// Initialize the buttons on the home page.
			appButton = (TFButton)findViewById(R.id.appButton);
			// Each of these home buttons only opens a managed dialog; the dialog content is built
			// in onCreateDialog.
			emailButton = (TFButton)findViewById(R.id.emailButton);
	    	keyButton = (TFButton)findViewById(R.id.keyButton);
	    	aboutButton = (TFButton)findViewById(R.id.aboutButton);
	    	cumulativeButton = (TFButton)findViewById(R.id.cumulativeButton);
	    	
	    	// Add button click handlers.
	    	emailButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showDialog(DIALOG_EMAIL);
				}
	    	});
	    	keyButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showDialog(DIALOG_SECRET_KEY);
				}
	    	});
	    	aboutButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showDialog(DIALOG_ABOUT);
				}
	    	});
	    	appButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showDialog(DIALOG_OVERVIEW);
				}
	    	});
	    	cumulativeButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showDialog(DIALOG_CUMULATIVE);
				}
	    	});
		}
		
		/* Add version data to the page. */
		try {
			((TextView)findViewById(R.id.versionTextView)).setText(
					getResources().getString(R.string.app_name) + 
					" version " +
					getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			((TextView)findViewById(R.id.versionTextView)).setText("");
		}
	}
	
	/** FM and FF notification management. */
	private void updateNotifications() {
		/* Load the user's last scores to count the plays since the last benchmark. */
		LinkedList<TFScore> scores = ADHDApplication.dataManager.loadLastUserScores(ADHDApplication.getCurrentUser(), null, 0, 9, true);
		boolean isBenchmarkFound = false;
		playsSinceBenchmark = 0;
		/* Most recent first; once benchmark found, no more plays are counted. */
		for(TFScore score : scores) {
			switch (score.dimension) {
			case BENCHMARK:
				isBenchmarkFound = true;
				break;
			case FOCUS:
			case FLEXIBILITY:
			case SUSTAINING:
			case DISTRACTION:
			case CALM_CONTROL:
				if(!isBenchmarkFound) playsSinceBenchmark++;
				break;
			default:
				continue;
			}				
		}
		/* If that number reaches the threshold, schedule notification. */
		if(playsSinceBenchmark >= NOTIFICATION_THRESHOLD) {
			NotificationUtil.scheduleNotification(this, 0, 0, 0);
		} else {
			NotificationUtil.scheduleNotification(this, NOTIFICATION_THRESHOLD, 0, 0);
		}
	}

	/** Lock/unlock fly focus challenges depending on progress. */
	private void loadScores() {
		/* Find the user's high score for each level. */
		LinkedList<TFScore> scores = ADHDApplication.dataManager.loadUserScores(ADHDApplication.getCurrentUser(), true);
		// First pass sets default locks. In an unlocked dimension, a button stays unlocked only
		// for level 0 (except in FLEXIBILITY) and for FOCUS levels that are multiples of 4, such
		// as 4 and 8, which start each row. Every other level is locked. Every button of a locked
		// dimension is locked.
		for(int d = 0; d < dimensionButtons.length; ++d) {
			for(int level = 0; level < dimensionButtons[d].length; ++level) {
				if(ADHDApplication.DIMENSION.values()[d].isUnlocked) {
					if( (level == 0 && d == ADHDApplication.DIMENSION.FLEXIBILITY.ordinal()) ||
						(level != 0 && ((d != ADHDApplication.DIMENSION.FOCUS.ordinal()) ||
										(level % 4 != 0))) ) {
						updateDimensionButton(dimensionButtons[d][level], 0, 0, 0, true);
					} else {
						updateDimensionButton(dimensionButtons[d][level], 0, 0, 0, false);
					}
				}
				else {
					updateDimensionButton(dimensionButtons[d][level], 0, 0, 0, true);
				}
			}
		}
		// Applies each stored score to its button, which also unlocks it. Scores with a null
		// dimension, a level outside the button row, or a dimension that is not unlocked are
		// skipped. If two entries share a button, the later one in the list wins.
		for(TFScore score : scores) {
			if(	score.dimension != null	&&
				score.level >= 0 && 
				score.level < dimensionButtons[score.dimension.ordinal()].length &&
				score.dimension.isUnlocked) {
				updateDimensionButton(dimensionButtons[score.dimension.ordinal()][score.level], score.score, score.stars, score.ribbons, false);
			}
		}
		// Reads the stars now held by FOCUS level 1, so FOCUS must have at least two levels.
		// setLocked(false) keeps whatever score was applied, unlike updateDimensionButton.
		if(dimensionButtons[ADHDApplication.DIMENSION.FOCUS.ordinal()][1].stars > 0) {
			/* Unlock the first flexibility challenge once focus challenge 1 has stars. */
			dimensionButtons[ADHDApplication.DIMENSION.FLEXIBILITY.ordinal()][0].setLocked(false);
		}
		/* Unlock the next challenge in each series once the previous one has stars. */				
		for(int d = 0; d < dimensionButtons.length; ++d) {
			for(int level = 1; level < dimensionButtons[d].length; ++level) {
				if( dimensionButtons[d][level].isLocked &&
					!dimensionButtons[d][level - 1].isLocked &&
					dimensionButtons[d][level - 1].stars > 0) {
					updateDimensionButton(dimensionButtons[d][level], 0, 0, 0, false);
				}
			}			
		}
	}
	
	/**
	 * Single place through which loadScores sets a button's score, stars, ribbons and lock flag.
	 */
	private void updateDimensionButton(GameButton b, int score, int stars, int ribbons, boolean isLocked) {
		b.setParams(score, stars, ribbons, isLocked);
	}
	
	private void initializeDimensionButton(GameButton b, ADHDApplication.DIMENSION d, int level) {
		// The cast depends on the button already being added to a LinearLayout, which is why
		// onCreate calls this after addView.
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) b.getLayoutParams();
		p.width = button_size[0];
		p.height = button_size[1];
		p.setMargins(button_margin[0], button_margin[1], button_margin[2], button_margin[3]);
		
		// Starts at zero score and unlocked; loadScores replaces this with the real state on every
		// resume.
		b.setParams(d, level, 0, 0, 0, false);

    	/* Attach long click handler (except in the case of the AHM owing to no scoring). */
		if(d != ADHDApplication.DIMENSION.AWARENESS) {
	    	b.setOnLongClickListener(new OnLongClickListener() {
				public boolean onLongClick(View v) {
					touchedButton = (GameButton) v;
					showDialog(DIALOG_SCORES);
					return true;
				}
	    	});
		}	       	
    	/* Attach click handler. */
    	b.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A pending email reminder takes priority over starting a session. touchedButton
				// is only updated on the path that starts a session.
				if(remindState == REMIND_STATE.FIRST || remindState == REMIND_STATE.SECOND)
				{
					showDialog(DIALOG_EMAIL);
				} else {
					GameButton b = (GameButton) v;
					touchedButton = b;
					startSession(b.dimension, b.level);
				}
			}
    	});		
	}

	/**
	 * Sets the global currentDimension and currentLevel before prepareNewTrial and the launch, so
	 * the started activity can read which challenge it is running.
	 */
	protected void startSession(ADHDApplication.DIMENSION d, int level) {
    	switch(d) {
		case BENCHMARK:
			ADHDApplication.currentDimension = d;
			ADHDApplication.currentLevel = level;
			// A benchmark trial is prepared with 0 seconds and alpha 0 and opens MonitorActivity,
			// the only branch that passes true as the first launch flag.
			ADHDApplication.prepareNewTrial(0, new Date(), 0.f);
			ADHDApplication.launchActivity(HomeActivity.this, MonitorActivity.class, true, false);
			break;
		case AWARENESS:
			ADHDApplication.currentDimension = d;
			ADHDApplication.currentLevel = level;
			// alpha is always forced to 0.5 and written into the user's settings, then saved.
			// seconds stays at 120 only when there is no user or no settings; otherwise the stored
			// setting is used.
			float alpha = 0.5f;
			int seconds = 120;
			TFUser user = ADHDApplication.getCurrentUser();
			if(user != null && user.settings != null) {
				user.settings.alpha = alpha;
				seconds = user.settings.seconds;
			}
			ADHDApplication.saveCurrentUser();
			ADHDApplication.prepareNewTrial(seconds, new Date(), alpha);
			ADHDApplication.launchActivity(HomeActivity.this, TrainerActivity.class, false, false);
			break;
		case CALM_CONTROL:
		case DISTRACTION:
		case FLEXIBILITY:
		case FOCUS:
		case SUSTAINING:				
    	// default sends every dimension other than BENCHMARK and AWARENESS to FlyActivity. alpha,
    	// seconds and user were declared in the AWARENESS case; all cases share one switch scope,
    	// so they are reassigned here rather than redeclared.
    	default:
			ADHDApplication.currentDimension = d;
			ADHDApplication.currentLevel = level;
			alpha = 0.5f;
			seconds = 120;
			user = ADHDApplication.getCurrentUser();
			if(user != null && user.settings != null) {
				user.settings.alpha = alpha;
				seconds = user.settings.seconds;
			}
			ADHDApplication.saveCurrentUser();
			ADHDApplication.prepareNewTrial(seconds, new Date(), alpha);
			ADHDApplication.launchActivity(HomeActivity.this, FlyActivity.class, false, false);
			break;
    	}
	}
	
	protected void onResume() {
		super.onResume();
		
		/* Check user login status. */
		login();
		
		/* Check for finished saving trial. */
		boolean isRestartRequested = false;
		boolean isShowScore = false;
		// Shows the save wait dialog while a trial is still being saved; it is removed further
		// down once saving has finished.
		if(ADHDApplication.dataManager.isSavingTrial()) showDialog(DIALOG_WAIT_SAVE);
		// isSavedTrial is consumed once here, so the score dialog shows only on the first resume
		// after a save. No score is shown for AWARENESS because its button has no score dialog.
		if(ADHDApplication.isSavedTrial) {
			isShowScore = (ADHDApplication.currentDimension != ADHDApplication.DIMENSION.AWARENESS);
			ADHDApplication.isSavedTrial = false;
			if(ADHDApplication.getCurrentTrial() != null) {
				// The restart flag is cleared at once, so a later resume does not relaunch the
				// same session.
				isRestartRequested = ADHDApplication.getCurrentTrial().getRestartRequested();
				ADHDApplication.getCurrentTrial().setRestartRequested(false);
			}
		}
		
		/* Check for finished downloads. */
		ADHDApplication.dataManager.synchronize();
		removeDialog(DIALOG_WAIT_COMM);
		if(!ADHDApplication.isDownloading()) removeDialog(DIALOG_WAIT_DNLD);
		if(!ADHDApplication.dataManager.isSavingTrial()) removeDialog(DIALOG_WAIT_SAVE);

		/* Check for ongoing downloads. */
		if(downloadingHandler != null) downloadingHandler.removeCallbacks(downloadingRunnable);
		downloadingHandler = null;
		checkDownloading(false);
		
		/* Refresh the scores in the dimension buttons. */
		loadScores();
		
		/* Check for FM and FF notifications. */
		updateNotifications();
		
		/* Get any extras, particularly from notifications. */
		Intent startingIntent = getIntent();
		// The play counter goes up on every resume, whatever branch follows.
		ADHDApplication.incrementPlayCounter();
		// At most one follow-up action runs, in this priority: restart, notification launch, score
		// dialog, first-run reminder. The restart branch can rely on getCurrentTrial() being
		// non-null, because the flag is only set when it is.
		if (isRestartRequested) {
			startSession(ADHDApplication.getCurrentTrial().score.dimension, ADHDApplication.getCurrentTrial().score.level);
		}
		else if(startingIntent.hasExtra(NotificationUtil.INTENT_EXTRAS.TNI_TYPE.toString())) {
			// All four extras must be present. TNI_TYPE, TNI_DIMENSION and TNI_LEVEL index enum
			// values directly, so an out-of-range stored int would throw.
			if(startingIntent.hasExtra(NotificationUtil.INTENT_EXTRAS.TNI_DIMENSION.toString()) &&
				startingIntent.hasExtra(NotificationUtil.INTENT_EXTRAS.TNI_LEVEL.toString()) && 
				startingIntent.hasExtra(NotificationUtil.INTENT_EXTRAS.TNI_HAS_FIRED.toString())) {
				boolean hasFired = startingIntent.getBooleanExtra(NotificationUtil.INTENT_EXTRAS.TNI_HAS_FIRED.toString(), false);
				NotificationUtil.INTENT_TYPE type = NotificationUtil.INTENT_TYPE.values()[startingIntent.getIntExtra(NotificationUtil.INTENT_EXTRAS.TNI_TYPE.toString(), 0)];
				ADHDApplication.DIMENSION dimension = ADHDApplication.DIMENSION.values()[startingIntent.getIntExtra(NotificationUtil.INTENT_EXTRAS.TNI_DIMENSION.toString(), 0)];
				int level = startingIntent.getIntExtra(NotificationUtil.INTENT_EXTRAS.TNI_LEVEL.toString(), 0);
				if(!hasFired) {
					// The flag is written back into the Activity's own intent, so a later resume
					// that sees the same intent finds hasFired true and does not start the session
					// again.
					startingIntent.putExtra(NotificationUtil.INTENT_EXTRAS.TNI_HAS_FIRED.toString(), true);
					startSession(dimension, level);
				}
			}
		}
		else if (isShowScore) showDialog(DIALOG_SCORES);
		else if (ADHDApplication.getCurrentUser().getDBID() == User.DEFAULT_ID && ADHDApplication.isFirstRun()) {
			// The email dialog is built while remindState is FIRST, which shows the first reminder
			// text and moves the state to SECOND.
			remindState = REMIND_STATE.FIRST;
			showDialog(DIALOG_EMAIL);
			showDialog(DIALOG_OVERVIEW);
		}
		else {
			// Any other resume clears a pending reminder, so button taps start sessions again.
			remindState = REMIND_STATE.NORMAL;
		}
	}
	
	/** Check for download availability; show waiting dialog if needed. */
	private boolean checkDownloading(boolean forceCheck) {
		boolean isDownloading = false;
		if(ADHDApplication.isConnectionAvailable() &&
				(forceCheck || ADHDApplication.isDownloading())) {
			//Launch the downloading runnable...
			if(downloadingHandler == null) {
				downloadingHandler = new Handler();
				downloadingRunnable = new Runnable() {
		 			public void run() {
		 				/* If network is still busy, rerun this runnable. */
		 				if(ADHDApplication.isDownloading()) {
			 				// Reposts itself every DOWNLOAD_WAIT_TIMEOUT ms until isDownloading()
			 				// turns false.
			 				downloadingHandler.postDelayed(this, DOWNLOAD_WAIT_TIMEOUT);
		 				}
		 				else {
		 					/* Clear runnable and remove wait dialog. */
		 					downloadingHandler.removeCallbacks(this);
		 					// Clearing the handler lets the next checkDownloading call start a new
		 					// poller.
		 					downloadingHandler = null;
		 					removeDialog(DIALOG_WAIT_DNLD);
		 				}
		 			}
				};
				downloadingHandler.postDelayed(downloadingRunnable, DOWNLOAD_WAIT_TIMEOUT);
				showDialog(DIALOG_WAIT_DNLD);			
			}
			isDownloading = true;
		}
		return isDownloading;
	}
	
	/** Show alert box.
	 * 
	 * @param messageString String to show in the pop-up box message display.
	 */
	private void showAlert(String messageString, String buttonString) {
	
		// An unmanaged, non-cancelable alert, so only its single button closes it. A null
		// buttonString falls back to the Ok string.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(messageString)
		       .setCancelable(false)
		       .setNegativeButton(
		    		   buttonString == null ? getString(R.string.Ok) : buttonString,
		    		   new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}

	/** Validate user. */
	private void login() {
		/* Validate user. */
		ADHDApplication.getCurrentUser();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		/* Standard waiting dialog. */
		case DIALOG_WAIT_COMM:
			dialog = new ProgressDialog(this);
			((ProgressDialog)dialog).setMessage(getString(R.string.WaitCommunicating));
			dialog.setCancelable(false);
			break;
		/* Waiting dialog (for download). */
		case DIALOG_WAIT_DNLD:
			dialog = new ProgressDialog(this);
			((ProgressDialog)dialog).setMessage(getString(R.string.WaitDownloading));
			dialog.setCancelable(false);
			break;
		case DIALOG_WAIT_SAVE:
			dialog = new ProgressDialog(this);
			((ProgressDialog)dialog).setMessage(getString(R.string.WaitSaving));
			dialog.setOnDismissListener(new OnDismissListener(){
				public void onDismiss(DialogInterface dialog) {
				}
			});
			dialog.setCancelable(false);
			break;
		/* Email dialog. */
		case DIALOG_EMAIL:
			dialog = new TFDialog(this, R.style.TFDialog);
			// Removing the dialog on dismiss makes the next show rebuild it, which is what moves
			// remindState on to its next stage.
			dialog.setOnDismissListener(new OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					removeDialog(DIALOG_EMAIL);							
				}
			});

			// The reminder text is added only on a first run while the user's TNID is still the
			// default. Each build here moves FIRST to SECOND and SECOND to NORMAL.
			if(ADHDApplication.getCurrentUser().getTNID() == User.DEFAULT_ID && ADHDApplication.isFirstRun()) {
				TFTextView text = new TFTextView(this);

				if(remindState == REMIND_STATE.FIRST) {
					text.setText(R.string.EmailFirst);
					remindState = REMIND_STATE.SECOND;
				} else if(remindState == REMIND_STATE.SECOND) {
					text.setText(R.string.EmailSecond);
					remindState = REMIND_STATE.NORMAL;
				}
				text.setTextColor(getResources().getColor(R.color.gray_100));
				((TFDialog)dialog).addContent(text);
			}
			
			View v = ((TFDialog)dialog).addContent(R.layout.dialog_email);
			((TFDialog)dialog).setTitle(R.string.TitleEmail);
			
			submitEmailButton = (Button) v.findViewById(R.id.emailButton);
			emailEditText = (EditText) v.findViewById(R.id.emailEditText);
			// A registered user sees their stored name prefilled in the email field.
			if(ADHDApplication.getCurrentUser() != null && ADHDApplication.getCurrentUser().getTNID() != User.DEFAULT_ID) {
				emailEditText.setText(ADHDApplication.getCurrentUser().getName());
			}
			submitEmailButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The connection is checked before any request; without one, only the alert is
					// shown and the dialog stays open.
					if(!ADHDApplication.dataManager.isConnectionAvailable()) {
						showAlert(getString(R.string.NoConnectionAvailableForLogin), null);						
					} else {						
						String email = emailEditText.getText().toString().trim();
		        		// The wait dialog is shown before the async call, and the callback removes
		        		// it before anything else, on every response path.
		        		showDialog(DIALOG_WAIT_COMM);
		        		ADHDApplication.dataManager.simpleRegister(email, new APIResultRunnable() {public void run() {
		         			removeDialog(DIALOG_WAIT_COMM);
		         			// A null message is reported as a timeout. Response codes not listed
		         			// in the switch show no alert, leaving only the wait dialog removed.
		         			if(message==null) {
		         	        	showAlert(getString(R.string.ConnectionTimeout), null);							        										        		
		         			}
		        			else {
		        				switch(message.getResponse()) {
		        				case ResponseMessage.RESPONSE_FAIL: /* Error */
		        	        		showAlert(getString(R.string.LoginFail), null);							        										        		
		        					break;
		        				// On success the reminder is cleared, the user is re-read, a
		        				// download poll is forced, and the email dialog is closed.
		        				case ResponseMessage.RESPONSE_SUCCESS: /* User enrolled. */
		        					remindState = REMIND_STATE.NORMAL;
		        					login();
		        					checkDownloading(true);
		        					removeDialog(DIALOG_EMAIL);
		        					break;
		        				case ResponseMessage.RESPONSE_TOO_MANY_ATTEMPTS:
		        	        		showAlert(getString(R.string.LoginFail), null);							        										        		
		        					break;
		        				case ResponseMessage.RESPONSE_LOGIN_NOT_CONFIRMED:
		        	        		showAlert(getString(R.string.LoginNotConfirmed), null);							        										        		
		        					break;
		        				}
		        			}
		        		}});
					}

				}
        	});
			break;
		case DIALOG_SECRET_KEY:			
			dialog = new TFDialog(this, R.style.TFDialog);				
			View v2 = ((TFDialog)dialog).addContent(R.layout.dialog_secret_key);
			((TFDialog)dialog).setTitle(R.string.TitleSecretKey);
			
			submitSecretKeyButton = (Button) v2.findViewById(R.id.secretKeyButton);
			secretKeyEditText = (EditText) v2.findViewById(R.id.secretKeyEditText);
			if(ADHDApplication.getCurrentSecretKey() != null)
				secretKeyEditText.setText(ADHDApplication.getCurrentSecretKey());
			submitSecretKeyButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if(!ADHDApplication.dataManager.isConnectionAvailable()) {
						showAlert(getString(R.string.NoConnectionAvailableForLogin), null);						
					} else {						
						String secretKey = secretKeyEditText.getText().toString().trim();
						// The entered key is stored before the request, so it is in place when the
						// secretKey call runs.
						ADHDApplication.setCurrentSecretKey(secretKey);
		        		showDialog(DIALOG_WAIT_COMM);
		        		ADHDApplication.dataManager.secretKey(new APIResultRunnable() { public void run() {
		         			removeDialog(DIALOG_WAIT_COMM);
		         			if(message==null) {
		         	        	showAlert(getString(R.string.ConnectionTimeout), null);							        										        		
		         			}
		        			else {
		        				switch(message.getResponse()) {
		        				case ResponseMessage.RESPONSE_FAIL:
		        					showAlert(getString(R.string.EnrollmentProblem), null);
		        					break;
		        				case ResponseMessage.RESPONSE_SUCCESS:
		        					// On success a download poll is forced and the key dialog is
		        					// closed. Unlisted responses only remove the wait dialog.
		        					checkDownloading(true);
		        					removeDialog(DIALOG_SECRET_KEY);
		        					break;
		        				}
		        			}
		        		}});
					}
				}
        	});
			break;
			
		case DIALOG_SCORES:
			/* Check for a valid touched button. */
			if(touchedButton == null) {
				dialog = null;
				break;
			}
			
			// Every string array below is indexed by dimension ordinal, so each must hold one
			// entry per DIMENSION value.
			int dimensionIndex = touchedButton.dimension.ordinal();
			String dimensionName = getResources().getStringArray(R.array.Dimensions)[dimensionIndex];
			String lastScoreTitle = getResources().getStringArray(R.array.DimensionLastScoreTitles)[dimensionIndex];
			String highScoreTitle = getResources().getStringArray(R.array.DimensionHighScoreTitles)[dimensionIndex];
			String chartTitle = getResources().getStringArray(R.array.DimensionChartTitles)[dimensionIndex];
			String scoreUnits = getResources().getStringArray(R.array.DimensionScoreUnits)[dimensionIndex];
			
			String title = dimensionName + " " + GameButton.getButtonText(getResources(), touchedButton.dimension, touchedButton.level);

			dialog = new TFDialog(this, R.style.TFDialog);
			v = ((TFDialog)dialog).addContent(R.layout.dialog_scores);
			((TFDialog)dialog).setTitle(title);

			// Only BENCHMARK, FOCUS and FLEXIBILITY get a help button. runOnUiThread makes
			// showDialog run on the UI thread whichever thread invokes the runnable.
			switch(touchedButton.dimension) {
			case BENCHMARK:
			case FOCUS:
			case FLEXIBILITY:
				((TFDialog)dialog).setHelp(new Runnable() {
					public void run() {
						runOnUiThread(new Runnable() {
							public void run() {
								showDialog(DIALOG_SCORE_HELP);							
							}});
					}});
			}
			
			// Initialize the different elements of the dialog
			TextView lastScoreTitleTextView = (TextView) v.findViewById(R.id.lastScoreTitleTextView);
			TextView lastScoreTextView = (TextView) v.findViewById(R.id.lastScoreTextView);
			TextView highScoreTitleTextView = (TextView) v.findViewById(R.id.highScoreTitleTextView);
			TextView highScoreTextView = (TextView) v.findViewById(R.id.highScoreTextView);
			TextView chartTitleTextView = (TextView) v.findViewById(R.id.chartTitleTextView);
			ScoreView scoreView = (ScoreView) v.findViewById(R.id.scoreView);
			TFButton shareButton = (TFButton) v.findViewById(R.id.shareButton);
			
			// Load high score from database
			TFScore highScore = ADHDApplication.dataManager.loadBestUserScore(
					ADHDApplication.getCurrentUser(), 
					touchedButton.dimension, 
					touchedButton.level, 
					true);
			// Loads the last 20 scores for this dimension and level; getFirst() is used below as
			// the most recent one.
			LinkedList<TFScore> scores = ADHDApplication.dataManager.loadLastUserScores(
					ADHDApplication.getCurrentUser(),
					touchedButton.dimension, 
					touchedButton.level, 
					20, 
					true);
			
			// Fill dialog elements with the appropriate data
			lastScoreTitleTextView.setText(lastScoreTitle);				
			highScoreTitleTextView.setText(highScoreTitle);
			
			chartTitleTextView.setText(String.format(chartTitle, title));
			
			if(scores.size() > 0) {
				// Each units string is formatted with the score and then the stars. highScore is
				// used without a null check whenever at least one score exists.
				lastScoreTextView.setText(String.format(scoreUnits, scores.getFirst().score, scores.getFirst().stars));
				scoreView.setParameters(scores.getFirst().stars, scores.getFirst().ribbons);
				highScoreTextView.setText(String.format(scoreUnits, highScore.score, highScore.stars));
				
				// Establish intent for sharing the score
				String shareScore = "";
				// A ribbon takes precedence in the share text. Examples: 1 star with score 150
				// gives "150 and a star"; 2 stars gives "150 and 2 stars"; 0 stars gives "150".
				if(scores.getFirst().ribbons > 0) {
					shareScore = "a ribbon";
				}
				else {
					if(scores.getFirst().stars == 1) {
						shareScore = Integer.toString(scores.getFirst().score) + " and a star";
					}
					else if(scores.getFirst().stars > 1) {
						shareScore = Integer.toString(scores.getFirst().score) + " and " + Integer.toString(scores.getFirst().stars) + " stars";
					}
					else {
						shareScore = Integer.toString(scores.getFirst().score);
					}
				}
				Resources r = getResources();
				String subject = String.format(r.getString(R.string.share_subject), r.getString(R.string.app_name));
				String content = String.format(r.getString(R.string.share_content), r.getString(R.string.app_name), shareScore, title);
				// shareIntent is static and replaced on every build, and the share click reads the
				// field when clicked, so it sends whatever the most recently built score dialog
				// stored.
				shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);			

				shareButton.setVisibility(View.VISIBLE);
				shareButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
			            String chooser = getResources().getString(R.string.share_chooser);
			            startActivity(Intent.createChooser(shareIntent, chooser));				
					}
				});
			}
			else {
				scoreView.setVisibility(View.GONE);
				shareButton.setVisibility(View.GONE);
			}
			
			// Add graph into dialog
			if(scores.size() > 0) {
				ScoreChart chart = new ScoreChart();
				GraphicalView chartView = null;
				
				switch(touchedButton.dimension) {
				case AWARENESS:
					break;
				case BENCHMARK:
					chartView = chart.getMOChart(getApplicationContext(), scores);					
					break;
				case CALM_CONTROL:
					break;
				case DISTRACTION:
					break;
				case FLEXIBILITY:
					chartView = chart.getFlexChart(getApplicationContext(), scores);
					break;
				case FOCUS:
					chartView = chart.getFocusChart(getApplicationContext(), scores);					
					break;
				case SUSTAINING:
					break;
				}
				
	        	if(chartView != null) {		
	        		((TFDialog)dialog).addContent(chartView);

	        		/* Resize the score chart view. */
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)chartView.getLayoutParams();
					lp.width = LinearLayout.LayoutParams.FILL_PARENT;
					lp.height = 275;
					chartView.setLayoutParams(lp);
	        	}
			}
			
			// Dropping the cached dialog on dismiss makes the next long-press rebuild it for the
			// newly touched button instead of reusing the old one.
			dialog.setOnDismissListener(new OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					removeDialog(DIALOG_SCORES);							
				}
			});
			break;
        
		case DIALOG_ABOUT:
			dialog = new TFDialog(this, R.style.TFDialog);
			v = ((TFDialog)dialog).addContent(R.layout.dialog_about);
			((TFDialog)dialog).setTitle(R.string.TitleAbout);
			TFTextView about = (TFTextView) v.findViewById(R.id.aboutTextView);
			about.setTypeface(ADHDApplication.font);
			// The About text is parsed as HTML, and LinkMovementMethod makes its links clickable.
			Spanned spanned = Html.fromHtml(getResources().getString(R.string.About));
			about.setText(spanned);
			about.setMovementMethod(LinkMovementMethod.getInstance());
			break;		
			
		case DIALOG_SCORE_HELP:
			if(touchedButton == null) {
				dialog = null;
				break;
			}
			
			dialog = new TFDialog(this, R.style.TFDialog);
			
			((TFDialog)dialog).addContent(R.layout.dialog_help);
			Help help = (Help)dialog.findViewById(R.id.helpLayout);
			// FOCUS and FLEXIBILITY also get a BugList for the touched level; BENCHMARK gets text
			// only.
			switch(touchedButton.dimension) {
			case BENCHMARK:
				help.setHelps(getResources().getStringArray(R.array.FMScoreHelp));
				break;
			case FOCUS:
				String[] helps = getResources().getStringArray(R.array.FFScoreHelpFocus);
				help.setHelps(helps);
				BugList bugList = new BugList(dialog.getContext());
				bugList.setParameters(touchedButton.dimension, touchedButton.level);
				help.insertView(bugList, true);
				break;
			case FLEXIBILITY:
				helps = getResources().getStringArray(R.array.FFScoreHelpFlex);
				help.setHelps(helps);
				bugList = new BugList(dialog.getContext());
				bugList.setParameters(touchedButton.dimension, touchedButton.level);
				help.insertView(bugList, true);
				break;
			}
			
			dialog.setOnDismissListener(new OnDismissListener() { public void onDismiss(DialogInterface dialog) {
				removeDialog(DIALOG_SCORE_HELP);
			}});
			break;
		case DIALOG_OVERVIEW:
			dialog = new TFDialog(this, R.style.TFDialog);
			((TFDialog)dialog).setTitle(R.string.button_overview);			
			((TFDialog)dialog).addContent(R.layout.dialog_help);
			help = (Help)dialog.findViewById(R.id.helpLayout);
			String[] helps = getResources().getStringArray(R.array.Overview);
			help.setHelps(helps);
			dialog.setOnDismissListener(new OnDismissListener() { public void onDismiss(DialogInterface dialog) {
				removeDialog(DIALOG_OVERVIEW);
			}});
			break;
		case DIALOG_CUMULATIVE:
			dialog = new TFDialog(this, R.style.TFDialog);
			((TFDialog)dialog).addContent(R.layout.dialog_cumulative_scores);
			((TFDialog)dialog).setTitle("Total Score");			
			LinearLayout layout = (LinearLayout)dialog.findViewById(R.id.linearLayout);
			Resources r = getResources();
			
			// The first entry is shown as the current totals, and the whole list is passed to the
			// progress chart. An empty or null list leaves only the dialog title.
			LinkedList<TFCumulativeScore> cumulatives = ADHDApplication.dataManager.loadUserCumulativeScores(ADHDApplication.getCurrentUser().getDBID());
			if(cumulatives != null && cumulatives.size() > 0) {
				TFCumulativeScore cumulative = cumulatives.peek();
				// Groups digits by thousands, for example 1234567 becomes "1,234,567".
				NumberFormat formatter = new DecimalFormat("###,###,###,###,###,###,###");

				TFTextView text = new TFTextView(this);
				text.setText(formatter.format(cumulative.score) + " points!");
				text.setPadding(0, 0, 0, 14);
				text.setTextColor(r.getColor(R.color.text_highlight));
				text.setTextSize(text.getTextSize() * 1.f);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				text.setLayoutParams(lp);
				layout.addView(text);

				// Each stat row puts its icon to the right of the "N x " text. The drawables set
				// through WithIntrinsicBounds get their bounds from that call.
				Drawable image = r.getDrawable(R.drawable.ribbon);
				text = new TFTextView(this);
				text.setCompoundDrawablesWithIntrinsicBounds(null, null, image, null);
				text.setCompoundDrawablePadding(0);
				text.setText(formatter.format(cumulative.ribbons) + " x ");
				text.setTextColor(r.getColor(R.color.gray_100));
				lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				text.setLayoutParams(lp);
				layout.addView(text);
				
				image = r.getDrawable(R.drawable.star3);
				text = new TFTextView(this);
				text.setCompoundDrawablesWithIntrinsicBounds(null, null, image, null);
				text.setCompoundDrawablePadding(0);
				text.setText(formatter.format(cumulative.stars_3) + " x ");
				text.setTextColor(r.getColor(R.color.gray_100));
				lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				text.setLayoutParams(lp);
				layout.addView(text);
				
				image = r.getDrawable(R.drawable.star2);
				text = new TFTextView(this);
				text.setCompoundDrawablesWithIntrinsicBounds(null, null, image, null);
				text.setCompoundDrawablePadding(0);
				text.setText(formatter.format(cumulative.stars_2) + " x ");
				text.setTextColor(r.getColor(R.color.gray_100));
				lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				text.setLayoutParams(lp);
				layout.addView(text);
				
				image = r.getDrawable(R.drawable.star1);
				text = new TFTextView(this);
				text.setCompoundDrawablesWithIntrinsicBounds(null, null, image, null);
				text.setCompoundDrawablePadding(0);
				text.setText(formatter.format(cumulative.stars_1) + " x ");
				text.setTextColor(r.getColor(R.color.gray_100));
				lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				text.setLayoutParams(lp);
				layout.addView(text);

				image = r.getDrawable(R.drawable.ff_firefly);
				// The firefly image is tinted with the normal fly color. Its bounds are set to 2 ×
				// the normal fly radius, so the icon is one fly diameter wide, and
				// setCompoundDrawables uses those bounds as given.
				image.setColorFilter(Fly.TYPE.NORMAL.color, PorterDuff.Mode.MULTIPLY);
				image.setBounds(0, 0, (int)(2.f * Fly.TYPE.NORMAL.radius), (int)(2.f * Fly.TYPE.NORMAL.radius));
				text = new TFTextView(this);
				text.setCompoundDrawables(null, null, image, null);
				text.setCompoundDrawablePadding(0);
				text.setText(formatter.format(cumulative.catches) + " x ");
				text.setTextColor(r.getColor(R.color.gray_100));
				lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				text.setLayoutParams(lp);
				layout.addView(text);
				
				image = r.getDrawable(R.drawable.button_benchmark_normal);
				// Bounds are set explicitly because setCompoundDrawables, unlike the
				// WithIntrinsicBounds variant, draws the drawable at its existing bounds.
				image.setBounds(0, 0, (int)(2.f * Fly.TYPE.NORMAL.radius), (int)(2.f * Fly.TYPE.NORMAL.radius));
				text = new TFTextView(this);
				text.setCompoundDrawables(null, null, image, null);
				text.setCompoundDrawablePadding(0);
				text.setText(formatter.format(cumulative.seconds) + " x ");
				text.setTextColor(r.getColor(R.color.gray_100));
				lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				text.setLayoutParams(lp);
				layout.addView(text);
				
				image = r.getDrawable(R.drawable.icon);
				image.setBounds(0, 0, (int)(2.f * Fly.TYPE.NORMAL.radius), (int)(2.f * Fly.TYPE.NORMAL.radius));
				text = new TFTextView(this);
				text.setCompoundDrawables(null, null, image, null);
				text.setCompoundDrawablePadding(0);
				text.setText(formatter.format(cumulative.sessions) + " x ");
				text.setTextColor(r.getColor(R.color.gray_100));
				lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				text.setLayoutParams(lp);
				layout.addView(text);

				text = new TFTextView(this);
				text.setPadding(0, 14, 0, 0);
				text.setText("Progress:");
				text.setTextColor(r.getColor(R.color.text_highlight));
				lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				text.setLayoutParams(lp);
				layout.addView(text);

	        	// Add graph into dialog
    			ScoreChart chart = new ScoreChart();
    			GraphicalView chartView = chart.getCumulativeChart(getApplicationContext(), cumulatives);
	        	if(chartView != null) {		
	        		layout.addView(chartView);		
	        		/* Resize the score chart view. */
					LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams)chartView.getLayoutParams();
					// The cumulative chart gets a fixed 400 × 275 size, while the per-level chart
					// fills the dialog width.
					lp2.width = 400;
					lp2.height = 275;
					chartView.setLayoutParams(lp2);
	        	}
			}
			
			dialog.setOnDismissListener(new OnDismissListener() { public void onDismiss(DialogInterface dialog) {
				removeDialog(DIALOG_CUMULATIVE);
			}});
			break;
		}
		return dialog;
	}

	/**
	 * Static so that the share button's listener can read the intent built in the score dialog. It
	 * is replaced each time that dialog is built with scores.
	 */
	static Intent shareIntent;
}
