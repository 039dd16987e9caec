/*
 * Hosts the monitor game view and leads the player through a pre-game survey, an instructions
 * dialog and then play. onCreate wires up the view and leaves it paused. Each onResume shows the
 * survey, whose dismissal saves both spinner answers to the current trial and opens the
 * instructions, whose dismissal starts the game. The dialog callbacks share the activity, the view
 * and two flags through static fields. Each callback checks the quitting and stopped flags before
 * acting. Screen density is kept as pixels per centimetre in package-visible statics.
 */
package com.garvomex.adhd.monitor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.garvomex.adhd.ADHDApplication;
import com.garvomex.adhd.Data.TFTrial;
import com.garvomex.adhd.GameActivity;
import com.garvomex.adhd.R;
import com.garvomex.adhd.ui.Help;
import com.garvomex.adhd.ui.TFButton;
import com.garvomex.adhd.ui.TFDialog;
import com.garvomex.adhd.ui.TFSpinner;

import org.json.JSONArray;

public class MonitorActivity extends GameActivity {

	private static final int DIALOG_PRE_SURVEY = 0;
	private static final int DIALOG_GO = 1;
	private static final int DIALOG_GO_HELP = 2;
	
	/**
	 * The most recently created activity, reached by the dialog listeners and posted runnables.
	 */
	static MonitorActivity instance;
	/**
	 * Set when back is pressed in either dialog, before finish, so the dismiss listeners then skip
	 * saving answers, opening the next dialog and starting the game.
	 */
	static boolean isQuitting;
	/**
	 * Becomes true only when the instructions dialog is dismissed normally; onKeyDown hands it to
	 * monitorView.finish.
	 */
	static boolean isRestartOnBack;

	TFSpinner attentionSpinner;
	TFSpinner locationSpinner;
	
	static Help help;

    static MonitorView monitorView;

