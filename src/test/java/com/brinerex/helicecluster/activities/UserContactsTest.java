/*
 * Drives the contacts screens under Robolectric against the Portal rule's server, signed in as
 * user 7 before each test. The tests page the own contact list with its load-more footer, delete a
 * contact through the profile screen, and search the cluster's members with country and technology
 * filters to add the checked ones. Each change is checked twice: in the user's record on the
 * server, and in the list the contacts screen reloads once it receives the child screen's result.
 * Screens load in the background, so every check waits through Portal.waitUntil, and every read of
 * server data holds the server's lock.
 */
package com.brinerex.helicecluster.activities;

import static com.brinerex.helicecluster.Portal.choose;
import static com.brinerex.helicecluster.Portal.text;
import static com.brinerex.helicecluster.activities.ClusterMessagesTest.tapLoadMoreTwice;
import static com.brinerex.helicecluster.activities.UserProfileTest.showProfile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListFragment;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brinerex.helicecluster.Portal;
import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.model.ContactEntry;

import org.json.JSONArray;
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

/** The own contacts, deleting one, searching the cluster's members and adding them. */
@RunWith(RobolectricTestRunner.class)
public class UserContactsTest {

    /**
     * The rule supplies the server whose records the tests read and change through portal.server.
     */
    @Rule
    public Portal portal = new Portal();

    @Before
    public void signIn() throws Exception {
        // Runs before every test, so the contact calls act for user 7, whose record holds the
        // contacts array checked below.
        portal.signIn();
    }

    @Test
    public void theOwnContactsArePagedAndADeletedOneLeavesServerAndList() throws Exception {
        // The helper has already waited for the first page of 10 and checked that the footer is
        // visible.
        UserContactsActivity contacts = openContactsFromTheDrawer();
        ListView list = contacts.findViewById(R.id.fragment_contact_list_listview);
        // The latest added first, 10 per page.
        assertEquals(List.of("Lucia Fernandez", "Thomas Wright", "Sofia Bianchi", "Carlos Lopez", "Emma Clarke",
                "Joao Silva", "Anna Schmidt", "Giulia Rossi", "Hans Weber", "Pierre Durand"), names(list));
        // Lucia Fernandez has no picture: the default one, named by its number in UserProfilePicture.
        assertEquals("drawable://" + R.drawable.profile_icon, ((ContactEntry) list.getAdapter().getItem(0)).getImage());
        // The tenth row's picture URL ends in member-10.png, the server's file for Pierre Durand.
        assertEquals(picture("member-10.png"), ((ContactEntry) list.getAdapter().getItem(9)).getImage());
        // With 11 contacts the second page holds a single row, so the footer hides once it loads.
        contacts.findViewById(R.id.load_more).performClick();
        Portal.waitUntil(() -> names(list).size() == 11);
        assertEquals("Laura Martin", names(list).get(10));
        assertEquals(View.GONE, contacts.findViewById(R.id.load_more).getVisibility());

        // Pierre Durand's profile, with Delete (and no Edit); confirming deletes him.
        list.performItemClick(null, 9, 9);
        // The row tap starts the profile for a result, and the same intent goes back to
        // receiveResult below so Robolectric can match the answer to its request.
        Intent opened = shadowOf(contacts).getNextStartedActivityForResult().intent;
        UserProfileActivity profile = showProfile(opened);
        assertEquals("Pierre Durand", text(profile, R.id.titleProfile));
        // A contact's profile offers no Edit; its Delete item is clicked next.
        assertNull(shadowOf(profile).getOptionsMenu().findItem(R.id.menu_edit));
        shadowOf(profile).clickMenuItem(R.id.menu_discard_contact_action);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Delete this contact?", text(confirm, R.id.dialog_title_text));
        confirm.findViewById(R.id.accept_dialog_button).performClick();
        // Waiting for the profile to finish gives the delete time to reach the server before its
        // record is read.
        Portal.waitUntil(profile::isFinishing);
        synchronized (portal.server) {
            // The server keeps contacts oldest first, while the list shows them newest first.
            // Laura Martin ("9") is the oldest and Pierre Durand ("10") the next, so he was row 9
            // and she sat alone on page two. With "10" removed, ten ids remain.
            assertEquals("[\"9\",\"11\",\"12\",\"13\",\"14\",\"15\",\"16\",\"17\",\"18\",\"19\"]",
                    portal.server.find("users", "uid", "7").getJSONArray("contacts").toString());
        }

        // Hands back the profile's own result code, as the system would when it finishes, so the
        // contacts screen reloads.
        shadowOf(contacts).receiveResult(opened, shadowOf(profile).getResultCode(), null);
        // Ten contacts now fit one page, so Laura Martin moves up from page two to index 9.
        Portal.waitUntil(() -> names(list).size() == 10 && !names(list).contains("Pierre Durand"));
        assertEquals("Laura Martin", names(list).get(9));
    }

