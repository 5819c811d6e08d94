package com.brinerex.helicecluster.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import com.brinerex.helicecluster.Portal;
import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.view.DrawerItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The drawer's lists, signed out and signed in. What each item opens is checked by the
 * tests of the screens it leads to, which start from it.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Rule
    public Portal portal = new Portal();

    @Test
    public void opensWithThePublicItemsSignedOutAndShowsTheMembersItemsSignedIn() throws Exception {
        // Opened as the drawer's "Agenda" item opens it: no extras, so it loads the month itself.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Portal.waitUntil(() -> !StartTest.markedDays(main).isEmpty());
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        shadowOf(main).clickMenuItem(android.R.id.home);
        for (int frame = 0; frame < 30; frame++) { // the slide-in animation, frame by frame
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        assertEquals(List.of("Agenda", "Publications", "Company catalogue"), shown(main, R.id.listPublications));
        assertEquals(List.of("Sign in", "Register"), shown(main, R.id.listuser));
        assertEquals(List.of(), shown(main, R.id.listuserRegister));
        assertEquals(List.of(), shown(main, R.id.listsession));
        assertEquals(View.GONE, main.findViewById(R.id.session).getVisibility());

        portal.signIn();
        MainActivity signedIn = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(List.of("Agenda", "Publications", "Company catalogue"), shown(signedIn, R.id.listPublications));
        assertEquals(List.of(), shown(signedIn, R.id.listuser));
        assertEquals(List.of("Surveys", "Messages", "Consults", "My profile", "Contacts", "CVs"),
                shown(signedIn, R.id.listuserRegister));
        assertEquals(List.of("Sign out"), shown(signedIn, R.id.listsession));
    }

    /** The titles of a drawer list, or none when the list is hidden. */
    private static List<String> shown(Activity activity, int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        List<String> titles = new ArrayList<>();
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++) {
            titles.add(((DrawerItem) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }
}
