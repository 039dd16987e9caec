/*
 * Holds the process-wide state that every screen reads through static members: the chosen
 * dimension and level, the current user and secret key, the single reused trial, the data, survey
 * and advanced-settings managers, and the fonts. onCreate builds these in order: the data manager
 * first, then the survey manager that wraps it, the trial, the settings and the stored user, whose
 * loading also loads surveys. A game then runs prepareNewTrial, feeds events through
 * addEventToTrial, and ends with saveTrial, which stores only a non-empty trial holding good data.
 */
package com.garvomex.adhd;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.PowerManager;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvomex.adhd.Data.AdvancedSettings;
import com.garvomex.adhd.Data.TFDataManager;
import com.garvomex.adhd.Data.TFTrial;
import com.garvomex.adhd.Data.TFUser;
import com.garvomex.modules.Data.DataManager;
import com.garvomex.modules.Data.Dump;
import com.garvomex.modules.Data.Event;
import com.garvomex.modules.Data.User;
import com.garvomex.modules.Survey.SurveyManager;

import java.util.Date;

public class ADHDApplication extends Application {
	
	public static final String URL              = "https://www.think-now.com";
	public static final int PRODUCT_ID          = 4;
	public static final int MAX_STARS           = 3;
	public static final int PIXEL_FORMAT        = PixelFormat.TRANSLUCENT;
	public static final int BACKGROUND_PADDING  = 21; // padding for top and left
	public static final int BUTTON_MARGIN       = 7;
	public static final boolean HIDE_LOCKED_DIMENSIONS = true;
	public static final long NANOS_PER_SECOND   = (long)1e9;
	public static final int BACKDOOR_TIMEOUT    = 3000;
	
	/**
	 * GameSettings saves a dimension by its ordinal, so reordering these constants changes what
	 * stored settings point to.
	 */
	public static enum DIMENSION {
		BENCHMARK(true, 1),
		AWARENESS(true, 1),
		FOCUS(true, 4),
		FLEXIBILITY(true, 4),
		SUSTAINING(false, 3),		
		DISTRACTION(false, 3),
		CALM_CONTROL(false, 3);		
		
		public final boolean isUnlocked;
		public final int numLevels;
		
		private DIMENSION(boolean isUnlocked, int numLevels)
		{
			this.isUnlocked = isUnlocked;
			this.numLevels = numLevels;
		}
	}
	public static enum BENCHMARK
	{
		MONITOR;
	}
	public static enum AWARENESS
	{
		MIND_WANDER, 
		EXTERNAL_DISTRACTION,
		LETHARGY,
		EXCITATION;
	}

	/**
	 * Read by prepareNewTrial when a trial starts; onCreate sets the dimension to AWARENESS, and
	 * the level starts at 0.
	 */
	public static DIMENSION currentDimension;
	public static int currentLevel;
	
	public static boolean isTablet = false;
	public static boolean isPow2Textures = true;
	public static Typeface font;
	public static Typeface boldFont;
	/**
	 * Set true by saveTrial when good data is stored; here it is reset to false only in onCreate.
	 */
	public static boolean isSavedTrial;		// indicates whether trial was saved		
	
	/**
	 * Assigned in onCreate; aquireWakeLock dereferences it, so that method must not run before
	 * onCreate.
	 */
	private static ADHDApplication instance;
	public static TFDataManager dataManager;
	public static SurveyManager surveyManager;
	public static AdvancedSettings advancedSettings;
	
	private static TFUser currentUser = null;
	private static TFTrial currentTrial = null;
	private static String currentSecretKey = null;
	
	private static String versionName;
	private static PowerManager.WakeLock wakeLock;		
		
