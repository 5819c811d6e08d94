/*
 * Exercises the survey screens: the pager's three pages, answering a survey in
 * AnswerClusterSurveyActivity, a rotation, a refused submit and leaving early. Each test signs in
 * first. The list helper polls the pager's support fragments until the page at a position shows a
 * given number of rows, so a test can wait for any page after a reload or a recreate. Server
 * tables are read and changed under the server's lock. An answer sent from the survey screen is
 * checked in survey_answers and, after the result is handed back, in the pager's answered page.
 */
package com.brinerex.helicecluster.activities;

import static com.brinerex.helicecluster.Portal.click;
import static com.brinerex.helicecluster.Portal.row;
import static com.brinerex.helicecluster.Portal.rows;
import static com.brinerex.helicecluster.Portal.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brinerex.helicecluster.Portal;
import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.fragments.ClusterSurveyListFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SurveysTest {

    @Rule
    public Portal portal = new Portal();

    @Test
    public void thePagesListTheUsersSurveysTenAtATime() throws Exception {
        portal.signIn();
        ClusterSurveysPagerActivity pager = Robolectric.buildActivity(ClusterSurveysPagerActivity.class).setup().get();
        // Pending shows its first 10 surveys, while answered and expired show 3 each.
        ListView pending = list(pager, 0, 10);
        ListView answered = list(pager, 1, 3);
        ListView expired = list(pager, 2, 3);

        assertEquals("Pending", pager.<android.support.v4.view.ViewPager>findViewById(R.id.activity_cluster_surveys_viewpager)
                .getAdapter().getPageTitle(0));
        assertEquals("Training needs 2026", row(pending, 0, R.id.item_entry_title_textview));
        String end;
        synchronized (portal.server) {
            end = portal.server.table("surveys").get(0).getString("fecha_fin");
        }
        // fecha_fin holds seconds since the epoch; multiplying by 1000 gives the milliseconds Date
        // needs, and the row is expected to use the locale's default SimpleDateFormat pattern.
        assertEquals("Answer by: " + new SimpleDateFormat().format(new Date(Long.parseLong(end) * 1000)),
                row(pending, 0, R.id.item_entry_date_textview));
        assertTrue(row(answered, 0, R.id.item_entry_date_textview).startsWith("Answered on: "));
        assertEquals("Member satisfaction 2026", row(answered, 0, R.id.item_entry_title_textview));
        assertTrue(row(expired, 0, R.id.item_entry_date_textview).startsWith("Ended on: "));

        Button loadMore = pending.findViewById(R.id.load_more);
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        assertEquals(View.GONE, answered.findViewById(R.id.load_more).getVisibility());
        // Loading more brings pending to 12 rows in all, so the footer hides and row 11 is the
        // last.
        ClusterMessagesTest.tapLoadMoreTwice(pending, 12);
        assertEquals(View.GONE, loadMore.getVisibility());
        assertEquals("Research projects with universities", row(pending, 11, R.id.item_entry_title_textview));

        click(answered, 0);
        assertEquals("This survey can no longer be answered.", ShadowToast.getTextOfLatestToast());
        // Resetting the toasts makes the next assertion see a toast from the expired tap, not the
        // one left by the answered tap.
        ShadowToast.reset();
        click(expired, 2);
        assertEquals("This survey can no longer be answered.", ShadowToast.getTextOfLatestToast());
        // Answered and expired surveys open nothing; only the pending tap starts the answer screen
        // for a result, with the survey's id as extra.
        assertNull(shadowOf(pager).getNextStartedActivity());
        click(pending, 0);
        Intent started = shadowOf(pager).getNextStartedActivityForResult().intent;
        assertEquals(AnswerClusterSurveyActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("201", started.getStringExtra("id_encuesta"));

        // The drawer's members' list leads on to the messages and the consults.
        ListView members = pager.findViewById(R.id.listuserRegister);
        assertEquals(View.VISIBLE, members.getVisibility());
        click(members, 1);
        Portal.started(pager, ClusterMessagesActivity.class);
        click(members, 2);
        Portal.started(pager, ConsultsToClusterActivity.class);
    }

    @Test
    public void afterARotationThePendingListWorksOnTheNewScreen() throws Exception {
        portal.signIn();
        ActivityController<ClusterSurveysPagerActivity> pager = Robolectric.buildActivity(ClusterSurveysPagerActivity.class).setup();
        list(pager.get(), 0, 10);
        // Recreating builds new fragments, and list waits until the pending page has a view and 10
        // rows again.
        pager.recreate();
        ListView pending = list(pager.get(), 0, 10);
        // Its rows, and the surveys they open, belong to the new screen, not to the destroyed one.
        assertSame(pager.get(), pending.getAdapter().getView(0, null, pending).getContext());
    }

    @Test
    public void answeringAPendingSurveySendsTheAnswersAndItListsAsAnswered() throws Exception {
        portal.signIn();
        ClusterSurveysPagerActivity pager = Robolectric.buildActivity(ClusterSurveysPagerActivity.class).setup().get();
        click(list(pager, 0, 10), 0);
        Intent started = shadowOf(pager).getNextStartedActivityForResult().intent;

        AnswerClusterSurveyActivity answer = Robolectric.buildActivity(AnswerClusterSurveyActivity.class, started).setup().get();
        LinearLayout questions = answer.findViewById(R.id.activity_cluster_surveys_linearlayout_survey_questions);
        Portal.waitUntil(() -> questions.getChildCount() == 5); // title, three questions, submit footer
        assertEquals("Training needs 2026", ((TextView) questions.getChildAt(0)).getText().toString());
        // Each question is a group whose second child holds the input: the RadioGroup for the
        // single choice and the EditText for the text; the multiple-choice group holds its check
        // boxes among its own children.
        RadioGroup single = (RadioGroup) ((ViewGroup) questions.getChildAt(1)).getChildAt(1);
        ViewGroup multiple = (ViewGroup) questions.getChildAt(2);
        EditText text = (EditText) ((ViewGroup) questions.getChildAt(3)).getChildAt(1);
        Button submit = answer.findViewById(R.id.save_button);
        assertEquals("Send answers", submit.getText().toString());

        // The person changes their mind on the single and the multiple choice, and leaves the text empty.
        ((RadioButton) single.getChildAt(0)).performClick();
        ((RadioButton) single.getChildAt(2)).performClick();
        ((CheckBox) multiple.getChildAt(1)).performClick();
        ((CheckBox) multiple.getChildAt(2)).performClick();
        ((CheckBox) multiple.getChildAt(4)).performClick();
        ((CheckBox) multiple.getChildAt(2)).performClick();
        // After these clicks radio 2 is the single choice and boxes 1 and 4 stay checked, since
        // box 2 was ticked twice; text made only of spaces counts as unanswered.
        text.setText("   ");
        submit.performClick();
        assertEquals("Please answer every question.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // only the finished loading dialog, no confirmation

        // With the text filled in, submitting asks for confirmation before anything is sent.
        text.setText("Courses in the evening");
        submit.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Send your answers? You cannot change them afterwards.",
                text(confirm, R.id.dialog_message_text));
        confirm.findViewById(R.id.accept_dialog_button).performClick();
        Portal.waitUntil(answer::isFinishing);
        // The answer screen ends with RESULT_OK, which is what the pager is handed below.
        assertEquals(Activity.RESULT_OK, shadowOf(answer).getResultCode());
        assertEquals("Thank you, your answers have been sent.", ShadowToast.getTextOfLatestToast());

        JSONObject stored;
        synchronized (portal.server) {
            List<JSONObject> answers = portal.server.table("survey_answers");
            // The last row of survey_answers is the one this submit added.
            stored = answers.get(answers.size() - 1);
        }
        assertEquals("201", stored.getString("id_encuesta"));
        assertEquals("7", stored.getString("uid"));
        JSONArray sent = stored.getJSONArray("todas_respuestas");
        // todas_respuestas holds one entry per question in screen order: one answer for the single
        // choice, the two boxes still checked for the multiple choice, and the typed text.
        assertEquals("[{\"respuesta\":\"5003\"}]", sent.getJSONObject(0).getJSONArray("respuestas").toString());
        assertEquals("[{\"respuesta\":\"5004\"},{\"respuesta\":\"5007\"}]", sent.getJSONObject(1).getJSONArray("respuestas").toString());
        assertEquals("[{\"respuesta\":\"Courses in the evening\"}]", sent.getJSONObject(2).getJSONArray("respuestas").toString());

        // Back on the pager, the pages are fetched again: 201 is first under answered.
        shadowOf(pager).receiveResult(started, Activity.RESULT_OK, null);
        // Answered goes from 3 to 4; pending had 12 before and now has 11, so its first page still
        // holds 10, without 201 at the top.
        ListView answered = list(pager, 1, 4);
        assertEquals("Training needs 2026", row(answered, 0, R.id.item_entry_title_textview));
        ListView pending = list(pager, 0, 10);
        assertFalse("Training needs 2026".equals(row(pending, 0, R.id.item_entry_title_textview)));
    }

    @Test
    public void aRefusedSubmitKeepsTheAnswersAndLeavingAsksFirst() throws Exception {
        portal.signIn();
        // Survey 202 is opened directly with its id, without going through the pager.
        AnswerClusterSurveyActivity answer = Robolectric.buildActivity(AnswerClusterSurveyActivity.class,
                new Intent().putExtra("id_encuesta", "202")).setup().get();
        LinearLayout questions = answer.findViewById(R.id.activity_cluster_surveys_linearlayout_survey_questions);
        // Four children here: the title, two questions and the submit footer.
        Portal.waitUntil(() -> questions.getChildCount() == 4);
        ((RadioButton) ((RadioGroup) ((ViewGroup) questions.getChildAt(1)).getChildAt(1)).getChildAt(1)).performClick();
        EditText text = (EditText) ((ViewGroup) questions.getChildAt(2)).getChildAt(1);
        text.setText("Fine");
        answer.findViewById(R.id.save_button).performClick();
        // The row is inserted after the submit tap but before the confirmation is accepted, so the
        // send meets a survey that is already answered.
        synchronized (portal.server) { // meanwhile answered on another device
            portal.server.table("survey_answers").add(new JSONObject().put("id_encuesta", "202").put("uid", "7").put("fecha_respuesta", "1"));
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.accept_dialog_button).performClick();
        Portal.waitForToast("Your answers could not be sent. Please try again.");
        // The refusal keeps the screen open and the typed text in place.
        assertFalse(answer.isFinishing());
        assertEquals("Fine", text.getText().toString());
        synchronized (portal.server) {
            // The count of 4 includes the row injected above; a stored answer from the refused
            // submit would make it 5.
            assertEquals(4, portal.server.table("survey_answers").size());
        }

        answer.onBackPressed();
        Dialog leave = ShadowDialog.getLatestDialog();
        assertEquals("Leave the survey", text(leave, R.id.dialog_title_text));
        assertEquals("No", ((Button) leave.findViewById(R.id.cancel_dialog_button)).getText().toString());
        // Declining keeps the screen open; accepting after the second back press, through the same
        // dialog reference, finishes it with RESULT_CANCELED.
        leave.findViewById(R.id.cancel_dialog_button).performClick();
        assertFalse(answer.isFinishing());
        answer.onBackPressed();
        leave.findViewById(R.id.accept_dialog_button).performClick();
        assertTrue(answer.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(answer).getResultCode());
    }

    // ------------------------------------------------------------------ helpers

    /** The list of page `position` once it holds `count` surveys. */
    private static ListView list(ClusterSurveysPagerActivity pager, int position, int count) throws Exception {
        List<ClusterSurveyListFragment> pages = new ArrayList<>();
        Portal.waitUntil(() -> {
            // The list is cleared on each poll, so only fragments that match on this pass are
            // kept.
            pages.clear();
            for (android.support.v4.app.Fragment f : pager.getSupportFragmentManager().getFragments()) {
                // A fragment counts only if its view exists, its page argument equals position and
                // its list holds exactly count rows, so a partly loaded page doesn't match.
                if (f instanceof ClusterSurveyListFragment && f.getView() != null
                        && f.getArguments().getInt(ClusterSurveyListFragment.ARG_FRAGMENT_PAGE_POSITION) == position
                        && rows(((ClusterSurveyListFragment) f).getListView()) == count) {
                    pages.add((ClusterSurveyListFragment) f);
                }
            }
            return !pages.isEmpty();
        });
        // Several fragments may match, and the first one found is returned.
        return pages.get(0).getListView();
    }
}
