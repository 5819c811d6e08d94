/*
 * Models one selectable option of a survey question: it is built from a JSON object, written back
 * to JSON holding only the chosen value, and passed between Android components as a Parcelable.
 * fromJSON copies the option id into both answerValue and answeredValue and then clears the
 * answered flag, so a parsed option starts unanswered until setAnsweredValue or setAsAnswered
 * marks it. questionAnswersFromJSON turns a JSON array, or its string form, into a list that is
 * never empty. Parse failures are replaced by default answers rather than thrown.
 */
package com.brinerex.helicecluster.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.brinerex.helicecluster.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClusterSurveyAnswer implements Parcelable{

    private static final String TAG_JSON_ANSWER_TITLE_PROPERTY = "titulo_opcion";
    private static final String TAG_JSON_ANSWER_ID_PROPERTY = "id_opcion";
    /**
     * Key written by toJSON; it is the only property the outgoing JSON ever carries.
     */
    private static final String TAG_JSON_ANSWERED_PROPERTY = "respuesta";

    private String answerTitle;
    private String answerValue;
    private String answeredValue;
    /**
     * Kept separately from answeredValue, so a value can be present while the flag is false;
     * ClusterSurveyQuestion exports an answer only when this flag is true.
     */
    private boolean isAnswered = false;

    public ClusterSurveyAnswer(){

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so the two methods must
     * change together.
     */
    protected ClusterSurveyAnswer(Parcel in) {
        answerTitle = in.readString();
        answerValue = in.readString();
        answeredValue = in.readString();
        isAnswered = in.readByte() != 0;
    }

    public static ClusterSurveyAnswer fromJSON(JSONObject answerInJSON){
        ClusterSurveyAnswer singleAnswer = new ClusterSurveyAnswer();
        try {
            singleAnswer.setAnswerTitle(answerInJSON.getString(TAG_JSON_ANSWER_TITLE_PROPERTY));

            singleAnswer.setAnswerValue(answerInJSON.getString(TAG_JSON_ANSWER_ID_PROPERTY));
            // setAnsweredValue also sets isAnswered to true, so the setAsNotAnswered call below
            // must come after it; reversing the order would make every parsed option count as
            // answered.
            singleAnswer.setAnsweredValue(answerInJSON.getString(TAG_JSON_ANSWER_ID_PROPERTY));
            singleAnswer.setAsNotAnswered();

        }catch (JSONException e){
            LogUtil.e("Error generating ClusterSurveyAnswer object from JSON. Generating default one",e);
            // Any missing key throws before the later setters run, and the whole partly filled
            // object is replaced, not just the missing field.
            singleAnswer = getDefaultClusterSurveyAnswer();
        }

        return singleAnswer;
    }

    /**
     * Method that returns an array of ClusterSurveyAnswer objects from a String object that contains a JSON array
     * @param unparsedAnswersInJSON
     * @return
     */
    public static List<ClusterSurveyAnswer> questionAnswersFromJSON(@NonNull String unparsedAnswersInJSON){

        // If the string is malformed, this empty array is kept and the overload below returns the
        // single "Free Text" fallback answer.
        JSONArray answersArrayInJSON = new JSONArray();

        try {
            answersArrayInJSON = new JSONArray(unparsedAnswersInJSON);
        } catch (JSONException e) {
            LogUtil.e(e);
        }

        return questionAnswersFromJSON(answersArrayInJSON);
    }

    /**
     * Method that parses a JSON array to an array of ClusterSurveyAnswer objects
     * @param answserArrayInJSON
     * @return
     */
    public static List<ClusterSurveyAnswer> questionAnswersFromJSON(@NonNull JSONArray answserArrayInJSON){
        List<ClusterSurveyAnswer> answers = new ArrayList<>();

        try {
            // A non-object element makes getJSONObject throw, which ends the loop: earlier answers
            // are kept and later ones are dropped, while a bad object only becomes a default
            // answer inside fromJSON.
            for (int position = 0; position < answserArrayInJSON.length(); position++) {
                JSONObject singleAnswerInJSON = answserArrayInJSON.getJSONObject(position);
                ClusterSurveyAnswer singleAnswer = ClusterSurveyAnswer.fromJSON(singleAnswerInJSON);
                answers.add(singleAnswer);
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }

        // For example, "[]" or unparsable text yields a one-element list whose answer has the
        // title "Free Text", a null value and is unanswered.
        if (answers.size() == 0){
            ClusterSurveyAnswer singleAnswer = new ClusterSurveyAnswer();
            singleAnswer.setAnswerTitle("Free Text");
            answers.add(singleAnswer);
        }

        return answers;
    }

    /**
     * Method that returns a default ClusterSurveyAnswer object when error parsing a provided JSON string to
     * ClusterSurveyAnswer object occurs
     * @return
     */
    public static ClusterSurveyAnswer getDefaultClusterSurveyAnswer(){
        // Has no answeredValue and is unanswered, so its toJSON yields an empty object.
        ClusterSurveyAnswer defaultAnswer = new ClusterSurveyAnswer();
        defaultAnswer.setAnswerTitle("Default Answer Title");
        defaultAnswer.setAnswerValue("Default Answer");
        return defaultAnswer;
    }

    public JSONObject toJSON(){
        JSONObject answerInJSON = new JSONObject();

        try {

            LogUtil.d("Answer to JSON: " + this.answerTitle + " // Answered value: " + this.getAnsweredValue());

            // A null or empty answeredValue produces {}, not a null "respuesta" entry.
            if (this.answeredValue != null && !this.answeredValue.isEmpty()) {
                answerInJSON.put(TAG_JSON_ANSWERED_PROPERTY,this.getAnsweredValue());
            }

        } catch (JSONException e) {
            LogUtil.e(e);
        }

        return answerInJSON;
    }

    public String getAnswerTitle() {
        return answerTitle;
    }

    public void setAnswerTitle(String answerTitle) {
        this.answerTitle = answerTitle;
    }

    public String getAnswerValue() {
        return answerValue;
    }

    public void setAnswerValue(String answerValue) {
        this.answerValue = answerValue;
    }

    public String getAnsweredValue() {
        return answeredValue;
    }

    /**
     * Storing a value always marks the answer as answered, even when the value is empty.
     */
    public void setAnsweredValue(@NonNull String answeredValue) {
        this.answeredValue = answeredValue;
        this.isAnswered = true;
    }

    public boolean isAnswered(){
        return this.isAnswered;
    }

    public void setAsNotAnswered(){
        this.isAnswered = false;
    }

    public void setAsAnswered(){
        this.isAnswered = true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(answerTitle);
        dest.writeString(answerValue);
        dest.writeString(answeredValue);
        // The boolean is stored as the byte 1 or 0, and the constructor reads any non-zero byte as
        // true.
        dest.writeByte((byte) (isAnswered ? 1 : 0));
    }

    public static final Creator<ClusterSurveyAnswer> CREATOR = new Creator<ClusterSurveyAnswer>() {
        @Override
        public ClusterSurveyAnswer createFromParcel(Parcel in) {
            return new ClusterSurveyAnswer(in);
        }

        @Override
        public ClusterSurveyAnswer[] newArray(int size) {
            return new ClusterSurveyAnswer[size];
        }
    };
}
