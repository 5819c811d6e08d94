/*
 * Robolectric tests for the members' messages and consults screens, each run against the Portal
 * rule's own server after signing in through it. They cover paging ten rows at a time with a
 * load-more footer, the detail screens, and sending a consult with its field checks, confirm
 * dialog and leave dialog. They also cover a session the server refuses, and a double tap or
 * recreation during paging. Since lists fill from background tasks, every check of rows first goes
 * through Portal.waitUntil. Each read or change of the server's tables holds the server's monitor.
 */
package com.brinerex.helicecluster.activities;

import static com.brinerex.helicecluster.Portal.click;
import static com.brinerex.helicecluster.Portal.row;
import static com.brinerex.helicecluster.Portal.rows;
import static com.brinerex.helicecluster.Portal.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brinerex.helicecluster.Portal;
import com.brinerex.helicecluster.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ClusterMessagesTest {

    /**
     * View id of a row's title, used for rows of both the messages and the consults lists.
     */
    private static final int TITLE = R.id.activity_cluster_consult_detail_singleconsult_title_textview;
    private static final int DATE = R.id.dateClusterMessage;

    /**
     * A new server per test, so rows added or sent in one test never reach another.
     */
    @Rule
    public Portal portal = new Portal();

    @Test
    public void theMessagesListTenAtATimeAndARowShowsItsDetail() throws Exception {
        portal.signIn();
        ClusterMessagesActivity messages = Robolectric.buildActivity(ClusterMessagesActivity.class).setup().get();
        ListView list = messages.findViewById(R.id.activity_cluster_messages_listview);
        // rows leaves out the footer, so 10 means the first page arrived in full.
        Portal.waitUntil(() -> rows(list) == 10);
        assertEquals("Reminder: annual fee", row(list, 0, TITLE));
        assertEquals("Quality seminar slides", row(list, 1, TITLE));
        Date sent;
        // fecha holds seconds. Long.parseLong gives a long, so times 1000 is long arithmetic and
        // cannot overflow int; "1000" gives 1,000,000 ms.
        synchronized (portal.server) { // sent at 18:25
            sent = new Date(1000 * Long.parseLong(portal.server.find("messages", "id", "312").getString("fecha")));
        }
        // The expected string uses the default time zone and locale, with an unpadded day and four
        // spaces, and must equal the row's text exactly.
        assertEquals(new SimpleDateFormat("yyyy-MM-d    HH:mm").format(sent), row(list, 1, DATE));

        // The footer is a child of the list, so the list's findViewById reaches it.
        View loadMore = list.findViewById(R.id.load_more);
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        loadMore.performClick();
        // The second page adds three rows, 13 in all. With nothing left to load, the footer is
        // then hidden.
        Portal.waitUntil(() -> rows(list) == 13);
        assertEquals("Welcome to the members' app", row(list, 12, TITLE));
        assertEquals(View.GONE, loadMore.getVisibility());

        click(list, 1);
        // The test checks the started intent's class and builds the detail screen from that
        // intent, so its extras reach the detail.
        Intent intent = Portal.started(messages, ClusterMessageDetailActivity.class);
        ClusterMessageDetailActivity detail = Robolectric.buildActivity(ClusterMessageDetailActivity.class, intent).setup().get();
        assertEquals("Quality seminar slides", text(detail, R.id.activity_cluster_message_detail_singlemessage_title_textview));
        assertEquals("The slides of the quality seminar are now in the publications section.",
                text(detail, R.id.activity_cluster_message_detail_singlemessage_text_textview));
        // Locale.ENGLISH fixes the month name. The fixed 18:25 depends on the default time zone,
        // as at the row's date.
        assertEquals("Received on " + new SimpleDateFormat("MMMM d, yyyy", Locale.ENGLISH).format(sent) + " at 18:25",
                text(detail, R.id.activity_cluster_message_detail_singlemessage_date_textview));
    }

    @Test
    public void aSentConsultReachesTheServerAndListsFirst() throws Exception {
        portal.signIn();
        ConsultsToClusterActivity consults = Robolectric.buildActivity(ConsultsToClusterActivity.class).setup().get();
        ListView list = consults.findViewById(R.id.activity_cluster_consults);
        Portal.waitUntil(() -> rows(list) == 3); // uid 7's own three, not uid 8's
        // Fewer than ten rows means there is no further page, so the footer stays hidden.
        assertEquals(View.GONE, list.findViewById(R.id.load_more).getVisibility());
        assertEquals("Catalogue entry", row(list, 0, TITLE));

        click(list, 0);
        // getNextStartedActivity hands out the intent from the row tap; building with it opens
        // that consult.
        ClusterConsultDetailActivity detail = Robolectric.buildActivity(ClusterConsultDetailActivity.class,
                shadowOf(consults).getNextStartedActivity()).setup().get();
        assertEquals("Catalogue entry", text(detail, R.id.activity_cluster_consult_detail_singleconsult_title_textview));
        // The regex accepts any month and day and fixes only the year's form and the time.
        assertTrue(text(detail, R.id.activity_cluster_consult_detail_singleconsult_date_textview).matches("Sent on \\w+ \\d+, \\d{4} at 17:20"));

        assertEquals("New", menuItem(consults, R.id.menu_add_consult).getTitle().toString());
        // menuItem builds a fresh menu on each call, so the item read above and the one selected
        // here are separate objects.
        consults.onOptionsItemSelected(menuItem(consults, R.id.menu_add_consult));
        // The new-consult screen is started for a result. This same intent is given back at
        // receiveResult so the list screen can match the answer.
        Intent started = shadowOf(consults).getNextStartedActivityForResult().intent;
        NewConsultToClusterActivity consult = Robolectric.buildActivity(NewConsultToClusterActivity.class, started).setup().get();
        EditText title = consult.findViewById(R.id.activity_cluster_consult_detail_singleconsult_title_edittext);
        EditText text = consult.findViewById(R.id.activity_cluster_consult_detail_singleconsult_message_edittext);

        // A title of spaces counts as empty: only the title gets an error, a toast asks for both
        // fields, and the screen stays open.
        title.setText("   ");
        text.setText("Is there parking at the assembly venue?");
        consult.onOptionsItemSelected(menuItem(consult, R.id.menu_send));
        assertEquals("Please fill in the title and the text.", ShadowToast.getTextOfLatestToast());
        assertEquals("Write a title", title.getError().toString());
        assertNull(text.getError());
        assertFalse(consult.isFinishing());

        title.setText("Parking");
        consult.onOptionsItemSelected(menuItem(consult, R.id.menu_send));
        // With both fields filled, send shows a confirm dialog; the request goes out only on
        // accept.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Send consult", text(confirm, R.id.dialog_title_text));
        confirm.findViewById(R.id.accept_dialog_button).performClick();
        // The screen finishes only after the server's answer, so waiting on isFinishing also waits
        // for the send.
        Portal.waitUntil(consult::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(consult).getResultCode());
        JSONObject stored;
        synchronized (portal.server) {
            List<JSONObject> rows = portal.server.table("consults");
            assertEquals(5, rows.size()); // the blank title was never sent
            // The last of the five rows is the consult just sent.
            stored = rows.get(4);
        }
        assertEquals("7", stored.getString("uid"));
        assertEquals("Parking", stored.getString("titulo"));
        assertEquals("Is there parking at the assembly venue?", stored.getString("mensaje"));

        // Handing RESULT_OK back to the list screen makes it reload, and the new consult comes
        // first.
        shadowOf(consults).receiveResult(started, Activity.RESULT_OK, null);
        Portal.waitUntil(() -> rows(list) == 4);
        assertEquals("Parking", row(list, 0, TITLE));
    }

    @Test
    public void leavingANewConsultAsksOnlyWhenSomethingIsWrittenAndARefusedOneStays() throws Exception {
        // signIn returns the same Session object it stores on the app, so changing its token here
        // changes the session the screens use.
        portal.signIn().setToken("stale"); // the portal refuses this session's requests
        NewConsultToClusterActivity empty = Robolectric.buildActivity(NewConsultToClusterActivity.class).setup().get();
        empty.onBackPressed();
        // With nothing written, back finishes at once and shows no dialog.
        assertTrue(empty.isFinishing());

        NewConsultToClusterActivity consult = Robolectric.buildActivity(NewConsultToClusterActivity.class).setup().get();
        ((EditText) consult.findViewById(R.id.activity_cluster_consult_detail_singleconsult_title_edittext)).setText("Parking");
        ((EditText) consult.findViewById(R.id.activity_cluster_consult_detail_singleconsult_message_edittext)).setText("Any?");
        consult.onOptionsItemSelected(menuItem(consult, R.id.menu_send));
        ShadowDialog.getLatestDialog().findViewById(R.id.accept_dialog_button).performClick();
        // Fails if the toast does not become the latest within the wait; the screen must then
        // still be open, and the table must still hold its four rows.
        Portal.waitForToast("Your consult could not be sent. Please try again.");
        assertFalse(consult.isFinishing());
        synchronized (portal.server) {
            assertEquals(4, portal.server.table("consults").size());
        }

        consult.onBackPressed();
        // Back with text written asks first: cancel keeps the screen, and accept finishes it with
        // RESULT_CANCELED.
        Dialog leave = ShadowDialog.getLatestDialog();
        assertEquals("Leave without sending", text(leave, R.id.dialog_title_text));
        leave.findViewById(R.id.cancel_dialog_button).performClick();
        assertFalse(consult.isFinishing());
        consult.onBackPressed();
        leave.findViewById(R.id.accept_dialog_button).performClick();
        assertTrue(consult.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(consult).getResultCode());
    }

    @Test
    public void aDoubleTapOnLoadMoreLoadsThePageOnceAndARecreatedListStillOffersIt() throws Exception {
        portal.signIn();
        ListView messages = Robolectric.buildActivity(ClusterMessagesActivity.class).setup().get()
                .findViewById(R.id.activity_cluster_messages_listview);
        Portal.waitUntil(() -> rows(messages) == 10);
        tapLoadMoreTwice(messages, 13);

        // Their fecha of 1000 makes them the oldest, so they fall beyond the first page.
        synchronized (portal.server) { // eight older consults: uid 7 has eleven
            for (int i = 0; i < 8; i++) {
                portal.server.table("consults").add(new JSONObject().put("id", "50" + i).put("uid", "7").put("fecha", "1000"));
            }
        }
        // The controller is kept so the same screen can be recreated below.
        ActivityController<ConsultsToClusterActivity> consults = Robolectric.buildActivity(ConsultsToClusterActivity.class).setup();
        // Ten of the eleven rows form the first page, so the footer is shown.
        Portal.waitUntil(() -> rows(consults.get().findViewById(R.id.activity_cluster_consults)) == 10);
        // The recreated screen's list must still show the footer and load the eleventh row once.
        tapLoadMoreTwice(consults.recreate().get().findViewById(R.id.activity_cluster_consults), 11);
    }

    /** Taps the list's shown load more twice before the first answer; then the list has all rows. */
    static void tapLoadMoreTwice(ListView list, int all) throws Exception {
        View loadMore = list.findViewById(R.id.load_more);
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        loadMore.performClick();
        loadMore.performClick();
        // Waits until every row is in and no task is left. The idle then runs any second answer
        // already posted, so the exact count catches a page added twice; for messages that would
        // give 16, not 13.
        Portal.waitUntil(() -> rows(list) >= all && Portal.tasksDone());
        Portal.idle();
        assertEquals(all, rows(list));
    }

    /** The item of the screen's action bar menu, as the screen prepares it. */
    private static MenuItem menuItem(Activity activity, int id) {
        // findItem returns null if onPrepareOptionsMenu adds no item with this id.
        RoboMenu menu = new RoboMenu(activity);
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(id);
    }
}
