package com.garvomex.adhd.Data;

import android.content.Context;

import com.garvomex.adhd.ADHDApplication;
import com.garvomex.adhd.API.TFAPIManager;
import com.garvomex.modules.API.APIResultRunnable;
import com.garvomex.modules.Data.DataManager;
import com.garvomex.modules.Data.Trial;

import java.util.LinkedList;

import org.json.JSONException;

/**
 * A product-specific DataManager. The constructor installs the TF API and DB managers, and the
 * methods below cast the inherited managers to those types.
 */
public class TFDataManager
extends DataManager
{

	/******************************************************* CONSTRUCTORS ******************************************************/
	/* TF DATA MANAGER */
	public TFDataManager(int productID, String productVersion, Context context)
	{
		super(productID, productVersion, context);
		
		// The casts below depend on these two managers. Replacing either one with a different type
		// later makes those casts throw ClassCastException.
		setAPIManager(new TFAPIManager(context, this));
		setDBManager(new TFDBManager(context, this));
	}
	/* END TF DATA MANAGER */
	/******************************************************* CONSTRUCTORS ******************************************************/
	
	/******************************************************* PUBLIC METHODS ******************************************************/
	/* TRIGGER SYNCHRONIZATION */
	@Override
	public void	synchronize()
	{
		// A JSONException from synchronizing is logged through saveError and not rethrown.
		try { apiManager.synchronize(); }
		catch (JSONException e) { saveError(e); }
	}
	/* END TRIGGER SYNCHRONIZATION */
	
	/* LOAD USER SCORES */
	public LinkedList<TFScore>	loadUserScores(TFUser user, boolean isOnlyComplete)
	{ return ((TFDBManager)dbManager).loadUserScores(user, isOnlyComplete); }
	/* END LOAD USER SCORES */
	
	/* LOAD BEST USER SCORE */
	public TFScore		loadBestUserScore(TFUser user, ADHDApplication.DIMENSION dimension, int level, boolean isOnlyComplete)
	{ return ((TFDBManager)dbManager).loadBestUserScore(user, dimension, level, isOnlyComplete); }
	/* END LOAD BEST USER SCORE */
	
	/* LOAD LAST USER SCORES */
	public LinkedList<TFScore>	loadLastUserScores(TFUser user, ADHDApplication.DIMENSION dimension, int level, int count, boolean isOnlyComplete)
	{ return ((TFDBManager)dbManager).loadLastUserScores(user, dimension, level, count, isOnlyComplete); }
	/* END LOAD LAST USER SCORES */
	
	/* LOAD USER SETTINGS */
	public void loadUserSettings(TFUser user)
	{ ((TFDBManager)dbManager).loadUserSettings(user); }
	/* END LOAD USER SETTINGS */
	
	/* SECRET KEY */
	public boolean secretKey(APIResultRunnable onCompleteRunnable)
	{ return ((TFAPIManager)apiManager).secretKey(onCompleteRunnable); }
	/* END SECRET KEY */
	
	/* SIMPLE REGISTRATION */
	public boolean simpleRegister(String email, APIResultRunnable onCompleteRunnable)
	{ return ((TFAPIManager)apiManager).simpleRegister(email, onCompleteRunnable); }
	/* END SIMPLE REGISTRATION */
	
	/* LAST USER TRIALS */
	public Trial[] loadLastUserTrials(TFUser user, int limit)
	{ return ((TFDBManager)dbManager).loadLastUserTrials(user, limit); }
	/* LAST USER TRIALS */
	
	/* USER CUMULATIVE SCORES */
	public LinkedList<TFCumulativeScore> loadUserCumulativeScores(int user_id)
	{ return ((TFDBManager)dbManager).loadUserCumulativeScores(user_id); }
	/* USER CUMULATIVE SCORES */
	
	/* GLOBAL COUNT */
	public int loadGlobalCount()
	{ return ((TFDBManager)dbManager).loadGlobalCount(); }
	
	/**
	 * This is the counterpart of loadGlobalCount and goes to the same DB manager.
	 */
	public void saveGlobalCount(int global)
	{ ((TFDBManager)dbManager).saveGlobalCount(global); }
	
	/* END GLOBAL COUNT */
	/******************************************************* PUBLIC METHODS ******************************************************/
}
