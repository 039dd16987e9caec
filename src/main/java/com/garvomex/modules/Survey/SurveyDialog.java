/*
 * Builds a dialog form from a Survey: for each question it adds a text label and then a widget
 * chosen by the question's "type" option (seek bar, text field, spinner or checkbox), keeping the
 * widget in a map keyed by the question. Pressing the button reads every widget back into
 * question.response through parseResponse. If that succeeds, the survey is marked answered, saved
 * through the DataManager when one was given, the dialog is dismissed, and the completion runnable
 * runs. Building the dialog already marks the survey as asked. setOnComplete must be called before
 * the button is pressed for the runnable to fire.
 */
package com.garvomex.modules.Survey;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvomex.modules.Data.DataManager;
import com.garvomex.modules.Data.Trial;
import com.garvomex.modules.Data.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Abstraction of a dialog for serializing a Survey response.
 */

public class SurveyDialog extends Dialog {
    // SurveyQuestion options.
    private static final String SURVEY_OPTION_TYPE = "type";
    /**
     * Type codes are compared against the lowercased "type" option, so "N" also selects a number
     * question.
     */
    private static final String SURVEY_OPTION_TYPE_NUMBER = "n";
    private static final String SURVEY_OPTION_TYPE_TEXT = "t";
    private static final String SURVEY_OPTION_TYPE_SELECT = "s";
    private static final String SURVEY_OPTION_TYPE_BOOLEAN = "b";
    /**
     * Only max changes the seek bar's range; min is shown as a label, and the bar itself still
     * counts from 0 because only setMax is called.
     */
    private static final String SURVEY_OPTION_MIN = "min";
    private static final String SURVEY_OPTION_MAX = "max";
    private static final String SURVEY_OPTION_MIN_LABEL = "min_label";
    private static final String SURVEY_OPTION_MAX_LABEL = "max_label";
    /**
     * Used only by text questions, to set how many lines the field shows.
     */
    private static final String SURVEY_OPTION_LINES = "lines";
    private static final String SURVEY_OPTION_SELECT = "select";
    /**
     * Read only for select questions, where it sets the question's isRequired flag.
     */
    private static final String SURVEY_OPTION_REQUIRE_ANSWER = "require_answer";
    // Survey button text.
    private static final String SURVEY_OK_BUTTON = "ready";

    // Layout padding.
    private static final int PADDING = 7;

    /**
     * The questions' response fields are written in place by parseResponse.
     */
    Survey survey;
    Runnable onCompleteRunnable;
    DataManager dataManager;
    User user;
    Trial trial;
    ScrollView scroll;
    LinearLayout root;
    /**
     * Reused for each number or boolean question, so it only ever holds the row being built.
     */
    LinearLayout group;
    /**
     * SurveyQuestion does not override equals or hashCode, so lookups go by object identity. A
     * question with an unknown type or a JSON error gets no entry, and parseResponse then gives it
     * a null response.
     */
    Map<SurveyQuestion, View> surveyResponseViews;

