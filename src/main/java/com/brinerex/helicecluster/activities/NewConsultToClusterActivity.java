/*
 * Lets the signed-in user write a consult with a title and a message and submit it to the cluster
 * through SubmitNewConsultToClusterAsyncTask. onCreate binds both edit fields, builds the two
 * confirmation dialogs once and reads the user id from the application session; the menu and back
 * handlers rely on all of these. The send action validates both fields and shows the send
 * confirmation, and its yes button runs the task with user id, title and message. Success returns
 * RESULT_OK and closes the activity; failure shows a toast and keeps the text. Leaving through
 * back or home while either field has text shows the exit confirmation instead.
 */
package com.brinerex.helicecluster.activities;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brinerex.helicecluster.HeliceApplication;
import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.asynctask.SubmitNewConsultToClusterAsyncTask;

public class NewConsultToClusterActivity extends Activity {
    private EditText consultTitleEditText;
    private EditText consultTextEditText;
    /**
     * Both dialogs are built once in bindViews and reused on every show, so their listeners always
     * act on this activity's fields.
     */
    private Dialog confirmSendConsultToClusterDialog;
    private Dialog confirmExitUnfinishedDialog;
    /**
     * Taken from the session in onCreate and later passed as the first task parameter.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_cluster_consult);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setTitle(getResources().getString(R.string.menu_entry_cluster_consults_title_text));
        BaseActivity.centerActionBarTitle(this);
        BaseActivity.setupRotationForActivity(this, true);
        // Must follow setContentView, because findViewById returns views only after the layout is
        // set.
        bindViews();
        HeliceApplication app=(HeliceApplication) getApplicationContext();
        userId=app.getSession().getUserId();
    }

    private void bindViews(){
        consultTitleEditText = (EditText) findViewById(R.id.activity_cluster_consult_detail_singleconsult_title_edittext);
        consultTextEditText = (EditText) findViewById(R.id.activity_cluster_consult_detail_singleconsult_message_edittext);
        confirmSendConsultToClusterDialog=setupNewConfirmSendConsultToClusterDialog();
        confirmExitUnfinishedDialog=setupNewConfirmExitUnfinishedDialog();
    }

	/**
	 * Limpia el menú actual y carga el menú de envío.
	 * 
	 * @param menu
	 *            menú recibido
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Clearing first means only the send menu is shown, whatever entries the menu held before.
		menu.clear();
        getMenuInflater().inflate(R.menu.menu_send, menu);
		return true;
	}

    /**
     * Home applies the same rule as hardware back: leave directly only when both fields are empty.
     * The check does not trim, so a title of "  " counts as unfinished and shows the exit dialog.
     */
    public boolean onOptionsItemSelected(MenuItem mi) {
        boolean handled = true;
        switch (mi.getItemId()) {
            case android.R.id.home:
                if(consultTitleEditText.getText().toString().isEmpty() && consultTextEditText.getText().toString().isEmpty()){
                    // The following onBackPressed re-checks the fields; both are empty here, so it
                    // reaches super.onBackPressed.
                    super.onOptionsItemSelected(mi);
                    onBackPressed();
                }else{
                    confirmExitUnfinishedDialog.show();
                }
                break;
            case R.id.menu_send:
                sendNewConsultation();
                break;
            default:
                handled = super.onOptionsItemSelected(mi);
                break;
        }
        // handled stays true for home and send and takes the superclass result only for other
        // items.
        return handled;
    }

    @Override
    public void onBackPressed(){
        if(consultTitleEditText.getText().toString().isEmpty() && consultTextEditText.getText().toString().isEmpty()){
            super.onBackPressed();
        }else{
            confirmExitUnfinishedDialog.show();
        }
    }

    private void sendNewConsultation(){
        String sTitle=consultTitleEditText.getText().toString();
        String sMessage=consultTextEditText.getText().toString();
        // consultIsValid also marks the invalid fields with errors; on failure the confirmation
        // dialog is not shown.
        if(consultIsValid(sTitle, sMessage)){
            confirmSendConsultToClusterDialog.show();
        }else{

            Toast.makeText(this,getResources().getString(R.string.activity_new_cluster_consult_notification_consultnotvalid_text), Toast.LENGTH_LONG).show();

        }
    }
    /**
     * Determines if a consult sent by the user is valid and can be sent to the service.
     * @param sTitle String value of the title of the consult
     * @param sMessage String value of the body of the consult
     * @return Boolean value. True if the consult is valid, false if not.
     */
    private boolean consultIsValid(String sTitle, String sMessage){
        // Both checks always run, so an empty title and an empty message get their error marks
        // together. Unlike the exit check, these trim, so a title of "  " is rejected.
        boolean isValid=true;
        if (sTitle.trim().isEmpty()) {
            isValid = false;
            consultTitleEditText.setError(getString(R.string.activity_new_cluster_consult_title_edittext_hint_text));
        }
        // matches("") is true only for the empty string, so this gives the same result as isEmpty.
        if (sMessage.trim().matches("")) {
            isValid = false;
            consultTextEditText.setError(getString(R.string.activity_new_cluster_consult_message_edittext_hint_text));
        }
        return isValid;
    }

