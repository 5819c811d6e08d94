package com.brinerex.helicecluster.webservice;

import static com.brinerex.helicecluster.activities.SurveysTest.signInAsMember;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.brinerex.helicecluster.Portal;
import com.brinerex.helicecluster.model.ClusterSurvey;
import com.brinerex.helicecluster.model.ClusterSurveyAnswer;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The portal's rules for the members' surveys, messages and consults, through the app's own client. */
@RunWith(RobolectricTestRunner.class)
public class MembersAreaPortalTest {

    @Rule
    public Portal portal = new Portal();

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void surveyAnswersAreCheckedAndASurveyIsAnsweredOnce() throws Exception {
        signInAsMember();
        assertEquals("[]", Webservice.requestTestUserIsLoggedInBackend(app).getResponse());

        ClusterSurvey survey = survey("202"); // a single choice of two options, then a text
        List<ClusterSurveyAnswer> options = survey.getSurveyQuestionList().get(0).getAnswerList();
        options.get(0).setAsAnswered();
        options.get(1).setAsAnswered();
        survey.getSurveyQuestionList().get(1).getAnswerList().get(0).setAnsweredValue("Mornings");
        assertEquals(406, Webservice.requestSubmitSurveyAnswers(app, survey).getStatusCode()); // two single choices
        options.get(0).setAsNotAnswered();
        assertEquals(201, Webservice.requestSubmitSurveyAnswers(app, survey).getStatusCode());
        assertEquals(406, Webservice.requestSubmitSurveyAnswers(app, survey).getStatusCode()); // answered already

        JSONArray answered = new JSONArray(Webservice.requestClusterSurveysWithStatus(app, "respondida", "11", "0").getResponse());
        assertEquals(4, answered.length());
        assertEquals("202", answered.getJSONObject(0).getString("id_encuesta"));
        assertEquals(11, new JSONArray(Webservice.requestClusterSurveysWithStatus(app, "no-respondida", "11", "0").getResponse()).length());

        ClusterSurvey expired = survey("218");
        expired.getSurveyQuestionList().get(0).getAnswerList().get(0).setAsAnswered();
        assertEquals(406, Webservice.requestSubmitSurveyAnswers(app, expired).getStatusCode());

        Webservice.requestLogOutCurrentUser(app);
        assertEquals(401, Webservice.requestTestUserIsLoggedInBackend(app).getStatusCode());
    }

    @Test
    public void consultsAreEachUsersOwn() throws Exception {
        signInAsMember();
        assertEquals(403, Webservice.requestClusterConsultsForUserId(app, "8", 11, 0).getStatusCode());
        assertEquals(403, Webservice.requestSubmitNewConsultToCluster(app, "8", "Title", "Text").getStatusCode());
        assertEquals(406, Webservice.requestSubmitNewConsultToCluster(app, "7", "Title", " ").getStatusCode());
        assertEquals(3, new JSONArray(Webservice.requestClusterConsultsForUserId(app, "7", 11, 0).getResponse()).length());
        assertEquals(3, new JSONArray(Webservice.requestMessageListFromCluster(app, "7", 11, 10).getResponse()).length());
    }

    private ClusterSurvey survey(String id) throws Exception {
        return ClusterSurvey.fromJSON(Webservice.requestSurveyData(app, id).getResponse());
    }
}