    public SurveyDialog(final Context context, final Survey survey, DataManager dataManager,
                        User user, Trial trial, int theme) {
        super(context, theme);

        // Must come before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.survey = survey;
        this.dataManager = dataManager;
        this.user = user;
        this.trial = trial;
        // Stays null until setOnComplete, and the click handler skips the call while it is null.
        onCompleteRunnable = null;
        surveyResponseViews = new HashMap<SurveyQuestion, View>();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        scroll = new ScrollView(context);
        scroll.setLayoutParams(layoutParams);
        // Keeps the scroll bar visible, so long forms show that there is more to scroll.
        scroll.setScrollbarFadingEnabled(false);
        scroll.setScrollBarStyle(ScrollView.SCROLLBARS_INSIDE_INSET);
        scroll.setPadding(PADDING, PADDING, PADDING, PADDING);
        // The root layout for the form.
        root = new LinearLayout(context);
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        root.setLayoutParams(layoutParams);
        root.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(root);

        // Generate the question and response pairs.
        for (SurveyQuestion currentQuestion : survey.questions) {
            // Add the question text
            TextView questionText = new TextView(context);
            LinearLayout.LayoutParams questionLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Puts 14 pixels above each question label to separate it from the previous widget.
            questionLayoutParams.topMargin = 14;
            questionText.setLayoutParams(questionLayoutParams);
            questionText.setText(currentQuestion.text);
            root.addView(questionText);

            // Add the response UI.
            try {
                // A missing "type" throws JSONException, which the empty catch below swallows, so
                // the label shows with no widget and the question's response becomes null.
                String questionType = currentQuestion.options.getString(SURVEY_OPTION_TYPE).toLowerCase();
                if (questionType.equals(SURVEY_OPTION_TYPE_NUMBER)) {
                    // Number picker
                    // Scaling labels
                    // Setup horizontal linear layout container
                    group = new LinearLayout(context);
                    // With a weight sum of 1.0 and a weight of 1.0 on the seek bar, the bar takes
                    // all the width left between the two labels.
                    group.setWeightSum(1.0F);

                    // Minimum label
                    if (currentQuestion.options.has(SURVEY_OPTION_MIN_LABEL)) {
                        TextView responseText = new TextView(context);
                        responseText.setText(currentQuestion.options.getString(SURVEY_OPTION_MIN_LABEL) + "");
                        group.addView(responseText);
                    } else if (currentQuestion.options.has(SURVEY_OPTION_MIN)) {
                        TextView responseText = new TextView(context);
                        responseText.setText(currentQuestion.options.optInt(SURVEY_OPTION_MIN, 0) + "");
                        group.addView(responseText);
                    }

                    SeekBar scalingWidget = new SeekBar(context);

                    // Defaults to 100 when "max" is absent; with max 10 the thumb can sit on 0
                    // through 10.
                    scalingWidget.setMax(currentQuestion.options.optInt(SURVEY_OPTION_MAX, 100));

                    // Expand to fill available space.
                    layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);

                    scalingWidget.setLayoutParams(layoutParams);
                    // Registered under the question so parseResponse can read the progress back.
                    surveyResponseViews.put(currentQuestion, scalingWidget);
                    group.addView(scalingWidget);

                    // Maximum label
                    if (currentQuestion.options.has(SURVEY_OPTION_MAX_LABEL)) {
                        TextView responseText = new TextView(context);
                        responseText.setText(currentQuestion.options.getString(SURVEY_OPTION_MAX_LABEL) + "");
                        group.addView(responseText);
                    } else if (currentQuestion.options.has(SURVEY_OPTION_MAX)) {
                        TextView responseText = new TextView(context);
                        responseText.setText(currentQuestion.options.optInt(SURVEY_OPTION_MAX, 0) + "");
                        group.addView(responseText);
                    }
                    root.addView(group);
                } else if (questionType.equals(SURVEY_OPTION_TYPE_TEXT)) {
                    // Text field
                    EditText text = new EditText(context);

                    // If there are multiple response lines
                    int lines = currentQuestion.options.optInt(SURVEY_OPTION_LINES, 1);
                    // For 1 or fewer lines the EditText keeps its default single-line mode.
                    if (lines > 1) {
                        text.setSingleLine(false);
                        text.setLines(lines);
                    }

                    surveyResponseViews.put(currentQuestion, text);
                    root.addView(text);
                } else if (questionType.equals(SURVEY_OPTION_TYPE_SELECT)) {
                    // Select widget
                    Spinner spinner = new Spinner(context);
                    // This is the only place isRequired is set, so it takes effect only for select
                    // questions.
                    currentQuestion.isRequired = currentQuestion.options.optBoolean(SURVEY_OPTION_REQUIRE_ANSWER);

                    // Load the options
                    JSONArray optionArray = currentQuestion.options.getJSONArray(SURVEY_OPTION_SELECT);
                    // The option strings are copied into an array so ArrayAdapter can show them in
                    // order, and index 0 is the first entry.
                    String[] options = new String[optionArray.length()];
                    for (int x = 0; x < options.length; x++) {
                        options[x] = optionArray.getString(x);
                    }

                    // Populate the spinner.
                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(context,
                            android.R.layout.simple_spinner_item, options);
                    // The closed spinner uses the simple item layout and the open list uses the
                    // dropdown layout.
                    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(spinnerArrayAdapter);
                    surveyResponseViews.put(currentQuestion, spinner);
                    root.addView(spinner);
                } else if (questionType.equals(SURVEY_OPTION_TYPE_BOOLEAN)) {
                    // Checkbox
                    group = new LinearLayout(context);
                    CheckBox checkBox = new CheckBox(context);
                    checkBox.setText("yes");
                    // This reuses whatever layoutParams last held: the root's wrap-content params,
                    // or the weighted match-parent params if a number question was built earlier.
                    checkBox.setLayoutParams(layoutParams);
                    // ARGB opaque black.
                    checkBox.setTextColor(0xFF000000);

                    surveyResponseViews.put(currentQuestion, checkBox);
                    group.addView(checkBox);
                    root.addView(group);
                }
            } catch (JSONException e) {
            }
        }

