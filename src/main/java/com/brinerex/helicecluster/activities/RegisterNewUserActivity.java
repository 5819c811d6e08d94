/*
 * Drives a sign-up form with first name, last name, email, password, a company picked from a
 * spinner and a terms checkbox. On first creation it fetches the companies open for registration
 * in the background and fills the spinner, adding a final "other company" entry; on recreation it
 * restores that list from saved state instead. Each text field validates itself when it loses
 * focus, and the email field also starts a background check of whether the address is already
 * taken. The register button revalidates everything, rechecks the email, and only if it is free
 * sends the form to the registration task, then shows a success or failure dialog.
 */
package com.brinerex.helicecluster.activities;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brinerex.helicecluster.HeliceApplication;
import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.adapters.NothingSelectedSpinnerAdapter;
import com.brinerex.helicecluster.asynctask.CheckEmailIsValidAsyncTask;
import com.brinerex.helicecluster.asynctask.RegisterNewUserAsyncTask;
import com.brinerex.helicecluster.asynctask.RequestCompaniesAvailableForRegisterAsyncTask;
import com.brinerex.helicecluster.model.AvailableCompany;
import com.brinerex.helicecluster.model.NewUserHolder;
import com.brinerex.helicecluster.utils.LogUtil;
import com.brinerex.helicecluster.utils.Util;

import java.util.ArrayList;
import java.util.List;

import static java.lang.Boolean.TRUE;

/**
 * Registers itself as the spinner's selection listener, so onItemSelected keeps selectionBusiness
 * and spinnerItemSelected current for the submit check.
 */
public class RegisterNewUserActivity extends BaseActivity implements OnItemSelectedListener {

    /**
     * Bundle key under which the fetched company list survives recreation, so the list is not
     * fetched again.
     */
    private static final String ARG_COMPANIES_LIST_ARRAY = "companies_list_array";

    // UI references.
    private EditText editFirstNameEditText, editLastNameEditText, editEmailEditText, editPasswordEditText;
    private ProgressDialog progressDialog;
    private HeliceApplication context;
    /**
     * Company id of the current spinner choice; it is only updated when a real company is picked
     * and is read when the user holder is built.
     */
    private String selectionBusiness;
    private Spinner spinner;
    /**
     * Backing list for the spinner, in the order the adapter shows it; onItemSelected maps spinner
     * positions back into it.
     */
    private List<AvailableCompany> companyList=new ArrayList<>();
    /**
     * True only while a listed company, not the placeholder or the "other company" entry, is
     * selected; the form cannot be submitted while it is false.
     */
    private Boolean spinnerItemSelected= false;
    private CheckBox acceptTermsCheckbox;
    /**
     * Latest background email check started on focus loss, kept so it can be cancelled when a
     * newer check starts.
     */
    private AsyncTask checkEmailIsValidAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        context = getApplicationContext();

        ActionBar actionBar = getActionBar();
        if(actionBar != null){
            actionBar.setTitle(null);
        }

        setupRotationForActivity(this, true);
        
        // Must run before either branch below, because renderViewsWith uses the spinner field that
        // bindViews assigns.
        bindViews();

        // A non-null bundle means the activity is being recreated, so the list saved in
        // onSaveInstanceState is reused instead of asking the server again.
        if(savedInstanceState != null){
            //Restore the activity's state here
            companyList = savedInstanceState.getParcelableArrayList(ARG_COMPANIES_LIST_ARRAY);
            renderViewsWith(companyList);
        }else{
            // The spinner stays empty until this task calls back with the companies and
            // renderViewsWith fills it.
            new RequestCompaniesAvailableForRegisterAsyncTask(this, new RequestCompaniesAvailableForRegisterAsyncTask.Callback() {
                @Override
                public void onTaskFinished(List<AvailableCompany> companiesList) {
                    companyList = companiesList;
                    renderViewsWith(companyList);
                }
            }).execute();
        }

        LinearLayout survey1 = (LinearLayout) findViewById(R.id.Row_survey1);
        survey1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the terms row both ticks the acceptance checkbox and shows the terms
                // text in a dialog that only the decline button can close.
                acceptTermsCheckbox.setChecked(true);
                final Dialog dialog = new Dialog(view.getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_conditions_registration);
                dialog.setCancelable(false);

                //SetText
                SharedPreferences prefs = getSharedPreferences("preferences", MODE_PRIVATE);
                String tagPrefs;
                // The device locale's country picks which stored terms text is shown: "ES" gets
                // the Spanish key, every other country the English one.
                if ("ES".equals(getResources().getConfiguration().locale.getCountry())) {
                    tagPrefs = "policy_terms_es";
                }else {
                    tagPrefs = "policy_terms_en";
                }
                TextView textViewTerms = (TextView) dialog.findViewById(R.id.dialog_message_text);
                // The terms text comes from the "preferences" store; if the key is absent, the
                // fallback passed here is shown.
                textViewTerms.setText(prefs.getString(tagPrefs, "            "));