    static double pixelsPerXCM;
    static double pixelsPerYCM;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Remove title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.monitor);
		instance = this;
		isQuitting = false;
		monitorView = (MonitorView) findViewById(R.id.gameView);
		
		// Settings
	    monitorView.init(new MonitorSettings(), 
				             new Runnable() {
	    	// Completion callback: finishes the activity unless it is already quitting or stopped.
	    	public void run() {
	    		if (!isQuitting && !instance.isStopped) {
	    			finish();
	    		}
	    	}});
	    // The view stays paused until the dialog flow starts it.
	    monitorView.onPause();
	    
        // Display attributes.
	    DisplayMetrics displayMetrics = new DisplayMetrics(); 
	    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	    // xdpi is pixels per inch and an inch is 2.54 cm, so 160 dpi gives about 63 pixels per
	    // centimetre.
	    pixelsPerXCM = displayMetrics.xdpi / 2.54;
	    pixelsPerYCM = displayMetrics.ydpi / 2.54;	    

		isRestartOnBack = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		monitorView.onPause();
		// Pausing also stops play; the next resume begins again from the survey.
		monitorView.stop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		monitorView.onResume();
		// Every resume restarts the flow from the survey dialog.
		showDialog(DIALOG_PRE_SURVEY);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// The buttons use removeDialog, so a dialog is discarded and built afresh here the next
		// time showDialog asks for it.
		switch (id) {
		
			case DIALOG_PRE_SURVEY: {
			    isRestartOnBack = false;
			    
				dialog = new TFDialog(MonitorActivity.this, R.style.TFDialog);
				((TFDialog) dialog).addContent(R.layout.dialog_mo_pre_survey);
				
				attentionSpinner = (TFSpinner) dialog.findViewById(R.id.attentionSpinner);
				locationSpinner = (TFSpinner) dialog.findViewById(R.id.locationSpinner);
				
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						if (!isQuitting && !instance.isStopped) {
							// Save data if not back button dismiss
							Runnable r = new Runnable() {
								public void run() {
									// The check is repeated because the flags can change between
									// posting and running.
									if (!isQuitting && !instance.isStopped) {
										// Response data
										TFTrial t = ADHDApplication.getCurrentTrial();
										String key;
										JSONArray response;
										// Each answer is stored as a two-element array of the
										// spinner's prompt and the text of its selected item.
										key = "pre_1";
										response = new JSONArray();
										response.put(attentionSpinner.getPrompt());
										response.put(attentionSpinner.getSelectedItem().toString());
										t.addSurveyResponse(key, response);
										key = "pre_2";
										response = new JSONArray();
										response.put(locationSpinner.getPrompt());
										response.put(locationSpinner.getSelectedItem().toString());
										t.addSurveyResponse(key, response);
										// Show go dialog
										showDialog(DIALOG_GO);
									}
								}
							};
							instance.runOnUiThread(r);
						}
					}});

				LayoutInflater vi = (LayoutInflater) instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				TFButton goButton = (TFButton) vi.inflate(R.layout.button, null);
				goButton.setText(R.string.Continue);
				goButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Dismisses the survey, which triggers its dismiss listener and so saves
						// the answers.
						instance.removeDialog(DIALOG_PRE_SURVEY);
					}});
				((TFDialog) dialog).addContent(goButton);
				// Back hardware button should exit the activity but not go to the next one.
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						boolean backKey = false;
						// Only the first press counts, not key repeats. isQuitting is set before
						// finish so the dismiss listener does not save.
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
							isQuitting = true;
							instance.finish();
							backKey = true;
						}
						return backKey;
					}});
				
				break;
			}
			
			case DIALOG_GO: {
			    isRestartOnBack = false;
			    
				dialog = new TFDialog(MonitorActivity.this, R.style.TFDialog);
				((TFDialog) dialog).addContent(R.layout.dialog_help);

				// Pause the game
				instance.runOnUiThread(new Runnable() {
					public void run() {
						// The game is stopped while the instructions are shown.
						monitorView.stop();
					}});

				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						if (!isQuitting && !instance.isStopped) {
							// Resume game
						    isRestartOnBack = true;
	
							Runnable r = new Runnable() {
								public void run() {
									if (!isQuitting && !instance.isStopped) {
										monitorView.start();
									}
								}
							};
							instance.runOnUiThread(r);
						}
					}});

				String[] helps = getResources().getStringArray(R.array.FMHelp);
				Help help = (Help) dialog.findViewById(R.id.helpLayout);
				help.setHelps(helps);
				Resources res = getResources();
				// The view's target value is formatted into the first two help pages, which are
				// parsed as HTML.
				help.setText(0, Html.fromHtml(String.format(res.getString(R.string.FMHelp1),
												            monitorView.getTarget())));
				help.setText(1, Html.fromHtml(String.format(res.getString(R.string.FMHelp2),
							                                monitorView.getTarget())));
				((TFDialog) dialog).setHelp(new Runnable() {
					// The help action opens a separate help dialog over this one, via the UI
					// thread, unless quitting or stopped.
					public void run() {
						if (!isQuitting && !instance.isStopped) {
						    instance.runOnUiThread(new Runnable() {
						            public void run() {
						            	if (!isQuitting && !instance.isStopped) {
						            		showDialog(DIALOG_GO_HELP);
						            	}
						            }
						        });
						}
					}});
				
				LayoutInflater vi = (LayoutInflater) instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				TFButton goButton = (TFButton) vi.inflate(R.layout.go_button, null);
				goButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Dismissing through the Go button runs the listener that starts the game.
						instance.removeDialog(DIALOG_GO);
					}});
				((TFDialog) dialog).addContent(goButton);
								
				// Back hardware button should exit the activity but not go to the next one.
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						boolean backKey = false;
						// Same back handling as the survey: quit without starting the game.
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
							isQuitting = true;
							instance.finish();
							backKey = true;
						}
						return backKey;
					}});

				break;
			}
			
			case DIALOG_GO_HELP: {
				// The help dialog has no listeners; it only shows the FMGoHelp pages.
				dialog = new TFDialog(MonitorActivity.this, R.style.TFDialog);
				((TFDialog) dialog).addContent(R.layout.dialog_help);
				
				String[] helps = getResources().getStringArray(R.array.FMGoHelp);
				Help help = (Help) dialog.findViewById(R.id.helpLayout);
				help.setHelps(helps);
				break;
			}
			
			default:
				// Unknown ids yield no dialog.
				dialog = null;
		}
	    return dialog;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean backKey = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Back during the game hands over to the view's finish with the current restart flag
			// and consumes the key; other keys get default handling.
			monitorView.finish(false, isRestartOnBack);
			backKey = true;
        } else {
        	backKey = super.onKeyDown(keyCode, event);
        }
        return backKey;
	}
}
