/*
 * Hosts the trainer game screen, a GL surface view plus a pause menu, with survey and help dialogs
 * shown over it. The GL view is paused in onPause and resumed only through the launch survey path,
 * so the game does not run until that survey is answered or turns out not to exist. Help and
 * exit-survey requests are posted to the UI thread and shown as managed dialogs built in
 * onCreateDialog. Pause state, the pause menu and the current help request are static, so every
 * instance shares them and reads them through static methods.
 */
package com.garvomex.adhd.trainer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.garvomex.adhd.ADHDApplication;
import com.garvomex.adhd.Data.ItemRunnable;
import com.garvomex.adhd.GameActivity;
import com.garvomex.adhd.R;
import com.garvomex.adhd.ui.Help;
import com.garvomex.adhd.ui.Menu;
import com.garvomex.adhd.ui.TFButton;
import com.garvomex.adhd.ui.TFDialog;
import com.garvomex.modules.Survey.SurveyDialog;

public class TrainerActivity extends GameActivity {
	
	private static GameGLSurfaceView gGLSurfaceView;
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static float offsetX = 0;
	public static float offsetY = 0;
	
	public static final boolean ALLOW_PAUSE = false;
	
	private static final int DIALOG_LAUNCH_SURVEY_ID = 0;
	private static final int DIALOG_EXIT_SURVEY_ID = 1;
	private static final int DIALOG_HELP = 2;
	
	/**
	 * Set by showHelp just before the help dialog is shown and read by onCreateDialog, so a later
	 * showHelp replaces them.
	 */
	private static int currentHelpID;
	private static Runnable currentHelpRunnable;
	
	private static boolean isPaused;
	private static Menu pausedMenu;
	private static Object pausedLock;
	
	private boolean isLaunchSurveyDone;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        setContentView(R.layout.trainer);

        
        pausedLock = new Object();
        setPaused(false);
        pausedMenu = (Menu)findViewById(R.id.gamePausedMenu);
        pausedMenu.initialize(Menu.BUTTON_PLAY | Menu.BUTTON_QUIT, Menu.BUTTON_NONE, Menu.BUTTON_NONE, true);
        
        gGLSurfaceView = (GameGLSurfaceView) this.findViewById(R.id.glSurfaceView);
        
        
        
