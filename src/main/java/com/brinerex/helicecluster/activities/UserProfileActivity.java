/*
 * Shows one user's profile: name, contact details, country, interests, company activities and
 * programs, and technologies. onCreate picks the email to show from the intent or the session,
 * fetches the profile with RequestUserProfileAsyncTask, and renders it in the callback. A
 * recreated screen instead takes the profile and both flags from the saved bundle. The two flags
 * decide the menu: edit for one's own profile, delete for a deletable contact. Deleting runs
 * DeleteContactFromUserListAsyncTask and finishes with RESULT_OK; a successful edit restarts this
 * screen so the profile is fetched again.
 */
package com.brinerex.helicecluster.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinerex.helicecluster.HeliceApplication;
import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.asynctask.DeleteContactFromUserListAsyncTask;
import com.brinerex.helicecluster.asynctask.RequestUserProfileAsyncTask;
import com.brinerex.helicecluster.model.CompanyProgramAero;
import com.brinerex.helicecluster.model.UserProfile;
import com.brinerex.helicecluster.model.UserTechnology;
import com.brinerex.helicecluster.webservice.Webservice;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class UserProfileActivity extends Activity {

    /**
     * Keys shared by the launching intent and the saved bundle. For the intent, the email extra's
     * presence marks a request for a specific profile, while its value is read only when the
     * profile is not one's own.
     */
    public static final String ARG_USER_PROFILE_EMAIL = "emailLogin";
    public static final String ARG_USER_PROFILE_IS_OWN_PROFILE = "user_profile_is_own_profile";
    public static final String ARG_USER_PROFILE_OBJECT = "user_profile_object";
    public static final String ARG_USER_PROFILE_THIS_PROFILE_CAN_BE_DELETED = "user_profile_this_profile_can_be_deleted";

    /**
     * Request code for the edit screen; a RESULT_OK under it restarts this activity.
     */
    private static final int REQUEST_CODE_EDIT_USER_PROFILE = 11011;

    public static final String TAG_JSON_USERID_CONTACT = "uid_contact";
    public static final int HTTP_STATUS_CODE_SUCCESS = 200;
    private static final String TAG_UID = "uid";

    private TextView userNameTextView;
    private TextView userCountryNameTextView;
    private TextView userCompanyNameTextView;
    private TextView userInterestsTextView;
    private TextView userPhoneTextView;
    private TextView userEmailTextView;
    private ImageView userProfilePhotoImageView;

    private TextView userTecnologiesSectionTitleTextView;
    private TextView userCompanyActivitiesSectionTitleTextView;
    private TextView userCompanyProgamAeroSectionTitleTextView;
    private TextView userTecnologiesTextView;
    private TextView userCompanyActivitiesTextView;

    private List<UserTechnology> userTechnologiesList = new ArrayList<>();
    private List<CompanyProgramAero> companyProgramsList = new ArrayList<>();
    private List<String> companyActivitiesList = new ArrayList<>();

    private UserProfile userProfile;
    private String userEmail;
    /**
     * Together with thisUserCanBeDeleted, this chooses the menu in onPrepareOptionsMenu; both are
     * saved and restored with the profile.
     */
    private boolean isUserOwnProfile = false;
    private boolean thisUserCanBeDeleted = false; //User in contacts list profile or not
    private String uid;


    //==============================================================================================
    //  Overriden methods
    //==============================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //get layout
        setContentView(R.layout.activity_user_profile);
        //setup rotation
        BaseActivity.setupRotationForActivity(this, false);
        BaseActivity.centerActionBarTitle(this);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        bindViews();

        // Restoring takes the profile and both flags from the bundle, skips the network request,
        // and derives the email from the restored profile. A screen saved before its profile
        // arrived starts afresh from its intent.
        if (savedInstanceState != null && savedInstanceState.getParcelable(ARG_USER_PROFILE_OBJECT) != null) {
            userProfile = savedInstanceState.getParcelable(ARG_USER_PROFILE_OBJECT);
            if (userProfile != null)
                userEmail = userProfile.getUserMail();
            isUserOwnProfile = savedInstanceState.getBoolean(ARG_USER_PROFILE_IS_OWN_PROFILE);
            thisUserCanBeDeleted = savedInstanceState.getBoolean(ARG_USER_PROFILE_THIS_PROFILE_CAN_BE_DELETED);
            renderViewsWith(userProfile);
        } else {
            Intent receivedIntent = getIntent();
            // Three cases are handled. An email extra with the own-profile flag uses the session
            // email; an email extra without it uses the extra's value; no email extra at all means
            // the user's own profile, which is never deletable.
            if (receivedIntent.hasExtra(ARG_USER_PROFILE_EMAIL)) {
                isUserOwnProfile = receivedIntent.getBooleanExtra(ARG_USER_PROFILE_IS_OWN_PROFILE, false);
                thisUserCanBeDeleted = receivedIntent.getBooleanExtra(ARG_USER_PROFILE_THIS_PROFILE_CAN_BE_DELETED, false);
                if (isUserOwnProfile) {
                    HeliceApplication app = (HeliceApplication) getApplicationContext();
                    userEmail = app.getSession().getEmail();
                } else
                    userEmail = receivedIntent.getStringExtra(ARG_USER_PROFILE_EMAIL);
            } else {
                isUserOwnProfile = true;
                thisUserCanBeDeleted = false;
                HeliceApplication app = (HeliceApplication) getApplicationContext();
                userEmail = app.getSession().getEmail();

            }
            // The profile arrives asynchronously, so userProfile stays null until this callback
            // runs; the menu actions check for that null.
            new RequestUserProfileAsyncTask(this, new RequestUserProfileAsyncTask.Callback() {
                public void onTaskFinished(UserProfile requestedUserProfile) {
                    userProfile = requestedUserProfile;
                    renderViewsWith(userProfile);
                }
            }).execute(new String[]{userEmail});
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        // The menu is rebuilt from the two flags each time it is prepared. Own profile gives edit;
        // otherwise a deletable contact gives delete; otherwise the menu is empty. Own profile
        // wins if both flags are set.
        if (isUserOwnProfile) {
            getMenuInflater().inflate(R.menu.menu_edit, menu);
        } else if (thisUserCanBeDeleted) {
            getMenuInflater().inflate(R.menu.menu_delete_contact, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            // The up arrow simply finishes, returning to whichever screen started this one without
            // setting a result.
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_discard_contact_action:
                // The dialog shows "first last". Until userProfile has loaded the tap does nothing.
                if (userProfile != null)
                    showDeleteContactDialog(userProfile.getUserFirstName() + " " + userProfile.getUserLastName());
                break;
            case R.id.menu_edit: {
                // Editing is ignored until the profile has loaded. Otherwise the whole profile is
                // passed to the edit screen under the "user_profile" key.
                if (userProfile == null)
                    break;
                Intent intent = new Intent(this, EditUserProfileActivity.class);
                intent.putExtra("user_profile", userProfile);
                startActivityForResult(intent, REQUEST_CODE_EDIT_USER_PROFILE);
                break;
            }
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void showDeleteContactDialog(String contactName) {
        // A title-less dialog built from a two-button layout shows the question and, below it, the
        // contact's name.
        final Dialog dialog = new Dialog(UserProfileActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.default_two_buttons_dialog);
        TextView title = (TextView) dialog.findViewById(R.id.dialog_title_text);
        title.setText(getString(R.string.activity_userprofile_dialog_deletecontact_questiontext));
        TextView text = (TextView) dialog.findViewById(R.id.dialog_message_text);
        text.setText(contactName);

        Button declineButton = (Button) dialog.findViewById(R.id.cancel_dialog_button);
// if decline button is clicked, close the custom dialog
        declineButton.setText(getString(R.string.generic_no_text));
        // No closes the dialog and leaves the contact untouched.
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close dialog
                dialog.cancel();
            }
        });

        Button positiveButton = (Button) dialog.findViewById(R.id.accept_dialog_button);
// if accept button is clicked, close the custom dialog and delete the contact
        positiveButton.setText(getString(R.string.generic_yes_text));
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close dialog
                dialog.dismiss();

                // The contact is deleted by the user id of the loaded profile. That profile has to
                // be set already, which the menu case ensures before it shows this dialog.
                new DeleteContactFromUserListAsyncTask(UserProfileActivity.this, new DeleteContactFromUserListAsyncTask.Callback() {
                    @Override
                    public void onTaskFinished(Boolean contactRemovedCorrectly) {
                        // RESULT_OK is set before finishing, so the contacts screen, which reloads
                        // on RESULT_OK from this request, fetches its list again.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }).execute(new String[]{userProfile.getUserId()});
            }
        });

        dialog.show();
    }

    //==============================================================================================
    //  General methods
    //==============================================================================================

    /**
     * Initialize TextViews
     */
    private void bindViews() {
        // Must run before renderViewsWith, which writes into every view found here.
        userNameTextView = (TextView) findViewById(R.id.titleProfile);
        userEmailTextView = (TextView) findViewById(R.id.text_email);
        userCountryNameTextView = (TextView) findViewById(R.id.country);
        userCompanyNameTextView = (TextView) findViewById(R.id.business);
        userInterestsTextView = (TextView) findViewById(R.id.interes);
        userPhoneTextView = (TextView) findViewById(R.id.numberPhone);
        userCompanyActivitiesTextView = (TextView) findViewById(R.id.ActivitiesText);
        userTecnologiesTextView = (TextView) findViewById(R.id.tecnologiesText);
        userProfilePhotoImageView = (ImageView) findViewById(R.id.photoProfile);
        userTecnologiesSectionTitleTextView = (TextView) findViewById(R.id.tecnologies);
        userCompanyProgamAeroSectionTitleTextView = (TextView) findViewById(R.id.Aerospace_Programms);
        userCompanyActivitiesSectionTitleTextView = (TextView) findViewById(R.id.Activities);
    }

    /**
     * setText to each Textview with respective information(employed)
     *
     * @param userProfile User info will show in this Activity
     */
    private void renderViewsWith(UserProfile userProfile) {
        // The picture URL is read first, but it is loaded into the photo view only at the end, and
        // only if it is not null.
        String profilePictureUrl = userProfile.getUserPicture().getPictureUrl();
        //users info
        userNameTextView.setText(userProfile.getUserFirstName() + " " + userProfile.getUserLastName());
        userEmailTextView.setText(userProfile.getUserMail());
        userCountryNameTextView.setText(userProfile.getUserCountry().getCountryName());
        userInterestsTextView.setText(userProfile.getUserInterests());
        userPhoneTextView.setText(userProfile.getUserPhone());
        //Title section
        userTecnologiesSectionTitleTextView.setText(getString(R.string.activity_userprofile_textview_technologies_title));


        //Check whether the user related a company
        if (userProfile.getUserCompany() == null) {
            //not show activities and programms related to company
            userCompanyNameTextView.setVisibility(View.GONE);
            // With no company, the company name, programs title, activities title and activities
            // text are all hidden. The program columns are not touched.
            userCompanyProgamAeroSectionTitleTextView.setVisibility(View.GONE);
            userCompanyActivitiesSectionTitleTextView.setVisibility(View.GONE);
            userCompanyActivitiesTextView.setVisibility(View.GONE);
        } else {
            //show activities and programms related to company
            String userCompanyName = userProfile.getUserCompany().getCompanyName();
            userCompanyNameTextView.setVisibility(View.VISIBLE);
            userCompanyProgamAeroSectionTitleTextView.setVisibility(View.VISIBLE);
            userCompanyActivitiesSectionTitleTextView.setVisibility(View.VISIBLE);
            userCompanyActivitiesTextView.setVisibility(View.VISIBLE);

            userCompanyNameTextView.setText(userCompanyName);
            // The section titles are the string resource followed directly by the company name,
            // with no separator added here.
            userCompanyProgamAeroSectionTitleTextView.setText(getString(R.string.activity_userprofile_textview_programs_title) + userCompanyName);
            //Show Activities section title
            userCompanyActivitiesSectionTitleTextView.setText(getString(R.string.activity_userprofile_activities_textview_title) + userCompanyName);
            // Each activity is appended as "►  name" plus a newline. append adds to whatever text
            // the view already holds.
            companyActivitiesList = userProfile.getUserCompany().getCompanyActivitiesList();
            if (companyActivitiesList != null) {
                for (int i = 0; i < companyActivitiesList.size(); i++) {
                    userCompanyActivitiesTextView.append("\u25BA" + "  " + companyActivitiesList.get(i) + "\n");
                }
            }

            //Load programms if not null
            companyProgramsList = userProfile.getUserCompany().getCompanyPrograms();
            if (companyProgramsList != null) {
                //Get dinamic infolayout
                int programLayoutResId = R.layout.list_programms;
                int programTitleTexViewResId = R.id.ProgrammsText;
                int programPictureImageViewResId = R.id.imageProgramms;
                LayoutInflater inflater = LayoutInflater.from(this);
                //Programs list can be separated into two parts horizontally
                ViewGroup rightColumnCompanyPrograms = (ViewGroup) findViewById(R.id.inhorizontalscrollview2);
                // Programs alternate between two containers by index. With programs 0, 1 and 2,
                // items 0 and 2 go to the left container and item 1 to the right.
                ViewGroup leftColumnCompanyPrograms = (ViewGroup) findViewById(R.id.inhorizontalscrollview);

                for (int i = 0; i < companyProgramsList.size(); i++) {
                    String textPrograms = companyProgramsList.get(i).getProgramName();
                    // The program image URL is built from the program's file name through
                    // Webservice, and then loaded by ImageLoader into the inflated row.
                    String imagePrograms = Webservice.getUrlProfileImages(companyProgramsList.get(i).getProgramFilename());
                    //check if i is odd or even number
                    //Odd index is included to rightColumnCompanyPrograms
                    if (i % 2 == 1) {
                        //Get the layout to be inflater
                        LinearLayout linearLayout = (LinearLayout) inflater.inflate(programLayoutResId, null, false);
                        //Get programm name view to set programm name
                        TextView textView = (TextView) linearLayout.findViewById(programTitleTexViewResId);
                        textView.setText(textPrograms);
                        //Get imageview to load image from internet
                        ImageView imageView = (ImageView) linearLayout.findViewById(programPictureImageViewResId);
                        ImageLoader.getInstance().displayImage(imagePrograms, imageView);
                        //Add current view to linear Layout container
                        rightColumnCompanyPrograms.addView(linearLayout);
                        //integer i is pair, even ...
                    } else {
                        //The same like above
                        //Get the layout to be inflater
                        LinearLayout linearLayout = (LinearLayout) inflater.inflate(programLayoutResId, null, false);
                        //Get programm name view to set programm name
                        TextView textView = (TextView) linearLayout.findViewById(programTitleTexViewResId);
                        textView.setText(textPrograms);
                        //Get imageview to load image from internet
                        ImageView imageView = (ImageView) linearLayout.findViewById(programPictureImageViewResId);
                        ImageLoader.getInstance().displayImage(imagePrograms, imageView);
                        //Add current view to linear Layout container
                        leftColumnCompanyPrograms.addView(linearLayout);
                    }

                }
            }
        }

        //Load technologies list if not null
        userTechnologiesList = userProfile.getUserTechnologies();
        // Technologies are appended as "►  name" lines, as the activities are; a null list leaves
        // the view unchanged.
        if (userTechnologiesList != null) {
            for (int i = 0; i < userTechnologiesList.size(); i++) {
                userTecnologiesTextView.append("\u25BA" + "  " + userTechnologiesList.get(i).getTechnologyName() + "\n");
            }
        }

        //User profile photo
        if (profilePictureUrl != null)
            ImageLoader.getInstance().displayImage(profilePictureUrl, userProfilePhotoImageView);

    }


    //==============================================================================================================
    //---------------------------------------------       Save instance methods          -------------------------------------------------------------
    //==============================================================================================================
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // If the profile has not arrived yet, a null is saved here. onCreate then finds no
        // parcelable and starts again from the intent, fetching the profile anew.
        outState.putParcelable(ARG_USER_PROFILE_OBJECT, userProfile);
        outState.putBoolean(ARG_USER_PROFILE_IS_OWN_PROFILE, isUserOwnProfile);
        outState.putBoolean(ARG_USER_PROFILE_THIS_PROFILE_CAN_BE_DELETED, thisUserCanBeDeleted);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful edit restarts this screen with its original intent, which fetches the
        // profile again and renders it into new views instead of appending to the old ones.
        if (requestCode == REQUEST_CODE_EDIT_USER_PROFILE) {
            if (resultCode == Activity.RESULT_OK) {
                //if something changed we need to reload the page
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        }
    }
}
