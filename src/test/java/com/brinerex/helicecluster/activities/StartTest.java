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
import android.widget.TextView;

import com.brinerex.helicecluster.HeliceApplication;
import com.brinerex.helicecluster.Portal;
import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.fragments.RssListEventsFragment;
import com.brinerex.helicecluster.model.ClusterEntry;
import com.brinerex.helicecluster.model.Session;
import com.brinerex.helicecluster.webservice.ResponseWebservice;
import com.brinerex.helicecluster.webservice.Webservice;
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
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import portal.PortalServer;

/** Job 1: the launcher's checks, then the home screen with the month's agenda and the news. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public Portal portal = new Portal();

    @Test
    public void launchOpensHomeWithTheMonthsAgendaAndTheNews() throws Exception {
        MainActivity main = openHome(portal);

        TreeSet<Integer> expected = agendaDays(portal, YearMonth.now());
        assertFalse(expected.isEmpty());
        assertEquals(expected, markedDays(main));

        ListAdapter news = newsList(main).getListAdapter();
        assertEquals(3, news.getCount());
        assertEquals("Three new companies join the cluster", ((ClusterEntry) news.getItem(0)).getEntryTitle());
    }

    @Test
    public void signedInLaunchRegistersPushAndAnExpiredSessionLeadsToSignIn() throws Exception {
        signIn(portal);
        openHome(portal);
        synchronized (portal.server) {
            List<JSONObject> pushes = table(portal.server, "push_registrations");
            String token = app().getSession().getPushDeviceToken();
            assertTrue(pushes.stream().anyMatch(r -> r.optString("uid").equals("7") && r.optString("token").equals(token)));
        }

        // The server forgets the session: the next launch says so and offers to sign in again.
        synchronized (portal.server) {
            sessions(portal.server).clear();
        }
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Portal.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.notification_session_expired_dialog_message_text),
                ((TextView) dialog.findViewById(R.id.dialog_message_text)).getText().toString());
        assertFalse(app().getSession().getLoggedIn());
        dialog.findViewById(R.id.declineButton).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("login_activity_called_from_session_expired"));
    }

    @Test
    public void withoutANetworkTheLaunchSaysSoAndClosesOnTheButton() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("No connection", ((TextView) dialog.findViewById(R.id.dialog_generic_title)).getText().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
        dialog.findViewById(R.id.dialog_generic_button).performClick();
        assertTrue(splash.isFinishing());
    }

    // ------------------------------------------------------------------ shared with HomeTest

    /** Launches SplashActivity, follows it to MainActivity and waits for the month's marks and the news. */
    static MainActivity openHome(Portal portal) throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) splash.findViewById(R.id.app_version_name_splash_text_view)).getText().toString());
        Intent[] next = new Intent[1];
        Portal.waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(splash.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        Portal.waitUntil(() -> !markedDays(main).isEmpty() && newsList(main).getListAdapter() != null);
        return main;
    }

    /** The days of a month that have agenda entries on the server in the device's language (en) or in any (und). */
    static TreeSet<Integer> agendaDays(Portal portal, YearMonth month) throws Exception {
        TreeSet<Integer> days = new TreeSet<>();
        for (JSONObject row : table(portal.server, "agenda")) {
            LocalDate date = LocalDate.parse(row.getString("date"));
            if (YearMonth.from(date).equals(month) && !row.getString("lang").equals("es")) {
                days.add(date.getDayOfMonth());
            }
        }
        return days;
    }

    static TreeSet<Integer> markedDays(Activity main) {
        ExtendedCalendarView calendar = (ExtendedCalendarView) main.findViewById(R.id.calendar);
        GridView grid = (GridView) calendar.getChildAt(2);
        TreeSet<Integer> days = new TreeSet<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Day day = (Day) grid.getAdapter().getItem(i);
            if (day != null && day.hasEvents()) {
                days.add(day.getDay());
            }
        }
        return days;
    }

    static RssListEventsFragment newsList(Activity main) {
        return (RssListEventsFragment) main.getFragmentManager().findFragmentById(R.id.newsListFragment);
    }

    static HeliceApplication app() {
        return (HeliceApplication) RuntimeEnvironment.getApplication();
    }

    /** Signs the seed member in through the portal and stores the session as the app's login does. */
    static void signIn(Portal portal) throws Exception {
        ResponseWebservice response = Webservice.requestLogin("member@cluster.example", "cluster2026");
        JSONObject json = new JSONObject(response.getResponse());
        Session session = new Session();
        session.setEmail("member@cluster.example");
        session.setId(json.getString("sessid"));
        session.setName(json.getString("session_name"));
        session.setToken(json.getString("token"));
        session.setUserId(json.getJSONObject("user").getString("uid"));
        session.setLoggedIn(true);
        app().setSession(session);
    }

    @SuppressWarnings("unchecked")
    static List<JSONObject> table(PortalServer server, String name) throws Exception {
        java.lang.reflect.Method table = PortalServer.class.getDeclaredMethod("table", String.class);
        table.setAccessible(true);
        synchronized (server) {
            return new ArrayList<>((List<JSONObject>) table.invoke(server, name));
        }
    }

    static java.util.Map<?, ?> sessions(PortalServer server) throws Exception {
        java.lang.reflect.Field sessions = PortalServer.class.getDeclaredField("sessions");
        sessions.setAccessible(true);
        return (java.util.Map<?, ?>) sessions.get(server);
    }
}
