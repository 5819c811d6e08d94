package com.brinerex.helicecluster.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.util.Patterns;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.brinerex.helicecluster.HeliceApplication;
import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.activities.ClusterMessagesActivity;
import com.brinerex.helicecluster.activities.LoginActivity;
import com.brinerex.helicecluster.activities.SplashActivity;
import com.brinerex.helicecluster.utils.LogUtil;

/**
 * Processes one GCM intent at a time on a worker thread. Every path through onHandleIntent must
 * reach completeWakefulIntent, or the wake lock taken by GcmBroadcastReceiver stays held.
 */
public class GcmIntentService extends IntentService {
    private static final CharSequence DEFAULT_NEW_MESSAGE_FROM_CLUSTER_PUSH_MESSAGE = "Mensaje push";
    private static final String DEFAULT_ACCOUNT_IS_NOW_ACTIVATED_PUSH_MESSAGE = "hola";
    public static final String TAG = "GCM";
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        String msg = extras.getString("message");
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type. Since it is likely that GCM
             * will be extended in the future with new message types, just ignore
             * any message types you're not interested in, or that you don't
             * recognize.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // Error and deleted-messages types are posted with a prefix; a missing "message"
                // extra shows as "null".
                sendNotification("Send error: " + msg);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("Deleted messages on server: " + msg);
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // This loop represents the service doing some work.
                for (int i = 0; i < 5; i++) {
                    // Holds the worker about five seconds before notifying; the wake lock stays
                    // held throughout.
                    LogUtil.d(TAG, "Working... " + (i + 1)
                            + "/5 @ " + SystemClock.elapsedRealtime());
                    try {
                        // An interrupt only cuts the current one-second wait short; the loop still
                        // runs all five passes.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // Ignored
                    }
                }
                sendNotification(msg);
                LogUtil.d(TAG, "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Put the message into a notification and post it.
     */
    private void sendNotification(String msg) {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        // A payload that is exactly an email address is treated as the account-activated notice,
        // and the address is formatted into its text. A missing payload is a plain message.
        boolean isAccountActivatedMessage = msg != null && Patterns.EMAIL_ADDRESS.matcher(msg).matches();
        LogUtil.d("Mensaje Push recibido: " + msg);

        // Defaults for a non-activation push when no session is logged in: open SplashActivity
        // with empty body text.
        Class activityToBeCalled = SplashActivity.class;
        String notification_text = "";
        Boolean mustOpenClusterMessages = false;
        HeliceApplication heliceApplication = (HeliceApplication) getApplicationContext();
        String titleNot = getResources().getString(R.string.titleNot);

        if (isAccountActivatedMessage) {
            activityToBeCalled = LoginActivity.class;
            notification_text =
                    String.format(getResources().getString(
                            R.string.push_notification_message_user_activated_text), msg);
        } else {
            // Only a logged-in session routes the tap to ClusterMessagesActivity.
            if (heliceApplication.getSession().getLoggedIn()) {
                mustOpenClusterMessages = true;
                activityToBeCalled = ClusterMessagesActivity.class;
                notification_text =
                        getResources().getString(R.string.push_notification_message_new_cluster_message_text);
            }
        }

        // Cancel any previous pending intent before creating the new one
        getNotificationPendingIntent(activityToBeCalled, mustOpenClusterMessages).cancel();
        // The previous call fetched the PendingIntent matching this target and cancelled it, so an
        // older notification's tap stops working. This call then creates a fresh one.
        PendingIntent contentIntent = getNotificationPendingIntent(activityToBeCalled, mustOpenClusterMessages);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(getNotificationIcon())
                        .setLargeIcon(getNotificationBitmap())
                        .setContentTitle(titleNot)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(notification_text))
                        .setContentText(notification_text)
                        .setAutoCancel(true);

        mBuilder.setContentIntent(contentIntent);
        // The ID is fixed, so each push replaces the previous notification instead of adding
        // another.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Uses the white notification icon on Lollipop and above.
     */
    private int getNotificationIcon() {
        // From Lollipop on, the small icon is drawn as a silhouette, so a separate drawable is
        // used there.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.notification_android : R.drawable.imagen_defecto;
    }

    private Bitmap getNotificationBitmap() {
        // The large icon is the same drawable, scaled to 64x64 without filtering.
        return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.getResources(),
                getNotificationIcon()), 64, 64, false);
    }

    @NonNull
    private PendingIntent getNotificationPendingIntent(@NonNull Class activityToBeCalled,
                                                       Boolean mustOpenClusterMessages) {
        Intent resultIntent = new Intent(this, activityToBeCalled);
        if (mustOpenClusterMessages) {
            resultIntent.putExtra("cluster_messages_called_from_push_notification",
                    true);
        }

        // The parent stack from the manifest lets Back from the opened activity go to its parent
        // rather than leave the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(activityToBeCalled);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);

        // Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent per target activity and
        // replaces its extras.
        return stackBuilder
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
