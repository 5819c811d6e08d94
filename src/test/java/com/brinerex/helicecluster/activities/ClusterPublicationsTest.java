package com.brinerex.helicecluster.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListFragment;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.brinerex.helicecluster.Portal;
import com.brinerex.helicecluster.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class ClusterPublicationsTest {

    @Rule
    public Portal portal = new Portal();

    @Test
    public void aCategoryOpensAndItsDocumentIsDownloadedAndSentToAViewer() throws Exception {
        ClusterPublicationsActivity list = Robolectric.buildActivity(ClusterPublicationsActivity.class).setup().get();
        ListView categories = ((ListFragment) list.getFragmentManager()
                .findFragmentById(R.id.publications_listfragment)).getListView();
        Portal.waitUntil(() -> categories.getAdapter() != null && categories.getChildCount() == 3);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < categories.getChildCount(); i++) {
            shown.add(((TextView) categories.getChildAt(i).findViewById(R.id.item_entry_title_textview)).getText().toString());
        }
        List<String> english = new ArrayList<>();
        synchronized (portal.server) {
            for (JSONObject row : portal.server.table("publications")) {
                if (row.getString("lang").equals("en")) english.add(row.getString("title"));
            }
        }
        assertEquals(english, shown);

        // The drawer's public list, second item, leads here.
        ((ListView) list.findViewById(R.id.listPublications)).performItemClick(null, 1, 1);
        assertEquals(ClusterPublicationsActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        categories.performItemClick(categories.getChildAt(2), 2, 2);
        Intent open = shadowOf(list).getNextStartedActivity();
        ClusterPublicationsTypeActivity guides = Robolectric.buildActivity(ClusterPublicationsTypeActivity.class, open).setup().get();
        assertEquals("Guides", ((TextView) guides.findViewById(R.id.titlePub)).getText().toString());
        assertEquals("<html><body><b>Practical guides for the cluster's members.\n\n</b></body></html>",
                shadowOf((android.webkit.WebView) guides.findViewById(R.id.headerPub)).getLastLoadData().data);
        ListView documents = guides.findViewById(R.id.listPublicationsType);
        shadowOf(documents).populateItems();
        assertEquals("Export guide for members", ((TextView) documents.getChildAt(0)
                .findViewById(R.id.activity_cluster_consult_detail_singleconsult_title_edittext)).getText().toString());
        assertEquals("2025", ((TextView) documents.getChildAt(0).findViewById(R.id.subtitle)).getText().toString());

        documents.performItemClick(documents.getChildAt(0), 0, 0);
        Intent[] view = new Intent[1];
        Portal.waitUntil(() -> (view[0] = shadowOf(guides).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertEquals("application/pdf", view[0].getType());
        File saved = new File(view[0].getData().getPath());
        assertEquals("export-guide.pdf", saved.getName());
        assertArrayEquals(serverFile("publications/export-guide.pdf"), Files.readAllBytes(saved.toPath()));

        // The handbook's file is gone from the portal.
        documents.performItemClick(documents.getChildAt(1), 1, 1);
        Portal.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(guides.getString(R.string.file_not_found), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(guides).getNextStartedActivity());
    }

    static byte[] serverFile(String name) throws Exception {
        try (InputStream in = PortalServer.class.getResourceAsStream("/portal/files/" + name)) {
            assertNotNull(name, in);
            return in.readAllBytes();
        }
    }
}
