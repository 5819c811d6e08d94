/*
 * Exercises the profile screens under Robolectric against the Portal rule's server, signed in as
 * user 7, Marta Garcia. One path opens a profile from the drawer or from an intent naming an
 * e-mail, waits for its title, and checks its fields, picture and menu. The editing path opens the
 * form from the profile's menu and changes fields through searchable-list dialogs and image
 * results. It saves, checks the user record on the server, then feeds the result back so the
 * profile restarts with the new values. Other tests cover refused input, a save without changes,
 * early taps and recreations while the server is held, and the fragment inside a plain activity;
 * native graphics mode makes bitmaps real so their sizes can be compared.
 */
package com.brinerex.helicecluster.activities;

import static com.brinerex.helicecluster.Portal.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinerex.helicecluster.Portal;
import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.fragments.UserProfileFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** Jobs 7 and 8: seeing a profile with its company, and editing one's own. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserProfileTest {

    @Rule
    public Portal portal = new Portal();
    /**
     * A temporary folder that stands for the device's storage; gallery pictures are written here,
     * and JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder device = new TemporaryFolder();

    @Before
    public void signIn() throws Exception {
        portal.signIn();
    }

    @Test
    public void theDrawersProfileItemShowsTheUserWithItsCompany() throws Exception {
        // Any drawer screen will do; the contacts screen is used only for its drawer.
        UserContactsActivity anyDrawerScreen = Robolectric.buildActivity(UserContactsActivity.class).setup().get();
        ListView membersItems = anyDrawerScreen.findViewById(R.id.listuserRegister);
        // Position 3 of the drawer's members list opens the signed-in user's own profile.
        membersItems.performItemClick(null, 3, 3);
        // showProfile asserts that the started intent targets UserProfileActivity before building
        // the screen.
        UserProfileActivity profile = showProfile(Portal.started(anyDrawerScreen, null));

        assertEquals("Marta Garcia", text(profile, R.id.titleProfile));
        assertEquals("member@cluster.example", text(profile, R.id.text_email));
        assertEquals("Aeromecánica del Norte", text(profile, R.id.business));
        assertEquals("Spain", text(profile, R.id.country));
        assertEquals("612345678", text(profile, R.id.numberPhone));
        // Each technology takes one line: "►" and two spaces, then the name and a newline.
        assertEquals("►  Avionics\n►  Software engineering\n", text(profile, R.id.tecnologiesText));
        assertEquals("Activities of Aeromecánica del Norte", text(profile, R.id.Activities));
        assertTrue(text(profile, R.id.ActivitiesText).contains("►  Manufacturing\n"));
        // The company's three programmes, two columns.
        assertEquals(2, ((ViewGroup) profile.findViewById(R.id.inhorizontalscrollview)).getChildCount());
        assertEquals(1, ((ViewGroup) profile.findViewById(R.id.inhorizontalscrollview2)).getChildCount());
        // The picture from the server (48 x 48) replaces the loading placeholder.
        waitForPicture(profile.findViewById(R.id.photoProfile), 48, 48);
        // Own profile: Edit, no Delete.
        assertNotNull(shadowOf(profile).getOptionsMenu().findItem(R.id.menu_edit));
        assertNull(shadowOf(profile).getOptionsMenu().findItem(R.id.menu_discard_contact_action));
    }

    @Test
    public void anEditOfFieldsCountryTechnologiesPasswordAndPictureIsSeenOnReload() throws Exception {
        // The intent sets the own-profile flag, so the menu has Edit.
        UserProfileActivity profile = showProfile(ownProfileIntent());
        EditUserProfileActivity edit = openEdit(profile);

        // The form comes filled in.
        assertEquals("Marta", ((EditText) edit.findViewById(R.id.activity_edit_profile_edittext_firstname)).getText().toString());
        assertEquals("612345678", ((EditText) edit.findViewById(R.id.activity_edit_profile_edittext_phone_number)).getText().toString());
        assertEquals("Spain", text(edit, R.id.activity_edit_profile_textview_selected_country));
        // The user starts with two technologies, Avionics and Software engineering.
        assertEquals(2, technologyRows(edit).size());

        ((EditText) edit.findViewById(R.id.activity_edit_profile_edittext_phone_number)).setText("699887766");
        edit.findViewById(R.id.activity_edit_profile_country_imagebutton).performClick();
        // "fra" filters the country list so that France is the top item, which is then tapped.
        pickInSearchableList("fra", "France");
        assertEquals("France", text(edit, R.id.activity_edit_profile_textview_selected_country));
        edit.findViewById(R.id.activity_edit_profile_button_add_technology).performClick();
        pickInSearchableList("compos", "Composite materials");
        edit.findViewById(R.id.activity_edit_profile_button_add_technology).performClick();
        // No technology is named Drones, so a null item makes the helper tap the add button, which
        // creates it.
        pickInSearchableList("Drones", null);
        // New technologies are appended after the existing ones, in the order they were picked.
        assertEquals(List.of("Avionics", "Software engineering", "Composite materials", "Drones"), technologyRows(edit));
        ((EditText) edit.findViewById(R.id.activity_edit_profile_edittext_password)).setText("newpass26");
        ((EditText) edit.findViewById(R.id.activity_edit_profile_edittext_password_repeat)).setText("newpass26");
        // A portrait photo from the camera is fitted into 300 x 300; then one from the gallery.
        edit.findViewById(R.id.takeImgFromCameraButton).performClick();
        // The camera returns its picture as a "data" Bitmap extra. A 400 x 600 picture scales by
        // 300/600 = 0.5 to 200 x 300, bounded by its longer side.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888)));
        waitForPicture(edit.findViewById(R.id.photo_profile), 200, 300);
        edit.findViewById(R.id.takeImgFromGalleryButton).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A 40 x 30 file is already within 300 x 300 and keeps its size, so the later checks can
        // tell it apart from the camera picture.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pictureOnDevice(40, 30))));
        waitForPicture(edit.findViewById(R.id.photo_profile), 40, 30);

        edit.findViewById(R.id.button_save).performClick();
        Portal.waitUntil(edit::isFinishing);
        // A save that changed something finishes the form with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        synchronized (portal.server) {
            JSONObject user = portal.server.find("users", "uid", "7");
            assertEquals("699887766", user.getString("phone"));
            // The chosen country is stored as its code.
            assertEquals("FR", user.getString("country"));
            assertEquals("newpass26", user.getString("password"));
            JSONArray tids = user.getJSONArray("technologies");
            // Avionics, Software engineering and Composite materials are existing technologies
            // with tids 1, 4 and 2. Drones got a new tid, which is looked up by its name.
            assertEquals(List.of("1", "4", "2"), List.of(tids.getString(0), tids.getString(1), tids.getString(2)));
            assertEquals("Drones", portal.server.find("technologies", "tid", tids.getString(3)).getString("name"));
            JSONObject picture = portal.server.find("user_pictures", "fid", user.getString("picture"));
            // The picture is stored as Base64 JPEG data, and a decoded width of 40 shows that the
            // gallery picture replaced the camera one.
            byte[] jpeg = Base64.getDecoder().decode(picture.getString("data"));
            Bitmap uploaded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            assertEquals(40, uploaded.getWidth());
            // The stored file's uri starts with the uid, 7, and a hyphen.
            assertTrue(picture.getString("uri").startsWith("public://pictures/7-"));
        }

        // The profile reloads itself and shows the new values.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(profile.isFinishing());
        // The restarted profile loads from the server again, so each field shows the saved value.
        UserProfileActivity reloaded = showProfile(Portal.started(profile, null));
        assertEquals("699887766", text(reloaded, R.id.numberPhone));
        assertEquals("France", text(reloaded, R.id.country));
        assertEquals("►  Avionics\n►  Software engineering\n►  Composite materials\n►  Drones\n",
                text(reloaded, R.id.tecnologiesText));
        // The reloaded picture is the uploaded 40 x 30 one.
        waitForPicture(reloaded.findViewById(R.id.photoProfile), 40, 30);
    }

    @Test
    public void mismatchedPasswordsAndAPhoneOtherThanNineDigitsAreRefused() throws Exception {
        EditUserProfileActivity edit = openEdit(showProfile(ownProfileIntent()));
        EditText password = edit.findViewById(R.id.activity_edit_profile_edittext_password);
        EditText repeat = edit.findViewById(R.id.activity_edit_profile_edittext_password_repeat);
        EditText phone = edit.findViewById(R.id.activity_edit_profile_edittext_phone_number);

        password.setText("newpass26");
        repeat.setText("newpass62");
        edit.findViewById(R.id.button_save).performClick();
        // A mismatch puts the error on the first password field and empties that field.
        assertEquals("The passwords do not match", password.getError().toString());
        assertEquals("", password.getText().toString());

        // "+34 699 887 766" holds 11 digits instead of 9, so it is refused.
        phone.setText("+34 699 887 766");
        edit.findViewById(R.id.button_save).performClick();
        assertEquals("The phone number must have 9 digits", phone.getError().toString());

        // A refused save shows this toast, and the last one is read here.
        assertEquals("Some fields are not valid. Please check them.", ShadowToast.getTextOfLatestToast());
        // Running queued work first means a late finish or save would show up in the checks below.
        Portal.idle();
        assertFalse(edit.isFinishing());
        synchronized (portal.server) {
            JSONObject user = portal.server.find("users", "uid", "7");
            // Neither field reached the server.
            assertEquals("cluster2026", user.getString("password"));
            assertEquals("612345678", user.getString("phone"));
        }
    }

    @Test
    public void pickingTheSameCountryAgainIsNoChangeAndSavesNothing() throws Exception {
        EditUserProfileActivity edit = openEdit(showProfile(ownProfileIntent()));
        String before;
        synchronized (portal.server) {
            // The whole record as text, compared with its state after the save.
            before = portal.server.find("users", "uid", "7").toString();
        }

        edit.findViewById(R.id.activity_edit_profile_country_imagebutton).performClick();
        // "spa" leaves Spain at the top, and choosing it again keeps the country the form was
        // filled with.
        pickInSearchableList("spa", "Spain");
        edit.findViewById(R.id.button_save).performClick();

        Portal.waitUntil(edit::isFinishing);
        // With nothing changed, saving finishes with RESULT_CANCELED and the record text stays
        // equal.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
        synchronized (portal.server) {
            assertEquals(before, portal.server.find("users", "uid", "7").toString());
        }
    }

    @Test
    public void tapsAndARecreationBeforeTheProfileArrivesAreSafe() throws Exception {
        Intent contact = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class)
                .putExtra(UserProfileActivity.ARG_USER_PROFILE_EMAIL, "pierre.durand@cluster.example")
                .putExtra(UserProfileActivity.ARG_USER_PROFILE_THIS_PROFILE_CAN_BE_DELETED, true);
        UserProfileActivity own;
        UserProfileActivity profile;
        // Holding the server's lock keeps both profiles from loading, so the menu taps and the
        // recreation all come before any data.
        synchronized (portal.server) {
            own = Robolectric.buildActivity(UserProfileActivity.class, ownProfileIntent()).setup().get();
            shadowOf(own).clickMenuItem(R.id.menu_edit);
            ActivityController<UserProfileActivity> screen = Robolectric.buildActivity(UserProfileActivity.class, contact).setup();
            shadowOf(screen.get()).clickMenuItem(R.id.menu_discard_contact_action);
            profile = screen.recreate().get();
        }
        // The early Edit tap started nothing.
        assertNull(shadowOf(own).getNextStartedActivity());
        // Once the lock is released, the recreated screen still loads the contact.
        Portal.waitUntil(() -> text(profile, R.id.titleProfile).equals("Pierre Durand"));
    }

    @Test
    public void theProfileFragmentOffersDeleteOnAForeignProfileAndLoadsItAfterAnEarlyRotation() throws Exception {
        // A plain Activity hosts the fragment, so the fragment is tested without
        // UserProfileActivity around it.
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        synchronized (portal.server) { // the server answers only after the rotation
            host.get().getFragmentManager().beginTransaction().add(android.R.id.content,
                    UserProfileFragment.newInstance("14", "joao.silva@cluster.example", false)).commitNow();
            host.recreate();
        }
        // After recreate(), host.get() is the new activity, whose restored fragment has to load
        // the profile itself.
        Portal.waitUntil(() -> "Joao Silva".equals(text(host.get(), R.id.titleProfile)));
        // With false as the third argument to newInstance, the menu offers Delete and not Edit.
        assertNotNull(shadowOf(host.get()).getOptionsMenu().findItem(R.id.menu_discard_contact_action));
        assertNull(shadowOf(host.get()).getOptionsMenu().findItem(R.id.menu_edit));
    }

    @Test
    public void aProfileWhoseEMailHasAPlusAndAPercentIsShown() throws Exception {
        synchronized (portal.server) {
            // Gives Laura Martin (uid 9) an address with "+" and "%", characters that URL encoding
            // treats specially; the profile must still be found by it.
            portal.server.find("users", "uid", "9").put("mail", "laura+cv%1@cluster.example");
        }
        UserProfileActivity profile = showProfile(new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class)
                .putExtra(UserProfileActivity.ARG_USER_PROFILE_EMAIL, "laura+cv%1@cluster.example"));
        assertEquals("Laura Martin", text(profile, R.id.titleProfile));
    }

    // ---------------------------------------------------------------------------------- helpers

    private static Intent ownProfileIntent() {
        // The signed-in user's address, plus the flag that marks the profile as the user's own.
        return new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class)
                .putExtra(UserProfileActivity.ARG_USER_PROFILE_EMAIL, "member@cluster.example")
                .putExtra(UserProfileActivity.ARG_USER_PROFILE_IS_OWN_PROFILE, true);
    }

    /** Starts the profile screen with the intent and waits until it shows a profile. */
    static UserProfileActivity showProfile(Intent intent) throws Exception {
        // Rejects intents meant for another screen, so a wrong drawer item fails here.
        assertEquals(UserProfileActivity.class.getName(), intent.getComponent().getClassName());
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        // The title stays empty until the profile has arrived.
        Portal.waitUntil(() -> text(profile, R.id.titleProfile).length() > 0);
        return profile;
    }

    /** Edit from the profile's menu; waits until the form is filled in. */
    private static EditUserProfileActivity openEdit(UserProfileActivity profile) throws Exception {
        shadowOf(profile).clickMenuItem(R.id.menu_edit);
        // Peeking leaves the request queued, so a test can take it later to return the edit's
        // result to the profile.
        Intent intent = shadowOf(profile).peekNextStartedActivityForResult().intent;
        EditUserProfileActivity edit = Robolectric.buildActivity(EditUserProfileActivity.class, intent).setup().get();
        // A filled-in country shows the form has received the profile's data.
        Portal.waitUntil(() -> text(edit, R.id.activity_edit_profile_textview_selected_country).length() > 0);
        return edit;
    }

    /** In the open searchable list dialog: types the term, then taps the item, or "add" when item is null. */
    private static void pickInSearchableList(String term, String item) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's views are searched by type from its decor view, since the helper uses no
        // ids.
        View root = dialog.getWindow().getDecorView();
        ((EditText) first(root, EditText.class)).setText(term);
        if (item == null) {
            // The first visible Button in the dialog is taken as its add button.
            Button add = (Button) first(root, Button.class);
            assertEquals(View.VISIBLE, add.getVisibility());
            add.performClick();
        } else {
            ListView list = (ListView) first(root, ListView.class);
            // The wanted item must be first after filtering; it is then tapped together with its
            // row view.
            assertEquals(item, list.getAdapter().getItem(0));
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        }
        // Either choice closes the dialog.
        assertFalse(dialog.isShowing());
    }

    private static View first(View view, Class<?> type) {
        // Searches depth first in child order and returns the first view of the type that is not
        // GONE, or null when there is none.
        if (type.isInstance(view) && view.getVisibility() != View.GONE) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> technologyRows(Activity edit) {
        // Each child row holds one technologyTextView with the technology's name.
        LinearLayout rows = edit.findViewById(R.id.user_technologies_linearlayout);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.technologyTextView)).getText().toString());
        }
        return names;
    }

    /** A PNG of that size in the device's storage. */
    private File pictureOnDevice(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(120, 60, 160));
        // newFile creates chosen.png in the temporary folder.
        File file = device.newFile("chosen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the file decodes to exactly width x height.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Waits until the image view shows a bitmap of that size (the image loader works in the background). */
    static void waitForPicture(ImageView view, int width, int height) throws Exception {
        // Keeps waiting while the drawable is not a BitmapDrawable or its bitmap has another size,
        // as with the loading placeholder.
        Portal.waitUntil(() -> {
            Drawable drawable = view.getDrawable();
            return drawable instanceof BitmapDrawable
                    && ((BitmapDrawable) drawable).getBitmap().getWidth() == width
                    && ((BitmapDrawable) drawable).getBitmap().getHeight() == height;
        });
    }
}
