/*
 * Stores and reads this app's trials, their touch events, per-trial scores, running score totals,
 * per-user settings and one global counter in SQLite, building on the DBManager base, which
 * supplies query, WRITABLE_DB, setDB, saveError and the user and trial names. A save flows
 * saveTrial → reserveTrialID, which inserts the trial row, reads back its row id and calls
 * saveScore, which in turn appends a cumulative_scores row for complete scores; saveTrial then
 * inserts the events in one transaction and relinks survey responses. Loads run the other way:
 * trial rows are read first, then loadScore and loadTrialEvents fill in each trial. The query and
 * save methods catch SQLException, hand it to saveError and return what they built so far or their
 * default (null, 0, false, empty) instead of throwing. A static flag under a static lock tells
 * callers whether a trial save is in progress.
 */
package com.garvomex.adhd.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.garvomex.adhd.ADHDApplication;
import com.garvomex.modules.Data.DBManager;
import com.garvomex.modules.Data.Event;
import com.garvomex.modules.Data.Trial;
import com.garvomex.modules.Data.User;

import java.util.Date;
import java.util.LinkedList;

/**
 * Class for DBManager AttenDimension
 */

public class TFDBManager extends DBManager {
    /**
     * Database file name and schema version handed to the base class. Raising the version makes
     * onUpgrade run on existing installs, so every schema change needs both a new onUpgrade step
     * and a matching change to the CREATE statements used for fresh installs.
     */
    private static final String DATABASE_NAME = "AttenDimension.db";
    private static final int DATABASE_VERSION = 7;

    /**
     * One row per played trial. trial_id is the AUTOINCREMENT key that reserveTrialID reads back
     * after inserting; tn_trial_id and is_synced stay at their defaults until setTrialSynced fills
     * them; advanced_settings and surveys hold JSON text taken from the trial.
     */
    private static final String CREATE_TABLE_TRIAL = "CREATE TABLE trial ( trial_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                                                            "tn_trial_id INTEGER, " +
                                                                            "user_id INTEGER NOT NULL, " +
                                                                            "timestamp INTEGER NOT NULL, " +
                                                                            "seconds INTEGER NOT NULL, " +
                                                                            "alpha REAL NOT NULL, " +
                                                                            "is_synced INTEGER NOT NULL DEFAULT 0, " +
                                                                            "advanced_settings TEXT, " +
                                                                            "surveys TEXT, " +
                                                                            "FOREIGN KEY(user_id) REFERENCES user(user_id));";

    /**
     * Many rows per trial, linked by trial_id. type holds the enum constant name written by
     * saveTrial and parsed back with TFEvent.TYPE.valueOf, and event_id grows with each insert, so
     * ordering by it replays events in the order they were saved.
     */
    private static final String CREATE_TABLE_EVENT = "CREATE TABLE event ( event_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                                                           "trial_id INTEGER NOT NULL, " +
                                                                           "nanotime INTEGER NOT NULL, " +
                                                                           "type TEXT NOT NULL, " +
                                                                           "alpha REAL NOT NULL, " +
                                                                           "x REAL NOT NULL, " +
                                                                           "y REAL NOT NULL, " +
                                                                           "is_synced INTEGER NOT NULL DEFAULT 0, " +
                                                                           "FOREIGN KEY(trial_id) REFERENCES trial(trial_id));";

    /**
     * user_id is the primary key, so each user has zero or one settings row; loadUserSettings and
     * saveLastUser depend on that when they test getCount() == 1. is_last flags the user that
     * loadLastUser returns.
     */
    private static final String CREATE_TABLE_SETTINGS = "CREATE TABLE settings ( user_id INTEGER PRIMARY KEY, " +
                                                                                "seconds INTEGER NOT NULL, " +
                                                                                "alpha REAL NOT NULL, " +
                                                                                "is_last INTEGER NOT NULL DEFAULT 0, " +
                                                                                "theme INTEGER NOT NULL, " +
                                                                                "opt_out INTEGER NOT NULL DEFAULT 0, " +
                                                                                "secret_key TEXT, " +
                                                                                "FOREIGN KEY(user_id) REFERENCES user(user_id));";

    /**
     * No primary key: each call to saveScore adds a row. dimension stores the ordinal of
     * ADHDApplication.DIMENSION, so reordering that enum would change the meaning of stored rows.
     * The columns from max_run to rt_sd are nullable because onUpgrade adds them to existing
     * tables.
     */
    private static final String CREATE_TABLE_SCORES = "CREATE TABLE scores ( user_id INTEGER NOT NULL, " +
                                                                             "trial_id INTEGER NOT NULL, " +
                                                                             "timestamp INTEGER NOT NULL, " +
                                                                             "dimension INTEGER NOT NULL, " +
                                                                             "level INTEGER NOT NULL, " +
                                                                             "score INTEGER NOT NULL, " +
                                                                             "stars INTEGER NOT NULL, " +
                                                                             "ribbons INTEGER NOT NULL, " +
                                                                             "max_run INTEGER, " +
                                                                             "misses INTEGER, " +
                                                                             "switch_rate REAL, " +
                                                                             "non_switch_rate REAL, " +
                                                                             "rt_average REAL, " +
                                                                             "rt_sd REAL, " +
                                                                             "is_complete INTEGER NOT NULL DEFAULT 0, " +
                                                                             "FOREIGN KEY(user_id) REFERENCES user(user_id), " +
                                                                             "FOREIGN KEY(trial_id) REFERENCES trial(trial_id));";

    /**
     * Append-only history of running totals per user. saveScore inserts a new row for every
     * complete score, so the row with the newest timestamp holds the current totals and the older
     * rows keep earlier states.
     */
    private static final String CREATE_TABLE_CUMULATIVE_SCORES = "CREATE TABLE cumulative_scores ( user_id INTEGER NOT NULL, " +
                                                                                                  "timestamp INTEGER NOT NULL, " +
                                                                                                  "score INTEGER NOT NULL, " +
                                                                                                  "seconds INTEGER NOT NULL, " +
                                                                                                  "catches INTEGER NOT NULL, " +
                                                                                                  "stars_a INTEGER NOT NULL, " +
                                                                                                  "stars_b INTEGER NOT NULL, " +
                                                                                                  "stars_c INTEGER NOT NULL, " +
                                                                                                  "ribbons INTEGER NOT NULL, " +
                                                                                                  "sessions INTEGER NOT NULL, " +
                                                                                                  "FOREIGN KEY(user_id) REFERENCES user(user_id));";

    /**
     * Single-column table with no key; saveGlobalCount keeps it at one row by updating every
     * existing row instead of inserting another once any row exists.
     */
    private static final String CREATE_TABLE_GLOBAL_SETTINGS = "CREATE TABLE global_settings ( count INTEGER NOT NULL DEFAULT 0);";

