package com.garvomex.modules.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garvomex.modules.Survey.Survey;
import com.garvomex.modules.Survey.SurveyQuestion;
import com.garvomex.modules.Survey.SurveyResponse;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONObject;

/** Database class containing the helper class to update and generate the database. This is an abstract class.
 * Subclasses create, drop and back up their own extra tables and implement the trial related methods.
 *
 */
public abstract class DBManager extends SQLiteOpenHelper
{
	public static final String COLUMN_USER_ID = "user_id";
	public static final String COLUMN_ERROR_ID = "error_id";
	public static final String COLUMN_STUDY_RESPONSE_ID = "study_response_id";
	public static final String COLUMN_STUDY_ID = "study_id";
	public static final String COLUMN_STUDY_KEY = "study_key";
	public static final String COLUMN_STUDY_QUESTION_ID = "study_question_id";
	public static final String COLUMN_TN_USER_ID = "tn_user_id";
	public static final String COLUMN_USER_NAME = "user_name";
	public static final String COLUMN_IS_SYNCED = "is_synced";
	public static final String COLUMN_STUDY_QUESTION_LOCATION_ID = "study_question_location_id";
	public static final String COLUMN_IS_LAST ="is_last";
	public static final String COLUMN_TN_TRIAL_ID ="tn_trial_id";
	public static final String COLUMN_TIMESTAMP ="timestamp";
	public static final String COLUMN_DEVICE_TIME ="device_time";
	public static final String COLUMN_TYPE ="type";
	public static final String COLUMN_TEXT ="text";
	public static final String COLUMN_VERSION ="version";
	public static final String COLUMN_OPTIONS = "options";
	public static final String COLUMN_MESSAGE = "message";
	public static final String COLUMN_SECONDS = "seconds";
	public static final String COLUMN_NANOTIME = "nanotime";
	public static final String COLUMN_X = "x";
	public static final String COLUMN_Y = "y";
	public static final String COLUMN_TRIAL_ID ="trial_id";
	public static final String COLUMN_TOKEN = "token";
	public static final String COLUMN_ADVANCED_SETTINGS = "advanced_settings";
	public static final String COLUMN_EVENT_ID = "event_id";
	public static final String COLUMN_ALPHA = "alpha";
	public static final String COLUMN_THEME = "theme";
	
	public static final String TABLE_NAME_USER = "user";
	public static final String TABLE_NAME_STUDY_QUESTION = "study_question";
	public static final String TABLE_NAME_STUDY = "study";
	public static final String TABLE_NAME_STUDY_RESPONSE = "study_response";
	public static final String TABLE_NAME_TRIAL = "trial";
	public static final String TABLE_NAME_ERROR = "error";
	
	protected Context context;
	protected SQLiteDatabase WRITABLE_DB = null;
	protected DataManager dataManager;
	
	/**
	 * These are static, so the flag and its lock are shared by every DBManager instance. Each
	 * constructor call resets the flag and replaces the lock.
	 */
	private static volatile boolean isSavingSurvey;
	private static Object savingSurveyLock;

	private static final String CREATE_TABLE_ERROR = "CREATE TABLE error ( "
			+ COLUMN_ERROR_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
			+ COLUMN_TIMESTAMP + " INTEGER NOT NULL, " 
			+ COLUMN_MESSAGE + " TEXT NOT NULL, "
			+ COLUMN_IS_SYNCED + " INTEGER NOT NULL DEFAULT 0 );";
	/**
	 * user_name uniqueness uses SQLite's default case-sensitive comparison, while the name lookups
	 * in this class compare lower(user_name) and so match every case variant.
	 */
	private static final String CREATE_TABLE_USER = "CREATE TABLE user ( "
			+ COLUMN_USER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
			+ COLUMN_TN_USER_ID + " INTEGER, " 
			+ COLUMN_USER_NAME + " TEXT BINARY UNIQUE NOT NULL, " 
			+ COLUMN_IS_SYNCED + " INTEGER NOT NULL DEFAULT 0, "
			+ COLUMN_TOKEN + " TEXT);";
	private static final String CREATE_TABLE_STUDY_QUESTION = "CREATE TABLE study_question ( " 
			+ COLUMN_STUDY_QUESTION_ID + " INTEGER PRIMARY KEY, " 
			+ COLUMN_STUDY_ID + " INTEGER NOT NULL, "
			+ COLUMN_TEXT + " TEXT NOT NULL, " 
			+ COLUMN_STUDY_QUESTION_LOCATION_ID + " INTEGER NOT NULL, " 
			+ COLUMN_OPTIONS + " TEXT, " 
			+ "FOREIGN KEY(" + COLUMN_STUDY_ID + ") REFERENCES study(" + COLUMN_STUDY_ID + "));";
	/**
	 * study_id and study_question_id hold server ids, so they have no AUTOINCREMENT.
	 */
	private static final String CREATE_TABLE_STUDY = "CREATE TABLE study ( " 
			+ COLUMN_STUDY_ID + " INTEGER PRIMARY KEY, " 
			+ COLUMN_STUDY_KEY + " TEXT, " 
			+ COLUMN_VERSION + " INTEGER);";
	private static final String CREATE_TABLE_STUDY_RESPONSE = "CREATE TABLE study_response ( " 
			+ COLUMN_STUDY_RESPONSE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
			+ COLUMN_STUDY_QUESTION_ID + " INTEGER NOT NULL, " 
			+ COLUMN_USER_ID + " INTEGER NOT NULL, "
			+ COLUMN_TRIAL_ID + " INTEGER, "
			+ COLUMN_TIMESTAMP + " INTEGER NOT NULL, "
			+ COLUMN_DEVICE_TIME + " TEXT NOT NULL, "
			+ COLUMN_TEXT + " TEXT NOT NULL, " 
			+ COLUMN_IS_SYNCED + " INTEGER NOT NULL DEFAULT 0, "
			+ "FOREIGN KEY(" + COLUMN_STUDY_QUESTION_ID + ") REFERENCES study_question(" + COLUMN_STUDY_QUESTION_ID + "), " 
			+ "FOREIGN KEY(" + COLUMN_USER_ID + ") REFERENCES user(" + COLUMN_USER_ID + "), " 
			+ "FOREIGN KEY(" + COLUMN_TRIAL_ID + ") REFERENCES trial(" + COLUMN_TRIAL_ID + "));";


