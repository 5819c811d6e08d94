/*
 * Shows one user's profile: name, contact details, country, company, technologies and the
 * company's aerospace programs. newInstance packs the user id, email and own-profile flag into the
 * arguments. onCreate reads them back, or, when there are none, uses the signed-in session user as
 * an own profile. onCreateView binds the views and then either requests the profile by email in
 * the background or reuses a parcelled one; both paths end in renderViewsWith. The own-profile
 * flag chooses whether the menu offers editing or removing the contact, and removal asks for
 * confirmation before a background deletion closes the host activity.
 */
package com.brinerex.helicecluster.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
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
import com.brinerex.helicecluster.activities.EditUserProfileActivity;
import com.brinerex.helicecluster.asynctask.DeleteContactFromUserListAsyncTask;
import com.brinerex.helicecluster.asynctask.RequestUserProfileAsyncTask;
import com.brinerex.helicecluster.model.CompanyProgramAero;
import com.brinerex.helicecluster.model.UserProfile;
import com.brinerex.helicecluster.model.UserTechnology;
import com.brinerex.helicecluster.webservice.Webservice;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class UserProfileFragment extends Fragment{

	/**
	 * These argument keys are also the saved-state keys in onSaveInstanceState, so each key
	 * carries the same value in both bundles.
	 */
	private static final String ARG_USER_EMAIL = "user_email";
	private static final String ARG_USER_ID = "user_id";
	private static final String ARG_IS_USER_OWN_PROFILE = "is_user_own_profile";
	private static final String ARG_USER_PROFILE_OBJECT = "user_profile_object";
	
	private static final int REQUEST_CODE_EDIT_USER_PROFILE = 11011;
	
	private TextView userNameTextView, userEmailTextView, userCountryNameTextView, userCompanyNameTextView;
	private TextView userCompanyActivitiesTextView, userTecnologiesTextView, userInterestsTextView, userPhoneTextView;
	private TextView userTecnologiesSectionTitleTextView, userCompanyProgamAeroSectionTitleTextView, userCompanyActivitiesSectionTitleTextView;
	private ImageView userProfilePhotoImageView;
	private Activity parentActivity;
	private String email, uid, stringTecnologies, uidContact;
	public static final String TAG_JSON_USERID_CONTACT = "uid_contact";
	/**
	 * Extra key under which the edit screen receives the user id.
	 */
	private static final String TAG_UID = "uid";
	private String userEmail;
	private String userId;
	private List<UserTechnology> userTechnologiesList = new ArrayList<UserTechnology>();
	private List<CompanyProgramAero> companyProgramsList = new ArrayList<CompanyProgramAero>();
	private List<String> companyServicesList = new ArrayList<String>();
	/**
	 * Picks the menu in onPrepareOptionsMenu; it stays false until onCreate sets it.
	 */
	private boolean isUserOwnProfile = false;
	public static final int HTTP_STATUS_CODE_SUCCESS = 200;
	private String flagsVisitContact = null;
	/**
	 * Stays null until the request finishes or the profile is restored from saved state. Both the
	 * edit intent and the delete task read it.
	 */
	private UserProfile userProfile;
	
	/**
	 * Values go into the arguments rather than into fields because arguments survive the fragment
	 * being rebuilt by the system, so onCreate can read them again.
	 */
	public static UserProfileFragment newInstance(String userId, String userEmail, boolean isUserOwnProfile) {
		UserProfileFragment userProfileFragment = new UserProfileFragment();
		Bundle args = new Bundle();
		args.putString(ARG_USER_ID, userId);
		args.putString(ARG_USER_EMAIL, userEmail);
		args.putBoolean(ARG_IS_USER_OWN_PROFILE, isUserOwnProfile);
		userProfileFragment.setArguments(args);
		return userProfileFragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is kept here for menu inflation, dialogs, the background tasks and the
		// program column lookups.
		parentActivity = getActivity();
		// The edit and delete actions come through the fragment's own menu callbacks.
		setHasOptionsMenu(true);
		
		// Without arguments the fragment shows the session user's own profile, so the edit menu
		// appears.
		if (getArguments() != null) {
            userId = getArguments().getString(ARG_USER_ID);
            userEmail = getArguments().getString(ARG_USER_EMAIL);
            isUserOwnProfile = getArguments().getBoolean(ARG_IS_USER_OWN_PROFILE);
        } else {
        	HeliceApplication app = (HeliceApplication) parentActivity.getApplicationContext(); 
        	
        	userId = app.getSession().getUserId();
        	userEmail = app.getSession().getEmail();
        	isUserOwnProfile = true;
        }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_user_profile, container, false);
		// Views must be bound before either branch below calls renderViewsWith, which writes to
		// these fields.
		bindViews(rootView);
		
		// Only a fresh creation, or a recreation before the profile had arrived, makes the network
		// request. Otherwise the parcelled profile is reused with no new request. The keys read
		// here must match those written in onSaveInstanceState.
		if (savedInstanceState == null || savedInstanceState.getParcelable(ARG_USER_PROFILE_OBJECT) == null) {
			// The profile is requested by email, not by user id.
			new RequestUserProfileAsyncTask(parentActivity, new RequestUserProfileAsyncTask.Callback() {
				@Override
				public void onTaskFinished(UserProfile requestedUserProfile) {
					// An instance left by a rotation meanwhile has no views to fill; its successor
					// makes its own request.
					if (!isAdded()) return;
					userProfile = requestedUserProfile;
					renderViewsWith(userProfile);
				}
			}).execute(userEmail);
		} else {
			// Saved values override those onCreate read from the arguments.
			userEmail = savedInstanceState.getString(ARG_USER_EMAIL);
			userId = savedInstanceState.getString(ARG_USER_ID);
			isUserOwnProfile = savedInstanceState.getBoolean(ARG_IS_USER_OWN_PROFILE);
			userProfile = savedInstanceState.getParcelable(ARG_USER_PROFILE_OBJECT);
			renderViewsWith(userProfile);
		}
		return rootView;
	}
		
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// onPrepareOptionsMenu runs before each display of the menu, so clearing first keeps the
		// items from stacking on every pass.
		menu.clear();
		if (isUserOwnProfile) {
			parentActivity.getMenuInflater().inflate(R.menu.menu_edit, menu);
		} else {
			parentActivity.getMenuInflater().inflate(R.menu.menu_delete_contact, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Returning true marks the item as handled; any other id goes to the default handling.
		switch (item.getItemId()) {
		
		case R.id.menu_edit:
			// The edit screen receives the uid, the technologies string and the whole parcelled
			// profile, and is started for a result under REQUEST_CODE_EDIT_USER_PROFILE.
			Intent i = new Intent(parentActivity, EditUserProfileActivity.class);
			i.putExtra(TAG_UID, uid);
			i.putExtra("tecnologies", stringTecnologies);
			i.putExtra("user_profile", userProfile);
	        startActivityForResult(i, REQUEST_CODE_EDIT_USER_PROFILE);
			break;
			
		case R.id.menu_discard_contact_action:
			dialogCheck();
			break;	
		
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Builds a titleless confirmation dialog from dialog_check_survey. The buttons are looked up
	 * only after setContentView, because until then the dialog has no views to find. The negative
	 * button only cancels, and the positive one dismisses the dialog and starts the deletion.
	 */
	private void dialogCheck() {
		final Dialog dialog = new Dialog(parentActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_check_survey);
		TextView text = (TextView) dialog.findViewById(R.id.dialog_message_text);
		text.setText(getString(R.string.activity_userprofile_dialog_deletecontact_questiontext));
		dialog.show();
		Button negativeButton = (Button) dialog.findViewById(R.id.negativeButton);
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		Button positiveButton = (Button) dialog.findViewById(R.id.positiveButton);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				new DeleteContactFromUserListAsyncTask(parentActivity, new DeleteContactFromUserListAsyncTask.Callback() {
					@Override
					public void onTaskFinished(Boolean contactRemovedCorrectly) {
						// Once the task returns, the host activity closes with RESULT_OK.
						parentActivity.setResult(Activity.RESULT_OK);
						parentActivity.finish();
					}
				}).execute(userProfile.getUserId());
				
			}
		});
	}
	
	/**
	 * Looks up every view that renderViewsWith writes, by its id in fragment_user_profile.
	 */
	private void bindViews(View rootView) {
		userNameTextView = (TextView) rootView.findViewById(R.id.titleProfile);
		userEmailTextView = (TextView) rootView.findViewById(R.id.text_email);
		userCountryNameTextView = (TextView) rootView.findViewById(R.id.country);
		userCompanyNameTextView = (TextView) rootView.findViewById(R.id.business);
		userInterestsTextView = (TextView) rootView.findViewById(R.id.interes);
		userPhoneTextView = (TextView) rootView.findViewById(R.id.numberPhone);
		userCompanyActivitiesTextView = (TextView) rootView.findViewById(R.id.ActivitiesText);
		userTecnologiesTextView = (TextView) rootView.findViewById(R.id.tecnologiesText);
		userProfilePhotoImageView = (ImageView) rootView.findViewById(R.id.photoProfile);
		userTecnologiesSectionTitleTextView = (TextView) rootView.findViewById(R.id.tecnologies);
		userCompanyProgamAeroSectionTitleTextView = (TextView) rootView.findViewById(R.id.Aerospace_Programms);
		userCompanyActivitiesSectionTitleTextView = (TextView) rootView.findViewById(R.id.Activities);
	}
	
	/**
	 * Fills the text views from the profile and appends one line per company service and per
	 * technology. It adds one inflated list_programms row per company program, spread over two
	 * columns, and hands the program images and the profile photo to Universal Image Loader.
	 */
	private void renderViewsWith(UserProfile userProfile) {
		String profilePictureUrl = userProfile.getUserPicture().getPictureUrl();
		String userCompanyName = userProfile.getUserCompany().getCompanyName();
		
		// The first and last names are joined with one space, for example "Ana" and "Ruiz" give
		// "Ana Ruiz".
		userNameTextView.setText(userProfile.getUserFirstName() + " " + userProfile.getUserLastName());
		userEmailTextView.setText(userProfile.getUserMail());
		userCountryNameTextView.setText(userProfile.getUserCountry().getCountryName());
		userCompanyNameTextView.setText(userCompanyName);
		userInterestsTextView.setText(userProfile.getUserInterests());
		userPhoneTextView.setText(userProfile.getUserPhone());
		userTecnologiesSectionTitleTextView.setText(getString(R.string.activity_userprofile_textview_technologies_title));
		// Both section titles end with the company name appended straight after the string
		// resource.
		userCompanyProgamAeroSectionTitleTextView.setText(getString(R.string.activity_userprofile_textview_programs_title) + userCompanyName);
		userCompanyActivitiesSectionTitleTextView.setText(getString(R.string.activity_userprofile_activities_textview_title) + userCompanyName);
		companyServicesList = userProfile.getUserCompany().getCompanyServicesList();
		// append adds to the text the view already holds. For example, services "A" and "B" add "►
		// A\n► B\n".
		for (int i=0; i < companyServicesList.size(); i++) {
			userCompanyActivitiesTextView.append("\u25ba  " + companyServicesList.get(i) + "\n");
		}
		userTechnologiesList = userProfile.getUserTechnologies();
		for (int i=0; i < userTechnologiesList.size(); i++) {
			userTecnologiesTextView.append("\u25ba  " + userTechnologiesList.get(i).getTechnologyName() + "\n");
		}
		
	    final int layoutResourceId = R.layout.list_programms;
	    final int programTitleTexViewResourceId = R.id.ProgrammsText;
	    final int programPictureImageViewResourceId = R.id.imageProgramms;

	    LayoutInflater inflater = LayoutInflater.from(parentActivity);	
	    // Both program columns are looked up in the activity's view hierarchy rather than in
	    // rootView.
	    ViewGroup rightColunCompanyPrograms = (ViewGroup)parentActivity.findViewById(R.id.inhorizontalscrollview2);
	    ViewGroup leftColunCompanyPrograms = (ViewGroup)parentActivity.findViewById(R.id.inhorizontalscrollview);
	    String textPrograms = "";
	    String imagePrograms = "";
	    companyProgramsList = userProfile.getUserCompany().getCompanyPrograms();
	    
	    // Programs alternate between the left (even index) and right (odd index) columns
	    for (int i=0; i < companyProgramsList.size(); i++) {
	    	textPrograms = companyProgramsList.get(i).getProgramName();
			// Webservice turns each program's file name into a full image URL.
			imagePrograms = Webservice.getUrlProfileImages(companyProgramsList.get(i).getProgramFilename());
			
		    // For example, five programs put indexes 0, 2 and 4 in the left column and indexes 1
		    // and 3 in the right.
		    if (i % 2 == 1) {
		    	// Inflated with no parent and not attached, then added to its column explicitly.
		    	LinearLayout list = (LinearLayout)inflater.inflate(layoutResourceId, null, false);
		    	TextView textProgramView = (TextView) list.findViewById(programTitleTexViewResourceId);
		    	textProgramView.setText(textPrograms);
		        ImageView imageProgramView = (ImageView) list.findViewById(programPictureImageViewResourceId);
		        // The image loader fetches the picture in the background and sets it on the view
		        // when it arrives.
		        ImageLoader.getInstance().displayImage(imagePrograms, imageProgramView);
		        rightColunCompanyPrograms.addView(list);
		    }
		    else {
		        LinearLayout list = (LinearLayout)inflater.inflate(layoutResourceId, null, false);
		    	TextView textProgramView = (TextView) list.findViewById(programTitleTexViewResourceId);
		    	textProgramView.setText(textPrograms);
		        ImageView imageProgramView = (ImageView) list.findViewById(programPictureImageViewResourceId);
		        ImageLoader.getInstance().displayImage(imagePrograms, imageProgramView);
		        leftColunCompanyPrograms.addView(list);
		    }
	    }

		// With a null URL the photo view keeps whatever image the layout gives it.
		if (profilePictureUrl != null) {
			ImageLoader.getInstance().displayImage(profilePictureUrl, userProfilePhotoImageView);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These keys must match the reads in onCreateView. Saving the profile parcel lets a
		// recreated fragment render without a new request.
		outState.putString(ARG_USER_EMAIL, userEmail);
		outState.putString(ARG_USER_ID, userId);
		outState.putBoolean(ARG_IS_USER_OWN_PROFILE, isUserOwnProfile);
		outState.putParcelable(ARG_USER_PROFILE_OBJECT, userProfile);
		super.onSaveInstanceState(outState);
	}
}