        // Add the submit button.
        Button doneButton = new Button(context);
        doneButton.setText(SURVEY_OK_BUTTON);
        // When parseResponse returns false, nothing happens and the dialog stays open for the user
        // to change the answer.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Record the user's response, storing the survey if present.
                if (parseResponse()) {
                    // Marked answered only after every response was read, so askTime and
                    // responseTime bracket the time the form was open.
                    survey.setAnswered();

                    if (SurveyDialog.this.dataManager != null) {
                        // The save happens before dismiss and before the runnable, so the
                        // completion code sees the survey already passed to the DataManager.
                        SurveyDialog.this.dataManager.saveSurveyWithResponses(SurveyDialog.this.survey,
                                SurveyDialog.this.user, SurveyDialog.this.trial);
                    }

                    dismiss();

                    if (onCompleteRunnable != null) {
                        onCompleteRunnable.run();
                    }
                }
            }
        });
        // Stamps askTime when the dialog is built, not when it is shown, and resets isStored.
        survey.setAsked();

        // Added last, so the button sits below every question.
        root.addView(doneButton);

        // The scroll view wraps root, so the whole form, button included, scrolls together.
        setContentView(scroll);
    }

    public void setOnComplete(Runnable onComplete) {
        onCompleteRunnable = onComplete;
    }

    /**
     * Extracts the response described by this survey.
     *
     * @return Whether we should dismiss the dialog.
     */
    private boolean parseResponse() {
        for (SurveyQuestion currentQuestion : survey.questions) {
            View responseView = surveyResponseViews.get(currentQuestion);
            String response = null;

            // Questions without a response widget keep a null response.
            Class widgetClass = responseView == null ? null : responseView.getClass();
            // Pull the response text.
            if (widgetClass == SeekBar.class) {
                SeekBar seekbar = (SeekBar) responseView;
                // Gives the raw progress as text, for example "7" for a thumb at 7 on a bar with
                // max 10.
                response = seekbar.getProgress() + "";
            } else if (widgetClass == EditText.class) {
                EditText field = (EditText) responseView;
                response = field.getText().toString();
                // Blank or whitespace-only input counts as no answer and is stored as null.
                if (response.trim().equals("")) {
                    response = null;
                }
            } else if (widgetClass == Spinner.class) {
                // A required select left on its first item stops the whole parse at once. Earlier
                // questions keep their new responses, and later ones keep their old responses.
                if (currentQuestion.isRequired) {
                    Spinner spinner = (Spinner) responseView;
                    // The first option doesn't count as an answer.
                    if (spinner.getSelectedItemPosition() == 0) {
                        return false;
                    }
                    Object selectedItem = spinner.getSelectedItem();
                    if (selectedItem != null) {
                        response = selectedItem.toString();
                    }
                } else {
                    response = ((Spinner) responseView).getSelectedItem().toString();
                }
            } else if (widgetClass == CheckBox.class) {
                CheckBox checkbox = (CheckBox) responseView;
                if (checkbox.isChecked()) {
                    // Stores "1" for checked and "0" for unchecked, so a boolean question always
                    // has a response.
                    response = "1";
                } else {
                    response = "0";
                }
            }
            // Save the response.
            currentQuestion.response = response;
        }

        // Reached only when no required select was left on its first option.
        return true;
    }
}