	/**
	 * The dump uses CSV-style quoting: fields in double quotes, embedded quotes doubled, a comma
	 * between fields and a newline after each row.
	 */
	public static final String DUMP_QUOTE = "\"";
	public static final String DUMP_DOUBLE_QUOTE = "\"\"";
	public static final String DUMP_DATA_SEP = ",";
	public static final String DUMP_LINE_SEP = "\n";

	protected DBManager(Context context, DataManager dataManager, String databaseName, int databaseVersion) {
		super(context, databaseName, null, databaseVersion);
		this.context = context;
		this.dataManager = dataManager;
		isSavingSurvey = false;
		savingSurveyLock = new Object();
		// Opening the database here can call onCreate or onUpgrade, and through them
		// createExtendedTables, dropExtendedTables and backup, before the subclass constructor
		// body has run. Those hooks must not rely on fields the subclass sets.
		setDB();
	}

	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops and recreates every table, so backup is the only step that keeps
		// existing rows.
		if(newVersion > oldVersion) {
			backup(db);
			dropTables(db);
			createTables(db);
		}
	}

	/**
	 * Method used to backup data previous to dropping tables if there is a database upgrade.
	 * @param db SQLiteDatabase to backup. 
	 */
	protected abstract void backup(SQLiteDatabase db);

	/**
	 * user is created before the extended tables, and study_response after study_question,
	 * following the foreign keys.
	 */
	private void createTables(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_USER);
		createExtendedTables(db);
		db.execSQL(CREATE_TABLE_ERROR);
		db.execSQL(CREATE_TABLE_STUDY);
		db.execSQL(CREATE_TABLE_STUDY_QUESTION);
		db.execSQL(CREATE_TABLE_STUDY_RESPONSE);
	}

	/**
	 * Method used to create the table for an extension of the SoDA database. If the extending database has no new tables, no-op.
	 * @param db SQLiteDatabase to create the new tables.
	 */
	protected abstract void createExtendedTables(SQLiteDatabase db);
	
	private void dropTables(SQLiteDatabase db) {
		// Tables holding foreign keys are dropped before the tables they point to: study_response
		// refers to study_question, user and trial. user goes last, after the extended tables.
		db.execSQL("DROP TABLE IF EXISTS study_response");
		db.execSQL("DROP TABLE IF EXISTS study_question");
		db.execSQL("DROP TABLE IF EXISTS study");
		db.execSQL("DROP TABLE IF EXISTS error");
		dropExtendedTables(db);
		db.execSQL("DROP TABLE IF EXISTS user");
	}

	/**
	 * Method used to drop the table for an extension of the SoDA database. If the extending database has no new tables, no-op.
	 * @param db SQLiteDatabase to drop the tables.
	 */
	protected abstract void dropExtendedTables(SQLiteDatabase db);
	
	protected Cursor query(String query) {
		setDB();
		return WRITABLE_DB.rawQuery(query, null);
	}

	protected void exec(String query) {
		setDB();
		WRITABLE_DB.execSQL(query);

	}

	protected void setDB() {
		// This reopens the connection when it was closed, for example by onClose.
		// getWritableDatabase may run onCreate or onUpgrade first.
		if (WRITABLE_DB == null || !WRITABLE_DB.isOpen()) {
			WRITABLE_DB = getWritableDatabase();
		}
	}

	/**
	 * Method used to close the database.
	 */
	public void onClose() {
		if( WRITABLE_DB != null && WRITABLE_DB.isOpen() ) {
			WRITABLE_DB.close();
		}
	}


	public Dump getDBDump(){
		setDB();
		return getDBDump(WRITABLE_DB);
	}

	/** 
	 * This method allows us to get a string of data with all the tables/columns/information present in the database in a tabulated way
	 * @return A Dump holding all the database information as text
	 */
	public Dump getDBDump(SQLiteDatabase db) {
		// Each table is dumped as its name, a header row of quoted column names, one row per
		// record, then a blank line. Quotes inside a value are doubled, so He said "hi" becomes
		// "He said ""hi""".
		StringBuilder data = new StringBuilder();
		String[] tableNames;
		String tName = "";
		String tableData = "";

		tableNames = this.getTableNames(db);

		for(int i = 0; i < tableNames.length; i++) {
			tName = tableNames[i];
			data.append(tName).append(DUMP_LINE_SEP);
			tableData = this.getTableContents(db, tName);
			data.append(tableData).append(DUMP_LINE_SEP).append(DUMP_LINE_SEP);
		}

		// encapsulate the data in a Dump object and return it
		Dump dump = new Dump();
		dump.text = data.toString();

		return dump;
	}


	private String[] getTableNames(SQLiteDatabase db) {
		Cursor c = null;
		LinkedList<String> v = new LinkedList<String>();

		try {
			// sqlite_master lists every table, including bookkeeping tables such as
			// sqlite_sequence, so those appear in the dump too. On an SQLException the names read
			// so far are kept.
			c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' ORDER BY name", null);
			c.moveToFirst();

			for( int i = 0; i < c.getCount(); i++ ) {
				v.add(c.getString(0));
				c.moveToNext();
			}
		}
		catch( SQLException ex ) {
		}
		finally {
			if (c != null) {
				c.close();
			}
		}

		String[] temp = new String[  v.size() ];
		return  v.toArray(temp);
	}

	private String getTableContents(SQLiteDatabase db, String tableName) {
		Cursor c = null;
		StringBuilder buf = new StringBuilder();

		// An SQLException ends this table early, and the text written so far is returned.
		try {
			c = db.rawQuery( "SELECT * FROM " + tableName, null);
			c.moveToFirst();

			// write columns
			int numCols = c.getColumnCount();
			for( int j = 0; j < numCols; j++ ) {
				String field = c.getColumnName(j);

				if( field != null ) {
					buf.append(DUMP_QUOTE);
					buf.append(field.replace(DUMP_QUOTE, DUMP_DOUBLE_QUOTE));
					buf.append(DUMP_QUOTE);
				}

				if (j != numCols - 1) {
					buf.append(DUMP_DATA_SEP);
				}
			}
			// write new line
			buf.append(DUMP_LINE_SEP);

			// write records
			for( int i = 0; i < c.getCount(); i++ ) {
				for( int j = 0; j < numCols; j++ ) {
					String field = c.getString(j);

					// A NULL field is written as nothing between separators, while an empty string
					// becomes "", so the two stay distinguishable.
					if( field != null ) {
						buf.append(DUMP_QUOTE);
						buf.append(field.replace(DUMP_QUOTE, DUMP_DOUBLE_QUOTE));
						buf.append(DUMP_QUOTE);
					}

					if (j != numCols - 1) {
						buf.append(DUMP_DATA_SEP);
					}
				}
				buf.append(DUMP_LINE_SEP);
				c.moveToNext();
			}
		}
		catch( SQLException ex ) {
		}
		finally {
			if (c != null) {
				c.close();
			}
		}

		return buf.toString();
	}

	/**
	 * Method for initialize the default user table in the case that the application is opened for the first time.
	 */
	public void initializeDefaultUser() {
		try {
			User anonymousUser = new User();
			// Local id 0 and TNID 0 make saveLocalUser insert this user with user_id 0. Later
			// calls find the existing row by that id.
			anonymousUser.setParameters(User.DEFAULT_ID, User.DEFAULT_ID, true, User.DEFAULT_NAME, User.DEFAULT_TOKEN);
			saveLocalUser(anonymousUser);
			saveLastUser(anonymousUser);
		}
		catch( SQLException e ) {
			saveError(e);
		}
	}

	/**
	 * Method for getting a user with a where condition
	 * @param whereCondition SQL string on the current database format to search for.
	 * @return User with all remaining parameters matching the condition, or null unless exactly one user matches
	 */
	private User getUserWhere( String whereCondition ) {
		User returnUser = null;
		Cursor c = null;

		try {
			String q = "SELECT user_id, tn_user_id, user_name, is_synced, token FROM user";

			if( whereCondition != null ) {
				q += " WHERE " + whereCondition;
			}

			c = query(q);
			c.moveToFirst();

			// Zero matches and several matches both give null, so an ambiguous TNID lets
			// loadLocalUser fall through to the name.
			if( c.getCount() == 1 ) {
				int i = 0;

				int dbID = c.getInt(i++);
				int tnID = c.getInt(i++);
				String name = c.getString(i++);
				Boolean isSynced = false;
				if( c.getInt(i++) != 0 ) {
					isSynced = true;
				}
				String token = c.getString(i++);

				returnUser = new User();
				returnUser.setParameters(dbID, tnID, isSynced, name, token);
			}
		}
		catch( SQLException ex ) {
			saveError(ex);
			returnUser = null;
		}
		finally {
			if (c != null) {
				c.close();
			}
		}

		return returnUser;
	}

	/**
	 * This methods tries to load the specified user with name/tnid/dbid.
	 * @param inputUser User with parameters to look for in the database and will identity the user in the case that it is present.
	 * @return User with all remaining parameters, if exist, matching the conditions.
	 */
	public User loadLocalUser( User inputUser ) {
		User u = null;
		Cursor c = null;

		try {
			// try to find user by id
			if( inputUser.getDBID() != User.INVALID_ID ) {
				u = getUserWhere("user_id = " + inputUser.getDBID());
			}

			// try to find user by tnid
			if( u == null && inputUser.getTNID() != User.INVALID_ID ) {
				u = getUserWhere("tn_user_id = " + inputUser.getTNID());
			}

			// try to find user by name
			if( u == null && inputUser.getName() != null ) {
				u = getUserWhere("lower(user_name) = lower(" + DatabaseUtils.sqlEscapeString(inputUser.getName()) + ")" );
			}
		}
		catch( SQLException ex ) {
			saveError(ex);
		}
		finally {
			if (c != null) {
				c.close();
			}
		}

		return u;
	}

	/**
	 * This method tries to save a user in the database. If the user already exist in the database the information
	 * is just updated, if it is a new user the user is created with the corresponding unique identifier.
	 * @param inputUser User with parameters to look for in the database and update or save.
	 */
	public void saveLocalUser( User inputUser ) {
		// The lookup goes by local id, then TNID, then name ignoring case, with -1 meaning
		// unknown. Each step accepts only a single matching row.
		User foundUser = loadLocalUser(inputUser);
		// This is set before the comparison and the insert, so every user saved through here is
		// stored with is_synced = 1.
		inputUser.setSynced(true);

		// the user is not stored yet, insert it
		if( foundUser == null ) {
			try {
				ContentValues values = new ContentValues();

				// Only an unknown id (-1) or 0 may insert. 0 is written explicitly, giving the
				// anonymous default user user_id 0. Any other id with no matching row is logged,
				// not inserted.
				if( inputUser.getDBID() == User.INVALID_ID || inputUser.getDBID() == User.DEFAULT_ID ) {
					if( inputUser.getTNID() != User.INVALID_ID ) {
						values.put(COLUMN_TN_USER_ID, inputUser.getTNID());
					}

					if( inputUser.getDBID() == User.DEFAULT_ID ) {
						values.put(COLUMN_USER_ID, inputUser.getDBID());
					}

					values.put(COLUMN_TOKEN, inputUser.getToken());
					values.put(COLUMN_USER_NAME, inputUser.getName());
					values.put(COLUMN_IS_SYNCED, inputUser.isSynced() ? "1" : "0");
					long entryID = WRITABLE_DB.insert(TABLE_NAME_USER, null, values);
					// insert signals failure by returning -1 rather than throwing, which leaves
					// the user with DBID -1.
					inputUser.setDBID((int) entryID);
				} else {
					saveError( "Attempt to add user " + inputUser.getName() + " with valid id." );
				}
			}
			catch(SQLException e) {
				saveError(e);
			}	    
		}
		else if( !foundUser.equals(inputUser) ) {
			// A user without a local id adopts the one found, and its TNID and token where it has
			// none. A user whose id differs from the found row is never updated, only logged.
			if( inputUser.getDBID() == User.INVALID_ID ) {
				inputUser.setParameters(foundUser.getDBID(), inputUser.getTNID() == User.INVALID_ID ? foundUser.getTNID() : inputUser.getTNID(), inputUser.isSynced(), inputUser.getName(), inputUser.getToken() == null ? foundUser.getToken() : inputUser.getToken());
				updateLocalUser(inputUser);
			}
			else if( inputUser.getDBID() == foundUser.getDBID() ) {
				updateLocalUser(inputUser);
			}
			else {
				saveError( "Attempt to change user DBID." );
			}
		}
	}

	private void updateLocalUser( User inputUser ) {
		if( inputUser.getDBID() != User.INVALID_ID ) {
			Cursor c = null;
			try {
				// A null token is written as SQL NULL, and other text values are quoted by
				// sqlEscapeString.
				c = query(  "UPDATE " + TABLE_NAME_USER + " " 
						+ "SET " + COLUMN_TN_USER_ID + " = " + inputUser.getTNID() + ", " 
						+ COLUMN_USER_NAME + " = " + DatabaseUtils.sqlEscapeString(inputUser.getName()) + ", " 
						+ COLUMN_IS_SYNCED + " = " + (inputUser.isSynced() ? "1" : "0") + ", " 
						+ COLUMN_TOKEN + " = " + (inputUser.getToken() == null ? "NULL" : DatabaseUtils.sqlEscapeString(inputUser.getToken())) + " "
						+ " WHERE " + COLUMN_USER_ID + " = " + inputUser.getDBID());
				// rawQuery does not run its statement until the cursor is first moved or counted,
				// so this moveToFirst is what performs the UPDATE. The same holds after every
				// INSERT, UPDATE and DELETE sent through query().
				c.moveToFirst();
			}
			catch( SQLException e ) {
				saveError(e);
			}
			finally {
				if( c!=null)
					c.close();
			}
		}
	}

	/** 
	 * This method loads a user from the data base using it's TNID. 
	 * If the user is not found, returns NULL
	 * @param tnUserID - the TNID of the user
	 * @return User with all remaining parameters matching the condition
	 */
	public User loadUserFromTNID(int tnUserID){
		User returnUser = null;
		Cursor c = null;
		try{
			// Only a single match is returned. With several users sharing the TNID the result is
			// null, so the ORDER BY does not affect it.
			c = query("SELECT user_id, tn_user_id, user_name, is_synced, token FROM "+TABLE_NAME_USER+" WHERE tn_user_id = "+tnUserID+" ORDER BY user_name ASC");
			c.moveToFirst();
			if(c.getCount()==1){
				returnUser = new User();
				int i=0;
				int dbID = c.getInt(i++);
				int tnID = c.getInt(i++);
				String name = c.getString(i++);
				
				boolean isSynced = true;
				if(c.getInt(i++) == 0 ) {
					isSynced = false;
				}
				
				String token = c.getString(i++);
				returnUser.setParameters(dbID, tnID, isSynced, name, token);
			}
		}
		catch( SQLException ex ) {
			saveError(ex);
		}
		finally {
			if (c != null) {
				c.close();
			}
		}
		return returnUser;
	}


	/** 
	 * This method loads user from a given TDB_ID
	 * @param dBID - TDBID of the user
	 * @return User with the given local id, or null if it is not found
	 */
	public User loadUserFromDBID(int userDBID){
		User returnUser = null;
		Cursor c = null;
		try{
			c = query("SELECT user_id, tn_user_id, user_name, is_synced, token FROM "+TABLE_NAME_USER+" WHERE user_id = "+userDBID);
			c.moveToFirst();
			if( c.getCount() == 1 ) {
				int i = 0;
				returnUser = new User();
				int dbID = c.getInt(i++);
				int tnID = c.getInt(i++);
				String name = c.getString(i++);

				boolean isSynced = true;
				if(c.getInt(i++) == 0 ) {
					isSynced = false;
				}
				
				String token = c.getString(i++);
				returnUser.setParameters(dbID, tnID, isSynced, name, token);
			}
		}
		catch( SQLException ex ) {
			saveError(ex);
		}
		finally {
			if (c != null) {
				c.close();
			}
		}
		return returnUser;
	}


	/**
	 * Method retrieving the user for the DB.
	 * @param onlyUnsyncedUsers Boolean indicating if this search is only for unsynced users.
	 * @return Array of users.
	 */
	public User[] loadUsers( boolean onlyUnsyncedUsers ) {
		// Users are sorted by name ignoring case. On an SQLException the users read so far are
		// returned.
		LinkedList<User> u = new LinkedList<User>();
		User temp = null;

		Cursor c = null;

		String q = "SELECT " +
				COLUMN_USER_ID + ", " +
				COLUMN_TN_USER_ID + ", " +
				COLUMN_USER_NAME + ", " +
				COLUMN_IS_SYNCED + ", " +
				COLUMN_TOKEN + " FROM " +
				TABLE_NAME_USER + 
				(onlyUnsyncedUsers ? " WHERE is_synced = 0 " : " ") + 
				" ORDER BY LOWER(" + COLUMN_USER_NAME + ") ASC";

		try {
			c = query(q);
			c.moveToFirst();

			for( int i = 0; i < c.getCount(); i++ ) {
				temp = new User();

				int j = 0;
				int dbID = c.getInt(j++);
				int tnID = c.getInt(j++);
				String name = c.getString(j++);
				boolean isSynced = c.getInt(j++) != 0;
				String token = c.getString(j++);
				temp.setParameters(dbID, tnID, isSynced, name, token);

				u.add(temp);
				c.moveToNext();
			}
		}
		catch( SQLException e ) {
			saveError(e);
		}
		finally {
			if (c != null) {
				c.close();
			}
		}

		return u.toArray(new User[u.size()]);
	}

	/** 
	 * This method loads the DBID of the given user
	 * @param u - the user, looked up by TNID and then by name when it has no DBID
	 * @return the DBID of the user, or -1 if it is not found
	 */
	public int getDBIDFromUser(User u){
		// A known local id is returned without checking the table.
		int dbID = u.getDBID();
		if ( dbID == User.INVALID_ID){
			Cursor c = null;

			try {
				if ( u.getTNID() != User.INVALID_ID) {
					c = query("SELECT user_id FROM user WHERE tn_user_id = "+u.getTNID());
					c.moveToFirst();

					if( c.getCount() == 1 ) {
						dbID =  c.getInt(0);
					}

					if( c != null) {
						c.close();
					}
				}
				
				// This is reached when the TNID is unknown or did not match exactly one row. The
				// name is compared ignoring case.
				if (dbID == User.INVALID_ID) {
					c = query("SELECT user_id FROM user WHERE lower(user_name) = lower(" + DatabaseUtils.sqlEscapeString(u.getName())+")");
					c.moveToFirst();
					if( c.getCount() == 1 ) {
						dbID = c.getInt(0) ;
					}
					if( c != null) {
						c.close();
					}
				}
			} catch( SQLException ex ) {
				saveError(ex);
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return dbID;
	}
	
	
	public boolean getIsSavingSurvey() {
		return isSavingSurvey;
	}
	
	/**
	 * For each study/survey question is stored in the local data base using the following procedure. First checks if the study is already
	 * stored (using the TNID). If the study is not stored, it is saved in the database  with the entire
	 * set of questions associated to it. If the study is stored locally and the version
	 * is changed, the study is updated with the new set of questions. If there is a matching between versions then the
	 * study_questions table is checked for each questions in the study. Any question stored locally is discarded otherwise it is added to theDB.
	 * @param study Survey to be saved in the database.
	 * @param user User that response this study.
	 * @param trial Trial with observables used for this study and that will be associated with all the responses in the survey.
	 */
	public void saveSurvey( Survey study, User user, Trial trial) {
    	Cursor c = null;
    	synchronized(savingSurveyLock) {
    		// This is checked inside the lock, so two calls with the same Survey cannot both
    		// insert its responses. Once responses are stored, further calls do nothing.
    		if(study.isStored) {
    			return;
    		}

    		isSavingSurvey=true;

    		try {
    			boolean isNewVersion = false;
    			boolean isStored = false;
    			int studyID = study.tnID;
    			int version = study.version;
    			c = query("SELECT version FROM study WHERE study_id = " + studyID);
    			c.moveToFirst();

    			// store the study
    			if( c.getCount() == 0 ) {
    				if( c != null ) {
    					c.close();
    				}
    				c = query("INSERT INTO study (study_id, study_key, version) VALUES (" + studyID + ", " + DatabaseUtils.sqlEscapeString(study.studyKey) + ", " + version + ")");
    				c.moveToFirst();
    			} else {
    				int dbVersion = c.getInt(0);
    				// A differing version makes questions that are already stored be rewritten
    				// below, and the study row takes the new version.
    				if( dbVersion != version ) {
    					isNewVersion = true;
    					WRITABLE_DB.execSQL("UPDATE study SET version = ? WHERE study_id = ?", new Object[] { version, studyID });
    				}
    			}

    			// store study questions
    			for( SurveyQuestion question : study.questions ) {
    				if( c != null) {
    					c.close();
    				}
    				c = query("SELECT study_question_id FROM study_question WHERE study_question_id=" + question.tnID);
    				c.moveToFirst();

    				// Question ids come from the server and are the primary key, so an existing id
    				// is never inserted twice. It is only rewritten when the study version
    				// differs.
    				if( c.getCount() == 0 ) {
    					if( c != null ) {
    						c.close();
    					}

    					c = query("INSERT INTO study_question (study_id, study_question_id, text, study_question_location_id, options) "+
    							"VALUES ("+studyID+
    							", "+question.tnID+
    							", "+DatabaseUtils.sqlEscapeString(question.text)+
    							", " + study.location +
    							", " + DatabaseUtils.sqlEscapeString(question.options.toString())+")");
    					c.moveToFirst();
    				} else if( isNewVersion ) {
    					if( c != null ) {
    						c.close();
    					}
    					c = query("UPDATE study_question SET " +
    							"study_id = " + studyID + ", " +
    							"text = " + DatabaseUtils.sqlEscapeString(question.text) + ", "+
    							"study_question_location_id = " + study.location + ", "+
    							"options = "+DatabaseUtils.sqlEscapeString(question.options.toString())+" " +
    							"WHERE study_question_id = " + question.tnID);
    					c.moveToFirst();
    				}
    				if( !study.isStored && question.response != null && user!=null) {
    					isStored = true;
    					if( c != null ) {
    						c.close();
    					}
    					// is_synced is left at its default of 0, so every new response is later
    					// returned by loadAllNonSyncedSurveyResponses.
    					c = query("INSERT INTO study_response (study_question_id, user_id, trial_id, timestamp, device_time, text) " +
    							"VALUES (" + question.tnID +
    							", " + user.getDBID() + 
    							", " + ((trial== null || trial.getID()== Trial.INVALID_ID)?"NULL":trial.getID())+
    							", " + study.responseTime.getTime() + 
    							", " + DatabaseUtils.sqlEscapeString(study.responseTime.toString())+
    							", " + DatabaseUtils.sqlEscapeString(question.response) + ")");
    					c.moveToFirst();
    					
    					
    					if (c!=null) {
							c.close();
						}
    					
    					// last_insert_rowid() is per connection, and query() always uses
    					// WRITABLE_DB, so this returns the study_response_id of the INSERT just
    					// above. No other insert may run on this connection between the two.
    					c = query("SELECT last_insert_rowid()");
						c.moveToFirst();
						
						if (trial != null) {
							trial.addSurveyResponse(c.getInt(0));
						}
    				}
    			}
    			// This is true only when at least one response was inserted. A survey saved
    			// without responses or without a user stays unstored and may be saved again, which
    			// only re-checks its questions.
    			study.isStored = isStored;
    		} catch( SQLException e ) {
    			saveError(e);
    		} finally {
    			if( c != null) {
    				c.close();
    			}
    			// This is reset in finally so the flag never stays true after an exception,
    			// including ones that saveError's catch does not cover.
    			isSavingSurvey=false;
    		}
    	}
    }

	/**
	 * Method retrieving all the surveys/study matching the studyKey. The studys are returned in
	 * a HashMap keyed by the question location id. Please note that several studys are stored
	 * for the studyKey, because one study is required per location.
	 *
	 * @param studyKey Key of the survey/study.
	 * @return HashMap with all the Surveys with studyKey and one study per location that has questions, or null on error.
	 */
	public HashMap< Integer, Survey> loadSurveys( String studyKey ) {

		// initialize the variables
		Cursor c = null;
		HashMap<Integer, Survey> surveys = new HashMap<Integer, Survey>();

		try {
			String q = "SELECT q.*, s.version FROM study_question AS q, study AS s " +
					"WHERE s." + COLUMN_STUDY_ID + "=q." + COLUMN_STUDY_ID + " AND s." + COLUMN_STUDY_ID + " IN " +
					"(SELECT " + COLUMN_STUDY_ID + " FROM " + TABLE_NAME_STUDY + " WHERE lower(" + COLUMN_STUDY_KEY + ") = lower(" + DatabaseUtils.sqlEscapeString(studyKey) + "))";

			c = query(q);
			c.moveToFirst();


			for( int i = 0; i < c.getCount(); i++ ) {
				// Rows are grouped by location only. Each Survey takes its study id and version
				// from the first row seen for that location, and the rows come in no defined
				// order.
				int locationID = c.getInt(c.getColumnIndex(COLUMN_STUDY_QUESTION_LOCATION_ID));
				Survey listStudy = null;

				if( !surveys.containsKey(locationID) ) {
					listStudy = new Survey();
					listStudy.tnID = c.getInt( c.getColumnIndex(COLUMN_STUDY_ID) );
					listStudy.version = c.getInt( c.getColumnIndex(COLUMN_VERSION) );
					listStudy.location = locationID;
					surveys.put( locationID, listStudy );
				} else {
					listStudy = surveys.get(locationID);
				}

				SurveyQuestion question = new SurveyQuestion();
				question.text = c.getString( c.getColumnIndex(COLUMN_TEXT) );
				// options may be NULL in the table. A NULL or invalid value throws here, and the
				// catch below then makes the whole method return null rather than a partial map.
				question.options = new JSONObject( c.getString( c.getColumnIndex(COLUMN_OPTIONS) ) );
				question.tnID = c.getInt( c.getColumnIndex(COLUMN_STUDY_QUESTION_ID) );

				listStudy.questions.add(question);
				c.moveToNext();
			}

		} catch( Exception e ) {
			saveError(e);
			return null;
		} finally {
			if( c != null ) {
				c.close();
			}
		}

		return surveys;
	}

	/* SURVEYS RESPONSES */
	/* Methods for DB processing of Survey responses */

	/**
	 * This method verify if there are NonSyncedSurveyResponses that have to
	 * be sync with the server.
	 *
	 * @return true if there is at least one non-synced survey response.
	 */
	public boolean hasNonSyncedSurveyResponses() {
		Cursor c = null;
		boolean hasNonSyncedSurveyResponses = false;

		try {
			c = query("SELECT COUNT(*) FROM study_response WHERE is_synced = 0 ");
			c.moveToFirst();
			hasNonSyncedSurveyResponses = c.getInt(0) > 0;
		} catch( SQLException e ) {
			saveError(e);
		} finally {
			if( c != null ) {
				c.close();
			}
		}

		return hasNonSyncedSurveyResponses;
	}


	/**
	 * This method returns all the non-synced survey responses in the DB.
	 * @return Array of SurveyResponses.
	 */
	public SurveyResponse[] loadAllNonSyncedSurveyResponses() {
		// On an SQLException the responses read so far are returned.
		LinkedList<SurveyResponse> sr = new LinkedList<SurveyResponse>();
		Cursor c = null;

		try {
			c = query("SELECT * FROM study_response WHERE is_synced=0");
			c.moveToFirst();

			for(int i=0; i<c.getCount(); i++) {
				SurveyResponse response = new SurveyResponse();
				response.studyResponseID = c.getInt(c.getColumnIndex(COLUMN_STUDY_RESPONSE_ID));
				response.studyQuestionID = c.getInt(c.getColumnIndex(COLUMN_STUDY_QUESTION_ID));
				response.userID = c.getInt(c.getColumnIndex(COLUMN_USER_ID));
				response.trialID = c.getInt(c.getColumnIndex(COLUMN_TRIAL_ID));
				response.timestamp =  c.getLong(c.getColumnIndex(COLUMN_TIMESTAMP));
				response.deviceTime = c.getString(c.getColumnIndex(COLUMN_DEVICE_TIME));
				response.text = c.getString(c.getColumnIndex(COLUMN_TEXT));
				response.isSynced = c.getInt(c.getColumnIndex(COLUMN_IS_SYNCED))!=0;
				sr.add(response);
				c.moveToNext();
			}
		}
		catch( SQLException e ) {
			saveError(e);
		}
		finally {
			if( c != null ) {
				c.close();
			}
		}
		return sr.toArray(new SurveyResponse[sr.size()]);
	}

	public void setSurveyResponseSynced ( int DBID ) {
		// -1 marks a response without a local id and is ignored.
		if( DBID != SurveyResponse.INVALID_ID ) {
			Cursor c = null;
			try {
				//This is using the unique study_response_id
				c = query(  "UPDATE " + TABLE_NAME_STUDY_RESPONSE + " " + 
						"SET " + COLUMN_IS_SYNCED + " = 1" + " WHERE " + COLUMN_STUDY_RESPONSE_ID + " = " + DBID );
				c.moveToFirst();
			}
			catch( SQLException e ) {
				saveError(e);
			}
			finally {
				if( c!=null)
					c.close();
			}
		}
	}

	public void updateSurveyResponseTrialID (int DBID, int trialDBID) {
		// -1 marks a response without a local id and is ignored. trialDBID is written as given.
		if( DBID != SurveyResponse.INVALID_ID ) {
			Cursor c = null;
			try {
				c = query(  "UPDATE " + TABLE_NAME_STUDY_RESPONSE + " " + 
						"SET " + COLUMN_TRIAL_ID + " = " + trialDBID + " WHERE " + COLUMN_STUDY_RESPONSE_ID + " = " + DBID );
				c.moveToFirst();
			}
			catch( SQLException e ) {
				saveError(e);
			}
			finally {
				if( c!=null)
					c.close();
			}
		}
	}

	/**
	 * Method returning the TN id of the trial with the given local DB id.
	 * @param dBID Local DB id of the trial.
	 * @return TN id of the trial.
	 */
	public abstract int getTrialTNID( int dbID);

	/* ERROR */
	/* Methods for DB processing of error list */
	/**
	 * Method for storing in the database the current time and the string message.
	 *
	 * @param message Message to be saved.
	 */
	public void saveError( String message ) {
		try {
			long millis = (new Date()).getTime();
			ContentValues values = new ContentValues();
			values.put(COLUMN_MESSAGE, message);
			values.put(COLUMN_TIMESTAMP, millis);
			values.put(COLUMN_IS_SYNCED, 0);
			// Any SQLException is swallowed so that recording an error never raises another one.
			setDB();
			WRITABLE_DB.insert(TABLE_NAME_ERROR, null, values);
		}
		catch( SQLException e ) {
		}
	}


	/**
	 * Method used to save a Exception in the database.
	 *
	 * @param e Exception to be saved.
	 */
	public void saveError( Exception e ) {
		try {
			StringBuilder strBuild = new StringBuilder();
			// The stored text is toString(), then the message if present, then one stack frame per
			// line.
			strBuild.append(e.toString());
			strBuild.append("\n");

			if( e.getMessage() != null ) {
				strBuild.append(e.getMessage());
				strBuild.append("\n");
			}

			StackTraceElement[] stack = e.getStackTrace();
			for( int i = 0; i < stack.length; i++ ) {
				strBuild.append(stack[i]);
				strBuild.append("\n");
			}

			saveError(strBuild.toString());
		} catch( SQLException e2 ) {
		}
	}

	/**
	 * Method used to retrieve all errors saved in the database.
	 *
	 * @return List of DBErrors.
	 */
	public DBError[] loadErrors() {
		LinkedList<DBError> p = new LinkedList<DBError>();
		Cursor c = null;

		try {
			setDB();
			c = WRITABLE_DB.query(TABLE_NAME_ERROR, new String[] {
					COLUMN_ERROR_ID,
					COLUMN_TIMESTAMP,
					COLUMN_MESSAGE,
					COLUMN_IS_SYNCED
			}, null, null, null, null, null);

			c.moveToFirst();

			for( int i = 0; i < c.getCount(); i++ ) {
				DBError e = new DBError();

				// The indexes follow the projection order above. The timestamp is epoch
				// milliseconds.
				e.errorID = c.getInt(0);
				e.timestamp = new Date(c.getLong(1));
				e.message = c.getString(2);
				e.isSynced = c.getInt(3) != 0;
				p.add(e);
				c.moveToNext();
			}
		} catch( SQLException e ) {
			saveError(e);
		} finally {
			if( c != null ) {
				c.close();
			}
		}

		return p.toArray( new DBError[p.size()] );
	}

	/**
	 * Method used to clear all the errors registered in the database.
	 */
	public void clearErrors() {
		Cursor c = null;

		try {
			c = query("DELETE FROM error");
			c.moveToFirst();
		} catch( SQLException e ) {
			saveError(e);
		} finally {
			if( c != null ) {
				c.close();
			}
		}
	}
	
	/*	 TRIALS		*/
	/* Methods for DB processing of trial list */

	/**
	 * Method used to load the last saved user.
	 * @return last saved User.
	 */
	public abstract User loadLastUser();
	
	/**
	 * Method maintaining the local id of the last user save in the data base. 
	 * @param user The last user to use the data base.
	 */
	public abstract void saveLastUser(User user);

	/**
	 * This method stores into the DB the trial together with its events.
	 *
	 * @param currentTrial Trial to be stored.
	 */
	public abstract void saveTrial(Trial currentTrial);

	/**
	 * Methods retrieving a list from the trials generated by the user.
	 * @param u User who generated the trials.
	 * @return Array of Trials.
	 */
	public abstract Trial[] loadUserTrials(User u);

	/**
	 * Method checking whether there are trials that have to be synchronized.
	 * @return true if there is at least one non-synced trial.
	 */
    public abstract boolean hasNonSyncedTrials();

    /**
     * Method retrieving the trials that have not been synchronized yet.
     *
     * @return Array of non-synced Trials.
     */
    public abstract Trial[] loadAllNonSyncedTrials();

    /**
     * Method used to change a trial synchronization status.
     *
     * @param trialDBID DBID for the trial to change the synchronization status.
     * @param trialTNID TNID the server gave the trial, stored as it is marked synced.
     */
    public abstract void setTrialSynced(int trialDBID, int trialTNID);

    /**
     * Method telling whether a trial is currently being saved.
     *
     * @return true while a trial is being saved.
     */
    public abstract boolean getIsSavingTrial();
    
    /**
     * Method to set all the EventInfo associated with one trial in order to put this information
     * onto a trial not including this information.
     *
     * @param trial Trial to input to save the events information.
     */
    protected abstract void loadTrialEvents(Trial trial);
}
