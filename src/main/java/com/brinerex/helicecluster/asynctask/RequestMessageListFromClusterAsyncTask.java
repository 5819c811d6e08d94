/*
 * Fetches one page of messages for a user from the web service while a progress dialog is shown,
 * then hands them with a more-pages flag to the Callback. doInBackground reads the user id and
 * offset, asks for MAX_MESSAGES_TO_RETRIEVE + 1 messages and builds at most
 * MAX_MESSAGES_TO_RETRIEVE of them with MessageFromCluster.fromJSON. onPostExecute dismisses the
 * dialog and either calls back or shows the communication error dialog. The
 * moreItemsCanBeRetrieved field carries the page check from the worker thread to the UI thread.
 */
package com.brinerex.helicecluster.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.model.MessageFromCluster;
import com.brinerex.helicecluster.utils.LogUtil;
import com.brinerex.helicecluster.utils.Util;
import com.brinerex.helicecluster.webservice.ResponseWebservice;
import com.brinerex.helicecluster.webservice.Webservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

public class RequestMessageListFromClusterAsyncTask extends AsyncTask<String, Void, List<MessageFromCluster>> {

    private ProgressDialog progressDialog;
    private int currentMessagesQuantity;
    private int currentMessagesOffset;
    private final Activity callerActivity;
    private final Callback callback;
    private String currentUserId;
    private boolean moreItemsCanBeRetrieved;

    /**
     * Public page size; each request asks for one more than this.
     */
    public static final int MAX_MESSAGES_TO_RETRIEVE = 10;

    public RequestMessageListFromClusterAsyncTask(Activity activity, Callback callback){
        super();
        this.callerActivity = activity;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(callerActivity);
        progressDialog.setMessage(callerActivity.getResources().getString(R.string.activity_cluster_consults_dialog_loading_text));
        // Left cancellable by default, so the user can close it, but closing it does not cancel
        // the task.
        progressDialog.show();
        super.onPreExecute();
    }

    @Override
    protected List<MessageFromCluster> doInBackground(String... params) {
        List<MessageFromCluster> messageList = null;
        // The user id is at index 0 and the offset at index 2; index 1 is not read. The offset
        // must parse as an integer, or a NumberFormatException leaves doInBackground uncaught.
        if (params != null && params.length > 2){
            currentUserId = params[0];
            // Always 11 with the current page size.
            currentMessagesQuantity = Integer.valueOf(MAX_MESSAGES_TO_RETRIEVE + 1);
            currentMessagesOffset = Integer.valueOf(params[2]);
            messageList = doGetClusterMessagesWith(currentUserId, currentMessagesQuantity, currentMessagesOffset);
        }
        return messageList;
    }

    private List<MessageFromCluster> doGetClusterMessagesWith(String currentUserId, int currentMessagesQuantity, int messagesCurrentOffset) {
        List<MessageFromCluster> messagesList = null;
        try {
            ResponseWebservice responseWebservice =
                Webservice.requestMessageListFromCluster(
                    callerActivity, currentUserId, currentMessagesQuantity, messagesCurrentOffset);
            if (responseWebservice != null && responseWebservice.getResponse() != null) {
                final JSONArray messagesInJSONArray = new JSONArray(responseWebservice.getResponse().toString());
                messagesList = new ArrayList<>();

                int arraySize;
                // Example: 11 messages returned gives 10 delivered and the flag true; 4 returned
                // gives 4 delivered and false.
                if (messagesInJSONArray.length() > MAX_MESSAGES_TO_RETRIEVE) {
                    moreItemsCanBeRetrieved = true;
                    arraySize = MAX_MESSAGES_TO_RETRIEVE;
                } else {
                    moreItemsCanBeRetrieved = false;
                    arraySize = messagesInJSONArray.length();
                }

                for (int position = 0; position < arraySize; position++) {
                    MessageFromCluster singleClusterMessage = MessageFromCluster.fromJSON(messagesInJSONArray.getJSONObject(position));
                    messagesList.add(singleClusterMessage);
                }
            }
        } catch (Exception ex) {
            // Any failure, including a message that fromJSON rejects, discards the whole page so
            // the caller sees an error instead of a partial list.
            LogUtil.e(ex.getMessage(), ex);
            messagesList = null;
        }
        return messagesList;
    }

    @Override
    protected void onCancelled() {
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPostExecute(List<MessageFromCluster> messageList) {
        if (!isCancelled()){
            // Dismissed before either outcome; dismissing a dialog the user already closed has no
            // effect.
            progressDialog.dismiss();
            if (messageList == null){
                Util.showErrorDialog(
                    callerActivity,
                    new ArrayList<>(
                        Arrays.asList(callerActivity.getString(R.string.error_comunicating_with_backend))));
            } else {
                // An empty list is delivered as a success with the flag false.
                callback.onTaskFinished(messageList, moreItemsCanBeRetrieved);
            }
        }
    }

    public interface Callback{
        void onTaskFinished(
            @NonNull List<MessageFromCluster> messages, @NonNull Boolean moreItemsAvailable);
    }
}
