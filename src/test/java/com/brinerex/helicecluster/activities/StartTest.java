/*
 * Checks the launch path from SplashActivity to MainActivity against the Portal rule's server: the
 * home calendar's marked days, the news list, push registration after sign-in, and the no-network
 * dialog. Its static helpers, shared with HomeTest and DrawerTest, follow the splash's started
 * intent into MainActivity and compare the days the server has agenda entries for with the days
 * the calendar grid marks.
 */
package com.brinerex.helicecluster.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.brinerex.helicecluster.HeliceApplication;
import com.brinerex.helicecluster.Portal;
import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.fragments.RssListEventsFragment;
import com.brinerex.helicecluster.model.ClusterEntry;
import com.tyczj.extendedcalendarview.Day;
import com.tyczj.extendedcalendarview.ExtendedCalendarView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.TreeSet;

/** The launcher's checks, then the home screen with the month's agenda and the news. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public Portal portal = new Portal();

    @Test
    public void launchOpensHomeWithTheMonthsAgendaAndTheNews() throws Exception {
        MainActivity main = openHome();

        TreeSet<Integer> expected = agendaDays(portal, YearMonth.now());
        // The non-empty check keeps the equality from passing when the fixture has no agenda in
        // the current month and the calendar marks nothing.
        assertFalse(expected.isEmpty());
        assertEquals(expected, markedDays(main));

        ListAdapter news = newsList(main).getListAdapter();
        assertEquals(3, news.getCount());
        assertEquals("Three new companies join the cluster", ((ClusterEntry) news.getItem(0)).getEntryTitle());
    }

    @Test
    public void aSignedInLaunchRegistersTheDeviceForPush() throws Exception {
        portal.signIn();
        openHome();
        String token = app().getSession().getPushDeviceToken();
        synchronized (portal.server) {
            // The registration row must match both the uid and the push token the app's session
            // holds.
            assertTrue(portal.server.table("push_registrations").stream()
                    .anyMatch(r -> r.optString("uid").equals("7") && r.optString("token").equals(token)));
        }
    }

    @Test
    public void withoutANetworkTheLaunchSaysSoAndClosesOnTheButton() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the splash report no connection before it starts anything.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("No connection", Portal.text(dialog, R.id.dialog_generic_title));
        assertNull(shadowOf(splash).getNextStartedActivity());
        dialog.findViewById(R.id.dialog_generic_button).performClick();
        assertTrue(splash.isFinishing());
    }

    // ------------------------------------------------------------------ shared with HomeTest and DrawerTest

    /** Launches SplashActivity, follows it to MainActivity and waits for the month's marks and the news. */
    static MainActivity openHome() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("Version 1.0", Portal.text(splash, R.id.app_version_name_splash_text_view));
        Intent next = Portal.started(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The calendar marks and the news adapter are awaited together, so callers find both in
        // place.
        Portal.waitUntil(() -> !markedDays(main).isEmpty() && newsList(main).getListAdapter() != null);
        return main;
    }

    /** The days of a month that have agenda entries on the server in the device's language (en) or in any (und). */
    static TreeSet<Integer> agendaDays(Portal portal, YearMonth month) throws Exception {
        TreeSet<Integer> days = new TreeSet<>();
        synchronized (portal.server) {
            for (JSONObject row : portal.server.table("agenda")) {
                // LocalDate.parse takes ISO yyyy-MM-dd text and throws on anything else, which
                // fails the test.
                LocalDate date = LocalDate.parse(row.getString("date"));
                // Any language but es counts; for example, two rows on the 3rd and one on the 17th
                // give {3, 17}, since the set keeps each day once and in order.
                if (YearMonth.from(date).equals(month) && !row.getString("lang").equals("es")) {
                    days.add(date.getDayOfMonth());
                }
            }
        }
        return days;
    }

    static TreeSet<Integer> markedDays(Activity main) {
        GridView grid = calendarGrid(main);
        TreeSet<Integer> days = new TreeSet<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Day day = (Day) grid.getAdapter().getItem(i);
            // Null cells of the grid are skipped, and only days with events are collected.
            if (day != null && day.hasEvents()) {
                days.add(day.getDay());
            }
        }
        return days;
    }

    static GridView calendarGrid(Activity main) {
        // The grid is taken as the view's third child, index 2; any other child order in
        // ExtendedCalendarView would make this cast throw.
        return (GridView) ((ExtendedCalendarView) main.findViewById(R.id.calendar)).getChildAt(2);
    }

    static RssListEventsFragment newsList(Activity main) {
        // The news fragment is looked up in the framework FragmentManager, not the support one the
        // survey pager uses.
        return (RssListEventsFragment) main.getFragmentManager().findFragmentById(R.id.newsListFragment);
    }

    private static HeliceApplication app() {
        return (HeliceApplication) RuntimeEnvironment.getApplication();
    }
}
