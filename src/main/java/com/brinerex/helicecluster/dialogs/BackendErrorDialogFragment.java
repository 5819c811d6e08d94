package com.brinerex.helicecluster.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.brinerex.helicecluster.R;

import java.util.ArrayList;
import java.util.List;

/*
 * This dialog informs the user with system errors.
 */
public class BackendErrorDialogFragment extends DialogFragment {

    private List<String> errorList = new ArrayList<>();
    private static final String ARG_ERROR_LIST_ARRAY = "error_list_array";
    private Activity callerActivity = null;

    public BackendErrorDialogFragment() {
        // Empty constructor is required for DialogFragment
    }

    public void setErrorList(List<String> errorList){
        this.errorList = errorList;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A fragment the system re-creates gets its caller only here.
        callerActivity = activity;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Restoring replaces any list given through setErrorList with the saved one.
        if (savedInstanceState != null) restoreDialogStateFrom(savedInstanceState);

        // Start creating the dialog
        final Dialog dialog = new Dialog(callerActivity);
        // The next line needs to be before setContentView()
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Design the dialog in res/layout/dialog_business.xml file
        dialog.setContentView(R.layout.dialog_business);

        // Start customizing this dialog
        // Set dialog title
        TextView dialogTitleTextView = (TextView) dialog.findViewById(R.id.dialog_title_text);
        dialogTitleTextView.setText(callerActivity.getString(R.string.generic_error_dialog_title_text));

        // Set dialog message
        String formatedErrorMessage = "";
        // Each entry becomes its own " - " line ending in a newline, so ["Timeout", "No data"]
        // gives " - Timeout\n - No data\n". An empty list leaves the message blank.
        for (int position = 0; position < errorList.size(); position ++)
            formatedErrorMessage = formatedErrorMessage.concat(" - "+errorList.get(position) + "\n");
        TextView dialogMessageTextView = (TextView) dialog.findViewById(R.id.dialog_message_text);
        dialogMessageTextView.setText(formatedErrorMessage);

        // Set dialog buttons
        final Button neutralDialogButton = (Button) dialog.findViewById(R.id.declineButton);
        neutralDialogButton.setText(callerActivity.getString(R.string.generic_ok_text));
        // Pressing OK dismisses the dialog and also finishes the calling activity.
        neutralDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // close this dialog
                BackendErrorDialogFragment.this.dismiss();
                // close the calling activity
                callerActivity.finish();
            }
        });

        return dialog;
    }

    private void restoreDialogStateFrom(Bundle savedInstanceState) {
        errorList = savedInstanceState.getStringArrayList(ARG_ERROR_LIST_ARRAY);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The cast assumes errorList is an ArrayList. Any other List passed to setErrorList throws
        // ClassCastException here.
        outState.putStringArrayList(ARG_ERROR_LIST_ARRAY, (ArrayList<String>) errorList);
        super.onSaveInstanceState(outState);
    }

    /**
     * Call this before the dialog is created, because onCreateDialog uses callerActivity as the
     * Dialog context and for string lookups.
     */
    public void setCallerActivity(Activity callerActivity) {
        this.callerActivity = callerActivity;
    }
}
