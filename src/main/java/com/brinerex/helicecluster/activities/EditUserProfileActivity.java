/*
 * Lets the user edit a stored profile that arrives in the launching Intent, and sends only the
 * changed fields to the backend. onCreate binds the views, then loads the country and technology
 * catalogues in the background; renderViewsWith fills the form and attaches every other listener
 * once they arrive. A field counts as changed when its text differs from its hint, which holds the
 * original value. On save, inputsAreValid runs first; a changed email then goes through a
 * CheckEmailIsValidAsyncTask before saveProfileToBackend builds a partial UserProfile and submits
 * it. The email check result is shared through emailAlreadyExists, and a photo from the camera or
 * gallery is tracked by profilePictureHasChanged.
 */
package com.brinerex.helicecluster.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.asynctask.CheckEmailIsValidAsyncTask;
import com.brinerex.helicecluster.asynctask.CountriesAndTechnologiesAsyncTask;
import com.brinerex.helicecluster.asynctask.UpdateUserProfileAsyncTask;
import com.brinerex.helicecluster.dialogs.SearchableListViewDialog;
import com.brinerex.helicecluster.model.Country;
import com.brinerex.helicecluster.model.UserProfile;
import com.brinerex.helicecluster.model.UserProfilePicture;
import com.brinerex.helicecluster.model.UserTechnology;
import com.brinerex.helicecluster.utils.LogUtil;
import com.brinerex.helicecluster.utils.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditUserProfileActivity extends Activity {
	
	/**
	 * Intent extra key under which the caller must put the UserProfile; onCreate reads it without
	 * a null check.
	 */
	public final static String EXTRA_USER_PROFILE = "user_profile";
	/**
	 * Upper bound on listed technologies: the add button stays visible while the count is below
	 * this, so 4 rows show it and 5 hide it.
	 */
	public final static int MAX_TECHONOLOGIES_TO_SHOW = 5;

	/* Request codes */
	private static final int RESULT_LOAD_IMAGE = 1;
	/**
	 * Together with RESULT_LOAD_IMAGE, tells onActivityResult whether a result came from the
	 * camera or the gallery picker.
	 */
	private static final int CAMERA_REQUEST = 1888;

	/* Controls */
	private EditText firstNameEditText;

	private EditText lastNameEditText;

	private EditText emailEditText;

	private EditText phoneEditText;

	private EditText interestsEditText;

	private ImageView userProfilePictureImageView;

	private EditText passwordEditText;

	private EditText passwordChangeEditText;

	private LinearLayout userTechnologiesLinearLayout;

	private ImageButton addTechnologyButton;

	private TextView countriesTextView;

	private ImageButton changeCountryImageButton;

	/* Entities */
	private UserProfile currentUserProfile;
	
	/* Asynctasks */
	private CheckEmailIsValidAsyncTask checkEmailIsValidAsyncTask;
	
	JSONObject json;
	/**
	 * Working copy of the user's technologies that the add and remove handlers change;
	 * technologiesHaveChanged compares it with the original profile list.
	 */
	List<UserTechnology> currentTechnologies = new ArrayList<UserTechnology>();
	Boolean profilePictureHasChanged = false;
	
	/**
	 * Filled by the catalogue task callback; the country dialog indexes into it with the selected
	 * position, so it must match the order of the names shown.
	 */
	List<Country> allCountriesList = new ArrayList<Country>();
	
	List<UserTechnology> allTechnologiesList = new ArrayList<UserTechnology>();
	/**
	 * Starts pessimistic: only a check callback reporting that the address is free sets it to
	 * false, and saveProfileChanges copies the new email only when it is false.
	 */
	private boolean emailAlreadyExists = true;

	/**
	 * Both password flags are set by either password field's watcher; inputsAreValid checks the
	 * pair only when one of them is true.
	 */
	private boolean passwordIsDirty;

	private boolean passwordRepeatIsDirty;

	private Country currentCountry;

	private boolean isCurrentlyCheckingEmail;

	private boolean thereAreUnsavedChanges = false;
	
	/**
	 * Holds the last partial profile built by saveProfileChanges and passed to the update task.
	 */
	private UserProfile modifiedUserProfile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_profile);

		BaseActivity.centerActionBarTitle(this);
		BaseActivity.setupRotationForActivity(this, true);
		
		// The profile must be present in the extras or this line fails.
		currentUserProfile = (UserProfile) getIntent().getExtras().get(EXTRA_USER_PROFILE);
		// A separate list, so adding or removing rows never changes the profile's own list, which
		// technologiesHaveChanged uses as the baseline.
		currentTechnologies = new ArrayList<UserTechnology>(currentUserProfile.getUserTechnologies());
		currentCountry = currentUserProfile.getUserCountry();
		
		bindViews();
		// Views are bound first because this callback renders into them; until it runs, the save,
		// photo, country and technology listeners are not attached.
		new CountriesAndTechnologiesAsyncTask(this, new CountriesAndTechnologiesAsyncTask.Callback() {
			@Override
			public void onTaskFinished(List<Country> countries, List<UserTechnology> technologies) {
				allCountriesList = countries;
				allTechnologiesList = technologies;
				renderViewsWith(countries, technologies);
			}
		}).execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button closes the screen without setting a result; every item is reported as
		// handled.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

	private void bindViews() {
		firstNameEditText = (EditText) findViewById(R.id.activity_edit_profile_edittext_firstname);
		
		lastNameEditText = (EditText) findViewById(R.id.activity_edit_profile_edittext_last_name);
		
		// The email, password and repeat fields get their listeners here, as they are found.
		emailEditText = setupEditEmailEditText();
		
		phoneEditText = (EditText) findViewById(R.id.activity_edit_profile_edittext_phone_number);
		
		interestsEditText = (EditText) findViewById(R.id.activity_edit_profile_edittext_interests);
		
		userProfilePictureImageView = (ImageView) findViewById(R.id.photo_profile);
		
		passwordEditText = setupPasswordEditText();
		
		passwordChangeEditText = setupPasswordRepeatEditText();
		
		userTechnologiesLinearLayout = (LinearLayout) findViewById(R.id.user_technologies_linearlayout);
		
		addTechnologyButton = (ImageButton) findViewById(R.id.activity_edit_profile_button_add_technology);
		
		countriesTextView = (TextView) findViewById(R.id.activity_edit_profile_textview_selected_country);
		
		changeCountryImageButton = (ImageButton) findViewById(R.id.activity_edit_profile_country_imagebutton);
	}
	
	
	/**
	 * Runs once, after the catalogues arrive, and is the only place the save and photo buttons are
	 * wired.
	 */
	private void renderViewsWith(List<Country> allCountriesList, List<UserTechnology> allTechnologiesList) {
		firstNameEditText.setText(currentUserProfile.getUserFirstName());
		lastNameEditText.setText(currentUserProfile.getUserLastName());
		emailEditText.setText(currentUserProfile.getUserMail());
		phoneEditText.setText(currentUserProfile.getUserPhone());
		interestsEditText.setText(currentUserProfile.getUserInterests());
		
		// Hints are set to the stored values because editTextHasChanged compares each field's text
		// with its hint; text equal to the hint counts as unchanged.
		firstNameEditText.setHint(currentUserProfile.getUserFirstName());
		lastNameEditText.setHint(currentUserProfile.getUserLastName());
		emailEditText.setHint(currentUserProfile.getUserMail());
		phoneEditText.setHint(currentUserProfile.getUserPhone());
		interestsEditText.setHint(currentUserProfile.getUserInterests());
		
		// Loads the stored picture from its URL; a later camera or gallery image replaces it in
		// the same view.
		ImageLoader.getInstance().displayImage(currentUserProfile.getUserPicture().getPictureUrl(), userProfilePictureImageView);
		
		renderUserTechnologiesListViewWith(currentTechnologies);
		setupTechnologySectionBehaviour(allTechnologiesList);
		setupCountryBehaviour(allCountriesList);

		setupTakeImgFromGalleryButton();
		setupTakeImgFromCameraButton();
		
		setupSaveButton();
	}

	

	

	/**
	 * Rebuilds every row from the list each time, so the layout always mirrors currentTechnologies
	 * after an add.
	 */
	private void renderUserTechnologiesListViewWith(List<UserTechnology> technologiesList) {
		userTechnologiesLinearLayout.removeAllViewsInLayout();

		LayoutInflater inflater = getLayoutInflater();

		for (int i = 0; i < technologiesList.size(); i++) {
			View technologyRowView = generateTechnologyRowView(technologiesList.get(i), userTechnologiesLinearLayout, inflater);
			userTechnologiesLinearLayout.addView(technologyRowView);
		}
		// For example, 3 technologies leave the add button visible and 5 make it invisible; the
		// dialog itself does not check the count.
		addTechnologyButton.setVisibility(technologiesList.size() < MAX_TECHONOLOGIES_TO_SHOW ? View.VISIBLE : View.INVISIBLE);
	}

	private void setupCountryBehaviour(List<Country> countriesList) {
		// Shows the stored country; currentCountry changes only when the user picks one in the
		// dialog.
		countriesTextView.setText(currentUserProfile.getUserCountry().getCountryName());

		final ArrayList<String> countriesNamesList = new ArrayList<String>();
		for (int i = 0; i < countriesList.size(); i++) {
			countriesNamesList.add(countriesList.get(i).getCountryName());
		}

		changeCountryImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new SearchableListViewDialog(EditUserProfileActivity.this, countriesNamesList, new SearchableListViewDialog.OnDialogItemClickListener() {

					@Override
					public void onDialogItemClicked(AdapterView<?> parent, View view, int positionItemSelected, String textItemSelected, long id) {

						// The dialog position indexes the full country list, which works because
						// the names list was built from it in the same order.
						currentCountry = allCountriesList.get(positionItemSelected);
						countriesTextView.setText(currentCountry.getCountryName());
					}
				}).setSearchHint(getString(R.string.activity_edit_user_profile_dialog_change_country_search_hint_text)).show();
			}
		});
	}

	/**
	 * The parameter shadows the field of the same name; the click handler below reads the
	 * parameter.
	 */
	private void setupTechnologySectionBehaviour(List<UserTechnology> allTechnologiesList) {
		final ArrayList<String> technologiesNamesList = new ArrayList<String>();
		for (int i = 0; i < allTechnologiesList.size(); i++) {
			technologiesNamesList.add(allTechnologiesList.get(i).getTechnologyName());
		}

		addTechnologyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new SearchableListViewDialog(EditUserProfileActivity.this, technologiesNamesList, new SearchableListViewDialog.OnDialogItemClickListener() {
					
					@Override
					public void onDialogItemClicked(AdapterView<?> parent, View view, int clickedItemPosition, String textItemSelected, long id) {
						// The dialog allows adding text that is not in the list; such an entry is
						// stored with a null first argument and the typed name.
						if (clickedItemPosition == -1) {
							/* Technology does not exist yet on our database */
							currentTechnologies.add(new UserTechnology(null, textItemSelected));
						}
						else {
							// Appending does not check for duplicates, so picking the same
							// technology twice adds two entries.
							currentTechnologies.add(allTechnologiesList.get(clickedItemPosition));	
						}
						
						renderUserTechnologiesListViewWith(currentTechnologies);
					}
				}).setSearchHint(getString(R.string.activity_edit_user_profile_dialog_add_techonology_search_hint_text)).setAddNewItemIfNotFoundEnabled(true).show();
			}
		});
	}

	private EditText setupPasswordEditText() {
		final EditText newEditText = (EditText) findViewById(R.id.activity_edit_profile_edittext_password); 
		newEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any non-empty text marks both flags dirty; clearing this field resets both even
				// if the other field still has text.
				passwordIsDirty = !newEditText.getText().toString().isEmpty();
				passwordRepeatIsDirty = !newEditText.getText().toString().isEmpty();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		return newEditText;
		
	}
	
	private EditText setupPasswordRepeatEditText() {
		final EditText newEditText = (EditText) findViewById(R.id.activity_edit_profile_edittext_password_repeat); 
		newEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Same rule as the first password field, so whichever field was edited last
				// decides both flags.
				passwordIsDirty = !newEditText.getText().toString().isEmpty();
				passwordRepeatIsDirty = !newEditText.getText().toString().isEmpty();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		return newEditText;
		
	}

	private EditText setupEditEmailEditText() {
		final EditText newEditText = (EditText) findViewById(R.id.activity_edit_profile_edittext_email);
		newEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// Checks only when focus leaves a changed, non-empty email; isEmailValid shows a
				// format error itself and, for a well-formed address, starts a silent availability
				// check.
				if (!hasFocus) {
					if (editTextHasChanged(emailEditText) && !emailEditText.getText().toString().isEmpty()) {
						if (isEmailValid()) {
							
							newEditText.setError(null);
							
						}
					}
					
				}
			}

		});
		
		return newEditText;

	}

	/**
	 * Returns whether the address is present and well formed, not whether it is free; availability
	 * arrives later through emailAlreadyExists and the field error.
	 */
	private Boolean isEmailValid() {
		boolean allValid = true;
		if (emailEditText.getText().toString().isEmpty()) {

			allValid = false;

		}
		else if (!isEmailWrittenCorrectly(emailEditText.getText().toString())) {

			allValid = false;
			emailEditText.setError(getString(R.string.messagesEmail));

		}
		else {
			
			// Reset before each new check so an earlier free result cannot carry over to a
			// different address.
			emailAlreadyExists = true;
			checkEmailCanBeRegisteredInBackground(true);

		}
		return allValid;
	}

	private View generateTechnologyRowView(final UserTechnology technology, final LinearLayout userTechnologiesLinearLayout, LayoutInflater inflater) {
		// Each row removes itself and its own entry, so rows never need to be rebuilt on removal.
		final View technologyRowView = inflater.inflate(R.layout.user_techonology_row, null);
		TextView technologyNameTextView = (TextView) technologyRowView.findViewById(R.id.technologyTextView);
		ImageView removeTechonologyButton = (ImageView) technologyRowView.findViewById(R.id.buttonRemoveTechnology);
		LinearLayout layout = (LinearLayout) technologyRowView.findViewById(R.id.technologyRow);

		technologyNameTextView.setText(technology.getTechnologyName());

		removeTechonologyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				userTechnologiesLinearLayout.removeView(technologyRowView);
				// indexOf finds the first entry equal to this technology, so with duplicates the
				// first match is removed.
				currentTechnologies.remove(currentTechnologies.indexOf(technology));
				addTechnologyButton.setVisibility(currentTechnologies.size() < MAX_TECHONOLOGIES_TO_SHOW ? View.VISIBLE : View.INVISIBLE);
			}
		});

		return technologyRowView;
	}

	private void setupSaveButton() {
		Button saveButton = (Button) findViewById(R.id.button_save);
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Validation covers phone, password pair and email format; availability of a
				// changed email is checked next, and saving waits for it.
				if (inputsAreValid()) {
					if (editTextHasChanged(emailEditText) && !emailEditText.getText().toString().isEmpty()) {
						emailAlreadyExists = true;
						
						// A running check started by the focus listener is cancelled so its
						// callback cannot race with this one.
						if (checkEmailIsValidAsyncTask != null && checkEmailIsValidAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
							checkEmailIsValidAsyncTask.cancel(true);
						}
						
						checkEmailIsValidAsyncTask = new CheckEmailIsValidAsyncTask(EditUserProfileActivity.this, new CheckEmailIsValidAsyncTask.Callback() {
							
								@Override
								public void onTaskFinished(Boolean emailExists) {
									// A taken address shows an error and stops the save; only a
									// free address goes on to saving.
									if (emailExists == Boolean.TRUE) {
										emailEditText.setError(getString(R.string.messagesEmailRegister));
									}
									else {
										emailAlreadyExists = false;
										/* Save profile to backend only when email asynctask has finished */
										saveProfileToBackend();
									}
								}
						}, false);
						checkEmailIsValidAsyncTask.execute(emailEditText.getText().toString());
					}
					else {
						// An unchanged or empty email needs no availability check, so the profile
						// is saved at once.
						saveProfileToBackend();
					}
				}
				else {
					Toast.makeText(EditUserProfileActivity.this, getString(R.string.error_inputs_are_not_valid_text), Toast.LENGTH_LONG).show();
				}
				
			}

			
		});
	}

	private void setupTakeImgFromCameraButton() {
		Button takeImgFromCameraButton = (Button) findViewById(R.id.takeImgFromCameraButton);
		takeImgFromCameraButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(cameraIntent, CAMERA_REQUEST);
			}

		});
	}

	private void setupTakeImgFromGalleryButton() {
		Button takeImgFromGalleryButton = (Button) findViewById(R.id.takeImgFromGalleryButton);
		takeImgFromGalleryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
				intent.setType("image/*");
				intent.putExtra("data", true);
				startActivityForResult(intent, RESULT_LOAD_IMAGE);
			}

		});
	}

	/**
	 * Runs all three checks even after a failure, so each bad field gets its error; the last
	 * failing field to request focus keeps it.
	 */
	private boolean inputsAreValid() {
		Boolean allValid = true;
		if (editTextHasChanged(phoneEditText) && !isPhoneNumberValid(phoneEditText.getText().toString())) {

			allValid = false;

			phoneEditText.setError(getString(R.string.lengthPhone));
			phoneEditText.requestFocus();

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(phoneEditText, InputMethodManager.SHOW_FORCED);
		}

		// Example: "abc" and "abc" pass; "abc" and "abd", or an empty first field, fail and clear
		// both fields.
		if ((passwordIsDirty || passwordRepeatIsDirty) && !isNewPasswordValid(passwordEditText.getText().toString(), passwordChangeEditText.getText().toString())) {
			allValid = false;

			passwordEditText.setError(getString(R.string.error_passwords_mismatch));
			passwordEditText.requestFocus();

			// Clearing the fields fires both watchers, which set the dirty flags back to false.
			passwordEditText.setText("");
			passwordChangeEditText.setText("");

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(passwordEditText, InputMethodManager.SHOW_FORCED);
		}

		if (editTextHasChanged(emailEditText) && !emailEditText.getText().toString().isEmpty()) {
			if (!isEmailWrittenCorrectly(emailEditText.getText().toString())) {

				allValid = false;
				emailEditText.setError(getString(R.string.messagesEmail));

			}
		}

		return allValid;
	}

	/**
	 * Any exception while building or starting the update is only logged, and the screen stays
	 * open.
	 */
	private void saveProfileToBackend() {
		try {

			modifiedUserProfile = saveProfileChanges();

			new UpdateUserProfileAsyncTask(this, new UpdateUserProfileAsyncTask.Callback() {
				 
				@Override
				public void onTaskFinished(Boolean profileUpdatedCorrectly) {
					// The screen closes whether or not the update succeeded; the caller sees
					// RESULT_OK only on success.
					if (profileUpdatedCorrectly) {
						setResult(RESULT_OK);
					}

					finish();
				}
			}).execute(modifiedUserProfile);

		} catch (Exception e) {
			LogUtil.e(e);
		}

	}

	/**
	 * Depends on renderViewsWith having set the hint to the stored value; e.g. hint "Ana" with
	 * text "Ana" gives 0 from compareTo, so unchanged.
	 */
	private Boolean editTextHasChanged(EditText editText) {

		return editText.getHint().toString().compareTo(editText.getText().toString()) != 0;
	}

	private boolean technologiesHaveChanged() {
		// Compares with List.equals, so order and element equality both matter: the same
		// technologies in a different order count as changed.
		return !currentTechnologies.equals(currentUserProfile.getUserTechnologies());
	}
	
	private boolean countryHasChanged() {
		// Uses the stored country's equals against the current selection.
		return !currentUserProfile.getUserCountry().equals(currentCountry);
	}

	private boolean isEmailWrittenCorrectly(String newMail) {
		return Util.isValidEmail(newMail);
	}

	private boolean isNewPasswordValid(String newPassword, String newPasswordRepeat) {
		// Requires a non-empty password identical to the repeat; no length or content rule is
		// applied.
		return (!newPassword.isEmpty() && newPassword.equals(newPasswordRepeat));
	}

	private Boolean isPhoneNumberValid(String newPhone) {
		// Whole string must be exactly nine digits: "612345678" passes, "+34612345678" and
		// "61234567" fail.
		return newPhone.matches("\\d{9}");
	}

	/**
	 * Builds a profile holding the user id plus only fields that changed and are non-blank after
	 * trimming; fields left unset are what the update omits.
	 */
	private UserProfile saveProfileChanges() throws JSONException, UnsupportedEncodingException {
		UserProfile modifiedUserProfile = new UserProfile();

		/* user id doesn't change */
		modifiedUserProfile.setUserId(currentUserProfile.getUserId());

		if (editTextHasChanged(firstNameEditText) && !firstNameEditText.getText().toString().trim().isEmpty()) {
			modifiedUserProfile.setUserFirstName(String.valueOf(firstNameEditText.getText().toString().trim()));
		}

		if (editTextHasChanged(lastNameEditText) && !lastNameEditText.getText().toString().trim().isEmpty()) {
			modifiedUserProfile.setUserLastName(String.valueOf(lastNameEditText.getText().toString().trim()));
		}
		if (editTextHasChanged(interestsEditText) && !interestsEditText.getText().toString().trim().isEmpty()) {
			modifiedUserProfile.setUserInterests(String.valueOf(interestsEditText.getText().toString().trim()));
		}
		if (editTextHasChanged(emailEditText) && !emailEditText.getText().toString().trim().isEmpty()) {
			// If an email check is still running, get() waits for it so emailAlreadyExists
			// reflects its result before it is read below.
			if (checkEmailIsValidAsyncTask != null && checkEmailIsValidAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
				try {
					checkEmailIsValidAsyncTask.get();
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}

			// A changed email is included only after a check has reported it free.
			if (!emailAlreadyExists) {
				modifiedUserProfile.setUserMail(String.valueOf(emailEditText.getText().toString().trim()));
			}	
		}

		if (editTextHasChanged(phoneEditText) && !phoneEditText.getText().toString().trim().isEmpty()) {
			modifiedUserProfile.setUserPhone(String.valueOf(phoneEditText.getText().toString().trim()));
		}

		// Validated on the raw text, but the stored value is trimmed.
		if (isNewPasswordValid(passwordEditText.getText().toString(), passwordChangeEditText.getText().toString())) {
			modifiedUserProfile.setUserPassword(String.valueOf(passwordEditText.getText().toString().trim()));
		}
		
		if (countryHasChanged() ) {
			modifiedUserProfile.setUserCountry(currentCountry);
		}
		/* profile picture changed */
		if (profilePictureHasChanged) {
			// Reads the bitmap back from the view, so the drawable must be a BitmapDrawable when a
			// new picture was chosen.
			Bitmap newUserProfilePictureBitmap = ((BitmapDrawable)userProfilePictureImageView.getDrawable()).getBitmap();
			modifiedUserProfile.setUserPicture(new UserProfilePicture(newUserProfilePictureBitmap));
		}
		
		if (technologiesHaveChanged()) {
			// Sends the whole working list, not just the added or removed entries.
			modifiedUserProfile.setUserTechnologies(currentTechnologies);
		}
		
		return modifiedUserProfile;
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		

		// The camera branch does not check resultCode; it returns early when no data came back.
		if (requestCode == CAMERA_REQUEST) {
			userProfilePictureImageView = (ImageView) findViewById(R.id.photo_profile);

			if (data == null) {
				return;
			} 
			
			try {
				// Takes the bitmap from the "data" extra and scales it to 300 by 300 before
				// showing it; a missing extra is caught and logged, leaving the flag unset.
				Bitmap compressedBitmap = Util.compressBitmapToResolution(((Bitmap) data.getExtras().get("data")), 300, 300);
				userProfilePictureImageView.setImageBitmap(compressedBitmap);
				
				profilePictureHasChanged = true;
			}
			catch (NullPointerException e) {
				LogUtil.e("NullPointerException", e);
			}
			
			
		}
		// The gallery branch shows the chosen image from its URI and marks the picture as changed;
		// the bitmap is read from the view at save time.
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
			ImageView imageView = (ImageView) findViewById(R.id.photo_profile);
			Uri selectedImage = data.getData();
			ImageLoader.getInstance().displayImage(selectedImage.toString(), imageView);

			profilePictureHasChanged= true;
		}
	}

	/**
	 * Keeps one check in flight: a running one is cancelled before a new one starts, and only a
	 * not-taken result sets emailAlreadyExists to false.
	 */
	private void checkEmailCanBeRegisteredInBackground(Boolean silentMode) {
		if (checkEmailIsValidAsyncTask != null && checkEmailIsValidAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			checkEmailIsValidAsyncTask.cancel(true);
		}

		checkEmailIsValidAsyncTask = new CheckEmailIsValidAsyncTask(EditUserProfileActivity.this, new CheckEmailIsValidAsyncTask.Callback() {

			@Override
			public void onTaskFinished(Boolean emailExists) {
				if (emailExists == Boolean.TRUE) {
					emailEditText.setError(getString(R.string.messagesEmailRegister));
					
				}
				else {
					emailAlreadyExists = false;
				}
			}

		}, silentMode);
		checkEmailIsValidAsyncTask.execute(emailEditText.getText().toString());
	}

}
