package com.brinerex.helicecluster.activities;

import static com.brinerex.helicecluster.activities.LoginTest.dialogWith;
import static com.brinerex.helicecluster.activities.LoginTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import android.support.v4.widget.DrawerLayout;

import com.brinerex.helicecluster.HeliceApplication;
import com.brinerex.helicecluster.Portal;
import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.model.Session;
import com.brinerex.helicecluster.webservice.Webservice;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A session the server no longer knows (splash → expiry dialog → sign-in screen), and signing out
 * from the drawer of both drawer bases.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Rule
    public Portal portal = new Portal();

    private final HeliceApplication app = (HeliceApplication) RuntimeEnvironment.getApplication();

    @Test
    public void anExpiredSessionLeadsFromTheSplashToTheSignInScreen() throws Exception {
        Session stale = new Session();
        stale.setEmail("member@cluster.example");
        stale.setName("SESSgone");
        stale.setId("gone");
        stale.setToken("gone");
        stale.setUserId("7");
        stale.setLoggedIn(true);
        app.setSession(stale);

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog expired = dialogWith(R.id.dialog_title_text);
        assertEquals("Your session has expired. Please sign in again.", text(expired, R.id.dialog_message_text));
        assertFalse(app.getSession().getLoggedIn());
        expired.findViewById(R.id.declineButton).performClick();
        assertTrue(splash.isFinishing());
        Intent toLogin = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        Activity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        Portal.waitUntil(() -> "Your session has expired. Please sign in again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(app.getSharedPreferences(HeliceApplication.PREFS, 0).getBoolean("logged_in", true));
        login.onBackPressed();
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signingOutAsksFirstOnBothDrawerBases() throws Exception {
        signOutAsksFirst(CompanyCategoriesCatalogActivity.class);
        signOutAsksFirst(FragmentDrawerScreen.class);
    }

    private void signOutAsksFirst(Class<? extends Activity> screenClass) throws Exception {
        Session session = signIn();
        Activity screen = Robolectric.buildActivity(screenClass).setup().get();
        ListView signOut = screen.findViewById(R.id.listsession);
        assertEquals(View.VISIBLE, signOut.getVisibility());

        signOut.performItemClick(null, 0, 0);
        Dialog ask = dialogWith(R.id.cancel_dialog_button);
        assertEquals("Do you want to sign out?", text(ask, R.id.dialog_message_text));
        ask.findViewById(R.id.cancel_dialog_button).performClick();
        assertFalse(ask.isShowing());
        // No sign-out task started: it would have shown its progress dialog on the way.
        assertSame(ask, ShadowDialog.getLatestDialog());
        assertTrue(app.getSession().getLoggedIn());
        assertEquals(200, probe(session));

        signOut.performItemClick(null, 0, 0);
        Dialog again = dialogWith(R.id.accept_dialog_button);
        again.findViewById(R.id.accept_dialog_button).performClick();
        Portal.waitUntil(screen::isFinishing);
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
        assertFalse(app.getSession().getLoggedIn());
        assertEquals(401, probe(session));

        Activity after = Robolectric.buildActivity(CompanyCategoriesCatalogActivity.class).setup().get();
        assertEquals(View.VISIBLE, after.findViewById(R.id.listuser).getVisibility());
        assertEquals(View.GONE, after.findViewById(R.id.listsession).getVisibility());
    }

    /** Signs in through the app's own login call and stores the session as the login task does. */
    private Session signIn() throws Exception {
        JSONObject answer = new JSONObject(Webservice.requestLogin("member@cluster.example", "cluster2026").getResponse());
        Session session = new Session();
        session.setEmail("member@cluster.example");
        session.setId(answer.getString("sessid"));
        session.setName(answer.getString("session_name"));
        session.setToken(answer.getString("token"));
        session.setUserId(answer.getJSONObject("user").getString("uid"));
        session.setLoggedIn(true);
        app.setSession(session);
        Session copy = new Session();
        copy.setId(session.getId());
        copy.setName(session.getName());
        copy.setToken(session.getToken());
        return copy;
    }

    /** The status of the session probe the splash makes, sent with this session's cookie and token. */
    private int probe(Session session) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(portal.server.getUrl()
                + "/api-v1/app_encuestas?estado_encuesta=&offset=1&numero_elementos=0").openConnection();
        connection.setRequestProperty("Cookie", session.getName() + "=" + session.getId());
        connection.setRequestProperty("X-CSRF-Token", session.getToken());
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    /** A screen on the support-library drawer base, laid out as the brief's drawer shape. */
    public static class FragmentDrawerScreen extends BaseFragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            DrawerLayout drawer = new DrawerLayout(this);
            drawer.setId(R.id.drawer_layout);
            drawer.addView(new LinearLayout(this), new DrawerLayout.LayoutParams(-1, -1));
            getLayoutInflater().inflate(R.layout.drawer_panel, drawer, true);
            setContentView(drawer);
        }
    }
}
