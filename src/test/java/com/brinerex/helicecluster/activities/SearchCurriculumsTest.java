/*
 * Drives the curriculum search screen under Robolectric against the Portal rule's server. Before
 * each test it signs in, taps entry 5 of the publications drawer list and builds
 * SearchCurriculumsActivity from the intent that tap started, keeping the controller so a test can
 * recreate the screen. waitForRows polls the list fragment until it holds a given number of CVs,
 * and row reads the four texts of one row. Holding the server's lock stalls its answers, so a test
 * can act while a request is still pending.
 */
package com.brinerex.helicecluster.activities;

import static com.brinerex.helicecluster.Portal.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ListFragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.brinerex.helicecluster.Portal;
import com.brinerex.helicecluster.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchCurriculumsTest {

    @Rule
    public Portal portal = new Portal();

    private ActivityController<SearchCurriculumsActivity> controller;
    private SearchCurriculumsActivity screen;

    @Before
    public void signInAndOpenTheCvsFromTheDrawer() throws Exception {
        portal.signIn();
        ClusterPublicationsActivity publications = Robolectric.buildActivity(ClusterPublicationsActivity.class).setup().get();
        ((ListView) publications.findViewById(R.id.listuserRegister)).performItemClick(null, 5, 5);
        Intent cvs = Portal.started(publications, SearchCurriculumsActivity.class);
        controller = Robolectric.buildActivity(SearchCurriculumsActivity.class, cvs).setup();
        screen = controller.get();
    }

    @Test
    public void filtersNarrowTheCvsAndLoadMoreAddsTheRest() throws Exception {
        // The first page holds 10 CVs and load more brings the list to 14, so the second page adds
        // 4 and the footer hides because none are left.
        ListView list = waitForRows(10);
        assertEquals(List.of("Ana López", "2025-12-28", "Ingeniería", "Yes"), row(list, 0));
        View loadMore = list.findViewById(R.id.load_more);
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        loadMore.performClick();
        waitForRows(14);
        assertEquals(View.GONE, loadMore.getVisibility());

        screen.findViewById(R.id.configure_experience_filter_imagebutton).performClick();
        Portal.choose("No selection", "More than 5 years");
        assertEquals("More than 5 years", text(screen, R.id.activity_search_curriculums_selected_experience_filter_textview));

        screen.findViewById(R.id.configure_professionalcategory_filter_imagebutton).performClick();
        Portal.choose(null, "Ingeniería", "Calidad");
        assertEquals("Ingeniería, Calidad", text(screen, R.id.activity_search_curriculums_selected_profesional_categories_textview));

        screen.findViewById(R.id.activity_search_curriculums_search_button).performClick();
        // Expected names come from the server's curriculums table, read under its lock, keeping
        // only rows with the experience and category codes tested here.
        List<String> expected = new ArrayList<>();
        synchronized (portal.server) {
            for (JSONObject cv : portal.server.table("curriculums")) {
                if (cv.getString("experience").equals("103") && List.of("90", "92").contains(cv.getString("category"))) {
                    expected.add(cv.getString("name"));
                }
            }
        }
        ListView found = waitForRows(expected.size());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < expected.size(); i++) {
            shown.add(row(found, i).get(0));
        }
        // Pinning the list to four names stops the comparison from passing on an empty or changed
        // fixture; four rows also fit on one page, so the footer stays hidden.
        assertEquals(List.of("Ana López", "Elena Torres", "Javier Ortega", "Manuel Vidal"), expected);
        assertEquals(expected, shown);
        assertEquals(View.GONE, found.findViewById(R.id.load_more).getVisibility());
    }

    @Test
    public void aCvIsDownloadedAndSentToAViewerAndAMissingOneGivesTheNotFoundToast() throws Exception {
        ListView list = waitForRows(10);
        list.findViewById(R.id.load_more).performClick();
        list = waitForRows(14);

        // Oscar Delgado's file is gone from the portal; a later tap still downloads.
        assertEquals("Oscar Delgado", row(list, 13).get(0));
        // The last row is tapped at position 13; its file is missing, so only the not-found toast
        // follows and no viewer is started.
        list.performItemClick(list.getChildAt(13), 13, 13);
        Portal.waitForToast(screen.getString(R.string.file_not_found));
        assertNull(shadowOf(screen).getNextStartedActivity());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Portal.assertViewerGets(screen, "Ana López_CV.pdf", "cv/ana-lopez.pdf");
        Portal.assertChunkedOpensAndUnwritableDoesNot(portal, screen, list, "HeliceCurriculums", "Ana López_CV.pdf", "cv/ana-lopez.pdf");
    }

    @Test
    public void cancellingADownloadGivesItsToastAndOpensNothing() throws Exception {
        ListView list = waitForRows(10);
        // With the lock held the download stays unanswered, so its progress dialog is still
        // showing when it is cancelled; Portal.idle runs the main looper inside the lock so the
        // cancel is handled before any answer.
        synchronized (portal.server) { // the server answers the download only after the cancel
            list.performItemClick(list.getChildAt(1), 1, 1);
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            progress.cancel();
            Portal.idle();
        }
        assertEquals(screen.getString(R.string.stopDownload), ShadowToast.getTextOfLatestToast());
        // Once the lock is released the server may still answer; waiting and idling again gives a
        // late result its chance, and still no viewer may start.
        Portal.waitUntil(Portal::tasksDone);
        Portal.idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void filterTapsBeforeTheFiltersArriveDoNothing() throws Exception {
        synchronized (portal.server) {
            // This screen is built without the drawer's intent, and with the lock held its filter
            // lists can't arrive, so both taps meet empty filters; the test requires only that
            // they don't throw.
            SearchCurriculumsActivity early = Robolectric.buildActivity(SearchCurriculumsActivity.class).setup().get();
            early.findViewById(R.id.configure_experience_filter_imagebutton).performClick();
            early.findViewById(R.id.configure_professionalcategory_filter_imagebutton).performClick();
        }
        Portal.waitUntil(Portal::tasksDone);
    }

    @Test
    public void theCategoryDialogAndTheListOutliveARotation() throws Exception {
        waitForRows(10);
        // The dialog is opened only after every load is done; it must survive recreate, and its
        // choice must reach the new screen's text view.
        Portal.waitUntil(Portal::tasksDone);
        screen.findViewById(R.id.configure_professionalcategory_filter_imagebutton).performClick();
        Portal.idle();
        controller.recreate();
        screen = controller.get();
        Portal.waitUntil(Portal::tasksDone);
        Portal.choose(null, "Calidad");
        assertEquals("Calidad", text(screen, R.id.activity_search_curriculums_selected_profesional_categories_textview));
    }

    private ListView waitForRows(int rows) throws Exception {
        ListView[] list = new ListView[1];
        Portal.waitUntil(() -> {
            // The fragment is looked up on every poll, and the one-element array hands the last
            // list found out of the lambda.
            list[0] = ((ListFragment) screen.getFragmentManager().findFragmentById(R.id.fragment_container)).getListView();
            // The adapter holds one item beyond the CVs, so 10 rows mean a count of 11, and no
            // layout may be pending before the children are read.
            return list[0].getAdapter() != null && list[0].getAdapter().getCount() == rows + 1 && !list[0].isLayoutRequested();
        });
        // populateItems builds the child views that row later reads through getChildAt.
        shadowOf(list[0]).populateItems();
        return list[0];
    }

    private static List<String> row(ListView list, int position) {
        View row = list.getChildAt(position);
        return List.of(text(row, R.id.item_curriculum_name_textview), text(row, R.id.item_curriculum_date_textview),
                text(row, R.id.item_curriculum_category_textview), text(row, R.id.item_curriculum_experience_textview));
    }
}
