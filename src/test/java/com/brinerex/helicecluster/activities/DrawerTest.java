package com.brinerex.helicecluster.activities;

import static com.brinerex.helicecluster.activities.StartTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import java.util.Arrays;
import java.util.List;

/** Job 3: the drawer's lists, signed out and signed in. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Rule
    public Portal portal = new Portal();

    @Test
    public void signedOutTheDrawerOpensWithThePublicItemsAndSignInOrRegister() throws Exception {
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

        assertEquals(Arrays.asList("Agenda", "Publications", "Company catalogue"), shown(main, R.id.listPublications));
        assertEquals(Arrays.asList("Sign in", "Register"), shown(main, R.id.listuser));
        assertEquals(Arrays.asList(), shown(main, R.id.listuserRegister));
        assertEquals(Arrays.asList(), shown(main, R.id.listsession));
        assertEquals(View.GONE, main.findViewById(R.id.session).getVisibility());

        tap(main, R.id.listPublications, 1);
        assertEquals(ClusterPublicationsActivity.class.getName(), started(main));
        assertFalse(main.isFinishing());
        tap(main, R.id.listuser, 0);
        assertEquals(LoginActivity.class.getName(), started(main));
        tap(main, R.id.listuser, 1);
        assertEquals(RegisterNewUserActivity.class.getName(), started(main));
    }

    @Test
    public void signedInTheDrawerShowsTheMembersItemsAndSignOut() throws Exception {
        signIn(portal);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(Arrays.asList("Agenda", "Publications", "Company catalogue"), shown(main, R.id.listPublications));
        assertEquals(Arrays.asList(), shown(main, R.id.listuser));
        assertEquals(Arrays.asList("Surveys", "Messages", "Consults", "My profile", "Contacts", "CVs"),
                shown(main, R.id.listuserRegister));
        assertEquals(Arrays.asList("Sign out"), shown(main, R.id.listsession));

        tap(main, R.id.listuserRegister, 3);
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("member@cluster.example", profile.getStringExtra("emailLogin"));
        assertTrue(profile.getBooleanExtra("user_profile_is_own_profile", false));
        tap(main, R.id.listuserRegister, 5);
        assertEquals(SearchCurriculumsActivity.class.getName(), started(main));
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

    private static void tap(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
