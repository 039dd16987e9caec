package com.garvomex.adhd.Data;

import android.content.Context;

import com.garvomex.adhd.ADHDApplication;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Manages all file I/O.
 * 
 *
 */
public class FileManager
{
	/******************************************************* STATIC FILENAME CONSTS ******************************************************/
	private static final String 	FILENAME 		= "advanced_settings";
	/******************************************************* STATIC FILENAME CONSTS ******************************************************/
	
	/******************************************************* *************** *******************************************************/
	
	/******************************************************* MEMBER VARIABLES ******************************************************/
	Context		context;
	/******************************************************* MEMBER VARIABLES ******************************************************/
	
	/******************************************************* CONSTRUCTOR ******************************************************/
	/* FILE MANAGER */
	/**
	 * Constructor.
	 * 
	 * @param context The context.
	 */
	public FileManager(Context context)
	{
		// The context is kept for the manager's whole life and is used to open the app-private
		// settings file.
		super();
		
		/* store the context */
		this.context = context;
	}
	/* END FILE MANAGER */
	/******************************************************* CONSTRUCTOR ******************************************************/
	
	/******************************************************* *********** ******************************************************/
	
	/******************************************************* FILE SAVE ******************************************************/
	/* SAVE ADVANCED SETTINGS */
	/**
	 * Save the contents of the advanced settings to the FILENAME file.
	 *   
	 * @param settings The settings to save.
	 */
	public void saveAdvancedSettings(AdvancedSettings settings)
	{
		// It stays null until the file is opened, so finally closes only a stream that was
		// actually opened.
		FileOutputStream fos = null;
		
		// MODE_PRIVATE replaces the whole file on each save. getBytes() uses the default charset,
		// and the load decodes with that same default.
		try
		{
			/* open the file stream */
			fos = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			/* write the contents of the settings */
			fos.write(settings.getJSON().toString().getBytes());
		}
		catch(Exception e)
		{/* error */ ADHDApplication.dataManager.saveError(e); }
		finally
		{
			/* close the file stream */
			try
			{ if(fos != null) { fos.close(); } }
			catch(Exception e) { ADHDApplication.dataManager.saveError(e); }
		}
	}
	/* END SAVE ADVANCED SETTINGS */
	/******************************************************* FILE SAVE ******************************************************/
	
	/******************************************************* FILE LOAD ******************************************************/
	/* LOAD ADVANCED SETTINGS */
	/**
	 * Load the contents of the advanced settings from the FILENAME file.
	 *   
	 * @param settings The settings to load.
	 */
	public void loadAdvancedSettings(AdvancedSettings settings)
	{
		// It stays null if opening fails, so finally has nothing to close.
		FileInputStream	fis	= null;
		
		try
		{
			// The inner try ignores FileNotFoundException, the case where nothing has been saved
			// yet, and the settings keep their current values. Every other failure is logged.
			try
			{
				// Only one read of up to 8192 bytes is made. A longer file is cut off and then
				// fails to parse. An empty file makes read return -1, and new String then throws,
				// which is logged. If the text starts with "[", the first element of the array is
				// used. If it starts with neither "[" nor "{", nothing is applied.
				JSONObject object = null;
				/* set up a buffer */
				byte[] buffer = new byte[8192];
				
				/* open the file stream */
				fis = context.openFileInput(FILENAME);
				/* read the bytes */
				int bytes = fis.read(buffer);
				/* convert to string */
				String json = new String(buffer, 0, bytes);
				/* if it's an array */
				if(json.startsWith("["))
				{ object = new JSONArray(json).getJSONObject(0); }
				/* if it's an object */
				else if(json.startsWith("{"))
				{ object = new JSONObject(json); }
				
				/* if we have something */
				if(object != null)
				{
					/* set the settings */
					settings.setJSON(object);
				}
			}
			catch (FileNotFoundException e) {}
			catch (Exception e)
			{ ADHDApplication.dataManager.saveError(e); }
		}
		finally
		{
			/* close the file stream */
			try
			{ if(fis != null) { fis.close(); } }
			catch(Exception e) { ADHDApplication.dataManager.saveError(e); }
		}
	}
	/* END LOAD ADVANCED SETTINGS */
	/******************************************************* FILE LOAD ******************************************************/
}
