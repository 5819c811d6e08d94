/*
 * Exercises RegisterNewUserActivity against the fake server. The terms task is run first, so the
 * terms and the contact address are in preferences before the form opens. The form fills its
 * company spinner from the server and shows the stored terms. A taken e-mail is refused on its
 * field. A valid form creates a user with status 0, registers the app's push token for that user
 * and returns to MainActivity. The second test walks the refusals in order: field errors with a
 * toast, the "company not listed" dialog with its mail chooser, and unaccepted terms. The users
 * table keeps its size through all of them.
 */
package com.brinerex.helicecluster.activities;

import static com.brinerex.helicecluster.Portal.dialogWith;
import static com.brinerex.helicecluster.Portal.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.brinerex.helicecluster.HeliceApplication;
import com.brinerex.helicecluster.Portal;
import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.asynctask.RequestPolicyTermsAsyncTask;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Registering a new user from the drawer: the server's companies, the stored terms, the e-mail
 * check, the account created inactive, and the form's refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Rule
    public Portal portal = new Portal();

    private final HeliceApplication app = (HeliceApplication) RuntimeEnvironment.getApplication();

    @Test
    public void createsAnInactiveAccountAndRefusesATakenEmail() throws Exception {
        // The terms and the contact address are stored at start, as the splash does.
        new RequestPolicyTermsAsyncTask(app).execute();
        // The test polls the preferences until the terms task has stored the English terms, the
        // text that the terms dialog must show later.
        SharedPreferences prefs = app.getSharedPreferences(HeliceApplication.PREFS, 0);
        Portal.waitUntil(() -> prefs.contains("policy_terms_en"));

        // Row 1 of the signed-out drawer list ("Register") opens the registration form.
        Activity catalogue = Robolectric.buildActivity(CompanyCategoriesCatalogActivity.class).setup().get();
        ((ListView) catalogue.findViewById(R.id.listuser)).performItemClick(null, 1, 1);
        Intent toRegister = Portal.started(catalogue, RegisterNewUserActivity.class);
        Activity register = Robolectric.buildActivity(RegisterNewUserActivity.class, toRegister).setup().get();

        Spinner companies = register.findViewById(R.id.userCompany);
        Portal.waitUntil(() -> companies.getAdapter() != null);
        SpinnerAdapter rows = companies.getAdapter();
        // Seven rows: a null placeholder at position 0, drawn as the "Choose your company" hint,
        // then six company names ending with "Other company".
        assertEquals(7, rows.getCount());
        assertNull(rows.getItem(0));
        assertEquals("Choose your company", ((TextView) rows.getView(0, null, companies)).getText().toString());
        assertEquals("Aeromecánica del Norte", rows.getItem(1));
        assertEquals("Composites Ebro", rows.getItem(3));
        assertEquals("Other company", rows.getItem(6));

        register.findViewById(R.id.Row_survey1).performClick();
        Dialog terms = dialogWith(R.id.dialog_message_text);
        assertEquals(prefs.getString("policy_terms_en", null), text(terms, R.id.dialog_message_text));
        terms.findViewById(R.id.declineButton).performClick();
        assertTrue(((CheckBox) register.findViewById(R.id.item_check)).isChecked());

        EditText email = register.findViewById(R.id.email);
        ((EditText) register.findViewById(R.id.name)).setText("Nuria");
        ((EditText) register.findViewById(R.id.surname)).setText("Soto");
        ((EditText) register.findViewById(R.id.pass)).setText("secret1");
        email.setText("member@cluster.example");
        companies.setSelection(3);
        // The test waits until the spinner reports position 3 ("Composites Ebro") before
        // submitting.
        Portal.waitUntil(() -> companies.getSelectedItemPosition() == 3);

        register.findViewById(R.id.button_register).performClick();
        // The taken-address error comes from a server check, so it appears on the field
        // asynchronously.
        Portal.waitUntil(() -> email.getError() != null);
        assertEquals("This e-mail address is already registered", email.getError().toString());
        synchronized (portal.server) {
            // The refused attempt created no second user with that address.
            assertEquals(1, portal.server.table("users").stream()
                    .filter(u -> u.optString("mail").equals("member@cluster.example")).count());
        }

        email.setText("nuria.soto@composites-ebro.example");
        register.findViewById(R.id.button_register).performClick();
        Dialog done = dialogWith(R.id.declineButton);
        // The closing address in the message is the contact address stored with the terms at
        // start.
        assertEquals("Your account has been created. The cluster will activate it and tell you by e-mail. "
                + "For any question write to contact@cluster.example", text(done, R.id.dialog_message_text));
        JSONObject user;
        synchronized (portal.server) {
            user = portal.server.find("users", "mail", "nuria.soto@composites-ebro.example");
            // The app's push token is registered on the server under the new user's uid.
            assertEquals(user.getString("uid"), portal.server.find("push_registrations", "token", app.getPushToken()).getString("uid"));
        }
        // Status 0 is the inactive state that the dialog announces. Company "202" is the server's
        // id for the company chosen at position 3.
        assertEquals(0, user.getInt("status"));
        assertEquals("202", user.getString("company"));
        assertEquals("Nuria Soto secret1", user.getString("first_name") + " " + user.getString("last_name") + " " + user.getString("password"));
        done.findViewById(R.id.declineButton).performClick();
        // Closing the success dialog leads to MainActivity.
        Portal.started(register, MainActivity.class);
    }

    @Test
    public void refusesAnIncompleteFormWithTheCodesMessages() throws Exception {
        int users;
        synchronized (portal.server) {
            // The users count is taken before the form opens, so the check at the end proves that
            // no refusal created an account.
            users = portal.server.table("users").size();
        }
        Activity register = Robolectric.buildActivity(RegisterNewUserActivity.class).setup().get();
        Spinner companies = register.findViewById(R.id.userCompany);
        Portal.waitUntil(() -> companies.getAdapter() != null);
        EditText name = register.findViewById(R.id.name);
        EditText email = register.findViewById(R.id.email);
        EditText pass = register.findViewById(R.id.pass);

        email.setText("nuria@");
        register.findViewById(R.id.button_register).performClick();
        // An empty form with a malformed e-mail marks every faulty field at once and adds one
        // summary toast.
        assertEquals("Enter your first name", name.getError().toString());
        assertEquals("This e-mail address is not written correctly", email.getError().toString());
        assertEquals("Enter a password", pass.getError().toString());
        assertEquals("Some fields are not valid. Please check them.", ShadowToast.getTextOfLatestToast());

        // Every field right but no listed company: the dialog that tells whom to write to.
        name.setText("Nuria");
        ((EditText) register.findViewById(R.id.surname)).setText("Soto");
        email.setText("nuria@example.com");
        pass.setText("secret1");
        register.findViewById(R.id.button_register).performClick();
        // With every field valid but the spinner still on its null placeholder, the form shows the
        // "Company not listed" dialog instead of submitting.
        Dialog notListed = dialogWith(R.id.textDialogEmail);
        assertEquals("Company not listed", text(notListed, R.id.dialog_title_text));
        assertEquals("Email: info@contact.example", text(notListed, R.id.textDialogEmail));
        notListed.findViewById(R.id.textDialogEmail).performClick();
        Intent chooser = shadowOf(register).getNextStartedActivity();
        // Tapping the address starts a chooser. The ACTION_SEND intent to that address is wrapped
        // in its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("info@contact.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        notListed.findViewById(R.id.declineButton).performClick();

        companies.setSelection(1);
        Portal.waitUntil(() -> companies.getSelectedItemPosition() == 1);
        register.findViewById(R.id.button_register).performClick();
        // With a company chosen, the unchecked terms box is the last refusal, and still nothing
        // reaches the users table.
        assertTrue(ShadowToast.showedToast("Please accept the terms and conditions."));
        synchronized (portal.server) {
            assertEquals(users, portal.server.table("users").size());
        }
    }
}
