/*
 * Exercises LoginActivity against the fake server. It is reached from the signed-out drawer list
 * of the catalogue screen. A wrong password gives a dialog and a correct one opens the user's own
 * profile, leaving the session signed in. Signed in means the session flag, shared preferences,
 * the backend's logged-in check and a push registration on the server. Other tests cover a network
 * failure, the field checks made before any request, an inactive account, and password recovery.
 * Recovery is judged by the server's outbox, which should grow only for a known address.
 */
package com.brinerex.helicecluster.activities;

import static com.brinerex.helicecluster.Portal.dialogWith;
import static com.brinerex.helicecluster.Portal.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brinerex.helicecluster.HeliceApplication;
import com.brinerex.helicecluster.Portal;
import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.webservice.Webservice;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Signing in from the drawer, its refusals, and password recovery.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public Portal portal = new Portal();

    @Test
    public void signsInFromTheDrawerAfterAWrongPassword() throws Exception {
        Activity catalogue = Robolectric.buildActivity(CompanyCategoriesCatalogActivity.class).setup().get();
        ListView signedOut = catalogue.findViewById(R.id.listuser);
        assertEquals(View.VISIBLE, signedOut.getVisibility());
        // Row 0 of the signed-out list ("Sign in") leads to LoginActivity.
        signedOut.performItemClick(null, 0, 0);
        Intent toLogin = Portal.started(catalogue, LoginActivity.class);

        HeliceApplication app = (HeliceApplication) RuntimeEnvironment.getApplication();
        Activity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        EditText email = login.findViewById(R.id.email);
        EditText password = login.findViewById(R.id.password);
        email.setText("member@cluster.example");
        password.setText("wrong");
        login.findViewById(R.id.button_login).performClick();
        Dialog error = dialogWith(R.id.dialog_title_text);
        assertEquals("Sign-in failed", text(error, R.id.dialog_title_text));
        assertEquals("The e-mail address or the password is wrong.", text(error, R.id.dialog_message_text));
        // A refused sign-in clears only the password. The e-mail stays so the user can retry.
        assertEquals("", password.getText().toString());
        assertEquals("member@cluster.example", email.getText().toString());
        error.findViewById(R.id.declineButton).performClick();
        assertFalse(app.getSession().getLoggedIn());

        password.setText("cluster2026");
        login.findViewById(R.id.button_login).performClick();
        // A successful sign-in finishes the login screen and opens the user's own profile,
        // addressed by the e-mail used to sign in.
        Portal.waitUntil(() -> login.isFinishing());
        Intent toProfile = Portal.started(login, UserProfileActivity.class);
        assertEquals("member@cluster.example", toProfile.getStringExtra("emailLogin"));
        assertTrue(toProfile.getBooleanExtra("user_profile_is_own_profile", false));

        assertTrue(app.getSession().getLoggedIn());
        SharedPreferences prefs = app.getSharedPreferences(HeliceApplication.PREFS, 0);
        assertTrue(prefs.getBoolean("logged_in", false));
        // The session keeps the server's uid for this member in the app's preferences, next to the
        // logged-in flag.
        assertEquals("7", prefs.getString("profile_userid", null));
        // The backend must also consider the session signed in, so this request gets status 200.
        assertEquals(200, Webservice.requestTestUserIsLoggedInBackend(app).getStatusCode());
        // The push registration happens in the background after sign-in, so the test waits until
        // the server's table holds exactly one row.
        Portal.waitUntil(() -> {
            synchronized (portal.server) {
                return portal.server.table("push_registrations").size() == 1;
            }
        });
    }

    @Test
    public void withoutNetworkSigningInShowsTheNetworkError() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The network goes away only after setup, so the screen starts normally and only the
        // sign-in request fails.
        Portal.offline();
        ((EditText) login.findViewById(R.id.email)).setText("member@cluster.example");
        ((EditText) login.findViewById(R.id.password)).setText("cluster2026");
        login.findViewById(R.id.button_login).performClick();
        assertEquals(login.getString(R.string.network_error), text(dialogWith(R.id.dialog_message_text), R.id.dialog_message_text));
    }

    @Test
    public void refusesBadInputAndAnInactiveAccountAndRecoversAPassword() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = login.findViewById(R.id.email);
        EditText password = login.findViewById(R.id.password);

        email.setText("member@");
        password.setText("cluster2026");
        login.findViewById(R.id.button_login).performClick();
        // A malformed e-mail is refused on the field itself.
        assertEquals("Please enter a valid e-mail address", email.getError().toString());
        email.setText("member@cluster.example");
        password.setText("");
        login.findViewById(R.id.button_login).performClick();
        assertEquals("Enter your password", password.getError().toString());
        // No dialog has appeared, so neither field error reached the server.
        assertNull(ShadowDialog.getLatestDialog());

        email.setText("pending@cluster.example");
        password.setText("cluster2026");
        login.findViewById(R.id.button_login).performClick();
        Dialog inactive = dialogWith(R.id.dialog_title_text);
        assertEquals("Your account is not active yet. The cluster will tell you by e-mail when it is.",
                text(inactive, R.id.dialog_message_text));
        // The concatenation is empty only when both fields were cleared after the inactive
        // refusal.
        assertEquals("", email.getText().toString() + password.getText());
        assertFalse(login.isFinishing());
        inactive.findViewById(R.id.declineButton).performClick();

        email.setText("member@cluster.example");
        login.findViewById(R.id.button_RecoverPassword).performClick();
        Dialog sent = dialogWith(R.id.textEmail);
        assertEquals("We have sent instructions to recover your password to:", text(sent, R.id.dialog_message_text));
        assertEquals("member@cluster.example", text(sent, R.id.textEmail));
        // The server queued exactly the recovery mail to the typed address, as the first outbox
        // row.
        synchronized (portal.server) {
            assertEquals("member@cluster.example", portal.server.table("outbox").get(0).getString("to"));
        }
        sent.findViewById(R.id.declineButton).performClick();

        email.setText("nobody@cluster.example");
        login.findViewById(R.id.button_RecoverPassword).performClick();
        // The earlier dialog also has a textEmail view. The wait makes sure the dialog read next
        // answers this second request.
        Portal.waitUntil(() -> ShadowDialog.getLatestDialog() != sent);
        Dialog unknown = dialogWith(R.id.textEmail);
        assertEquals("There is no account with this e-mail address:", text(unknown, R.id.dialog_message_text));
        assertEquals("nobody@cluster.example", text(unknown, R.id.textEmail));
        unknown.findViewById(R.id.declineButton).performClick();

        email.setText("nobody");
        login.findViewById(R.id.button_RecoverPassword).performClick();
        // Text that isn't an e-mail address gets the hint dialog straight away.
        Dialog notEmail = ShadowDialog.getLatestDialog();
        assertEquals("Type the e-mail address of your account to recover your password.", text(notEmail, R.id.dialog_message_text));
        synchronized (portal.server) {
            // Only the first recovery produced mail. The unknown address and the non-address added
            // nothing to the outbox.
            assertEquals(1, portal.server.table("outbox").size());
        }
    }
}