    /**
     * Names of the tables defined in this class; the trial and user table names and the shared
     * column names come from the base class.
     */
    public static final String   TABLE_NAME_EVENT = "event";
    public static final String TABLE_NAME_SETTINGS = "settings";
    public static final String   TABLE_NAME_SCORES = "scores";
    public static final String TABLE_NAME_CUMULATIVE_SCORES = "cumulative_scores";
    public static final String TABLE_NAME_GLOBAL_SETTINGS = "global_settings";

    public static final String COLUMN_LEVEL = "level";

    public static final String COLUMN_COUNT = "count";

    public static final String COLUMN_SCORE = "score";
    public static final String COLUMN_STARS = "stars";
    public static final String COLUMN_RIBBONS = "ribbons";
    public static final String COLUMN_DIMENSION = "dimension";
    public static final String COLUMN_SECONDS = "seconds";
    public static final String COLUMN_CATCHES = "catches";
    /**
     * The three star-count columns are stored as stars_a, stars_b and stars_c and map in that
     * order to the stars_1, stars_2 and stars_3 fields of TFCumulativeScore.
     */
    public static final String COLUMN_1_STARS = "stars_a";
    public static final String COLUMN_2_STARS = "stars_b";
    public static final String COLUMN_3_STARS = "stars_c";
    public static final String COLUMN_SESSIONS = "sessions";
    public static final String COLUMN_IS_COMPLETE = "is_complete";
    public static final String COLUMN_MAX_RUN = "max_run";
    public static final String COLUMN_MISSES = "misses";
    public static final String COLUMN_SWITCH_RATE = "switch_rate";
    public static final String COLUMN_NON_SWITCH_RATE = "non_switch_rate";
    public static final String COLUMN_RT_AVERAGE = "rt_average";
    public static final String COLUMN_RT_SD  = "rt_sd";
    public static final String COLUMN_SURVEYS = "surveys";

    /**
     * Settings columns: opt_out is stored as 0 or 1, and secret_key is stored as escaped text, or
     * as SQL NULL when the key is null.
     */
    public static final String COLUMN_OPT_OUT = "opt_out";
    public static final String COLUMN_SECRET_KEY = "secret_key";

    /**
     * Static, so shared by every instance. saveTrial sets it to true while holding savingTrialLock
     * and resets it in its finally block; getIsSavingTrial reads it under the same lock.
     */
    private static boolean isSavingTrial;
    /**
     * Monitor object that saveTrial and getIsSavingTrial synchronize on. It is created in the
     * constructor, not at class load.
     */
    private static Object savingTrialLock;


