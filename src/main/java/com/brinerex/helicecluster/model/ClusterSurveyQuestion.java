/*
 * Models a survey question with its options: it is parsed from JSON, carried between Android
 * components as a Parcelable, and written back as a response. fromJSON reads the scalar fields and
 * hands the "opciones" text to ClusterSurveyAnswer.questionAnswersFromJSON, so the parsed answer
 * list is never empty. A missing key swaps in a default question. toJSON sends the id, the type
 * and only the options whose isAnswered flag is set, so the caller must mark answers on the list
 * returned by getAnswerList before serializing.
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

public class ClusterSurveyQuestion implements Parcelable{

    /**
     * questionType holds the string read from "id_tipo_pregunta", and these constants are the
     * values it is compared against; the default question uses "2".
     */
    public static final String TAG_QUESTION_TYPE_TEXT_RESPONSE = "1"; // Open answer
    public static final String TAG_QUESTION_TYPE_SINGLE_RESPONSE = "2"; // Single option answer
    public static final String TAG_QUESTION_TYPE_MULTIPLE_RESPONSE = "3"; // Multiple option answer

    private static final String TAG_JSON_QUESTION_ID_PROPERTY = "id_pregunta";
    private static final String TAG_JSON_QUESTION_TYPE_ID_PROPERTY = "id_tipo_pregunta";
    private static final String TAG_JSON_QUESTION_TYPE_ALIAS_PROPERTY = "alias_tipo_pregunta";
    private static final String TAG_JSON_QUESTION_POSITION_PROPERTY = "orden_pregunta";
    private static final String TAG_JSON_QUESTION_TITLE_PROPERTY = "titulo_pregunta";
    /**
     * Options are read under "opciones", but toJSON writes the chosen answers under "respuestas",
     * so the incoming and outgoing shapes differ.
     */
    private static final String TAG_JSON_QUESTION_ANSWERS_ARRAY = "opciones";
    private static final String TAG_JSON_ANSWERS_ARRAY = "respuestas";
    private static final String TAG_JSON_ANSWER_TITLE_PROPERTY = "respuesta";

    private String questionId;
    private String questionType;
    private String questionTypeAlias;
    private int questionPositon;
    private String questionTitle;
    private List<ClusterSurveyAnswer> answerList;

    public ClusterSurveyQuestion(){

    }

    /**
     * Follows the writeToParcel order, where the position int comes second, between the id and the
     * type. A leading byte of 1 means a list follows, and any other value leaves answerList null.
     */
    protected ClusterSurveyQuestion(Parcel in) {
        questionId = in.readString();
        questionPositon = in.readInt();
        questionType = in.readString();
        questionTypeAlias = in.readString();
        questionTitle = in.readString();
        if (in.readByte() == 1) {
            answerList = new ArrayList<>();
            // readList rebuilds each element through ClusterSurveyAnswer's CREATOR, which needs
            // that class's class loader.
            in.readList(answerList, ClusterSurveyAnswer.class.getClassLoader());
        } else {
            answerList = null;
        }
    }

    /**
     * Method that generates a ClusterSurveyQuestion from a string containing JSON data
     * @param unparsedQuestionInJSON
     * @return
     */
    public static ClusterSurveyQuestion fromJSON(@NonNull String unparsedQuestionInJSON){
        // On malformed text the empty object stays, its first getString throws, and the JSONObject
        // overload returns the default question.
        JSONObject questionInJSON = new JSONObject();

        try {
            questionInJSON = new JSONObject(unparsedQuestionInJSON);
        } catch (JSONException e) {
            LogUtil.e(e);
        }

        return fromJSON(questionInJSON);
    }

    /**
     * Method that generates a ClusterSurveyQuestion from a JSONObject
     * @param questionInJSON
     * @return
     */
    public static ClusterSurveyQuestion fromJSON(@NonNull JSONObject questionInJSON){

        ClusterSurveyQuestion question = new ClusterSurveyQuestion();

        try {
            question.setQuestionId(questionInJSON.getString(TAG_JSON_QUESTION_ID_PROPERTY));
            question.setQuestionType(questionInJSON.getString(TAG_JSON_QUESTION_TYPE_ID_PROPERTY));
            question.setQuestionTypeAlias(questionInJSON.getString(TAG_JSON_QUESTION_TYPE_ALIAS_PROPERTY));
            // The position arrives as a string and is parsed, so "3" becomes 3. A non-numeric
            // value throws NumberFormatException, which the JSONException catch below does not
            // handle, so it reaches the caller.
            question.setQuestionPositon(Integer.valueOf(questionInJSON.getString(TAG_JSON_QUESTION_POSITION_PROPERTY)));
            question.setQuestionTitle(questionInJSON.getString(TAG_JSON_QUESTION_TITLE_PROPERTY));

            // getString on an array value returns its JSON text, such as "[{...}]", which
            // questionAnswersFromJSON then parses again.
            String unparsedAnswerInJSON = questionInJSON.getString(TAG_JSON_QUESTION_ANSWERS_ARRAY);
            question.setAnswerList(unparsedAnswerInJSON != null ? ClusterSurveyAnswer.questionAnswersFromJSON(unparsedAnswerInJSON): null);

        }catch (JSONException e){
            LogUtil.e("Error creating ClusterSurveyQuestion object from JSON. Generating default one",e);
            // The replacement discards any fields already set: it has no id or alias, position 0,
            // type "2" and two default answers.
            question = getDefaultClusterSurveyQuestion();

        }

        return question;
    }

    /**
     * Method that creates a default ClusterSurveyQuestion when a JSON structure is not properly formatted
     * @return
     */
    public static ClusterSurveyQuestion getDefaultClusterSurveyQuestion(){
        ClusterSurveyQuestion defaultQuestion = new ClusterSurveyQuestion();
        defaultQuestion.setQuestionTitle("Default Question title");
        defaultQuestion.setQuestionType(TAG_QUESTION_TYPE_SINGLE_RESPONSE);

        // Both default answers are unanswered, so toJSON on this question sends an empty
        // "respuestas" array.
        List<ClusterSurveyAnswer> answersList = new ArrayList<>();
        answersList.add(ClusterSurveyAnswer.getDefaultClusterSurveyAnswer());
        answersList.add(ClusterSurveyAnswer.getDefaultClusterSurveyAnswer());

        defaultQuestion.setAnswerList(answersList);
        return defaultQuestion;
    }

    /**
     * Only the id, the type and the answered options go out; the title, alias and position are not
     * sent.
     */
    public JSONObject toJSON(){
        JSONObject questionInJSON = new JSONObject();

        try {

            questionInJSON.put(TAG_JSON_QUESTION_ID_PROPERTY, this.getQuestionId());
            questionInJSON.put(TAG_JSON_QUESTION_TYPE_ID_PROPERTY, this.getQuestionType());
            // generateAnswerJSONArray iterates the list, so answerList must be non-null here,
            // which a question restored from a parcel with a 0 marker does not satisfy.
            questionInJSON.put(TAG_JSON_ANSWERS_ARRAY, this.generateAnswerJSONArray(this.getAnswerList()));
            LogUtil.d("Question to JSON: " + questionInJSON.toString());

        } catch (JSONException e) {
            LogUtil.e(e);
        }

        return questionInJSON;
    }

    /**
     * Method that generates a JSONArray that contains the answers of the provided list.
     * This method will only add those answers that are marked as isAnswered
     * @param answerList
     * @return
     */
    private JSONArray generateAnswerJSONArray(List<ClusterSurveyAnswer> answerList){

        JSONArray answersInJSONArray = new JSONArray();

        // For example, options A (answered "7"), B (unanswered) and C (answered "") give
        // [{"respuesta":"7"},{}]: the flag decides inclusion, and the value decides the content.
        for (int position = 0; position < answerList.size(); position++){
            ClusterSurveyAnswer singleAnswer = answerList.get(position);
            if (singleAnswer.isAnswered()) {
                answersInJSONArray.put(singleAnswer.toJSON());
            }
        }

        return answersInJSONArray;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionTypeAlias() {
        return questionTypeAlias;
    }

    public void setQuestionTypeAlias(String questionTypeAlias) {
        this.questionTypeAlias = questionTypeAlias;
    }

    public List<ClusterSurveyAnswer> getAnswerList() {
        return answerList;
    }

    /**
     * Stores the caller's list itself, so later changes to that list, such as marking answers, are
     * seen by toJSON.
     */
    public void setAnswerList(List<ClusterSurveyAnswer> answerList) {
        this.answerList = answerList;
    }

    public int getQuestionPositon() {
        return questionPositon;
    }

    public void setQuestionPositon(int questionPositon) {
        this.questionPositon = questionPositon;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public void setQuestionTitle(String questionTitle) {
        this.questionTitle = questionTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(questionId);
        dest.writeInt(questionPositon);
        dest.writeString(questionType);
        dest.writeString(questionTypeAlias);
        dest.writeString(questionTitle);
        // The presence byte lets the parceling constructor tell a null list from an empty one.
        if (answerList == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(answerList);
        }
    }

    public static final Creator<ClusterSurveyQuestion> CREATOR = new Creator<ClusterSurveyQuestion>() {
        @Override
        public ClusterSurveyQuestion createFromParcel(Parcel in) {
            return new ClusterSurveyQuestion(in);
        }

        @Override
        public ClusterSurveyQuestion[] newArray(int size) {
            return new ClusterSurveyQuestion[size];
        }
    };
}
