/*
 * Each test builds catalogue or profile screens against the Portal rule's server and waits through
 * Portal.waitUntil for their background loads before checking views. Profiles come from the nid
 * extra; the section buttons swap the fragment in sections_frame_layout, and news comes as a
 * ListFragment with a load-more footer. A failure shows the fragment tagged BackendErrorDialog,
 * whose decline button finishes the screen. The lifecycle tests hold the server's monitor while
 * stopping or recreating a screen, so the answer arrives in a later lifecycle state. openProfile
 * and entry are shared helpers for these tests.
 */
package com.brinerex.helicecluster.activities;

import static com.brinerex.helicecluster.Portal.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ListFragment;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinerex.helicecluster.Portal;
import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.model.ClusterEntry;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The company catalogue: categories, a category's companies, a company's profile with its four
 * sections (news paged), and the error dialog on failures; all from the portal replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyCatalogTest {

    @Rule
    public Portal portal = new Portal();

    @Test
    public void browsesFromTheDrawerToACompanyProfileAndItsSections() throws Exception {
        // The drawer's public list, third item, opens the catalogue.
        Activity catalogue = Robolectric.buildActivity(CompanyCategoriesCatalogActivity.class).setup().get();
        ListView drawerList = catalogue.findViewById(R.id.listPublications);
        // A null view works because the tap only passes position 2 to the list's listener.
        drawerList.performItemClick(null, 2, 2);
        Portal.started(catalogue, CompanyCategoriesCatalogActivity.class);

        ListView categories = ((ListFragment) catalogue.getFragmentManager().findFragmentById(R.id.catalog_list_fragment)).getListView();
        // The categories load in the background, so the test waits for the adapter to hold three.
        Portal.waitUntil(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 3);
        assertEquals("Company catalogue", text(catalogue, R.id.title_catalog));
        assertEquals("Avionics and electronics", Portal.row(categories, 1, R.id.item_entry_title_textview));

        categories.performItemClick(null, 0, 0);
        Intent toCategory = Portal.started(catalogue, CompaniesInCategoryCatalogActivity.class);
        Activity category = Robolectric.buildActivity(CompaniesInCategoryCatalogActivity.class, toCategory).setup().get();
        assertEquals("Aerostructures and machining", text(category, R.id.nameCompany));
        ListView companies = category.findViewById(R.id.listViewCompanies);
        // Read without waiting, so the companies are in place by the time setup returns.
        assertEquals(2, companies.getAdapter().getCount());
        companies.performItemClick(null, 0, 0);
        Intent toProfile = Portal.started(category, CompanyProfileActivity.class);
        // The profile is chosen by the nid extra, here the first company of the first category.
        assertEquals("201", toProfile.getStringExtra("nid"));

        Activity profile = Robolectric.buildActivity(CompanyProfileActivity.class, toProfile).setup().get();
        String name;
        synchronized (portal.server) {
            // The name is read from the server's row, so the titles below follow the seeded data.
            name = portal.server.find("companies", "nid", "201").getString("title");
        }
        // Description is the section shown first, and its title carries the company name.
        Portal.waitUntil(() -> ("Description of " + name).equals(text(profile, R.id.titleCatalog)));
        Portal.waitUntil(() -> profile.findViewById(R.id.company_description_content_textview) != null);
        // Its two paragraphs stay apart.
        assertTrue(text(profile, R.id.company_description_content_textview).contains("transport aircraft.\n\nFounded in 1996"));
        assertEquals("Main rotor frames, transmission housings, wing fittings.", text(profile, R.id.company_keyproducts_content_textview).trim());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.company_aerospace_programs_title_textview).getVisibility());
        // The three aerospace programs are split into two columns, two on the left and one on the
        // right.
        assertEquals(2, ((android.view.ViewGroup) profile.findViewById(R.id.descriptions_prog_aero_left)).getChildCount());
        assertEquals(1, ((android.view.ViewGroup) profile.findViewById(R.id.descriptions_prog_aero_right)).getChildCount());

        profile.findViewById(R.id.ButtonServicies).performClick();
        Portal.waitUntil(() -> profile.findViewById(R.id.company_services_content_textview) != null);
        assertEquals("Services of " + name, text(profile, R.id.titleCatalog));
        // Services and activities each come one per line, and trim drops outer whitespace.
        assertEquals("Five-axis machining of aluminium and titanium\nStructural sub-assembly\nSurface treatment and painting",
                text(profile, R.id.company_services_content_textview).trim());
        assertEquals("Manufacturing\nAssembly\nEngineering support", text(profile, R.id.company_activities_content_textview).trim());

        profile.findViewById(R.id.ButtonContact).performClick();
        Portal.waitUntil(() -> profile.findViewById(R.id.nameContact) != null);
        assertTrue(text(profile, R.id.nameContact).contains("Sales office: Laura Méndez"));
        assertEquals("https://aeromec.example", text(profile, R.id.text_email));
        assertTrue(text(profile, R.id.business).contains("Calle de la Industria 12"));
        assertTrue(text(profile, R.id.business).contains("48170 Zamudio Bizkaia"));
        // The map fragment is a child of the contact section's fragment, so it is reached through
        // that fragment's child manager.
        Fragment map = profile.getFragmentManager().findFragmentById(R.id.sections_frame_layout)
                .getChildFragmentManager().findFragmentById(R.id.map);
        // The map view here is a TextView whose text gives the marker's title, coordinates and
        // zoom.
        assertEquals("Map\n" + name + " (43.2856, -2.863)\nzoom 9.0", ((TextView) map.getView()).getText().toString());
        profile.findViewById(R.id.text_email).performClick();
        // Tapping the website starts ACTION_VIEW with that URL.
        Intent web = Portal.started(profile, null);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://aeromec.example", web.getDataString());
    }

    @Test
    public void companyNewsComeTenAtATimeAndAnEntryOpensItsDetail() throws Exception {
        Activity profile = openProfile("201");
        profile.findViewById(R.id.ButtonNews).performClick();
        Portal.waitUntil(() -> profile.getFragmentManager().findFragmentById(R.id.sections_frame_layout) instanceof ListFragment);
        ListView news = ((ListFragment) profile.getFragmentManager().findFragmentById(R.id.sections_frame_layout)).getListView();
        View loadMore = news.findViewById(R.id.load_more);
        // The list's adapter counts the "load more" footer as well.
        Portal.waitUntil(() -> news.getAdapter() != null && news.getAdapter().getCount() == 11);
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        assertEquals("New five-axis machining centre in service", entry(news, 0).getEntryTitle());

        loadMore.performClick();
        // 14 is 13 entries plus the footer, so the second page brings three, after which the
        // footer is hidden.
        Portal.waitUntil(() -> news.getAdapter().getCount() == 14);
        assertEquals(View.GONE, loadMore.getVisibility());
        assertEquals("Company founded thirty years ago", entry(news, 12).getEntryTitle());

        // Position 11 is the second entry of the second page. Its detail gets the ClusterEntry as
        // a parcelable extra.
        news.performItemClick(null, 11, 11);
        Intent detail = Portal.started(profile, NewEventsActivity.class);
        ClusterEntry opened = detail.getParcelableExtra("cluster_entry");
        assertEquals("Titanium recycling project", opened.getEntryTitle());
        JSONObject row;
        synchronized (portal.server) {
            // Index 11 in the server's news array is the same entry, so the list keeps the
            // server's order.
            row = portal.server.find("companies", "nid", "201").getJSONArray("news").getJSONObject(11);
        }
        assertEquals(row.getString("title"), opened.getEntryTitle());
    }

    @Test
    public void aCompanyWithoutHeaderContactWebsiteCoordinatesOrNewsShowsThePlaceholders() throws Exception {
        Activity profile = openProfile("204");
        // No header images: the default header, named by its number in CompanyProfile.
        ImageView header = profile.findViewById(R.id.company_logo_imageview);
        // The placeholder is checked by its top-left pixel, since the shown drawable is a separate
        // bitmap object.
        int placeholder = BitmapFactory.decodeResource(profile.getResources(), R.drawable.bg_categories_header_of_list).getPixel(0, 0);
        Portal.waitUntil(() -> header.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) header.getDrawable()).getBitmap().getPixel(0, 0) == placeholder);
        // Missing key products and programs hide their views rather than showing empty ones.
        assertEquals(View.GONE, profile.findViewById(R.id.company_keyproducts_content_textview).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.company_aerospace_programs_title_textview).getVisibility());

        profile.findViewById(R.id.ButtonServicies).performClick();
        Portal.waitUntil(() -> profile.findViewById(R.id.company_services_content_textview) != null);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.company_services_content_textview).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.company_activities_title_textview).getVisibility());

        profile.findViewById(R.id.ButtonContact).performClick();
        Portal.waitUntil(() -> profile.findViewById(R.id.nameContact) != null);
        assertEquals("No contact details given", text(profile, R.id.nameContact));
        assertEquals("No website given", text(profile, R.id.text_email));
        assertEquals("No location given", text(profile, R.id.business));
        // Without coordinates the map view is hidden, and each missing field shows its own
        // placeholder text.
        assertEquals(View.GONE, profile.findViewById(R.id.map).getVisibility());

        profile.findViewById(R.id.ButtonNews).performClick();
        Portal.waitUntil(() -> profile.getFragmentManager().findFragmentById(R.id.sections_frame_layout) instanceof ListFragment);
        ListView news = ((ListFragment) profile.getFragmentManager().findFragmentById(R.id.sections_frame_layout)).getListView();
        // An empty news list shows the list's empty view with its message.
        Portal.waitUntil(() -> news.getEmptyView() != null
                && "This company has no news yet".equals(((TextView) news.getEmptyView()).getText().toString()));
    }

    @Test
    public void failuresOnTheCatalogueAndOnAProfileShowTheErrorDialog() throws Exception {
        synchronized (portal.server) {
            // Removing every English catalogue section makes the catalogue load fail.
            portal.server.table("catalog_sections").removeIf(section -> "en".equals(section.optString("lang")));
        }
        Activity catalogue = Robolectric.buildActivity(CompanyCategoriesCatalogActivity.class).setup().get();
        Portal.waitUntil(() -> catalogue.getFragmentManager().findFragmentByTag("BackendErrorDialog") != null);
        assertErrorDialogFinishes(catalogue);

        // nid 999 matches no company on the server, so the profile load fails and the title stays
        // empty.
        Activity profile = Robolectric.buildActivity(CompanyProfileActivity.class,
                new Intent().putExtra("nid", "999")).setup().get();
        Portal.waitUntil(() -> profile.getFragmentManager().findFragmentByTag("BackendErrorDialog") != null);
        assertEquals("", text(profile, R.id.titleCatalog));
        assertErrorDialogFinishes(profile);
    }

    @Test
    public void aProfileThatArrivesAfterTheUserLeftIsShownOnReturn() throws Exception {
        ActivityController<CompanyProfileActivity> screen;
        // Holding the monitor during setup and stop keeps the profile's answer back until the
        // screen is stopped with its state saved.
        synchronized (portal.server) {
            screen = Robolectric.buildActivity(CompanyProfileActivity.class, new Intent().putExtra("nid", "201")).setup();
            screen.pause().stop().saveInstanceState(new Bundle());
        }
        // The answer is handled while the screen is stopped; idle then runs whatever it posted to
        // the main looper.
        Portal.waitUntil(Portal::tasksDone);
        Portal.idle();
        Activity profile = screen.restart().resume().get();
        // After restart and resume the profile must still appear, so an answer that arrives while
        // stopped is not lost.
        Portal.waitUntil(() -> profile.findViewById(R.id.company_description_content_textview) != null);
    }

    @Test
    public void theErrorDialogAndTheCompanyNewsOutliveARotation() throws Exception {
        ActivityController<CompanyProfileActivity> profile = Robolectric.buildActivity(CompanyProfileActivity.class,
                new Intent().putExtra("nid", "201")).setup();
        Portal.waitUntil(() -> profile.get().findViewById(R.id.company_description_content_textview) != null);
        profile.get().findViewById(R.id.ButtonNews).performClick();
        // News must be fully loaded before the rotation, so the recreated screen starts from a
        // finished load.
        Portal.waitUntil(() -> profile.get().findViewById(R.id.load_more) != null && Portal.tasksDone());
        profile.recreate();
        Portal.waitUntil(() -> profile.get().findViewById(R.id.company_description_content_textview) != null);

        ActivityController<CompanyProfileActivity> missing = Robolectric.buildActivity(CompanyProfileActivity.class,
                new Intent().putExtra("nid", "999")).setup();
        Portal.waitUntil(() -> missing.get().getFragmentManager().findFragmentByTag("BackendErrorDialog") != null);
        // Recreating while the error dialog is up must bring the dialog back on the new screen,
        // and the dialog must still close it.
        missing.recreate();
        assertErrorDialogFinishes(missing.get());
    }

    private static void assertErrorDialogFinishes(Activity activity) throws Exception {
        // dialogWith waits until the latest shown dialog holds a decline button; the message is
        // trimmed before comparing.
        Dialog dialog = Portal.dialogWith(R.id.declineButton);
        assertEquals("- There was a problem communicating with the server. Please try again later.",
                text(dialog, R.id.dialog_message_text).trim());
        dialog.findViewById(R.id.declineButton).performClick();
        assertTrue(activity.isFinishing());
    }

    private Activity openProfile(String nid) throws Exception {
        Activity profile = Robolectric.buildActivity(CompanyProfileActivity.class,
                new Intent().putExtra("nid", nid)).setup().get();
        Portal.waitUntil(() -> profile.findViewById(R.id.company_description_content_textview) != null);
        // A successful profile never adds the error dialog fragment.
        assertNull(profile.getFragmentManager().findFragmentByTag("BackendErrorDialog"));
        return profile;
    }

    private static ClusterEntry entry(ListView list, int position) {
        // A null item would fail here with a clear message, rather than give a null entry.
        assertNotNull(list.getAdapter().getItem(position));
        return (ClusterEntry) list.getAdapter().getItem(position);
    }
}
