/*
 * Runs the sign-in screen. It checks the typed email and password, starts an asynchronous login
 * and handles each outcome the login callback reports. It also sends a password-recovery request
 * for the typed email. Task callbacks either open the user's own profile and close this screen, or
 * show a dialog built by one of two helper methods. When launched with the session-expired extra,
 * it first closes the stored session in the background. In that case the back button later leads
 * to MainActivity instead of the previous screen.
 */
package com.brinerex.helicecluster.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brinerex.helicecluster.HeliceApplication;
import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.asynctask.CloseUserSessionAsyncTask;
import com.brinerex.helicecluster.asynctask.LoginUserSessionAsyncTask;
import com.brinerex.helicecluster.asynctask.RecoverPasswordAsyncTask;
import com.brinerex.helicecluster.asynctask.RegisterPushAsyncTask;
import com.brinerex.helicecluster.model.Session;
import com.brinerex.helicecluster.utils.Util;

public class LoginActivity extends BaseActivity {

	private EditText emailEditText;
	private EditText passwordEditText;
	/**
	 * Holds the most recent login task, so a new click can cancel one that is still running.
	 */
	private LoginUserSessionAsyncTask loginUserSessionAsyncTask;
	/**
	 * Set once in onCreate from the launching intent, and read only by onBackPressed to choose
	 * where back goes.
	 */
	private boolean initFromSessionLoggedOut;
    /**
     * Only the presence of this extra is checked, never its value.
     */
    public static final String ARG_CALLED_FROM_SESSION_EXPIRED = "login_activity_called_from_session_expired";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);
		setupRotationForActivity(this, true);

		// Keeps the soft keyboard closed when the screen opens; the click handlers below force it
		// open only when a field needs correcting.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		getActionBar().setTitle(null); // Change to empty

		// Assigns the two EditText fields that both click handlers read, and prefills the email
		// from the stored session.
		setupEditTexts();
		setupLoginButton();
		setupRecoverPasswordButton();

        Intent receivedIntent = getIntent();
        if(receivedIntent != null && receivedIntent.hasExtra(ARG_CALLED_FROM_SESSION_EXPIRED)){
            // Session expired: close the current session
            initFromSessionLoggedOut = Boolean.TRUE;
            // The toast is shown once the close task reports back, whatever value
            // logoutDoneCorrectly carries.
            new CloseUserSessionAsyncTask(this, new CloseUserSessionAsyncTask.Callback(){
                @Override
                public void onTaskFinished(Boolean logoutDoneCorrectly){
                    Toast.makeText(LoginActivity.this, R.string.notification_session_expired_dialog_message_text, Toast.LENGTH_LONG).show();
                }
            }).execute();
        }
        else{
            initFromSessionLoggedOut = Boolean.FALSE;
        }
	}

	// -------------------------------------------------
	// Asynchronous operations
	// ------------------------------------------------

	private void setupLoginButton(){
        Button buttonLogin = (Button)findViewById(R.id.button_login);

		buttonLogin.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// The password is taken untrimmed, so a password of only spaces passes the empty
				// check; the email is trimmed before it is validated and before it is sent.
				String password = passwordEditText.getText().toString();
				String email = emailEditText.getText().toString().trim();

				// A bad email is reported first, and the password is checked only once the email
				// is valid.
				if (!email.isEmpty() && Util.isValidEmail(email)) { // The introduced data is a valid email

					if(password.isEmpty()){
						passwordEditText.setError(getString(R.string.error_edit_passlength));
						passwordEditText.requestFocus();
						passwordEditText.setText("");
						// Force to show the the soft keyboard
						InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
						// Opens the keyboard on the password field so the user can retype it at
						// once.
						inputMethodManager.showSoftInput(passwordEditText, InputMethodManager.SHOW_FORCED);
					}
					else{ // Data entered has valid fields

						// Cancel concurrent async tasks
						if(loginUserSessionAsyncTask != null && loginUserSessionAsyncTask.getStatus() == AsyncTask.Status.RUNNING){
							// Only a task in RUNNING state is cancelled; cancel(true) may
							// interrupt its background thread, and the field is then overwritten
							// by the new task.
							loginUserSessionAsyncTask.cancel(true);
						}

						// Each outcome leaves the form differently: success leaves the screen, bad
						// credentials keep the email for a retry, and a forbidden account or an
						// unknown error clears both fields.
						loginUserSessionAsyncTask = new LoginUserSessionAsyncTask(LoginActivity.this, new LoginUserSessionAsyncTask.Callback(){
							@Override
							public void onLoggedInCorrectly(Session session){
								// Register device to push notifications
								// The response is not checked.
								new RegisterPushAsyncTask(LoginActivity.this, null).execute();
								// Create intent
								Intent intent = new Intent(LoginActivity.this, UserProfileActivity.class);
								// Push registration above runs with a null callback; these extras
								// tell the profile screen which email to load and that it is the
								// user's own profile.
								intent.putExtra("emailLogin", session.getEmail());
								intent.putExtra("user_profile_is_own_profile", true);
								// Start activity
								startActivity(intent);
								// Finishing removes the login screen from the back stack, so back
								// from the profile does not return here.
								finish();
							}
							@Override
							public void onInvalidCredentials(){
								String title = getResources().getString(R.string.title_login_dialog_error);
								String text = getResources().getString(R.string.msg_login_dialog_error);
								showDialogSingleText(title, text);
								passwordEditText.setText("");
							} 
							public void onUserAccessIsForbidden(){
								emailEditText.setText(""); // Clean the textfield
								passwordEditText.setText(""); // Clean the textfield
								showDialogSingleText(null, getResources().getString(R.string.msg_login_dialog_account_inactive));
							}
							@Override
							public void onUnknownError(){
								emailEditText.setText(""); // Clean the textfield
								passwordEditText.setText(""); // Clean the textfield
								showDialogSingleText(null, getResources().getString(R.string.network_error));
							}
						});
						// Arguments are passed as email, then password.
						loginUserSessionAsyncTask.execute(email, password);
					}
				}
				else{
					// Reached for an empty or malformed email, whatever the password field holds.
					emailEditText.setError(getString(R.string.messagesEmail));
					emailEditText.requestFocus();
					// Force to show the the soft keyboard
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					inputMethodManager.showSoftInput(emailEditText, InputMethodManager.SHOW_FORCED);
				}
			}
		});
	}

	private void setupRecoverPasswordButton(){

        Button buttonRecoverPassword = (Button)findViewById(R.id.button_RecoverPassword);

		buttonRecoverPassword.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Recovery needs only a valid email; the password field is not read.
				String sEmail = emailEditText.getText().toString().trim();

				if (!sEmail.trim().isEmpty() && Util.isValidEmail(sEmail)) {
					new RecoverPasswordAsyncTask(LoginActivity.this, new RecoverPasswordAsyncTask.Callback(){
						@Override
						public void onTaskFinished(Boolean newPasswordWasSentToEmail){
							// The callback's Boolean has three states: null is shown as a network
							// error, true as success and false as a refusal.
							if(newPasswordWasSentToEmail == null){
								showDialogSingleText(null, getResources().getString(R.string.network_error));
							}
							else if(newPasswordWasSentToEmail){ // Password changed correctly
								// The dialog shows the field's text at callback time, untrimmed,
								// which may differ from the address sent if the user edited the
								// field meanwhile.
								showDialogTextWithEmail(getResources().getString(R.string.msg_login_dialog_recover_ok), emailEditText.getText().toString());
							}
							else{ // New password was not sent
								showDialogTextWithEmail(getResources().getString(R.string.msg_login_dialog_recover_fail), emailEditText.getText().toString());
							}
						}
					}).execute(sEmail);
				}
				else { // The email filled is not correct, so we show a dialog-error specifying the error.
					// Builds its own dialog from a separate layout instead of using the shared
					// dialog helpers.
					final Dialog dialog = new Dialog(v.getContext());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.dialog_login_not_email);
					
					TextView textview = (TextView) dialog.findViewById(R.id.dialog_message_text);
					textview.setText(R.string.MessagesRecoverPasswordNotEmail);
					
					dialog.show();
					
					Button declineButton = (Button) dialog.findViewById(R.id.declineButton);
					declineButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.cancel();
						}
					});
				}
			}
		});
	}

	// ------------------------
	// IU operations
	// ------------------------

	private void setupEditTexts(){
		HeliceApplication app = getApplicationContext();
		// Login form views
		emailEditText = (EditText) findViewById(R.id.email);
		// Prefills the email from the session held by the application object, so a user whose
		// session ended only needs to type the password.
		emailEditText.setText(app.getSession().getEmail()); // Autofill with the session email
		passwordEditText = (EditText) findViewById(R.id.password);

		// These listeners run on both gaining and losing focus, since hasFocus is ignored; an
		// empty email gets no error here.
		emailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String email = emailEditText.getText().toString();
				if(email.length() > 0 && !Util.isValidEmail(email)) {
					emailEditText.setError(getString(R.string.messagesEmail));
				}
			}
		});
		passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String password = passwordEditText.getText().toString();
				// Unlike the email check, an empty password is flagged on any focus change,
				// including when the field first gains focus.
				if(password.length() < 1) {
					passwordEditText.setError(getString(R.string.error_edit_passlength));
				}
			}
		});
	}

	/**
	 * A null title or text leaves that view with whatever the layout defines; this helper serves
	 * both login errors and account messages.
	 */
	private void showDialogSingleText(CharSequence title, CharSequence text){

		final Dialog dialog = new Dialog(LoginActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_login_single_text);

		if(title != null){
			TextView textview = (TextView) dialog.findViewById(R.id.dialog_title_text);
			textview.setText(title);
		}
		if(text != null){
			TextView textview = (TextView) dialog.findViewById(R.id.dialog_message_text);
			textview.setText(text);
		}

		// Configurar el boton del dialog para salir.
		Button declineButton = (Button) dialog.findViewById(R.id.declineButton);
		declineButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		// Mostrar el dialog
		dialog.show();
	}
	
	/**
	 * Shows a message together with the email it concerns, in a separate view; it is used only for
	 * password-recovery results.
	 */
	private void showDialogTextWithEmail(CharSequence text, CharSequence email){
		
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_login_text_with_email);

		TextView textview = (TextView) dialog.findViewById(R.id.dialog_message_text);
		textview.setText(text);

		TextView textEmail = (TextView) dialog.findViewById(R.id.textEmail);
		textEmail.setText(email);

		Button declineButton = (Button) dialog.findViewById(R.id.declineButton);
		declineButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}

    @Override
    public void onBackPressed() {
        // After a session expiry, back opens MainActivity and finishes this screen instead of
        // returning to the screen beneath it.
        if(initFromSessionLoggedOut){
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        else{
            super.onBackPressed();
        }
    }

 }
