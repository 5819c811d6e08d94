/*
 * Shows one cluster survey as a scrolling list of question widgets and sends the answers once
 * every question passes validation. The survey comes either from the saved instance state or, if
 * none was saved, from GetSurveyDataAsyncTask using the id passed in the launching intent.
 * renderViewsWith then adds a title, one SurveyQuestionWidget per question and a footer with the
 * submit button. The submit button checks each widget, shows a confirmation dialog and runs
 * SubmitSurveyAnswersAsyncTask with the same survey object. The back key and the home item both
 * show a dialog that asks before leaving an unfinished survey.
 */
package com.brinerex.helicecluster.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.asynctask.GetSurveyDataAsyncTask;
import com.brinerex.helicecluster.asynctask.SubmitSurveyAnswersAsyncTask;
import com.brinerex.helicecluster.model.ClusterSurvey;
import com.brinerex.helicecluster.model.ClusterSurveyQuestion;
import com.brinerex.helicecluster.utils.LogUtil;
import com.brinerex.helicecluster.widgets.SurveyQuestionWidget;

import java.util.ArrayList;
import java.util.List;

public class AnswerClusterSurveyActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Bundle keys: ARG_SURVEY_ID is also the intent extra that carries the id of the survey to
     * load.
     */
    public static final String ARG_SURVEY = "survey_object";
    public static final String ARG_SURVEY_ID = "id_encuesta";

    private String surveyId;
    /**
     * Stays null until the fetch task calls back or state is restored; onSaveInstanceState can
     * therefore save null, which sends the next restore down the fetch path.
     */
    private ClusterSurvey currentSurvey;

    private Button submitAnswersButton;
    private Dialog confirmExitUnfinishedDialog;
    private Dialog confirmSubmitAnswersDialog;
    private View footerView;
    private LinearLayout questionsLinearLayout;
    private TextView clusterSurveyTitleTextView;

    /**
     * Filled in question order by renderViewsWith and read by surveyIsValid to validate every
     * question.
     */
    private List<SurveyQuestionWidget> surveyQuestionWidgetList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_cluster_survey);
        // Views and both dialogs must be set up before any survey loads, because back presses and
        // the submit listener use them straight away.
        BaseActivity.setupRotationForActivity(this, true);
        BaseActivity.centerActionBarTitle(this);

        bindViews();

        // After recreation, a survey that had already loaded is rendered from the bundle without a
        // network call; if it had not loaded yet, it is fetched again.
        if (savedInstanceState != null) {
            surveyId = savedInstanceState.getString(ARG_SURVEY_ID);
            currentSurvey = savedInstanceState.getParcelable(ARG_SURVEY);

            if (currentSurvey != null) {
                //cargar los datos de la encuesta
                renderViewsWith(currentSurvey);
            } else {
                //obtener datos de acceso recibidos intent
                Intent args = getIntent();
                if (args != null) {
                    // The id read from the bundle above is replaced by the intent extra, so the
                    // intent stays the source of the id to fetch.
                    surveyId = args.getStringExtra(ARG_SURVEY_ID);

                    //obtener datos de esta encuesta
                    GetSurveyDataAsyncTask getSurveyTask = new GetSurveyDataAsyncTask(
                            this,
                            new GetSurveyDataAsyncTask.Callback() {
                                @Override
                                public void onTaskFinished(ClusterSurvey generatedSurvey) {
                                    // Storing the result before rendering keeps it available to
                                    // the submit dialog and to onSaveInstanceState.
                                    currentSurvey = generatedSurvey;
                                    renderViewsWith(generatedSurvey);
                                }
                            }
                    );
                    getSurveyTask.execute(surveyId);
                }
            }
        } else {
            Intent args = getIntent();
            if (args != null) {
                surveyId = args.getStringExtra(ARG_SURVEY_ID);

                //obtener datos de esta encuesta
                GetSurveyDataAsyncTask getSurveyTask = new GetSurveyDataAsyncTask(
                        this,
                        new GetSurveyDataAsyncTask.Callback() {
                            @Override
                            public void onTaskFinished(ClusterSurvey generatedSurvey) {
                                currentSurvey = generatedSurvey;
                                renderViewsWith(currentSurvey);
                            }
                        }
                );
                getSurveyTask.execute(surveyId);
            }
        }
    }

    /**
     * Returns true for every item, so no menu selection reaches the default handling; home asks
     * for confirmation instead of navigating up.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                // Mostrar dialgo indicando salida incompleta de encuesta
                confirmExitUnfinishedDialog.show();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Mostrar dialgo indicando salida incompleta de encuesta
        confirmExitUnfinishedDialog.show();
    }

    private void bindViews() {
        // Title, question and footer views are added to this container in the order they should
        // appear.
        questionsLinearLayout =
                (LinearLayout) findViewById(R.id.activity_cluster_surveys_linearlayout_survey_questions);

        //setup dialogs
        confirmExitUnfinishedDialog = setupNewConfirmExitUnfinishedDialog();
        confirmSubmitAnswersDialog = setupNewConfirmSubmitAnswersDialog();

        // The footer is inflated with no parent here and only added to the container at the end of
        // renderViewsWith, so it sits below the last question.
        footerView = generateFooterView();
        submitAnswersButton = (Button) footerView.findViewById(R.id.save_button);
        submitAnswersButton.setText(getString(R.string.activity_cluster_answersurvey_button_submitanswers));
        submitAnswersButton.setOnClickListener(this);
    }

    /**
     * Built once and reused; showing it is the only way onClick leads to a submission.
     */
    private Dialog setupNewConfirmSubmitAnswersDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.default_two_buttons_dialog);

        TextView dialogTitleTextView = (TextView) dialog.findViewById(R.id.dialog_title_text);
        dialogTitleTextView.setText(getResources().getString(R.string.activity_cluster_answersurvey_button_submitanswers));

        TextView dialogMessageTextView = (TextView) dialog.findViewById(R.id.dialog_message_text);
        dialogMessageTextView.setText(getResources().getString(R.string.activity_cluster_anwsersurvey_dialog_confirmsubmit_question_text));

        Button cancelDialogButton = (Button) dialog.findViewById(R.id.cancel_dialog_button);
        cancelDialogButton.setText(getResources().getString(R.string.generic_no_text));
        cancelDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        Button acceptDialogButton = (Button) dialog.findViewById(R.id.accept_dialog_button);
        acceptDialogButton.setText(getResources().getString(R.string.generic_yes_text));
        acceptDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the task starts keeps a second tap on yes from starting
                // another submission.
                dialog.dismiss();

                // Enviar las respuestas de la encuesta
                LogUtil.d("Survey to be Sent: " + currentSurvey.toJSON());
                SubmitSurveyAnswersAsyncTask submitSurveyTask = new SubmitSurveyAnswersAsyncTask(
                        AnswerClusterSurveyActivity.this,
                        new SubmitSurveyAnswersAsyncTask.Callback() {
                            @Override
                            public void onTaskFinished(Boolean surveySubmittedCorrectly) {
                                // On success RESULT_OK reaches the caller and the screen closes;
                                // on failure only a toast is shown and the activity stays open, so
                                // the user can submit again.
                                if (surveySubmittedCorrectly) {
                                    setResult(Activity.RESULT_OK);
                                    Toast.makeText(
                                            AnswerClusterSurveyActivity.this,
                                            getResources().getString(R.string.activity_cluster_answersurvey_notificacion_thanksoncompleted_text),
                                            Toast.LENGTH_LONG
                                    ).show();

                                    finish();
                                } else {
                                    Toast.makeText(
                                            AnswerClusterSurveyActivity.this,
                                            getResources().getString(R.string.activity_cluster_answersurvey_notificacion_erroronsubmit_text),
                                            Toast.LENGTH_LONG
                                    ).show();
                                }
                            }
                        }
                );
                // Sends the same survey object whose question list the widgets were built from.
                submitSurveyTask.execute(currentSurvey);
            }
        });

        return dialog;
    }

    private Dialog setupNewConfirmExitUnfinishedDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.default_two_buttons_dialog);

        TextView dialogTitleTextView = (TextView) dialog.findViewById(R.id.dialog_title_text);
        dialogTitleTextView.setText(getResources().getString(R.string.activity_cluster_answersurvey_dialog_leaveunfinished_title));

        TextView dialogMessageTextView = (TextView) dialog.findViewById(R.id.dialog_message_text);
        dialogMessageTextView.setText(getResources().getString(R.string.activity_cluster_answersurvey_dialog_leaveunfinished_question_text));

        // The accept_dialog_button view is labelled yes here and leaves the screen, while
        // cancel_dialog_button is labelled no and only closes the dialog, so the answers are kept.
        Button cancelDialogButton = (Button) dialog.findViewById(R.id.accept_dialog_button);
        cancelDialogButton.setText(getResources().getString(R.string.generic_yes_text));
        cancelDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        Button acceptDialogButton = (Button) dialog.findViewById(R.id.cancel_dialog_button);
        acceptDialogButton.setText(R.string.generic_no_text);
        acceptDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        return dialog;
    }

    /**
     * Appends to the container without clearing it first: title, then one widget per question in
     * list order, then the footer.
     */
    private void renderViewsWith(ClusterSurvey survey) {
        getActionBar().setTitle(getString(R.string.activity_cluster_surveys_actionbar_title));

        clusterSurveyTitleTextView = setupClusterSurveyTitleTextView(this, survey);
        questionsLinearLayout.addView(clusterSurveyTitleTextView);

        for (int position = 0; position < survey.getSurveyQuestionList().size(); position++) {
            ClusterSurveyQuestion singleQuestion = survey.getSurveyQuestionList().get(position);
            SurveyQuestionWidget surveyQuestionWidget =
                    new SurveyQuestionWidget(singleQuestion, this);
            surveyQuestionWidgetList.add(surveyQuestionWidget);
            questionsLinearLayout.addView(surveyQuestionWidget.getQuestionViewGroup());
        }

        // Add footer view
        submitAnswersButton.setPadding(0, 0, 0, 30);
        questionsLinearLayout.addView(footerView);
    }

    private View generateFooterView() {
        LayoutInflater inflate = LayoutInflater.from(this);
        return inflate.inflate(R.layout.list_item_button_save_view, null, true);
    }

    /**
     * The title fills the width and wraps its height, in the default bold typeface.
     */
    private TextView setupClusterSurveyTitleTextView(@NonNull Context context, @NonNull ClusterSurvey survey) {
        TextView surveyTitleTextView = new TextView(context);

        ViewGroup.LayoutParams paramsSurveyTitle =
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
        surveyTitleTextView.setLayoutParams(paramsSurveyTitle);
        surveyTitleTextView.setText(survey.getSurveyTitle());
        surveyTitleTextView.setTypeface(Typeface.DEFAULT_BOLD);

        return surveyTitleTextView;
    }

    // *************************************************************************************************************
    // Verifica que cada una de las preguntas de la encuesta sea valida.
    // Si una de ellas no lo es entonces la encuesta entera es inválida.
    // Solo si recorremos todas las preguntas y todas son válidas se considera vaida la encuesta.
    // *************************************************************************************************************
    private boolean surveyIsValid() {
        // Counts valid widgets rather than stopping at the first invalid one, so isValid is called
        // on every widget; for example 3 widgets with 2 valid gives 2 != 3, which makes the survey
        // invalid.
        boolean valid = true;
        int validCount = 0;

        for (int position = 0; position < surveyQuestionWidgetList.size(); position++) {
            SurveyQuestionWidget singleSurveyQuestionWidget = surveyQuestionWidgetList.get(position);
            if (singleSurveyQuestionWidget.isValid()) {
                validCount += 1;
            }
        }

        // With no widgets, as before the survey has loaded, 0 equals 0 and the survey counts as
        // valid.
        if (surveyQuestionWidgetList.size() != validCount) {
            valid = false;
        }

        return valid;
    }

    @Override
    public void onClick(View view) {
        // Only the submit button registers this listener, so the id check is the only branch that
        // does anything.
        if (view.getId() == submitAnswersButton.getId()) { //Submit Answers
            if (surveyIsValid()) {
                // Mostrar dialog
                confirmSubmitAnswersDialog.show();
            } else {
                Toast.makeText(
                        this,
                        getResources().getString(R.string.activity_cluster_answersurvey_notificacion_anwsersarenotvalid_text),
                        Toast.LENGTH_LONG
                ).show();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // currentSurvey is stored as a Parcelable so onCreate can render it again without
        // fetching; it may be null if the fetch has not finished.
        outState.putParcelable(ARG_SURVEY, currentSurvey);
        outState.putString(ARG_SURVEY_ID, surveyId);
        super.onSaveInstanceState(outState);
    }
}
