/*
 * Holds one training trial's data: its length, alpha, score, a copy of the advanced settings and
 * survey answers, on top of the base trial's user, timing and event queue. One of the two
 * initialize methods must run first. initializeForTrial sets up a new trial, and
 * initializeFromLoad rebuilds one from stored values and JSON text. addCustomTrialHeaders then
 * writes these fields into the trial's JSON object under the KEY names. containsGoodData scans the
 * recorded events to decide whether the trial captured any real play.
 */
package com.garvomex.adhd.Data;

import com.garvomex.adhd.ADHDApplication;
import com.garvomex.adhd.flycatcher.FlyEvent;
import com.garvomex.adhd.monitor.MonitorEvent;
import com.garvomex.adhd.trainer.TrainerEvent;
import com.garvomex.modules.Data.Event;
import com.garvomex.modules.Data.Trial;
import com.garvomex.modules.Data.User;

import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TFTrial extends Trial {


    /**
     * JSON field names that addCustomTrialHeaders uses when it writes this trial's extra fields.
     */
    public static enum KEY{
        ADVANCED_SETTINGS("advanced_settings"),
        SCORE("score"),
        SECONDS("seconds"),
        NANOS("nanos"),
        ALPHA("alpha"),
        SURVEYS("surveys");

        final String key;

        KEY( String newKey ) {
            key = newKey;
        }
    }


    /**
     * Trial length in seconds, set only by the initialize methods; nanos is always derived from
     * it.
     */
    private int seconds                 = 0;
    private long nanos                  = 0;
    private float alpha                 = 1.0f;
    public TFScore score;

    private AdvancedSettings advancedSettings = null;

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean isRestartRequested = false;

    private JSONObject surveyResponses;


    @Override
    public boolean containsGoodData() {

        // This stays false, so the method returns false unless some event triggers an early
        // return.
        boolean hasGoodData = false;

        if ( gameEvents != null ) {

            // Returns true at the first touch or stimulus event from the monitor, trainer or fly
            // games; other event types are skipped.
            for ( Event e : gameEvents ) {

                if ( e instanceof MonitorEvent ) {

                    MonitorEvent me = (MonitorEvent)e;

                    switch ( me.type ) {

                        case MONITOR_TOUCH:
                        case MONITOR_NUMBER_NONTARGET:
                        case MONITOR_NUMBER_TARGET:
                            return true;
                        default:
                            break;
                    }
                }
                else if ( e instanceof TrainerEvent ) {

                    TrainerEvent te = (TrainerEvent)e;

                    switch ( te.type ) {

                        case TRAINER_TOUCH:
                        case TRAINER_TARGET_STIMULUS_0:
                        case TRAINER_TARGET_STIMULUS_1:
                        case TRAINER_TARGET_STIMULUS_2:
                            return true;
                        default:
                            break;
                    }
                }

                // This is a separate if rather than part of the else-if chain, so fly events are
                // checked even though the chain above already ran.
                if ( e instanceof FlyEvent ) {

                    FlyEvent fe = (FlyEvent)e;

                    switch ( fe.type ) {

                        case FLY_TOUCH:
                        case FLY_TARGET_STIMULUS:
                            return true;
                        default:
                            break;
                    }
                }
            }
        }

        return hasGoodData;
    }


    @Override
    public void addCustomTrialHeaders( JSONObject trialObject ) {

        // putOpt skips null values, so a null surveyResponses simply leaves out the surveys field.
        try {
            trialObject.putOpt(TFTrial.KEY.ADVANCED_SETTINGS.key, advancedSettings.getJSON());
            trialObject.putOpt(TFTrial.KEY.SCORE.key, score.getJSON());
            trialObject.putOpt(TFTrial.KEY.SECONDS.key, seconds);
            trialObject.putOpt(TFTrial.KEY.NANOS.key, nanos);
            trialObject.putOpt(TFTrial.KEY.ALPHA.key, alpha);
            trialObject.putOpt(TFTrial.KEY.SURVEYS.key, surveyResponses);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setID( int id ) {

        super.setID( id );
        // Keeps the score's trial_id matching this trial's ID; before initialization score is null
        // and only the base ID changes.
        if ( score != null ) {
            score.trial_id = id;
        }
    }

    public int getSeconds() {
        return seconds;
    }


    public long getNanos() {
        return nanos;
    }


    public float getAlpha() {
        return alpha;
    }

    public void setAlpha( float newAlpha ) {
        alpha = newAlpha;
    }


    public JSONObject getSurveyResponseJSON() {
        return surveyResponses;
    }


    /**
     * Needs surveyResponses to exist, which only the initialize methods ensure. A JSONException is
     * ignored, so a failed put is dropped without notice.
     */
    public void addSurveyResponse( String key, JSONArray responseValues ){

        try {
            surveyResponses.putOpt( key, responseValues );
        } catch (JSONException e) {
        }
    }

    public AdvancedSettings getAdvancedSettings() {
        return advancedSettings;
    }


    public void setRestartRequested( boolean val ) {
        isRestartRequested = val;
    }


    public boolean getRestartRequested() {
        return isRestartRequested;
    }


    public void initializeForTrial(User _user, ADHDApplication.DIMENSION _dimension, int _level, int _seconds, Date _startTime, float _alpha, AdvancedSettings advancedSettings) {

        initializeForTrial(_user, _startTime);
        score = new TFScore(this, (TFUser)_user, _dimension, _level);

        seconds = _seconds;
        // The cast widens to long before the multiply, so a large seconds value cannot overflow
        // int arithmetic.
        nanos = (long)_seconds * ADHDApplication.NANOS_PER_SECOND;
        alpha = _alpha;
        // The trial keeps its own duplicate, so later edits to the caller's settings do not change
        // this trial.
        this.advancedSettings = AdvancedSettings.duplicate( advancedSettings );
        surveyResponses = new JSONObject();
    }

    public void initializeFromLoad( User _user, TFScore _score, int _seconds, Date _startTime, int _dbID, int _tnID, boolean _isSynced, float _alpha, String _advancedSettingsJSON, String _surveyResponsesJSON ) {

        initializeFromLoad(_user, _startTime, _dbID, _tnID, _isSynced);
        score = _score;

        seconds = _seconds;
        nanos = (long) _seconds * ADHDApplication.NANOS_PER_SECOND;
        alpha = _alpha;

        if ( advancedSettings == null ) {
            advancedSettings = new AdvancedSettings();
        }

        try {
            // If the JSON is malformed, the exception is swallowed and the settings keep their
            // current or default values.
            advancedSettings.setJSON(new JSONObject(_advancedSettingsJSON));
        } catch (JSONException e) {
        }

        if ( surveyResponses == null ) {
            surveyResponses = new JSONObject();
        }

        // On a parse failure the empty object created above remains, so survey lookups still work.
        try {
            surveyResponses = new JSONObject(_surveyResponsesJSON);
        } catch (JSONException e) {
        }
    }

    public void initializeEventsFromLoad() {

        // Starts an empty thread-safe queue for events that are loaded later, replacing any
        // existing queue.
        gameEvents = new ConcurrentLinkedQueue<Event>();
    }
}
