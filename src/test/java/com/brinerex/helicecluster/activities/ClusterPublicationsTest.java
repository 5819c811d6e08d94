/*
 * Robolectric tests for the publications screens against the Portal rule's server. The category
 * list shows the English rows of the publications table in table order. A category opens a screen
 * with its HTML header and its documents. A document is downloaded and handed to a PDF viewer,
 * while a file the server lacks only shows a toast. A second test checks that a rotation before
 * the server answers still ends with the categories loaded.
 */
package com.brinerex.helicecluster.activities;

import static com.brinerex.helicecluster.Portal.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListFragment;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClusterPublicationsTest {

    @Rule
    public Portal portal = new Portal();

    @Test
    public void aCategoryOpensAndItsDocumentIsDownloadedAndSentToAViewer() throws Exception {
        synchronized (portal.server) { // a category without a picture
            // The added English row becomes the fourth category.
            portal.server.table("publications").add(new JSONObject().put("lang", "en").put("title", "Drafts"));
        }
        ClusterPublicationsActivity list = Robolectric.buildActivity(ClusterPublicationsActivity.class).setup().get();
        ListView categories = ((ListFragment) list.getFragmentManager()
                .findFragmentById(R.id.publications_listfragment)).getListView();
        // Three seeded English categories plus the added one make four child views.
        Portal.waitUntil(() -> categories.getAdapter() != null && categories.getChildCount() == 4);
        List<String> shown = new ArrayList<>();
        // Reading child views needs all four rows laid out on this screen size.
        for (int i = 0; i < categories.getChildCount(); i++) {
            shown.add(text(categories.getChildAt(i), R.id.item_entry_title_textview));
        }
        List<String> english = new ArrayList<>();
        synchronized (portal.server) {
            for (JSONObject row : portal.server.table("publications")) {
                if (row.getString("lang").equals("en")) english.add(row.getString("title"));
            }
        }
        // Equal lists mean the same titles in the same order, with every non-English row left out.
        assertEquals(english, shown);

        // The drawer's public list, second item, leads here.
        ((ListView) list.findViewById(R.id.listPublications)).performItemClick(null, 1, 1);
        // The intent is only checked, not built, so the test goes on with the current screen.
        Portal.started(list, ClusterPublicationsActivity.class);

        // Index 2 is the Guides category, which opens the type screen with its title, header and
        // documents.
        categories.performItemClick(categories.getChildAt(2), 2, 2);
        Intent open = Portal.started(list, ClusterPublicationsTypeActivity.class);
        ClusterPublicationsTypeActivity guides = Robolectric.buildActivity(ClusterPublicationsTypeActivity.class, open).setup().get();
        assertEquals("Guides", text(guides, R.id.titlePub));
        // The header is HTML loaded into a WebView, with the category text in bold including its
        // trailing blank line.
        assertEquals("<html><body><b>Practical guides for the cluster's members.\n\n</b></body></html>",
                shadowOf((android.webkit.WebView) guides.findViewById(R.id.headerPub)).getLastLoadData().data);
        ListView documents = guides.findViewById(R.id.listPublicationsType);
        // Makes the ListView create its row views, so getChildAt can return them.
        shadowOf(documents).populateItems();
        assertEquals("Export guide for members",
                text(documents.getChildAt(0), R.id.activity_cluster_consult_detail_singleconsult_title_edittext));
        assertEquals("2025", text(documents.getChildAt(0), R.id.subtitle));

        documents.performItemClick(documents.getChildAt(0), 0, 0);
        Portal.assertViewerGets(guides, "export-guide.pdf", "publications/export-guide.pdf");

        // The handbook's file is gone from the portal.
        documents.performItemClick(documents.getChildAt(1), 1, 1);
        // The toast text comes from the string resource, so it follows the test's locale.
        Portal.waitForToast(guides.getString(R.string.file_not_found));
        assertNull(shadowOf(guides).getNextStartedActivity());
        // Repeats the first document's download once with a chunked answer, and once with a folder
        // where the file should be saved.
        Portal.assertChunkedOpensAndUnwritableDoesNot(portal, guides, documents, "HelicePublications", "export-guide.pdf", "publications/export-guide.pdf");
    }

    @Test
    public void aRotationBeforeTheCategoriesArriveFetchesThemAgain() throws Exception {
        ActivityController<ClusterPublicationsActivity> list;
        // Holding the monitor keeps the first fetch unanswered until the recreated screen exists,
        // so that screen has to fetch the categories itself.
        synchronized (portal.server) { // the server answers only after the rotation
            list = Robolectric.buildActivity(ClusterPublicationsActivity.class).setup();
            list.recreate();
        }
        ListView categories = ((ListFragment) list.get().getFragmentManager()
                .findFragmentById(R.id.publications_listfragment)).getListView();
        // Three rows with no task left shows the categories arrived once the lock was released,
        // and no stray fetch is still running.
        Portal.waitUntil(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 3 && Portal.tasksDone());
    }
}