    /**
     * Passes the file name and version to the base class, then resets the shared saving flag and
     * creates the lock object that saveTrial needs before it can synchronize.
     */
    TFDBManager(Context context, TFDataManager dataManager) {
        super(context,dataManager, DATABASE_NAME,DATABASE_VERSION);
        isSavingTrial = false;
        savingTrialLock = new Object();
    }
    /**
     * Creates this app's six tables. Trial is created before event and scores, whose foreign keys
     * reference it. The resulting schema must equal the one an older database ends up with after
     * every onUpgrade step.
     */
    @Override protected void createExtendedTables(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_TRIAL);
        db.execSQL(CREATE_TABLE_EVENT);
        db.execSQL(CREATE_TABLE_SETTINGS);
        db.execSQL(CREATE_TABLE_SCORES);
        db.execSQL(CREATE_TABLE_CUMULATIVE_SCORES);
        db.execSQL(CREATE_TABLE_GLOBAL_SETTINGS);
    }
    /**
     * Drops event before trial so that child rows go before the table their foreign key points at.
     * IF EXISTS lets this run on a partly built database.
     */
    @Override protected void dropExtendedTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME_EVENT);
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME_TRIAL);
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME_SETTINGS);
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME_SCORES);
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME_CUMULATIVE_SCORES);
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME_GLOBAL_SETTINGS);
    }
    /**
     * Intentionally empty: this subclass keeps no backup before tables are dropped.
     */
    @Override protected void backup(SQLiteDatabase db) {}

    /**
     * Each step is guarded by oldVersion < N rather than by an exact version, so steps add up. A
     * version 4 database gets is_complete, cumulative_scores and global_settings, in that order,
     * while a version 6 database gets only global_settings. Equal versions and downgrades change
     * nothing.
     */
    @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            if (oldVersion < 3) {
                // Older trial tables lack the surveys column that reserveTrialID writes and the
                // trial loaders read.
                db.execSQL("ALTER TABLE " + TABLE_NAME_TRIAL + " ADD surveys TEXT");
            }
            if (oldVersion < 4) {
                // Adds the per-score detail columns. They are nullable, so rows that existed
                // before the upgrade keep NULL in them.
                db.execSQL("ALTER TABLE " + TABLE_NAME_SCORES + " ADD max_run INTEGER");
                db.execSQL("ALTER TABLE " + TABLE_NAME_SCORES + " ADD misses INTEGER");
                db.execSQL("ALTER TABLE " + TABLE_NAME_SCORES + " ADD switch_rate REAL");
                db.execSQL("ALTER TABLE " + TABLE_NAME_SCORES + " ADD non_switch_rate REAL");
                db.execSQL("ALTER TABLE " + TABLE_NAME_SCORES + " ADD rt_average REAL");
                db.execSQL("ALTER TABLE " + TABLE_NAME_SCORES + " ADD rt_sd REAL");
            }
            if (oldVersion < 5) {
                // SQLite accepts an added NOT NULL column only when it has a non-null default.
                // Existing scores become 0 (incomplete), so they are left out of isOnlyComplete
                // queries and were never added to cumulative totals.
                db.execSQL("ALTER TABLE " + TABLE_NAME_SCORES + " ADD is_complete INTEGER NOT NULL DEFAULT 0");
            }
            if (oldVersion < 6) {
                // Reuses the fresh-install CREATE statement so upgraded and new databases get the
                // same table.
                db.execSQL(CREATE_TABLE_CUMULATIVE_SCORES);
            }
            if (oldVersion < 7) {
                db.execSQL(CREATE_TABLE_GLOBAL_SETTINGS);
            }
        }
    }

    /**
     * Returns the count from the first row of global_settings. It returns 0 when the table is
     * empty or the query fails, so callers cannot tell a stored zero from no value.
     */
    public int loadGlobalCount() {

        int count = 0;

        Cursor c = null;
        try {
            c = query("SELECT " + COLUMN_COUNT + " FROM " + TABLE_NAME_GLOBAL_SETTINGS);

            c.moveToFirst();
            if (c.getCount() > 0) {
                int i = 0;

                count = c.getInt(i++);
            }
        }

        catch (SQLException ex) {
            saveError(ex);
        }

        finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }

    /**
     * Writes the count as an update when global_settings already has a row and as an insert
     * otherwise. If the existence check fails, isUpdate stays false and a new row is inserted.
     */
    public void saveGlobalCount(int count) {

        Cursor c = null;

        try {

            // first check to see if a record already exists, to determine whether to insert or update
            boolean isUpdate = false;

            try {
                c = query("SELECT " + COLUMN_COUNT + " FROM " + TABLE_NAME_GLOBAL_SETTINGS);

                c.moveToFirst();
                if (c.getCount() > 0) {
                    isUpdate = true;
                }
            }

            catch (SQLException ex) { saveError(ex); }

            finally {

                if (c != null) {
                    c.close();
                }
            }

            ContentValues values = new ContentValues();
            values.put(COLUMN_COUNT, count);

            if (isUpdate) {
                // The null where clause updates every row, so every row gets the same count if
                // more than one ever exists.
                WRITABLE_DB.update(TABLE_NAME_GLOBAL_SETTINGS, values, null, null);
            }
            else {
                WRITABLE_DB.insert(TABLE_NAME_GLOBAL_SETTINGS, null, values);
            }
        }

        catch (SQLException ex) {
            saveError(ex);
        }

        finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Reads the score row for one trial. It returns null when no row matches or the query fails,
     * and it uses only the first row if several share the trial id.
     */
    public TFScore loadScore(int trial_id) {
        TFScore result = null;
        Cursor c = null;
        try {

            // The getters below read columns by position, so this column list and the order of the
            // getInt and getDouble calls must change together.
            c = query("SELECT " + "user_id, timestamp, dimension, level, score, stars, ribbons, max_run, misses, switch_rate, non_switch_rate, rt_average, rt_sd, is_complete FROM " + TABLE_NAME_SCORES + " WHERE " + COLUMN_TRIAL_ID + " = " + trial_id);

            c.moveToFirst();
            if (c.getCount() > 0){
              int i = 0;
              int user_id = c.getInt(i++);
              long timestamp = c.getLong(i++);
              int dimension = c.getInt(i++);
              int level = c.getInt(i++);
              int score = c.getInt(i++);
              int stars = c.getInt(i++);
              int ribbons = c.getInt(i++);
              int max_run = c.getInt(i++);
              int misses = c.getInt(i++);
              double switch_rate = c.getDouble(i++);
              double non_switch_rate = c.getDouble(i++);
              double rt_average = c.getDouble(i++);
              double rt_sd = c.getDouble(i++);
              boolean is_complete = c.getInt(i++) != 0;

              // Maps the stored ordinal back to the enum. An ordinal outside the enum's range
              // throws ArrayIndexOutOfBoundsException, which the SQLException handler does not
              // catch.
              result = new TFScore(trial_id,user_id,timestamp,ADHDApplication.DIMENSION.values()[dimension], level, score, stars, ribbons,
                      max_run,  misses,  switch_rate,  non_switch_rate,  rt_average,  rt_sd, is_complete);
            }

        } catch (SQLException ex) {
            saveError(ex);
        } finally {
            if (c != null) c.close();
        }
        return result;
    }

    /**
     * Builds one summary TFScore per dimension and level the user has played, sorted by dimension
     * and then level. Setting isOnlyComplete restricts the rows to is_complete = 1.
     */
    public LinkedList<TFScore> loadUserScores(TFUser user, boolean isOnlyComplete) {
        LinkedList<TFScore> result = new LinkedList<TFScore>();
        Cursor c = null;

        try {
            // Each MAX is taken separately within a group, so the three values can come from
            // different rows. Two rows at dimension 0, level 2 with (score 50, stars 1) and (score
            // 40, stars 3) produce score 50 and stars 3.
            c = query("SELECT " + COLUMN_DIMENSION + ", " + COLUMN_LEVEL + ", MAX(" + COLUMN_SCORE + "), MAX(" + COLUMN_STARS + "), MAX(" + COLUMN_RIBBONS + ") FROM " + TABLE_NAME_SCORES + " WHERE " + COLUMN_USER_ID + " = " + user.getDBID() + (isOnlyComplete ? (" AND " + COLUMN_IS_COMPLETE + "=1") : "") + " GROUP BY " + COLUMN_DIMENSION + ", " + COLUMN_LEVEL + " ORDER BY " + COLUMN_DIMENSION + ", " + COLUMN_LEVEL);

            c.moveToFirst();
            int i;

            for (i=0; i < c.getCount(); i++) {

                int j = 0;

                int dimension = c.getInt(j++);
                int level = c.getInt(j++);
                int score = c.getInt(j++);
                int stars = c.getInt(j++);
                int ribbons = c.getInt(j++);

                // The aggregate rows carry no trial, time or detail statistics, so these fields
                // are filled with Trial.INVALID_ID, 0, 0.0 and false.
                TFScore s = new TFScore(Trial.INVALID_ID, user.getDBID(), 0, ADHDApplication.DIMENSION.values()[dimension], level, score, stars, ribbons, 0, 0, 0.0, 0.0, 0.0, 0.0, false);
                result.add(s);
                c.moveToNext();
            }
        }

        catch (SQLException ex) {
            saveError(ex);
        }

        finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    /**
     * Returns the single highest-scoring row for one user, dimension and level, or null when there
     * is none. The dimension and level in the result are the arguments, which match the stored row
     * because of the WHERE filter.
     */
    public TFScore loadBestUserScore(TFUser user, ADHDApplication.DIMENSION dimension, int level, boolean isOnlyComplete) {
        TFScore result = null;

        Cursor c = null;

        try {
            // ORDER BY score DESC LIMIT 1 chooses the best row. The query does not fix which row
            // wins when several share the top score.
            c = query("SELECT " + COLUMN_TIMESTAMP + ", " + COLUMN_TRIAL_ID + ", " + COLUMN_SCORE + ", " + COLUMN_STARS + ", " + COLUMN_RIBBONS + ", " + COLUMN_MAX_RUN + ", " + COLUMN_MISSES + ", " + COLUMN_SWITCH_RATE + ", " + COLUMN_NON_SWITCH_RATE + ", " + COLUMN_RT_AVERAGE + ", " + COLUMN_RT_SD + ", " + COLUMN_IS_COMPLETE + " FROM " + TABLE_NAME_SCORES + " WHERE " + COLUMN_USER_ID + " = " + user.getDBID() + " AND " + COLUMN_DIMENSION + " = " + dimension.ordinal() + " AND " + COLUMN_LEVEL + " = " + level + (isOnlyComplete ? " AND " + COLUMN_IS_COMPLETE + "=1" : "") + " ORDER BY " + COLUMN_SCORE + " DESC LIMIT 1");

            c.moveToFirst();

            int i;

            // Because of LIMIT 1 this loop runs at most once; with no rows, result stays null.
            for (i=0; i < c.getCount(); i++) {

                int j = 0;

                long timestamp = c.getLong(j++);
                int trial_id = c.getInt(j++);
                int score = c.getInt(j++);
                int stars = c.getInt(j++);
                int ribbons = c.getInt(j++);
                int max_run = c.getInt(j++);
                int misses = c.getInt(j++);
                double switch_rate = c.getDouble(j++);
                double non_switch_rate = c.getDouble(j++);
                double rt_average = c.getDouble(j++);
                double rt_sd = c.getDouble(j++);
                boolean isComplete = (c.getInt(j++) != 0);

                result = new TFScore(trial_id, user.getDBID(), timestamp, dimension, level, score, stars, ribbons, max_run, misses, switch_rate, non_switch_rate, rt_average, rt_sd, isComplete);

                c.moveToNext();
            }
        }
        catch (SQLException ex) {
            saveError(ex);
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Returns up to count scores for a user, newest first. A null dimension means every dimension
     * and level, and the level argument is then ignored.
     */
    public LinkedList<TFScore> loadLastUserScores(TFUser user, ADHDApplication.DIMENSION dimension, int level, int count, boolean isOnlyComplete) {
        LinkedList<TFScore> result = new LinkedList<TFScore>();
        Cursor c = null;
        try {
            if (dimension != null) {
                // Filtered form: only rows with this dimension ordinal and level.
                c = query("SELECT " + COLUMN_TIMESTAMP + ", " + COLUMN_TRIAL_ID + ", " + COLUMN_SCORE + ", " + COLUMN_STARS + ", " + COLUMN_RIBBONS + ", " + COLUMN_DIMENSION + ", " + COLUMN_LEVEL + ", " + COLUMN_MAX_RUN + ", " + COLUMN_MISSES + ", " + COLUMN_SWITCH_RATE + ", " + COLUMN_NON_SWITCH_RATE + ", " + COLUMN_RT_AVERAGE + ", " + COLUMN_RT_SD + ", " + COLUMN_IS_COMPLETE + " FROM " + TABLE_NAME_SCORES + " WHERE " + COLUMN_USER_ID + " = " + user.getDBID() + " AND " + COLUMN_DIMENSION + " = " + dimension.ordinal() + " AND " + COLUMN_LEVEL + " = " + level + (isOnlyComplete ? (" AND " + COLUMN_IS_COMPLETE + "=1") : "") + " ORDER BY " + COLUMN_TIMESTAMP + " DESC LIMIT " + count);
            }
            else {
                // Unfiltered form: all of the user's scores, with each row's own dimension and
                // level used below.
                c = query("SELECT " + COLUMN_TIMESTAMP + ", " + COLUMN_TRIAL_ID + ", " + COLUMN_SCORE + ", " + COLUMN_STARS + ", " + COLUMN_RIBBONS + ", " + COLUMN_DIMENSION + ", " + COLUMN_LEVEL + ", " + COLUMN_MAX_RUN + ", " + COLUMN_MISSES + ", " + COLUMN_SWITCH_RATE + ", " + COLUMN_NON_SWITCH_RATE + ", " + COLUMN_RT_AVERAGE + ", " + COLUMN_RT_SD + ", " + COLUMN_IS_COMPLETE + " FROM " + TABLE_NAME_SCORES + " WHERE " + COLUMN_USER_ID + " = " + user.getDBID() + (isOnlyComplete ? (" AND " + COLUMN_IS_COMPLETE + "=1") : "") + " ORDER BY " + COLUMN_TIMESTAMP + " DESC LIMIT " + count);
            }

            c.moveToFirst();
            int i;
            for (i = 0; i < c.getCount(); i++) {
                int j = 0;
                long timestamp = c.getLong(j++);
                int trial_id = c.getInt(j++);
                int score = c.getInt(j++);
                int stars = c.getInt(j++);
                int ribbons = c.getInt(j++);
                int dimensionInt = c.getInt(j++);
                int levelInt = c.getInt(j++);
                int max_run = c.getInt(j++);
                int misses = c.getInt(j++);
                double switch_rate = c.getDouble(j++);
                double non_switch_rate = c.getDouble(j++);
                double rt_average = c.getDouble(j++);
                double rt_sd = c.getDouble(j++);
                boolean isComplete = (c.getInt(j++) != 0);
                // When a dimension was given, the arguments equal the stored values because of the
                // filter; otherwise the stored ordinal and level are decoded for each row.
                TFScore s = new TFScore(trial_id, user.getDBID(), timestamp, (dimension != null ? dimension : ADHDApplication.DIMENSION.values()[dimensionInt]), (dimension != null ? level : levelInt), score, stars, ribbons, max_run, misses, switch_rate, non_switch_rate, rt_average, rt_sd, isComplete);
                result.add(s);
                c.moveToNext();
            }
        }
        catch (SQLException ex) {
            saveError(ex);
        }
        finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    /**
     * Inserts one score row and, for a complete score, also appends a new cumulative_scores row
     * with the updated totals. reserveTrialID calls it once per newly inserted trial.
     */
    public void saveScore(TFScore score) {
        Cursor c = null;
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_USER_ID, score.user_id);
            values.put(COLUMN_TRIAL_ID, score.trial_id);
            values.put(COLUMN_TIMESTAMP, score.timestamp);
            values.put(COLUMN_DIMENSION, score.dimension.ordinal());
            values.put(COLUMN_LEVEL, score.level);
            values.put(COLUMN_SCORE, score.score);
            values.put(COLUMN_STARS, score.stars);
            values.put(COLUMN_RIBBONS, score.ribbons);
            values.put(COLUMN_MAX_RUN, score.max_run);
            values.put(COLUMN_MISSES, score.misses);
            values.put(COLUMN_SWITCH_RATE, score.switch_rate);
            values.put(COLUMN_NON_SWITCH_RATE, score.non_switch_rate);
            values.put(COLUMN_RT_AVERAGE, score.rt_average);
            values.put(COLUMN_RT_SD, score.rt_sd);
            // Booleans are stored as 1 or 0, which the is_complete = 1 filters in the loaders
            // match against.
            values.put(COLUMN_IS_COMPLETE, (score.is_complete ? 1 : 0));

            setDB();
            WRITABLE_DB.insert(TABLE_NAME_SCORES, null, values);

            // Only complete scores count toward totals. The newest stored total, or a fresh
            // TFCumulativeScore for the user's first complete score, is incremented by this score
            // and written as a new row. Older totals are never updated in place.
            if (score.is_complete) {

                TFCumulativeScore currentCumulative = loadLastUserCumulativeScore(score.user_id);
                if (currentCumulative == null) {
                    currentCumulative = new TFCumulativeScore(score.user_id);
                }

                currentCumulative.increment(score);
                saveCumulativeScore(currentCumulative);
            }
        }

        catch (SQLException ex) {
            saveError(ex);
        }

        finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Always inserts, never updates. The current total is found by loadLastUserCumulativeScore
     * through the newest timestamp, so the timestamp stored here decides which row counts as
     * current.
     */
    public void saveCumulativeScore(TFCumulativeScore score) {
        Cursor c = null;
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_USER_ID, score.user_id);
            values.put(COLUMN_TIMESTAMP, score.timestamp);
            values.put(COLUMN_SCORE, score.score);
            values.put(COLUMN_SECONDS, score.seconds);
            values.put(COLUMN_CATCHES, score.catches);
            values.put(COLUMN_1_STARS, score.stars_1);
            values.put(COLUMN_2_STARS, score.stars_2);
            values.put(COLUMN_3_STARS, score.stars_3);
            values.put(COLUMN_RIBBONS, score.ribbons);
            values.put(COLUMN_SESSIONS, score.sessions);

            setDB();
            WRITABLE_DB.insert(TABLE_NAME_CUMULATIVE_SCORES, null, values);
        }

        catch (SQLException ex) {
            saveError(ex);
        }

        finally {
            if (c != null) {
                c.close();
            }
        }
    }


    /**
     * Returns the user's whole history of running totals, newest first, and an empty list when
     * there is none.
     */
    public LinkedList<TFCumulativeScore> loadUserCumulativeScores(int user_id) {
        LinkedList<TFCumulativeScore> result = new LinkedList<TFCumulativeScore>();
        Cursor c = null;

        try {
            c = query("SELECT " + COLUMN_USER_ID + ", " + COLUMN_TIMESTAMP + ", " + COLUMN_SCORE + ", " + COLUMN_SECONDS + ", " + COLUMN_CATCHES + ", " + COLUMN_1_STARS + ", " + COLUMN_2_STARS + ", " + COLUMN_3_STARS + ", " + COLUMN_RIBBONS + ", " + COLUMN_SESSIONS + " FROM " + TABLE_NAME_CUMULATIVE_SCORES + " WHERE " + COLUMN_USER_ID + " = " + user_id + " ORDER BY " + COLUMN_TIMESTAMP + " DESC");

            c.moveToFirst();

            int i;

            for (i=0; i < c.getCount(); i++) {

                int j = 0;

                int loadedUserID = c.getInt(j++);
                long timestamp = c.getLong(j++);
                int score = c.getInt(j++);
                int seconds = c.getInt(j++);
                int catches = c.getInt(j++);
                int stars_1 = c.getInt(j++);
                int stars_2 = c.getInt(j++);
                int stars_3 = c.getInt(j++);
                int ribbons = c.getInt(j++);
                int sessions = c.getInt(j++);

                TFCumulativeScore s = new TFCumulativeScore(loadedUserID, timestamp, score, seconds, catches, stars_1, stars_2, stars_3, ribbons, sessions);

                result.add(s);

                c.moveToNext();
            }
        }

        catch (SQLException ex) {
            saveError(ex);
        }

        finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    /**
     * Returns the user's newest running total, or null when the user has none yet. saveScore
     * relies on that null to start a fresh total.
     */
    public TFCumulativeScore loadLastUserCumulativeScore(int user_id) {

        TFCumulativeScore result = null;

        Cursor c = null;

        try {
            // The subquery finds the user's largest timestamp and the outer query keeps only rows
            // with it. If several rows share that timestamp, only the first one returned is used.
            c = query("SELECT " + COLUMN_USER_ID + ", " + COLUMN_TIMESTAMP + ", " + COLUMN_SCORE + ", " + COLUMN_SECONDS + ", " + COLUMN_CATCHES + ", " + COLUMN_1_STARS + ", " + COLUMN_2_STARS + ", " + COLUMN_3_STARS + ", " + COLUMN_RIBBONS + ", " + COLUMN_SESSIONS + " FROM " + TABLE_NAME_CUMULATIVE_SCORES + " WHERE " + COLUMN_USER_ID + " = " + user_id + " AND " + COLUMN_TIMESTAMP + " = (SELECT MAX(" + COLUMN_TIMESTAMP + ") FROM " + TABLE_NAME_CUMULATIVE_SCORES + " WHERE " + COLUMN_USER_ID + " = " + user_id + " LIMIT 1) ORDER BY " + COLUMN_TIMESTAMP + " DESC");

            c.moveToFirst();

            if (c.getCount() > 0) {

                int j = 0;

                int loadedUserID = c.getInt(j++);
                long timestamp = c.getLong(j++);
                int score = c.getInt(j++);
                int seconds = c.getInt(j++);
                int catches = c.getInt(j++);
                int stars_1 = c.getInt(j++);
                int stars_2 = c.getInt(j++);
                int stars_3 = c.getInt(j++);
                int ribbons = c.getInt(j++);
                int sessions = c.getInt(j++);

                result = new TFCumulativeScore(loadedUserID, timestamp, score, seconds, catches, stars_1, stars_2, stars_3, ribbons, sessions);

                c.moveToNext();
            }
        }

        catch (SQLException ex) {
            saveError(ex);
        }

        finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }


    /**
     * Returns the user whose settings row has is_last = 1, together with those settings. It
     * returns null unless exactly one row matches, so both zero flagged users and several flagged
     * users give null.
     */
    @Override public User loadLastUser() {
        TFUser result = null;
        Cursor c = null;
        try {
            // The implicit join needs a matching settings row, so a user who never had settings
            // saved cannot be returned here. The getters below follow this column order: the
            // user's id fields, name, is_synced and token, then seconds, alpha, theme, opt_out and
            // secret_key.
            c = query("SELECT " + TABLE_NAME_USER + ".user_id, " + TABLE_NAME_USER + "." + COLUMN_TN_USER_ID + ", " + TABLE_NAME_USER + ".user_name, " + TABLE_NAME_USER + "." + COLUMN_IS_SYNCED + ", " + TABLE_NAME_USER + ".token, " + TABLE_NAME_SETTINGS + ".seconds, " + TABLE_NAME_SETTINGS + ".alpha, " + TABLE_NAME_SETTINGS + ".theme, " + TABLE_NAME_SETTINGS + ".opt_out" + ", " + TABLE_NAME_SETTINGS + ".secret_key " + " FROM " + TABLE_NAME_USER + ", "  + TABLE_NAME_SETTINGS + " WHERE " + TABLE_NAME_USER + "." + COLUMN_USER_ID + " = " + TABLE_NAME_SETTINGS + "." + COLUMN_USER_ID + " AND " + TABLE_NAME_SETTINGS + "." + COLUMN_IS_LAST + " = 1");
            c.moveToFirst();
            if (c.getCount() == 1) {
                int i = 0;
                int DBID = c.getInt(i++);
                int TNID = c.getInt(i++);
                String name = c.getString(i++);
                Boolean isSynced = c.getInt(i++) != 0;
                String token = c.getString(i++);
                result = new TFUser();
                result.setParameters(DBID, TNID, isSynced, name, token);

                result.settings = new TFSettings();
                result.settings.isLast = true;
                result.settings.userID = result.getDBID();
                result.settings.seconds = c.getInt(i++);
                result.settings.alpha = c.getFloat(i++);
                result.settings.theme = c.getInt(i++);
                result.settings.isOptOut = (c.getInt(i++) != 0);
                result.settings.secretKey = c.getString(i++);
            }
        } catch (SQLException ex) {
            saveError(ex);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }
    /**
     * Makes the given user the only one flagged as last and writes that user's settings. A null
     * user does nothing.
     */
    @Override public void saveLastUser(User user) {
        Cursor c = null;
        if (user != null) {
            // Only an object of exactly TFUser is cast; any other class, including a TFUser
            // subclass, is converted through TFUser.fromUser.
            TFUser result = (user.getClass() == TFUser.class ? (TFUser) user : TFUser.fromUser(user));

            // A user without settings gets default TFSettings tied to its database id, so the
            // write below always has values to store.
            if (result.settings == null) {
                result.settings = new TFSettings();
                result.settings.userID = result.getDBID();
            }
            try {
                // start by de-asserting the is-last on any user
                c = query("UPDATE " + TABLE_NAME_SETTINGS + " SET " + COLUMN_IS_LAST + " = 0");
                c.moveToFirst();
                if (c != null) {
                    c.close();
                }

                // first check to see if a record already exists, to determine whether to insert or update
                boolean isUpdate = false;
                // user_id is the settings primary key, so this returns zero or one row, which
                // decides between UPDATE and INSERT.
                c = query("SELECT * FROM " + TABLE_NAME_SETTINGS + " WHERE " + COLUMN_USER_ID + " = " + result.getDBID());
                c.moveToFirst();
                if (c.getCount() == 1) {
                    isUpdate = true;
                }
                if (c != null) {
                    c.close();
                }
                if (isUpdate) {
                    // Values are spliced into the SQL text. Numbers and flags go in directly,
                    // while the secret key goes through DatabaseUtils.sqlEscapeString, which
                    // quotes it and doubles any inner quotes, or becomes the literal NULL.
                    c = query("UPDATE " + TABLE_NAME_SETTINGS + " SET " + COLUMN_SECONDS + " = " + result.settings.seconds + ", " + COLUMN_ALPHA + " = " + result.settings.alpha + ", " + COLUMN_THEME + " = " + result.settings.theme + ", " + COLUMN_IS_LAST + " = " + 1 + ", " + COLUMN_OPT_OUT + " = " + (result.settings.isOptOut ? 1 : 0) + ", " + COLUMN_SECRET_KEY + " = " + (result.settings.secretKey == null ? "NULL" : DatabaseUtils.sqlEscapeString(result.settings.secretKey)) + " WHERE " + COLUMN_USER_ID + " = " + result.getDBID());
                    c.moveToFirst();
                }
                else {
                    // Same columns and escaping as the update, for a user with no settings row
                    // yet, with is_last set to 1.
                    c = query("INSERT INTO " + TABLE_NAME_SETTINGS + " (user_id, seconds, alpha, theme, is_last, opt_out, secret_key) VALUES (" + result.getDBID() + ", " + result.settings.seconds + ", " + result.settings.alpha + ", " + result.settings.theme + ", " + 1 + ", " + (result.settings.isOptOut ? 1 : 0) + ", " + (result.settings.secretKey == null ? "NULL" : DatabaseUtils.sqlEscapeString(result.settings.secretKey)) + ")");
                    c.moveToFirst();
                }
            }
            catch (SQLException ex) {
                saveError(ex);
            }
            finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }
    /**
     * Replaces user.settings with the stored row. When the user has no row or the query fails,
     * user.settings is set to null and any previous settings object on the user is dropped.
     */
    public void loadUserSettings(TFUser user) {
        TFSettings result = null;
        Cursor c = null;
        try {
            c = query("SELECT " + COLUMN_USER_ID + ", " + COLUMN_SECONDS + ", " + COLUMN_ALPHA + ", " + COLUMN_THEME + ", " + COLUMN_IS_LAST + ", " + COLUMN_OPT_OUT + ", " + COLUMN_SECRET_KEY + " FROM " + TABLE_NAME_SETTINGS + " WHERE " + COLUMN_USER_ID + " = " + user.getDBID());
            c.moveToFirst();
            if (c.getCount() == 1) {
                int i = 0;
                result = new TFSettings();
                result.userID = c.getInt(i++);
                result.seconds = c.getInt(i++);
                result.alpha = c.getFloat(i++);
                result.theme = c.getInt(i++);
                result.isLast = (c.getInt(i++) != 0);
                result.isOptOut = (c.getInt(i++) != 0);
                result.secretKey = c.getString(i++);
            }
        }
        catch (SQLException ex) {
            saveError(ex);
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        user.settings = result;
    }
    /**
     * Reads the shared flag under the same lock that saveTrial holds for its whole run, so a
     * caller on another thread waits while a save is in progress.
     */
    @Override public boolean getIsSavingTrial() {
        synchronized(savingTrialLock) {
            return isSavingTrial;
        }
    }
    /**
     * Only acts on a trial that has no id yet. It inserts the trial row, adopts the new row id as
     * the trial's id and saves the trial's score. After this a later save takes the
     * already-reserved branch and does not insert a second trial row.
     */
    public void reserveTrialID(TFTrial trial) {
        // method to allow a trial ID to be recorded +/- before the trial is actually saved, to prevent duplication
        if (trial.getID() == Trial.INVALID_ID) {
            Cursor c = null;
            try {
                ContentValues values = new ContentValues();
                values.put(COLUMN_USER_ID, trial.getUser().getDBID());
                // Stored as epoch milliseconds from Date.getTime; the loaders rebuild the Date
                // from this value.
                values.put(COLUMN_TIMESTAMP, trial.getDate().getTime());
                values.put(COLUMN_SECONDS, trial.getSeconds());
                values.put(COLUMN_ALPHA, trial.getAlpha());
                if (trial.getIsSynced()) {
                    // Written as the strings "1" and "0"; the column's INTEGER affinity in SQLite
                    // stores them as integers, so the is_synced = 0 comparisons still match.
                    values.put(COLUMN_IS_SYNCED, "1");
                }
                else {
                    values.put(COLUMN_IS_SYNCED, "0");
                }
                values.put(COLUMN_ADVANCED_SETTINGS, trial.getAdvancedSettings().getJSON().toString());
                values.put(COLUMN_SURVEYS, trial.getSurveyResponseJSON().toString());

                setDB();
                WRITABLE_DB.insert(TABLE_NAME_TRIAL, null, values);

                // last_insert_rowid() returns the rowid of the most recent successful insert on
                // the connection, which for an INTEGER PRIMARY KEY table is the new trial_id.
                c = query("SELECT last_insert_rowid()");
                c.moveToFirst();
                trial.setID(c.getInt(0));

                // The score row is written here, so each trial's score is saved only in the pass
                // that first inserts the trial row.
                saveScore(trial.score);
            }
            catch (SQLException ex) {
                saveError(ex);
            }
            finally {
                if (c != null) {
                    c.close();
                }
                isSavingTrial = false;
            }
        }
    }
    /**
     * Records the id returned for a trial and marks it synced. Nothing happens unless both ids
     * differ from Trial.INVALID_ID.
     */
    @Override public void setTrialSynced(int DBID, int TNID) {
        Cursor c = null;
        if ((DBID != Trial.INVALID_ID) && (TNID != Trial.INVALID_ID)) {
            try {
                // Once is_synced is 1, hasNonSyncedTrials and loadAllNonSyncedTrials no longer see
                // this trial.
                c = query("UPDATE " + TABLE_NAME_TRIAL + " SET " + COLUMN_TN_TRIAL_ID + " = " + TNID + ", " + COLUMN_IS_SYNCED + " = 1 WHERE " + COLUMN_TRIAL_ID + " = " + DBID);
                c.moveToFirst();
            }
            catch (SQLException ex) {
                saveError(ex);
            }
            finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }
    /**
     * Saves a trial in order: reserve its row and score if it has no id, insert its events, then
     * relink its survey responses. The cast assumes the trial is a TFTrial.
     */
    @Override public void saveTrial(Trial trial) {
        Cursor c = null;
        TFTrial result = (TFTrial) trial;
        // The lock is held for the whole save, so two saves never run at once and the flag cannot
        // be cleared by one save while another is still running.
        synchronized(savingTrialLock) {
            isSavingTrial = true;
            try {
                // An empty trial writes nothing, and the finally block still clears the flag.
                if (result.isEmpty()) {
                    return;
                }
                ContentValues values = new ContentValues();
                // first insert the trial, then take the last insert row ID - if the Trial is otherwise valid
                if (trial.getID() == Trial.INVALID_ID) {
                    reserveTrialID(result);
                }
                // Checked again because reserveTrialID can fail and leave the id invalid; in that
                // case no events or surveys are written.
                if (trial.getID() != Trial.INVALID_ID) {
                    // now that the trial has been reserved, go ahead and save the events and surveys
                    int trialID = trial.getID();
                    // One ContentValues is reused: each pass overwrites the same six keys, so
                    // every insert carries only the current event's values.
                    values.clear();

                    Event[] events = result.getEvents(true);

                    setDB();
                    // Wrapping the inserts in one transaction commits all events of the trial
                    // together instead of one commit per row.
                    WRITABLE_DB.beginTransaction();
                    for (Event e : events) {
                        TFEvent he = (TFEvent) e;
                        values.put(COLUMN_TRIAL_ID, trialID);
                        values.put(COLUMN_NANOTIME, he.nanotime);
                        values.put(COLUMN_TYPE, he.type.name());
                        values.put(COLUMN_ALPHA, he.alpha);
                        values.put(COLUMN_X, he.x);
                        values.put(COLUMN_Y, he.y);
                        WRITABLE_DB.insert(TABLE_NAME_EVENT, null, values);
                    }
                    WRITABLE_DB.setTransactionSuccessful();
                    WRITABLE_DB.endTransaction();

                    // Points each stored survey response at the trial id, which is known only
                    // after reservation.
                    Integer[] surveyResponses = trial.getSurveyResponses();
                    for (int i = 0; i < surveyResponses.length; i++) {
                        updateSurveyResponseTrialID(surveyResponses[i], trialID);
                    }
                }
            }
            catch (SQLException ex) {
                saveError(ex);
                // Besides the exception, the trial itself is logged as JSON with the app version
                // name.
                saveError(trial.getJSON(ADHDApplication.getVersionName()).toString());
            }
            finally {
                if (c != null) {
                    c.close();
                }
                isSavingTrial = false;
            }
        }
    }
    /**
     * True when at least one trial row still has is_synced = 0, regardless of whether its user is
     * synced.
     */
    @Override public boolean hasNonSyncedTrials() {
        boolean result = false;
        Cursor c = null;
        try {
            c = query("SELECT COUNT(*) FROM " + TABLE_NAME_TRIAL + " WHERE " + COLUMN_IS_SYNCED + " = 0 ");
            c.moveToFirst();
            result = (c.getInt(0) > 0);
        } catch (SQLException ex) {
            saveError(ex);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }
    /**
     * Builds full trials (user, score, events) for every unsynced trial whose user is already
     * synced, oldest first, and returns an empty array when there are none.
     */
    @Override public Trial[] loadAllNonSyncedTrials() {
        LinkedList<TFTrial> result = new LinkedList<TFTrial>();
        Cursor c = null;
        try {
            // The join keeps only trials with user.is_synced = 1 and trial.is_synced = 0, so
            // trials of users not yet synced are held back. The getters below follow this order:
            // five user columns, then nine trial columns.
            c = query("SELECT " + TABLE_NAME_USER + "." + COLUMN_USER_ID + ", " + TABLE_NAME_USER + "." + COLUMN_TN_USER_ID + ", " + TABLE_NAME_USER + "." + COLUMN_USER_NAME + ", " + TABLE_NAME_USER + "." + COLUMN_TOKEN + ", " + TABLE_NAME_USER + "." + COLUMN_IS_SYNCED + ", " + TABLE_NAME_TRIAL + "." + COLUMN_TRIAL_ID + ", " + TABLE_NAME_TRIAL + "." + COLUMN_TN_TRIAL_ID + ", " + TABLE_NAME_TRIAL + "." + COLUMN_USER_ID + ", " + TABLE_NAME_TRIAL + "." + COLUMN_TIMESTAMP + ", " + TABLE_NAME_TRIAL + "." + COLUMN_SECONDS + ", " + TABLE_NAME_TRIAL + "." + COLUMN_ALPHA + ", " + TABLE_NAME_TRIAL + "." + COLUMN_IS_SYNCED + ", " + TABLE_NAME_TRIAL + "." + COLUMN_ADVANCED_SETTINGS + ", " + TABLE_NAME_TRIAL + "." + COLUMN_SURVEYS + " FROM " + TABLE_NAME_TRIAL +  ", "  + TABLE_NAME_USER + " WHERE " + TABLE_NAME_TRIAL + "." + COLUMN_USER_ID + " = " + TABLE_NAME_USER + "." + COLUMN_USER_ID + " AND " + TABLE_NAME_USER + "." + COLUMN_IS_SYNCED + " = 1 AND " + TABLE_NAME_TRIAL + "." + COLUMN_IS_SYNCED + " = 0 ORDER BY " + COLUMN_TIMESTAMP + " ASC");
            c.moveToFirst();
            int i;
            for (i=0; i < c.getCount(); i++) {
                TFUser loadedUser = null;
                TFTrial loadedTrial = null;
                int j = 0;
                // get the user from the joined user table
                int userDBID = c.getInt(j++);
                int userTNID = c.getInt(j++);
                String userName = c.getString(j++);
                String userToken = c.getString(j++);
                boolean userIsSynced = (c.getInt(j++) != 0);
                int trialDBID = c.getInt(j++);
                int trialTNID = c.getInt(j++);
                int dbUserID = c.getInt(j++);
                long timestamp = c.getLong(j++);
                int seconds = c.getInt(j++);
                float alpha = c.getFloat(j++);
                boolean isSynced = (c.getInt(j++) != 0);
                String advancedSettings = c.getString(j++);
                String surveyResponses = c.getString(j++);
                loadedUser = new TFUser();
                loadedUser.setParameters(userDBID, userTNID, userIsSynced, userName, userToken);
                // loadScore and loadTrialEvents each run another query per trial, so the number of
                // queries grows with the number of trials returned.
                TFScore score = loadScore(trialDBID);
                loadedTrial = new TFTrial();
                loadedTrial.initializeFromLoad(loadedUser, score, seconds, new Date(timestamp), trialDBID, trialTNID, isSynced, alpha, advancedSettings, surveyResponses);
                loadTrialEvents(loadedTrial);
                result.add(loadedTrial);
                c.moveToNext();
            }
        } catch (SQLException ex) {
            saveError(ex);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result.toArray(new Trial[result.size()]);
    }
    /**
     * Adds the stored events of a trial through addEvent, in insertion order. It does not clear
     * the trial's current events first, and a null trial does nothing.
     */
    @Override public void loadTrialEvents(Trial trial) {
        if (trial != null) {
            Cursor c = null;
            try {
                c = query("SELECT " + COLUMN_EVENT_ID + ", " + COLUMN_TRIAL_ID + ", " + COLUMN_NANOTIME + ", " + COLUMN_TYPE + ", " + COLUMN_ALPHA + ", " + COLUMN_X + ", " + COLUMN_Y + ", " + COLUMN_IS_SYNCED + " FROM " + TABLE_NAME_EVENT + " WHERE " + COLUMN_TRIAL_ID + " = " + trial.getID() + " ORDER BY " + COLUMN_EVENT_ID + " ASC");
                c.moveToFirst();
                int i;
                for (i = 0; i < c.getCount(); i++) {
                    int j = 0;
                    int eventDBID = c.getInt(j++);
                    int trialDBID = c.getInt(j++);
                    long nanotime = c.getLong(j++);
                    String type = c.getString(j++);
                    float alpha = c.getFloat(j++);
                    float x = c.getFloat(j++);
                    float y = c.getFloat(j++);
                    boolean isSynced = (c.getInt(j++) != 0);
                    // valueOf expects a name written by saveTrial. A name with no matching
                    // constant throws IllegalArgumentException, which the SQLException handler
                    // does not catch.
                    TFEvent event = new TFEvent(TFEvent.TYPE.valueOf(type), nanotime, x, y, alpha);
                    trial.addEvent(event);
                    c.moveToNext();
                }
            } catch (SQLException ex) {
                saveError(ex);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }
    /**
     * Returns the stored tn_trial_id for a trial row, or Trial.INVALID_ID when the given id is
     * invalid, no row matches, or the query fails.
     */
    @Override public int getTrialTNID(int DBID) {
        int TNID = Trial.INVALID_ID;
        Cursor c = null;
        if (DBID != Trial.INVALID_ID) {
            try {
                c = query("SELECT " + COLUMN_TN_TRIAL_ID + " FROM " + TABLE_NAME_TRIAL + " WHERE " + COLUMN_TRIAL_ID + " = " + DBID);
                c.moveToFirst();
                if (c.getCount() > 0) {
                    TNID = c.getInt(0);
                }
            } catch (SQLException ex) {
                saveError(ex);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return TNID;
    }

    /**
     * Returns every trial of the user, newest first, each with its score and events. It returns
     * null for a null user and an empty array when the user has no trials.
     */
    @Override public Trial[] loadUserTrials(User user) {
        Trial[] result = null;

        if (user == null) {
            return result;
        }
        LinkedList<TFTrial> trials = new LinkedList<TFTrial>();

        Cursor c = null;

        try {
            c = query(
                    "SELECT " + COLUMN_TRIAL_ID + ", " +
                            COLUMN_TN_TRIAL_ID + ", " +
                            COLUMN_USER_ID + ", " +
                            COLUMN_TIMESTAMP + ", " +
                            COLUMN_SECONDS + ", " +
                            COLUMN_ALPHA + ", " +
                            COLUMN_IS_SYNCED + ", " +
                            COLUMN_ADVANCED_SETTINGS   + ", " +
                            COLUMN_SURVEYS +
                            " FROM " + TABLE_NAME_TRIAL +
                            " WHERE " + COLUMN_USER_ID + " = " + user.getDBID() +
                            " ORDER BY " + COLUMN_TIMESTAMP + " DESC");

            c.moveToFirst();

            int i;
            for (i=0; i < c.getCount(); i++) {

                int j = 0;

                int trialDBID = c.getInt(j++);
                int trialTNID = c.getInt(j++);
                int dbUserID = c.getInt(j++);
                long timestamp = c.getLong(j++);
                int seconds = c.getInt(j++);
                float alpha = c.getFloat(j++);
                boolean isSynced = (c.getInt(j++) != 0);
                String advancedSettings = c.getString(j++);
                String surveyResponses = c.getString(j++);

                TFScore score = loadScore(trialDBID);

                TFTrial trial = new TFTrial();
                // The caller's user object is attached to each trial as given; it is not reloaded
                // from the database.
                trial.initializeFromLoad(user,score,seconds,new Date(timestamp),trialDBID,trialTNID,isSynced,alpha,advancedSettings,surveyResponses);

                loadTrialEvents(trial);

                trials.add(trial);

                c.moveToNext();
            }
        }

        catch (SQLException ex) {
            saveError(ex);
        }

        finally {
            if (c != null) {
                c.close();
            }
        }

        result = trials.toArray(new Trial[trials.size()]);

        return result;
    }

    /**
     * Same as loadUserTrials but returns at most count trials, the newest ones first; for example,
     * count 3 gives the three latest trials with their scores and events.
     */
    public Trial[] loadLastUserTrials(User user,int count) {
        Trial[] result = null;
        if (user == null) {
            return result;
        }
        LinkedList<Trial> trials = new LinkedList<Trial>();
        Cursor c = null;
        try {
            c = query("SELECT " + COLUMN_TRIAL_ID + ", " + COLUMN_TN_TRIAL_ID + ", " + COLUMN_USER_ID + ", " + COLUMN_TIMESTAMP + ", " + COLUMN_SECONDS + ", " + COLUMN_ALPHA + ", " + COLUMN_IS_SYNCED + ", " + COLUMN_ADVANCED_SETTINGS + ", " + COLUMN_SURVEYS + " FROM " + TABLE_NAME_TRIAL + " WHERE " + COLUMN_USER_ID + " = " + user.getDBID() + " ORDER BY " + COLUMN_TIMESTAMP + " DESC LIMIT " + count);
            c.moveToFirst();
            int i;
            for (i=0; i < c.getCount(); i++) {
                int j = 0;
                int trialDBID = c.getInt(j++);
                int trialTNID = c.getInt(j++);
                int dbUserID = c.getInt(j++);
                long timestamp = c.getLong(j++);
                int seconds = c.getInt(j++);
                float alpha = c.getFloat(j++);
                boolean isSynced = c.getInt(j++) != 0;
                String advancedSettings = c.getString(j++);
                String surveyResponses = c.getString(j++);
                // As in the other loaders, each trial costs two more queries, one for its score
                // and one for its events.
                TFScore score = loadScore(trialDBID);
                TFTrial trial = new TFTrial();
                trial.initializeFromLoad(user, score, seconds, new Date(timestamp), trialDBID, trialTNID, isSynced, alpha, advancedSettings, surveyResponses);
                loadTrialEvents(trial);
                trials.add(trial);
                c.moveToNext();
            }
        }
        catch (SQLException ex) {
            saveError(ex);
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        result = trials.toArray(new Trial[trials.size()]);
        return result;
    }
}
