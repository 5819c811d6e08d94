/*
 * Checks two session paths against the Portal rule's server. The first is a launch with a session
 * id the server doesn't know, which goes from the splash through an expiry dialog to the sign-in
 * screen. The second is signing out from the drawer. signOutAsksFirst runs the sign-out flow on
 * one screen class and is called once per drawer base, signing in afresh each time. It keeps a
 * copy of the session's name, id and token so the server can be asked about that session after the
 * app has dropped it.
 */
package com.brinerex.helicecluster.activities;

import static com.brinerex.helicecluster.Portal.dialogWith;
import static com.brinerex.helicecluster.Portal.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.brinerex.helicecluster.HeliceApplication;
import com.brinerex.helicecluster.Portal;
import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.model.Session;
import com.brinerex.helicecluster.webservice.Webservice;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
        // signIn returns the app's own session, so changing its id here is what the splash then
        // sends.
        portal.signIn().setId("gone"); // a session the server does not know

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog expired = dialogWith(R.id.dialog_title_text);
        assertEquals("Your session has expired. Please sign in again.", text(expired, R.id.dialog_message_text));
        // The session is already marked signed out while the dialog is up, before any button is
        // pressed.
        assertFalse(app.getSession().getLoggedIn());
        expired.findViewById(R.id.declineButton).performClick();
        assertTrue(splash.isFinishing());
        Intent toLogin = Portal.started(splash, LoginActivity.class);

        Activity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        Portal.waitForToast("Your session has expired. Please sign in again.");
        // The default of true makes a missing key fail the check too; only a stored false passes.
        assertFalse(app.getSharedPreferences(HeliceApplication.PREFS, 0).getBoolean("logged_in", true));
        // Back from the sign-in screen leads to the home screen rather than to the splash.
        login.onBackPressed();
        assertTrue(login.isFinishing());
        Portal.started(login, MainActivity.class);
    }

    @Test
    public void signingOutAsksFirstOnBothDrawerBases() throws Exception {
        signOutAsksFirst(CompanyCategoriesCatalogActivity.class);
        signOutAsksFirst(ClusterSurveysPagerActivity.class);
    }

    @Test
    public void signingOutWithoutNetworkStillLeavesForTheHomeScreen() throws Exception {
        portal.signIn();
        Activity screen = Robolectric.buildActivity(CompanyCategoriesCatalogActivity.class).setup().get();
        // Loading finishes before going offline, so only the sign-out request meets the missing
        // network.
        Portal.waitUntil(Portal::tasksDone);
        Portal.offline();
        ((ListView) screen.findViewById(R.id.listsession)).performItemClick(null, 0, 0);
        dialogWith(R.id.accept_dialog_button).findViewById(R.id.accept_dialog_button).performClick();
        Portal.waitUntil(screen::isFinishing);
        Portal.started(screen, MainActivity.class);
        assertFalse(app.getSession().getLoggedIn());
    }

    private void signOutAsksFirst(Class<? extends Activity> screenClass) throws Exception {
        Session session = portal.signIn();
        // A separate Session copies the credentials because signing out leaves the app's session
        // signed out; the copy is put back at the end to ask the server whether it still accepts
        // them.
        Session kept = new Session();
        kept.setName(session.getName());
        kept.setId(session.getId());
        kept.setToken(session.getToken());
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
        // Declining leaves the server side intact too: the status check answers 200.
        assertEquals(200, Webservice.requestTestUserIsLoggedInBackend(app).getStatusCode());

        signOut.performItemClick(null, 0, 0);
        dialogWith(R.id.accept_dialog_button).findViewById(R.id.accept_dialog_button).performClick();
        Portal.waitUntil(screen::isFinishing);
        Intent home = Portal.started(screen, MainActivity.class);
        // Comparing the whole flag set means no other flag may be added to the home intent.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
        assertFalse(app.getSession().getLoggedIn());
        app.setSession(kept); // the server no longer knows the signed-out session
        assertEquals(401, Webservice.requestTestUserIsLoggedInBackend(app).getStatusCode());
    }
}