                Button declineButton = (Button) dialog.findViewById(R.id.declineButton);
                declineButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        
    }

    /**
     * Builds the spinner entries as the company names in list order, followed by one "other
     * company" entry. With three companies the names list holds four strings, and the wrapping
     * adapter adds its nothing-selected row in front.
     */
    private void renderViewsWith(List<AvailableCompany> companyList){
        ArrayList<String> companyNamesList = new ArrayList<>();
        for(int position=0 ; position < companyList.size() ; position++){
            companyNamesList.add(companyList.get(position).getCompanyName());
        }

        // This entry is never added to companyList, so it sits one position past the last company,
        // which is how onItemSelected recognises it.
        AvailableCompany otherCompany = new AvailableCompany();
        otherCompany.setCompanyName(getResources().getString(R.string.other_company));
        companyNamesList.add(otherCompany.getCompanyName());

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, companyNamesList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Making the spinner focusable in touch mode lets it receive focus on a tap, which fires
        // the focus listener that opens it.
        spinner.setFocusable(true);
        spinner.setFocusableInTouchMode(true);
        spinner.setOnItemSelectedListener(this);
        // The wrapper shows a "nothing selected" row until the user picks something;
        // onItemSelected treats position 0 as that row.
        spinner.setAdapter( new NothingSelectedSpinnerAdapter(adapter, R.layout.contact_spinner_row_nothing_selected, this));
    }

    /**
     * Finds each form view and attaches its focus listener; the returned views are kept in fields
     * for the validators and the submit handler.
     */
    private void bindViews() {
        editFirstNameEditText = setupEditFirstNameEditText();
        editLastNameEditText = setupEditLastNameEditText();
        editEmailEditText = setupEmailEditText();
        editPasswordEditText = setupEditPasswordEditText();
        setupEditUserCompanySpinner();
        acceptTermsCheckbox = setupAcceptTermsChecbox();
        setupCreateNewUserAccountButton();
        // Assigned here rather than by setupEditUserCompanySpinner, which configures the same view
        // but returns nothing.
        spinner=(Spinner)findViewById(R.id.userCompany);
    }

    private void setupCreateNewUserAccountButton() {
        Button newButton = (Button) findViewById(R.id.button_register);
        newButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.d("Create account clicked");
                // Validation runs synchronously and sets field errors; the network work below is
                // only started for a form that passes.
                if(isRegisterFormValid()){
                    LogUtil.d("Inputs are correctly written.");

                    // The email is checked again at submit time even if the focus-loss check
                    // already ran, so a taken address blocks registration whatever that earlier
                    // check returned.
                    new CheckEmailIsValidAsyncTask(RegisterNewUserActivity.this, new CheckEmailIsValidAsyncTask.Callback(){
                        @Override
                        public void onTaskFinished(Boolean emailExists) {
                            // A taken address only sets an error on the email field; the
                            // registration task is never started in that case.
                            if(emailExists==TRUE){
                                editEmailEditText.setError(getString(R.string.messagesEmailRegister));
                            }else{
                                // The holder is built from the fields when the email check
                                // finishes, so it carries the field values at that moment.
                                new RegisterNewUserAsyncTask(RegisterNewUserActivity.this, new RegisterNewUserAsyncTask.Callback() {
                                    @Override
                                    public void onTaskFinished(Boolean userRegisteredCorrectly) {
                                        if(userRegisteredCorrectly){
                                            showRegistrationWasCorrectDialog();
                                        }else{
                                            showRegistrationHaveProblemsDialog();
                                        }
                                    }
                                }).execute(generateUserHolderFromForm());
                            }

                        }
                    }, false
                    ).execute(editEmailEditText.getText().toString());
                }else{
                    Toast.makeText(RegisterNewUserActivity.this, getString(R.string.error_inputs_are_not_valid_text), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private EditText setupEditFirstNameEditText() {
        final EditText newEditText = (EditText) findViewById(R.id.name);
        // On focus loss a valid name clears any old error; an invalid one gets its error from
        // isFirstNameValid itself. The same pattern is used for the last name and password fields.
        newEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    if(isFirstNameValid()){
                        newEditText.setError(null);
                    }
                }
            }
        });
        return newEditText;
    }

    private EditText setupEditLastNameEditText() {
        final EditText newEditText = (EditText) findViewById(R.id.surname);
        newEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    if(isLastNameValid()){
                        newEditText.setError(null);
                    }
                }
            }
        });
        return newEditText;
    }

    private EditText setupEmailEditText() {
        final EditText email = (EditText) findViewById(R.id.email);
        email.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    if(isEmailValid()){
                        email.setError(null);
                        // The existence check runs only after the address passes the local format
                        // check, so empty or malformed input never reaches the server.
                        checkEmailCanBeRegisteredInBackground();
                    }
                }
            }
        });
        return email;
    }

    private void checkEmailCanBeRegisteredInBackground() {

        // The previous check is cancelled before a new one starts, so quick focus changes leave at
        // most one check from here uncancelled.
        if(checkEmailIsValidAsyncTask != null && !checkEmailIsValidAsyncTask.isCancelled()){
            checkEmailIsValidAsyncTask.cancel(true);
        }

        // A free address clears the error, so an earlier "already registered" message goes away
        // once the user types a different email.
        checkEmailIsValidAsyncTask = new CheckEmailIsValidAsyncTask(RegisterNewUserActivity.this, new CheckEmailIsValidAsyncTask.Callback() {
            @Override
            public void onTaskFinished(Boolean emailExists) {
                if(emailExists==TRUE){
                    editEmailEditText.setError(getString(R.string.messagesEmailRegister));
                }else{
                    editEmailEditText.setError(null);
                }
            }
        }, TRUE).execute(editEmailEditText.getText().toString());
    }

    private EditText setupEditPasswordEditText() {
        final EditText newEditText = (EditText) findViewById(R.id.pass);
        newEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    if(isPasswordValid()){
                        newEditText.setError(null);
                    }
                }
            }
        });
        return newEditText;
    }

    private void setupEditUserCompanySpinner() {
        final Spinner newSpinner = (Spinner) findViewById(R.id.userCompany);
        // Gaining focus opens the dropdown straight away, so the focus that a tap gives the
        // spinner also shows its choices.
        newSpinner.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    newSpinner.performClick();
                }
            }
        });
    }

    private CheckBox setupAcceptTermsChecbox() {
        final CheckBox newCheckbox = (CheckBox) findViewById(R.id.item_check);
        // Gaining focus clicks the checkbox, so focusing it also toggles it.
        newCheckbox.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    newCheckbox.performClick();
                }
            }
        });
        return newCheckbox;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the wrapped adapter: 0 is the placeholder, 1 to n are the companies,
        // and n + 1 is "other company". With three companies, position 2 maps to companyList index
        // 1 and position 4 opens the contact dialog.
        if(position>0) {
            if (position == companyList.size() + 1) {//otherCompany selected
                showOtherCompanySelectedDialog();
                // Picking "other company" counts as no selection, so submitting stays blocked
                // until a listed company is chosen.
                spinnerItemSelected = false;
            } else {
                // Subtracts one to skip the placeholder row that sits in front of the company
                // names.
                selectionBusiness = companyList.get(position - 1).getCompanyTnid();
                spinnerItemSelected = true;
            }
        }else{
            spinnerItemSelected = false;
        }
    }

    private void showOtherCompanySelectedDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_business);
        dialog.setCancelable(false);

        dialog.show();

        // The dialog can only be left through this button, since it was made non-cancelable above.
        Button declineButton = (Button) dialog.findViewById(R.id.declineButton);
        declineButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //SharedPreferences
        SharedPreferences prefs = getSharedPreferences("preferences", MODE_PRIVATE);
        // The contact address comes from the "preferences" store, with a built-in fallback when
        // the key is absent.
        final String emailContact = prefs.getString("email_contact", "info@contact.example");

        final TextView textViewEmailContact = (TextView) dialog.findViewById(R.id.textDialogEmail);
        textViewEmailContact.setText("Email: " + emailContact);
        textViewEmailContact.setOnClickListener(new OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     // Tapping the address opens a chooser of apps that can send email, with the
                     // contact address filled in as recipient.
                     Intent email = new Intent(Intent.ACTION_SEND);
                     email.putExtra(Intent.EXTRA_EMAIL, new String[]{ emailContact});
                     email.setType("message/rfc822");
                     startActivity(Intent.createChooser(email, getResources().getString(R.string.choose_email_client)));
                 }
             });
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Every validator sets its own field error on failure and returns false; a passing check does
     * not clear an existing error, which is left to the focus listeners.
     */
    private Boolean isFirstNameValid() {
        Boolean firstNameIsValid = true;
        String firstName = editFirstNameEditText.getText().toString().trim();
        if(firstName.isEmpty()){
            firstNameIsValid = false;
            editFirstNameEditText.setError(getString(R.string.error_edit_name));
        }
        return firstNameIsValid;
    }

    private Boolean isLastNameValid() {
        Boolean lastNameIsValid = true;
        String lastName = editLastNameEditText.getText().toString().trim();
        if(lastName.isEmpty()){
            lastNameIsValid = false;
            editLastNameEditText.setError(getString(R.string.error_edit_lastname));
        }
        return lastNameIsValid;
    }

    /**
     * Unlike the name and password checks, the email is not trimmed, so surrounding spaces go to
     * Util.isValidEmail as typed.
     */
    private Boolean isEmailValid() {
        Boolean emailIsValid = true;
        String email = editEmailEditText.getText().toString();
        if(email.isEmpty()){
            emailIsValid = false;
            editEmailEditText.setError(getString(R.string.messagesEmail));
        }else if(!Util.isValidEmail(email)){
            emailIsValid = false;
            editEmailEditText.setError(getString(R.string.message_email_written_incorrectly));
        }
        return emailIsValid;
    }

    private Boolean isPasswordValid() {
        Boolean passwordValid = true;
        String password = editPasswordEditText.getText().toString().trim();
        if(password.isEmpty()){
            passwordValid = false;
            editPasswordEditText.setError(getString(R.string.error_edit_pass));
        }
        return passwordValid;
    }

    /**
     * Reads the field texts as typed, untrimmed, and takes the company id from selectionBusiness
     * as set by the last spinner selection.
     */
    private NewUserHolder generateUserHolderFromForm() {
        NewUserHolder userHolder = new NewUserHolder();
        userHolder.setName(editEmailEditText.getText().toString());
        userHolder.setMail(editEmailEditText.getText().toString());
        userHolder.setPass(editPasswordEditText.getText().toString());
        userHolder.setCompany(selectionBusiness);
        userHolder.setFirstName(editFirstNameEditText.getText().toString());
        userHolder.setLastName(editLastNameEditText.getText().toString());
        return userHolder;
    }


    private Boolean isRegisterFormValid() {
        // All four validators are called before the combined test rather than inside it, so every
        // bad field shows its error at once instead of only the first.
        Boolean emailIsValid = isEmailValid();

        Boolean firstNameIsValid = isFirstNameValid();

        Boolean lastNameIsValid = isLastNameValid();

        Boolean passwordIsValid = isPasswordValid();

        // Besides the text fields, submission needs a listed company selected and the terms
        // checkbox ticked.
        if(firstNameIsValid && lastNameIsValid && emailIsValid && passwordIsValid && spinnerItemSelected && acceptTermsCheckbox.isChecked()){
            return true;
        }else{
            // Only the first failing item, in this order, is logged or acted on.
            if(!firstNameIsValid){
                LogUtil.d("Problems found with First Name");
            }else if(!lastNameIsValid){
                LogUtil.d("Problems found with Last Name");
            }else if(!emailIsValid){
                LogUtil.d("Problems found with Email");
            }else if(!passwordIsValid){
                LogUtil.d("Problems found with Password");
            }else if(!spinnerItemSelected){
                LogUtil.d("Problems found with Company");
                // A missing company selection opens the same contact dialog as choosing "other
                // company".
                showOtherCompanySelectedDialog();
            }else if(!acceptTermsCheckbox.isChecked()){
                LogUtil.d("Problems found with Terms");
                Toast.makeText(getApplicationContext(), getString(R.string.activity_register_checkbox_terms_not_accepted_notification_text), Toast.LENGTH_LONG).show();
            }else{
                LogUtil.d("Some problems found but apparently shouldn't");
            }
            return false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the fetched list so onCreate can rebuild the spinner after recreation; the list's
        // elements must be Parcelable for this to work.
        outState.putParcelableArrayList(ARG_COMPANIES_LIST_ARRAY, (ArrayList<? extends Parcelable>) companyList);
        super.onSaveInstanceState(outState);
    }

    /**
     * Success dialog showing the confirmation text followed by the stored contact email; its only
     * button leads back to the main screen.
     */
    private void showRegistrationWasCorrectDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);

        //SharedPreferences
        SharedPreferences prefs = getSharedPreferences("preferences", MODE_PRIVATE);
        final String emailContact = prefs.getString("email_contact", "info@contact.example");

        TextView textView = (TextView) dialog.findViewById(R.id.dialog_message_text);
        textView.setText(getString(R.string.msg_register_ok) + " "+emailContact);

        dialog.setCancelable(false);
        Button declineButton = (Button) dialog.findViewById(R.id.declineButton);
        declineButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent mintent = new Intent(RegisterNewUserActivity.this, MainActivity.class);
                // With these flags, if a MainActivity is already in the task, the activities above
                // it, this one included, are finished and that instance gets the intent instead of
                // a new one being created.
                mintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(mintent);
            }
        });
        dialog.show();
    }

    /**
     * Failure dialog; closing it leaves the form as it was, so the user can correct it and submit
     * again.
     */
    private void showRegistrationHaveProblemsDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_error_registration);
        dialog.setCancelable(false);
        Button declineButton = (Button) dialog.findViewById(R.id.declineButton);
        declineButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