        // Resuming from the pause menu hides the menu and restarts the GL view; clicks while the
        // game is not paused are ignored.
        pausedMenu.playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(isPaused()) {
					setPaused(false);
					gGLSurfaceView.onResume();
				}
			}
        });
        
        pausedMenu.quitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(isPaused()) {
					// Flags the trial as finished for the renderer before closing the activity.
					GameRenderer.setTrialFinished(true);
					finish();
				}
			}
        });
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // onResume does not resume the GL view. That happens in onCreateDialog for the launch
        // survey, either at once or when the survey completes, or in showLaunchSurvey once it has.
        gGLSurfaceView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        showLaunchSurvey();
    }
    
    @Override
    protected void onDestroy() {
		gGLSurfaceView.onDestroy();
		super.onDestroy();
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
    	
        switch(id) {
        
        case DIALOG_LAUNCH_SURVEY_ID:
        	// Without a launch survey the GL view resumes at once and no dialog is returned.
        	if(ADHDApplication.surveyManager.hasTrialLaunchSurvey()) {
	        	SurveyDialog sdialog = new SurveyDialog(this, ADHDApplication.surveyManager.getTrialLaunchSurvey(), ADHDApplication.dataManager, ADHDApplication.getCurrentUser(), ADHDApplication.getCurrentTrial(), android.R.style.Theme_Dialog);
	        	sdialog.setTitle("Survey");
	        	sdialog.setOnComplete(new ItemRunnable() {
	    			public void run() 
	    			{
	    				// Marks the survey as answered so that later resumes skip it through
	    				// showLaunchSurvey.
	    				isLaunchSurveyDone = true;
	    				gGLSurfaceView.onResume();
	    			}
	    		});
	        	dialog = sdialog;	
        	} else {
        		gGLSurfaceView.onResume();
        	}
            break;
            
        case DIALOG_EXIT_SURVEY_ID:
        	if(ADHDApplication.surveyManager.hasTrialExitSurvey()) {
	        	SurveyDialog sdialog = new SurveyDialog(this, ADHDApplication.surveyManager.getTrialExitSurvey(), ADHDApplication.dataManager, ADHDApplication.getCurrentUser(), ADHDApplication.getCurrentTrial(), android.R.style.Theme_Dialog);
	        	sdialog.setTitle("Survey");
	        	sdialog.setOnComplete(new ItemRunnable() {
	    			public void run() 
	    			{
	    				// The trial is saved before finish whether or not an exit survey is shown.
	    				saveTrial();
	    	  		  	TrainerActivity.this.finish();
	    			}
	    		});
	        	dialog = sdialog;	
        	} else {
        		saveTrial();
    			TrainerActivity.this.finish();
        	}
            break;
            
        case DIALOG_HELP:
        	dialog = new TFDialog(this, R.style.TFDialog);
        	((TFDialog)dialog).addContent(R.layout.dialog_help);
        	
        	String[] helps = getResources().getStringArray(currentHelpID);
        	// The second string of this help array is a format template filled with the game's hit
        	// and missed target counts.
        	if (currentHelpID == R.array.TrainerMindwanderHelp2){
        		helps[1] = String.format(helps[1], GameRenderer.gameMachine.hitTargets, GameRenderer.gameMachine.missedTargets);
        	}
        	        	
        	
        	((Help)dialog.findViewById(R.id.helpLayout)).setHelps(helps);
        	
        	dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface arg0) {
					// Removing the dialog instead of keeping it makes the next showDialog rebuild
					// it from the current help ID; after that, the caller's dismiss action runs if
					// one was given.
					removeDialog(DIALOG_HELP);
					if(currentHelpRunnable != null)
						currentHelpRunnable.run();
				}	        			
			});
        	
        	// This help screen gets no Go button; the others add one that removes the dialog.
        	if (currentHelpID != R.array.TrainerMindwanderHelp2){
	        	LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        	TFButton goButton = (TFButton)inflater.inflate(R.layout.go_button, null);
	        	goButton.setOnClickListener(new View.OnClickListener() {
	            	public void onClick(View v) {
						removeDialog(DIALOG_HELP);
					}
				});
	        	
	        	((TFDialog)dialog).addContent(goButton);
        	}
			
        	dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean handled = false;
					if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
					{
						// Back on the help dialog closes the whole trainer, not just the help;
						// repeated key events are ignored, so one press acts once.
						finish();
						handled = true;
					}
					return handled;
				}
			});
            break;
        }
        return dialog;
    }
    
    /** Once the launch survey is answered, a later resume goes straight back to the game. */
    public void showLaunchSurvey() {
    	if (isLaunchSurveyDone) gGLSurfaceView.onResume();
    	else showDialog(DIALOG_LAUNCH_SURVEY_ID);
    }
    
    public void showExitSurvey() {
    	// showDialog is posted to the UI thread so that this method can be called from other
    	// threads.
    	Runnable r = new Runnable() {
    		public void run() {
    			showDialog(DIALOG_EXIT_SURVEY_ID);
    		}
    	};
    	runOnUiThread(r);
    }
    
    
    public void showHelp(int helpID, Runnable onDismiss) {
    	currentHelpID = helpID;
    	currentHelpRunnable = onDismiss;
    	Runnable r = new Runnable() {
    		public void run() {
    			showDialog(DIALOG_HELP);
    		}
    	};
    	runOnUiThread(r);
    }
    
    public static void setPaused(boolean value)
    {
    	// Does nothing until onCreate has created the lock and the menu; the menu's visibility and
    	// the flag change together under the lock.
    	if(pausedLock != null && pausedMenu != null) {
	    	synchronized (pausedLock) {
		    	if (value)
					pausedMenu.setVisibility(View.VISIBLE);
				else
					pausedMenu.setVisibility(View.GONE);
		    	isPaused = value;
			}
    	}
    }
    
    public static boolean isPaused()
    {
    	synchronized (pausedLock) {
    		return isPaused;
    	}
    }
    
}