    @Test
    public void aRecreatedListStillLoadsMoreOnceAndDeletingTheLastContactEmptiesIt() throws Exception {
        // setup() runs create, start and resume; the first page has to arrive before recreate() so
        // the recreation happens on a loaded list.
        ActivityController<UserContactsActivity> screen = Robolectric.buildActivity(UserContactsActivity.class).setup();
        Portal.waitUntil(() -> names(screen.get().findViewById(R.id.fragment_contact_list_listview)).size() == 10);
        UserContactsActivity contacts = screen.recreate().get();
        ListView list = contacts.findViewById(R.id.fragment_contact_list_listview);
        // 11 is the whole list, the ten first-page rows plus Laura Martin; the recreated screen
        // must still page up to it.
        tapLoadMoreTwice(list, 11);
        assertEquals("Laura Martin", names(list).get(10));

        // Tapping the first row only produces the request intent; the profile itself is never
        // shown here.
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(contacts).getNextStartedActivityForResult().intent;
        synchronized (portal.server) { // as if the profile's Delete had left no contact
            portal.server.find("users", "uid", "7").put("contacts", new JSONArray());
        }
        // RESULT_OK makes the contacts screen fetch its list again, now from the emptied array.
        shadowOf(contacts).receiveResult(opened, Activity.RESULT_OK, null);
        // Portal.tasksDone waits for the background fetch to end, and Portal.idle then runs queued
        // main-thread work, so the check sees the list as it is after the reload.
        Portal.waitUntil(Portal::tasksDone);
        Portal.idle();
        // An empty contacts array yields no rows; names() also leaves out the footer.
        assertEquals(List.of(), names(list));
    }

    @Test
    public void aSearchByCountryAndTechnologyShowsJustTheMatchesAndAddsTheCheckedOnes() throws Exception {
        UserContactsActivity contacts = openContactsFromTheDrawer();
        ListView ownList = contacts.findViewById(R.id.fragment_contact_list_listview);
        // The search item starts the search screen for a result. The test builds that screen from
        // the started intent and later returns its result with the same intent.
        shadowOf(contacts).clickMenuItem(R.id.menu_search_action);
        Intent searchIntent = shadowOf(contacts).getNextStartedActivityForResult().intent;
        SearchContactsFromClusterActivity search = Robolectric.buildActivity(SearchContactsFromClusterActivity.class, searchIntent).setup().get();
        // Before any filter: the cluster's members, 10 a page.
        Portal.waitUntil(() -> results(search) != null && names(results(search)).size() == 10);

        // The country is chosen first, then the technology; both choices show in their text views
        // before the search runs.
        search.findViewById(R.id.configure_countryfilter_imagebutton).performClick();
        choose("No selection", "France");
        search.findViewById(R.id.configure_technologyfilter_imagebutton).performClick();
        choose(null, "Composite materials");
        assertEquals("France", text(search, R.id.activity_search_contacts_selected_country_textview));
        assertEquals("Composite materials", text(search, R.id.activity_search_contacts_selected_techs_textview));
        search.findViewById(R.id.activity_search_contacts_search_button).performClick();
        // Only three members match France together with Composite materials, and Pierre Durand,
        // already a contact, is among them.
        Portal.waitUntil(() -> names(results(search)).equals(List.of("Claire Moreau", "Julien Petit", "Pierre Durand")));
        // Claire Moreau's picture is member-20.png, and her id "20" is the one appended to the
        // contacts below.
        assertEquals(picture("member-20.png"), ((ContactEntry) results(search).getAdapter().getItem(0)).getImage());

        // Nothing checked: the toast, and nothing is sent.
        shadowOf(search).clickMenuItem(R.id.menu_add_contact_action);
        assertEquals("Check the members you want to add first", ShadowToast.getTextOfLatestToast());
        // With nothing checked, the screen stays open.
        assertFalse(search.isFinishing());

        // A row opens the member's profile without Delete.
        ListView found = results(search);
        found.performItemClick(null, 0, 0);
        // The profile is started plainly, not for a result, so getNextStartedActivity finds it.
        Intent profileIntent = shadowOf(search).getNextStartedActivity();
        assertEquals("claire.moreau@cluster.example", profileIntent.getStringExtra(UserProfileActivity.ARG_USER_PROFILE_EMAIL));
        // The default of true makes this fail if the extra is missing, so it proves the flag is
        // sent as false.
        assertFalse(profileIntent.getBooleanExtra(UserProfileActivity.ARG_USER_PROFILE_THIS_PROFILE_CAN_BE_DELETED, true));

        // Checks Claire Moreau and Julien Petit, rows 0 and 1.
        check(found, 0);
        check(found, 1);
        shadowOf(search).clickMenuItem(R.id.menu_add_contact_action);
        Portal.waitUntil(search::isFinishing);
        // Adding ends with the search screen finishing with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        synchronized (portal.server) {
            JSONArray own = portal.server.find("users", "uid", "7").getJSONArray("contacts");
            // The 11 contacts plus the two new ones. The new ids are appended in row order: "20"
            // at index 11 and "21" at index 12.
            assertEquals(13, own.length());
            assertEquals("20", own.getString(11));
            assertEquals("21", own.getString(12));
        }