	/**
	 * GameActivity calls this from its own onAttachedToWindow, so the window's pixel format is set
	 * after the window is attached.
	 */
	public static void onAttachedToWindow(Activity activity)
	{
		// this line is necessary to get translucent pixels to work
		activity.getWindow().setFormat(PIXEL_FORMAT); 
	}
	public static void styleDialog(Dialog dialog)
	{
		// full screen mode, must be done explicitly on dialogs		
		int onFlag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		// Passing the same value as flags and mask turns on only the fullscreen bit and leaves the
		// dialog's other window flags unchanged.
		dialog.getWindow().setFlags(onFlag, onFlag);
	}
	public static boolean isDownloading()
	{
		return false;
	}
	/**
	 * One lock is created lazily and then shared by every caller.
	 */
	public static void aquireWakeLock()
	{
		if(wakeLock == null)
		{
			PowerManager pm = (PowerManager) instance.getSystemService(Context.POWER_SERVICE);       
	        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Screen On");
		}
		// Android wake locks are reference counted by default, so two acquires need two releases
		// before the screen may dim again.
		wakeLock.acquire(); 
	}
	public static void releaseWakeLock()
	{
		// Each call must match an earlier aquireWakeLock; with reference counting, a release
		// beyond the acquires throws.
		if(wakeLock != null) wakeLock.release();
	}
	public static void share(Activity activity, String title, String text)
	{
	    Intent share = new Intent(Intent.ACTION_SEND);
	    share.setType("text/plain");
	    share.putExtra(Intent.EXTRA_TEXT, text);
	    share.putExtra(Intent.EXTRA_TITLE, title);	    
	    // createChooser shows the app picker every time, with "Share..." as its title, instead of
	    // reusing a default sharing app.
	    activity.startActivity(Intent.createChooser(share, "Share..."));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;	
		
		currentDimension = DIMENSION.AWARENESS;
		
		// get the current version name
		versionName = "";
		try
		{		
		   PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
		   // If the lookup fails, versionName stays "" and that empty name is what TFDataManager
		   // receives.
		   versionName = pInfo.versionName;
		}
		catch(Exception e) { }
		
		// data manager		
		dataManager = new TFDataManager(PRODUCT_ID, versionName, this);
		// Built after the data manager it wraps; loadCurrentUser below needs both, because it ends
		// by loading surveys.
		surveyManager = new SurveyManager(dataManager);	
		
		// initialize current trial
		currentTrial = new TFTrial();
		
		// advanced settings				
		advancedSettings = new AdvancedSettings();
		
		// load current user
		loadCurrentUser();
		
		// options					
		isPow2Textures = true;
		
		// fonts
		font = Typeface.createFromAsset(getAssets(), "fonts/LUZHPMRO.TTF");
		// setFont hands out these two typefaces, so calling it before onCreate finishes would pass
		// null.
		boldFont = Typeface.createFromAsset(getAssets(), "fonts/LUZHPBRO.TTF");
		
		// flags		
		isSavedTrial = false;			
	}
	
	/**
	 * The count is read and written back through the data manager, so it persists across launches.
	 */
	public static void incrementPlayCounter() {
		// load global count
		int count = dataManager.loadGlobalCount();

		// increment and save
		count++;
		dataManager.saveGlobalCount(count);
	}

	/**
	 * Starting from a stored 0, the first incrementPlayCounter gives 1, which still counts as a
	 * first run; the second gives 2, which does not.
	 */
	public static boolean isFirstRun() {
		// returns true if the global count is at most 1
		return dataManager.loadGlobalCount() <= 1;
	}
	
	@Override
	public void onTerminate()
	{
		super.onTerminate();
		// Android does not call onTerminate on production devices, so this release cannot be
		// counted on to balance aquireWakeLock.
		releaseWakeLock();
	}

	public static boolean isConnectionAvailable()
	{
		return dataManager.isConnectionAvailable();
	}	
	public static String getVersionName()
	{
		return versionName;
	}					
	public static void launchActivity(Activity fromActivity, Class toClass, boolean clearTop, boolean finishActivity)
	{
		Intent i = new Intent(fromActivity, toClass);
		// setFlags replaces all flags; with CLEAR_TOP an existing instance of the target is reused
		// and the activities above it are closed.
		if(clearTop) i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		fromActivity.startActivity(i);
		if(finishActivity) fromActivity.finish();
	}		
	/**
	 * Dumps this application's own data manager contents through the given manager; the overload
	 * below takes a dump the caller already holds.
	 */
	public static void dump(Context context, DataManager dmanager, boolean isEmail, boolean isAPI)
	{
		dmanager.dump(dataManager.getDump(), context, isEmail, isAPI);	
	}
	public static void dump(Dump dump, Context context, DataManager dmanager, boolean isEmail, boolean isAPI)
	{
		dmanager.dump(dump, context, isEmail, isAPI);	
	}
	public static void loadSurveys()
	{
		// Surveys are loaded only when the user has a secret key; otherwise the survey manager
		// keeps whatever it already had.
		if(currentUser != null && currentUser.settings != null && currentUser.settings.secretKey != null)
			surveyManager.createSurveys(dataManager.loadSurveys(currentUser.settings.secretKey));		
	}
	