    /**
     * Creates a dialog which asks the user if it really wants to send the newly
     * created consult. If the user responds affirmatively, it sends the consult. If not,
     * it dismisses the dialog.
     * @return Dialog object
     */
    private Dialog setupNewConfirmSendConsultToClusterDialog() {
        // final so the anonymous click listeners can close this same dialog.
        final Dialog dlg = new Dialog(this);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.default_two_buttons_dialog);
        TextView dialogTitleTextView = (TextView) dlg.findViewById(R.id.dialog_title_text);
        dialogTitleTextView.setText(getResources().getString(R.string.activity_newclusterconsult_dialog_confirmsendconsult_title_text));
        TextView dialogMessageTextView = (TextView) dlg.findViewById(R.id.dialog_message_text);
        dialogMessageTextView.setText(getResources().getString(R.string.activity_newclusterconsult_dialog_confirmsendconsult_message_text));
        Button cancelDialogButton = (Button) dlg.findViewById(R.id.cancel_dialog_button);
        cancelDialogButton.setText(getResources().getString(R.string.generic_no_text));
        cancelDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.cancel();
            }
        });

        Button acceptDialogButton = (Button) dlg.findViewById(R.id.accept_dialog_button);
        acceptDialogButton.setText(getResources().getString(R.string.generic_yes_text));
        acceptDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
                // The text is read again when yes is tapped and sent untrimmed.
                String sTitle=consultTitleEditText.getText().toString();
                String sMessage=consultTextEditText.getText().toString();
                // Execute parameters go in the order user id, title, message, and the callback
                // receives whether the submission succeeded.
                new SubmitNewConsultToClusterAsyncTask(NewConsultToClusterActivity.this, new SubmitNewConsultToClusterAsyncTask.Callback() {
                    @Override
                    public void onTaskFinished(Boolean consultSentCorrectly) {
                        if(consultSentCorrectly){
                            // On failure the activity stays open with the text intact, so the user
                            // can send again.
                            setResult(RESULT_OK);
                            finish();
                        }else{

                            Toast.makeText(NewConsultToClusterActivity.this,getResources().getString(R.string.activity_new_cluster_consult_notification_erroronsubmit_text), Toast.LENGTH_LONG).show();
                        }

                    }
                }).execute(userId, sTitle,sMessage);
            }
        });
        return dlg;
    }
    /**
     * Creates a dialog which asks the user if it really wants to leave this activity creating the
     * consult. If the user responds affirmatively, it closes the activity. If not,
     * it dismisses the dialog.
     * @return Dialog object
     */
    private Dialog setupNewConfirmExitUnfinishedDialog() {
        final Dialog dlg = new Dialog(this);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.default_two_buttons_dialog);
        TextView dialogTitleTextView = (TextView) dlg.findViewById(R.id.dialog_title_text);
        dialogTitleTextView.setText(getResources().getString(R.string.activity_newclusterconsult_dialog_leaveunfinished_title_text));
        TextView dialogMessageTextView = (TextView) dlg.findViewById(R.id.dialog_message_text);
        dialogMessageTextView.setText(getResources().getString(R.string.activity_newclusterconsult_dialog_leaveunfinished_question_text));
        // In this dialog the accept slot carries "yes" and closes the activity, and the cancel
        // slot carries "no".
        Button cancelDialogButton = (Button) dlg.findViewById(R.id.accept_dialog_button);
        cancelDialogButton.setText(getResources().getString(R.string.generic_yes_text));
        cancelDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
                // Calls finish directly; onBackPressed would find the fields non-empty and show
                // this dialog again.
                finish();
            }
        });

        Button acceptDialogButton = (Button) dlg.findViewById(R.id.cancel_dialog_button);
        acceptDialogButton.setText(R.string.generic_no_text);
        acceptDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.cancel();
            }
        });
        return dlg;
    }
}
