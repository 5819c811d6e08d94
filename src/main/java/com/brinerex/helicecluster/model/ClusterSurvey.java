/*
 * Models a survey with its dates, status, title, user id and question list, parsed from JSON with
 * Spanish keys, and sends answers back as JSON. fromJSON reads each scalar field, then reads
 * "preguntas" as text and parses it into ClusterSurveyQuestion objects; any missing required key
 * replaces the whole result with a placeholder survey. toJSON writes only the id and the
 * questions' own JSON under a different key, so its output is not what fromJSON reads. Parceling
 * writes the strings, then a one-byte flag for whether a question list is present.
 */
package com.brinerex.helicecluster.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinerex.helicecluster.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClusterSurvey implements Parcelable{
    //Tags for parsing data
    private static final String TAG_SURVEY_ANSWER_DATE = "fecha_respuesta";
    private static final String TAG_SURVEY_ANSWERED_ARRAY = "todas_respuestas";
    private static final String TAG_SURVEY_ID = "id_encuesta";
    private static final String TAG_SURVEY_END_DATE = "fecha_fin";
    private static final String TAG_SURVEY_QUESIONS_ARRAY = "preguntas";
    private static final String TAG_SURVEY_START_DATE = "fecha_inicio";
    private static final String TAG_SURVEY_STATUS = "estado_encuesta";
    private static final String TAG_SURVEY_TITLE = "titulo_encuesta";
    private static final String TAG_SURVEY_USERID = "uid";

    private String surveyId;
    private String surveyStartDate;
    private String surveyEndDate;
    private String surveyAnswerDate;
    private String userId;
    private String surveyStatus;
    private String surveyTitle;
    private List<ClusterSurveyQuestion> surveyQuestionList;

    public ClusterSurvey(){}

    public static ClusterSurvey fromJSON(String clusterSurveyInJSON){

        // Empty fallback: malformed text leaves an object with no keys, so the JSONObject overload
        // ends with the default survey.
        JSONObject surveyInJSON = new JSONObject();

        try {
            surveyInJSON = new JSONObject(clusterSurveyInJSON);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return fromJSON(surveyInJSON);
    }

    public static ClusterSurvey fromJSON(JSONObject clusterSurveyInJSON){

        ClusterSurvey survey = new ClusterSurvey();

        try {

            //Reading survey data
            survey.setSurveyId(clusterSurveyInJSON.getString(TAG_SURVEY_ID));
            survey.setSurveyStartDate(clusterSurveyInJSON.getString(TAG_SURVEY_START_DATE));
            survey.setSurveyEndDate(clusterSurveyInJSON.getString(TAG_SURVEY_END_DATE));
            survey.setSurveyAnswerDate(clusterSurveyInJSON.getString(TAG_SURVEY_ANSWER_DATE));
            survey.setSurveyStatus(clusterSurveyInJSON.getString(TAG_SURVEY_STATUS));
            survey.setSurveyTitle(clusterSurveyInJSON.getString(TAG_SURVEY_TITLE));
            survey.setSurveyUserId(clusterSurveyInJSON.getString(TAG_SURVEY_USERID));

            //Reading question list
            String unparsedQuestionArray = clusterSurveyInJSON.getString(TAG_SURVEY_QUESIONS_ARRAY);

            List<ClusterSurveyQuestion> surveyQuestionList = unparsedQuestionArray != null ? surveyQuestionListFromJSON(unparsedQuestionArray) : null;

            survey.setSurveyQuestionList(surveyQuestionList);

        } catch (JSONException e) {
            LogUtil.e("Error generating ClusterSurvey object from JSON. Generating a default one", e);
            // Placeholder with id "-1", status "no-respondida", title "Default survey" and one
            // default question.
            survey = getDefaultSurvey();

        }

        return survey;
    }

    /**
     * Dates, answer date and user id stay null in the placeholder; only title, status, id and the
     * one-question list are set.
     */
    public static ClusterSurvey getDefaultSurvey() {
        ClusterSurvey defaultSurvey = new ClusterSurvey();
        defaultSurvey.setSurveyTitle("Default survey");
        defaultSurvey.setSurveyStatus("no-respondida");
        defaultSurvey.setSurveyId("-1");

        List<ClusterSurveyQuestion> questionList = new ArrayList<>();
        questionList.add(ClusterSurveyQuestion.getDefaultClusterSurveyQuestion());

        defaultSurvey.setSurveyQuestionList(questionList);
        return defaultSurvey;
    }

    /**
     * Turns the question text into a JSONArray; a parse error is logged here and the result goes
     * on to the array overload.
     */
    private static List<ClusterSurveyQuestion> surveyQuestionListFromJSON(String unparsedQuestions) {

        JSONArray questionsJSONArray = null;
        try {
            questionsJSONArray = new JSONArray(unparsedQuestions);
        } catch (JSONException e) {
            LogUtil.e(e);
        }

        return surveyQuestionListFromJSON(questionsJSONArray);
    }

    private static List<ClusterSurveyQuestion> surveyQuestionListFromJSON(JSONArray surveyQuestionsArrayInJSON) {

        // Questions are added one by one. If an element is not an object, the loop stops and the
        // questions read so far are returned, so a bad element shortens the list instead of
        // failing the survey.
        List<ClusterSurveyQuestion> questions = new ArrayList<>();
        try {
            for (int i = 0; i < surveyQuestionsArrayInJSON.length(); i++) {
                JSONObject singleQuestion = surveyQuestionsArrayInJSON.getJSONObject(i);
                questions.add(ClusterSurveyQuestion.fromJSON(singleQuestion));
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return questions;
    }

    public JSONObject toJSON() {
        JSONObject surveyInJSON = new JSONObject();

        try {
            surveyInJSON.put(TAG_SURVEY_ID, getSurveyId());
            // Answers go under "todas_respuestas", not "preguntas", and each question supplies its
            // own JSON through its toJSON.
            surveyInJSON.put(TAG_SURVEY_ANSWERED_ARRAY, generateQuestionArrayInJSON(getSurveyQuestionList()));
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return surveyInJSON;
    }

    /**
     * Keeps list order; an empty list gives an empty JSON array.
     */
    private JSONArray generateQuestionArrayInJSON(List<ClusterSurveyQuestion> questionList) {
        JSONArray questionsInJSONArray = new JSONArray();
        for(int i = 0; i<  questionList.size(); i++){
            ClusterSurveyQuestion question = questionList.get(i);

            questionsInJSONArray.put(question.toJSON());
        }
        return questionsInJSONArray;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public String getSurveyStartDate() {
        return surveyStartDate;
    }

    public void setSurveyStartDate(String surveyStartDate) {
        this.surveyStartDate = surveyStartDate;
    }

    public String getSurveyEndDate() {
        return surveyEndDate;
    }

    public void setSurveyEndDate(String surveyEndDate) {
        this.surveyEndDate = surveyEndDate;
    }

    public String getSurveyAnswerDate() {
        return surveyAnswerDate;
    }

    public void setSurveyAnswerDate(String surveyAnswerDate) {
        this.surveyAnswerDate = surveyAnswerDate;
    }

    public String getSurveyUserId() {
        return userId;
    }

    public void setSurveyUserId(String userId) {
        this.userId = userId;
    }

    public String getSurveyStatus() {
        return surveyStatus;
    }

    public void setSurveyStatus(String surveyStatus) {
        this.surveyStatus = surveyStatus;
    }

    public String getSurveyTitle() {
        return surveyTitle;
    }

    public void setSurveyTitle(String surveyTitle) {
        this.surveyTitle = surveyTitle;
    }

    public List<ClusterSurveyQuestion> getSurveyQuestionList() {
        return surveyQuestionList;
    }

    public void setSurveyQuestionList(List<ClusterSurveyQuestion> surveyQuestionList) {
        this.surveyQuestionList = surveyQuestionList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.surveyId);
        dest.writeString(this.surveyStartDate);
        dest.writeString(this.surveyEndDate);
        dest.writeString(this.surveyAnswerDate);
        dest.writeString(this.userId);
        dest.writeString(this.surveyStatus);
        dest.writeString(this.surveyTitle);
        // The flag byte lets the reader tell a null list from an empty one. writeList stores each
        // element through Parcel.writeValue, so questions must be a type the Parcel can write.
        if (this.surveyQuestionList == null) {
            dest.writeByte((byte) 0x00);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeList(this.surveyQuestionList);
        }
    }

    protected ClusterSurvey(Parcel in) {
        this.surveyId = in.readString();
        this.surveyStartDate = in.readString();
        this.surveyEndDate = in.readString();
        this.surveyAnswerDate = in.readString();
        this.userId = in.readString();
        this.surveyStatus = in.readString();
        this.surveyTitle = in.readString();
        // Reads in the same order as writeToParcel. The question class loader is passed so the
        // Parcel can find the element type when reading the list back.
        if (in.readByte() == 0x01) {
            surveyQuestionList = new ArrayList<>();
            in.readList(surveyQuestionList, ClusterSurveyQuestion.class.getClassLoader());
        } else {
            surveyQuestionList = null;
        }
    }

    /**
     * Android looks up this static CREATOR to rebuild surveys and arrays of surveys from a Parcel.
     */
    public static final Parcelable.Creator<ClusterSurvey> CREATOR = new Parcelable.Creator<ClusterSurvey>() {
        @Override
        public ClusterSurvey createFromParcel(Parcel source) {
            return new ClusterSurvey(source);
        }

        @Override
        public ClusterSurvey[] newArray(int size) {
            return new ClusterSurvey[size];
        }
    };
}