	// user
	public static void setCurrentUser(TFUser user, boolean loadSettings, boolean saveSettings) {
		// set local reference
		currentUser = user;
		// load user settings
		if(loadSettings) dataManager.loadUserSettings(user);
		// save current user
		if(saveSettings) saveCurrentUser();
	}
	public static TFUser getCurrentUser() {
		return currentUser;
	}
	/**
	 * When no last user is stored, or it has an invalid ID, a default user is created and read
	 * back, and the code treats that reload as non-null. A key stored on the user becomes the
	 * current key only if none is set yet.
	 */
	public static void loadCurrentUser() {
		// load last user
		currentUser = (TFUser) dataManager.loadLastUser();
		
		// if current user was not loaded, initialize as default
		if (currentUser == null || currentUser.getDBID() == User.INVALID_ID) {
			// initialize default user
			dataManager.initializeDefaultUser();
			// reload as now it must exist
			currentUser = (TFUser) dataManager.loadLastUser();											
		}		
		
		// load the surveys for this current user
		loadSurveys();		
		
		// if there exists a secret key in the current user, set as current secret key
		if(currentUser.settings.secretKey != null && currentSecretKey == null)
			currentSecretKey = currentUser.settings.secretKey;
	}		
	/**
	 * Storing the user as last user is what lets loadCurrentUser select it on the next start.
	 */
	public static void saveCurrentUser()
	{
		// save current user
		dataManager.saveLastUser(currentUser);
	}		
	
	// secret key
	public static String getCurrentSecretKey() {
		// Null until a key is set or adopted from the loaded user.
		return currentSecretKey;
	}		
	/**
	 * Also writes the key into the loaded user's settings and saves that user, so a null argument
	 * clears the stored key as well.
	 */
	public static void setCurrentSecretKey(String secretKey) {
		// set the current secret key
		currentSecretKey = secretKey;
		
		// if a user is loaded		
		if(currentUser != null && currentUser.settings != null) {			
			// update user settings for secret key
			currentUser.settings.secretKey = secretKey;			
			// save user to database
			saveCurrentUser();
		}
	}	
	
	// trial
	public static TFTrial getCurrentTrial() {
		// One trial object, created in onCreate, is reused; prepareNewTrial reinitializes it in
		// place, so a reference held by a caller stays current.
		return currentTrial;
	}	
	/**
	 * Takes the dimension, level and advanced settings as they are at the moment of this call.
	 */
	public static void prepareNewTrial(int seconds, Date date, float alpha) {
		// reinitialize current trial
		currentTrial.initializeForTrial(currentUser, currentDimension, currentLevel, seconds, date, alpha, advancedSettings);
	}
	public static void addEventToTrial(Event e) {
		currentTrial.addEvent(e);
	}
	public static void clearTrial() {
		currentTrial.clearEvents();
	}
	
	/**
	 * An empty trial is left as is; a non-empty trial without good data has its events cleared and
	 * is not stored; only good data sets isSavedTrial and is saved.
	 */
	public static void saveTrial() {
		if(!isTrialEmpty()) {
			if (!isTrialGoodData()) {
				clearTrial();
			} else {
				isSavedTrial = true;
				dataManager.saveTrial(currentTrial);
			}
		}
	}
	public static boolean isTrialEmpty() {
		return currentTrial.isEmpty();
	}
	public static boolean isTrialGoodData() {
		return currentTrial.containsGoodData();
	}

	/**
	 * Button is itself a TextView subclass, so the Button overload below behaves the same as this
	 * one.
	 */
	public static void setFont(TextView v, boolean isBold)	
	{
		// works for any TextView subclass
		v.setTypeface((isBold ? ADHDApplication.boldFont : ADHDApplication.font));
	}
	public static void setFont(Button v, boolean isBold)	
	{
		v.setTypeface((isBold ? ADHDApplication.boldFont : ADHDApplication.font));
	}
	public static void setFont(Spinner v, boolean isBold)
	{
	}
}
