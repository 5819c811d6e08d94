package com.brinerex.helicecluster.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brinerex.helicecluster.model.ClusterSurveyAnswer;
import com.brinerex.helicecluster.model.ClusterSurveyQuestion;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one survey question, its title plus a control for its type, and writes the user's choices
 * straight into the question's own ClusterSurveyAnswer objects, which the survey serialises on
 * submit. Text questions use an EditText bound to the first answer, single-response questions a
 * RadioGroup and multiple-response questions one CheckBox per answer. Controls start from the
 * answers' current state, so a restored survey shows its earlier choices.
 */
public class SurveyQuestionWidget {

    private final ClusterSurveyQuestion question;
    private final List<ClusterSurveyAnswer> answers;
    private final LinearLayout questionViewGroup;

    public SurveyQuestionWidget(ClusterSurveyQuestion question, Context context) {
        this.question = question;
        this.answers = question.getAnswerList() != null
                ? question.getAnswerList() : new ArrayList<ClusterSurveyAnswer>();

        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        questionViewGroup = new LinearLayout(context);
        questionViewGroup.setOrientation(LinearLayout.VERTICAL);
        questionViewGroup.setLayoutParams(matchWidthParams());
        questionViewGroup.setPadding(0, padding, 0, padding);

        TextView titleTextView = new TextView(context);
        titleTextView.setLayoutParams(matchWidthParams());
        titleTextView.setText(question.getQuestionTitle());
        questionViewGroup.addView(titleTextView);

        String type = question.getQuestionType();
        if (ClusterSurveyQuestion.TAG_QUESTION_TYPE_TEXT_RESPONSE.equals(type)) {
            questionViewGroup.addView(createTextResponseView(context));
        } else if (ClusterSurveyQuestion.TAG_QUESTION_TYPE_SINGLE_RESPONSE.equals(type)) {
            questionViewGroup.addView(createSingleResponseView(context));
        } else if (ClusterSurveyQuestion.TAG_QUESTION_TYPE_MULTIPLE_RESPONSE.equals(type)) {
            for (ClusterSurveyAnswer answer : answers) {
                questionViewGroup.addView(createCheckBox(context, answer));
            }
        }
    }

    public ViewGroup getQuestionViewGroup() {
        return questionViewGroup;
    }

    /**
     * A text question is valid when its first answer holds non-blank text. Option questions are
     * valid when at least one option is answered. Questions of an unknown type cannot be
     * answered here and so never block the survey.
     */
    public boolean isValid() {
        String type = question.getQuestionType();
        if (ClusterSurveyQuestion.TAG_QUESTION_TYPE_TEXT_RESPONSE.equals(type)) {
            if (answers.isEmpty()) {
                return false;
            }
            ClusterSurveyAnswer answer = answers.get(0);
            return answer.isAnswered() && answer.getAnsweredValue() != null
                    && !answer.getAnsweredValue().trim().isEmpty();
        }
        if (ClusterSurveyQuestion.TAG_QUESTION_TYPE_SINGLE_RESPONSE.equals(type)
                || ClusterSurveyQuestion.TAG_QUESTION_TYPE_MULTIPLE_RESPONSE.equals(type)) {
            for (ClusterSurveyAnswer answer : answers) {
                if (answer.isAnswered()) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * The typed text becomes the first answer's answered value; blank text marks it unanswered so
     * it is left out of the submitted answers.
     */
    private EditText createTextResponseView(Context context) {
        EditText editText = new EditText(context);
        editText.setLayoutParams(matchWidthParams());
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        if (answers.isEmpty()) {
            editText.setEnabled(false);
            return editText;
        }
        final ClusterSurveyAnswer answer = answers.get(0);
        if (answer.isAnswered() && answer.getAnsweredValue() != null) {
            editText.setText(answer.getAnsweredValue());
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (text.trim().isEmpty()) {
                    answer.setAsNotAnswered();
                } else {
                    answer.setAnsweredValue(text);
                }
            }
        });
        return editText;
    }

    /**
     * Options keep the option id pre-filled as their answered value, so choosing one only marks it
     * answered and the others unanswered.
     */
    private RadioGroup createSingleResponseView(Context context) {
        RadioGroup radioGroup = new RadioGroup(context);
        radioGroup.setOrientation(RadioGroup.VERTICAL);
        radioGroup.setLayoutParams(matchWidthParams());

        for (final ClusterSurveyAnswer answer : answers) {
            RadioButton radioButton = new RadioButton(context);
            radioButton.setText(answer.getAnswerTitle());
            radioGroup.addView(radioButton, new RadioGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Checked after adding so the group knows the restored choice.
            radioButton.setChecked(answer.isAnswered());
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        for (ClusterSurveyAnswer other : answers) {
                            other.setAsNotAnswered();
                        }
                        answer.setAsAnswered();
                    } else {
                        answer.setAsNotAnswered();
                    }
                }
            });
        }
        return radioGroup;
    }

    private CheckBox createCheckBox(Context context, final ClusterSurveyAnswer answer) {
        CheckBox checkBox = new CheckBox(context);
        checkBox.setLayoutParams(matchWidthParams());
        checkBox.setText(answer.getAnswerTitle());
        checkBox.setChecked(answer.isAnswered());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    answer.setAsAnswered();
                } else {
                    answer.setAsNotAnswered();
                }
            }
        });
        return checkBox;
    }

    private static LinearLayout.LayoutParams matchWidthParams() {
        return new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