        // Handing the search result to the contacts screen makes it reload. Newest first, Julien
        // Petit ("21") leads and Claire Moreau ("20") follows.
        shadowOf(contacts).receiveResult(searchIntent, Activity.RESULT_OK, null);
        Portal.waitUntil(() -> names(ownList).get(0).equals("Julien Petit"));
        assertEquals("Claire Moreau", names(ownList).get(1));
    }

    @Test
    public void noSelectionClearsTheCountryFilter() throws Exception {
        SearchContactsFromClusterActivity search;
        synchronized (portal.server) { // taps before the countries and technologies arrive do nothing
            search = Robolectric.buildActivity(SearchContactsFromClusterActivity.class).setup().get();
            search.findViewById(R.id.configure_countryfilter_imagebutton).performClick();
            search.findViewById(R.id.configure_technologyfilter_imagebutton).performClick();
        }
        // Releasing the lock lets the server answer; a full first page shows that the search
        // screen loaded despite the early taps.
        Portal.waitUntil(() -> results(search) != null && names(results(search)).size() == 10);
        search.findViewById(R.id.configure_countryfilter_imagebutton).performClick();
        // Portugal matches a single member.
        choose("No selection", "Portugal");
        search.findViewById(R.id.activity_search_contacts_search_button).performClick();
        Portal.waitUntil(() -> names(results(search)).equals(List.of("Joao Silva")));

        search.findViewById(R.id.configure_countryfilter_imagebutton).performClick();
        // Picking "No selection" clears the country shown, and the next search is unfiltered
        // again, giving a full page of 10.
        choose("No selection", "No selection");
        assertEquals("", text(search, R.id.activity_search_contacts_selected_country_textview));
        search.findViewById(R.id.activity_search_contacts_search_button).performClick();
        Portal.waitUntil(() -> names(results(search)).size() == 10);
    }

    @Test
    public void theSearchResultsOutliveARotation() throws Exception {
        ActivityController<SearchContactsFromClusterActivity> search = Robolectric.buildActivity(SearchContactsFromClusterActivity.class).setup();
        Portal.waitUntil(() -> results(search.get()) != null && names(results(search.get())).size() == 10);
        // recreate() rebuilds the activity and its fragment, and the results must be there again
        // without a new search.
        search.recreate();
        Portal.waitUntil(() -> results(search.get()) != null && names(results(search.get())).size() == 10);
    }

    // ---------------------------------------------------------------------------------- helpers

    /** The drawer's members item 4 (contacts), from a drawer screen; waits for the first page. */
    private static UserContactsActivity openContactsFromTheDrawer() throws Exception {
        // Any contacts screen carries the drawer; this one serves only to tap the drawer's item.
        UserContactsActivity drawerScreen = Robolectric.buildActivity(UserContactsActivity.class).setup().get();
        ListView membersItems = drawerScreen.findViewById(R.id.listuserRegister);
        membersItems.performItemClick(null, 4, 4);
        // Portal.started gives the intent that the drawer tap started, and a second contacts
        // screen is built from it.
        Intent intent = Portal.started(drawerScreen, UserContactsActivity.class);
        UserContactsActivity contacts = Robolectric.buildActivity(UserContactsActivity.class, intent).setup().get();
        ListView list = contacts.findViewById(R.id.fragment_contact_list_listview);
        Portal.waitUntil(() -> names(list).size() == 10);
        // With more than 10 contacts, the footer stays visible after the first page.
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.load_more).getVisibility());
        return contacts;
    }

    /** The address the server gives a member's picture. */
    private String picture(String file) {
        // Built on the server's base URL, so "member-10.png" becomes that URL followed by
        // /sites/portal.example/files/pictures/member-10.png.
        return portal.server.getUrl() + "/sites/portal.example/files/pictures/" + file;
    }

    private static ListView results(Activity search) {
        // The search screen shows its results in the fragment in R.id.fragment_container. The
        // result is null while the fragment or its view is missing, so callers test for null
        // before reading names.
        ListFragment fragment = (ListFragment) search.getFragmentManager().findFragmentById(R.id.fragment_container);
        return fragment == null || fragment.getView() == null ? null : fragment.getListView();
    }

    /** The names of the contact rows (the "load more" footer left out). */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A null adapter, when the list is not filled yet, yields an empty list instead of an
        // exception.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Rows that are not a ContactEntry, such as the footer, are skipped.
            if (adapter.getItem(i) instanceof ContactEntry) {
                ContactEntry entry = (ContactEntry) adapter.getItem(i);
                names.add(entry.getFirstName() + " " + entry.getLastName());
            }
        }
        return names;
    }

    /** Checks the row's check box, as a tap on it does. */
    private static void check(ListView list, int position) {
        // getView with no view to reuse inflates a fresh row bound to that position. The box must
        // be visible before the click, so this fails on rows that offer no check.
        View row = list.getAdapter().getView(position, null, list);
        CheckBox box = row.findViewById(R.id.item_entry_checkbox);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.performClick();
    }
}
