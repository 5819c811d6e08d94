/*
 * Simulates a GCM push by broadcasting the receive intent with a "message" extra and letting the
 * receiver start GcmIntentService. The test then runs that service's onHandleIntent directly and
 * reads the notification it posted under NOTIFICATION_ID. Tapping sends the notification's
 * PendingIntent and returns the activity it started. That activity depends on sign-in and the
 * message: signed in, a message opens the cluster messages; signed out, an e-mail address opens
 * sign-in and other text opens the splash screen.
 */
package com.brinerex.helicecluster.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.brinerex.helicecluster.HeliceApplication;
import com.brinerex.helicecluster.Portal;
import com.brinerex.helicecluster.activities.ClusterMessagesActivity;
import com.brinerex.helicecluster.activities.LoginActivity;
import com.brinerex.helicecluster.activities.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * A push reaches the app as the broadcast GCM delivers; the service posts the notification whose
 * tap opens the screen for it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public Portal portal = new Portal();

    /**
     * The app's own Application, used to broadcast, to find the started service and activity, and
     * to reach the notification manager.
     */
    private final HeliceApplication app = (HeliceApplication) RuntimeEnvironment.getApplication();

    @Test
    public void aMessagePushWhileSignedInOpensTheClusterMessages() throws Exception {
        // Being signed in makes the cluster messages screen the target of the tap.
        portal.signIn();

        Notification notification = push("A new message from the cluster");
        assertEquals("You have a new message from the cluster", shadowOf(notification).getContentText().toString());
        Intent opened = tap(notification);
        assertEquals(ClusterMessagesActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void signedOutAnEmailPushOpensTheSignInScreenAndAMessagePushTheStart() throws Exception {
        Notification notification = push("member@cluster.example");
        assertEquals("Your account member@cluster.example is now active. You can sign in.",
                shadowOf(notification).getContentText().toString());
        assertEquals(LoginActivity.class.getName(), tap(notification).getComponent().getClassName());

        // Signed out, a plain message opens the start screen instead.
        assertEquals(SplashActivity.class.getName(), tap(push("A new message from the cluster")).getComponent().getClassName());
    }

    @Test
    public void aPushWithoutMessageStillPostsItsNotice() throws Exception {
        portal.signIn();
        // With no message, the default notice still appears.
        assertEquals("You have a new message from the cluster", shadowOf(push(null)).getContentText().toString());
        // The latest wake lock is no longer held once the push has been handled.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** Broadcasts what a push carries and runs the service the receiver starts; the posted notification. */
    private Notification push(String message) throws Exception {
        // The category is the app's package name; with a null message the extra is put as null.
        Intent received = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName())
                .putExtra("message", message);
        app.sendBroadcast(received);
        // Lets the receiver run and start the service.
        Portal.idle();
        Intent toService = shadowOf((Application) app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), toService.getComponent().getClassName());
        GcmIntentService service = Robolectric.buildIntentService(GcmIntentService.class, toService).create().get();
        // onHandleIntent is called directly, so the work runs on the test thread before the
        // notification is read.
        service.onHandleIntent(toService);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is found by the service's fixed id.
        return shadowOf(manager).getNotification(GcmIntentService.NOTIFICATION_ID);
    }

    /** What tapping the notification starts. */
    private Intent tap(Notification notification) throws Exception {
        // send() fires the PendingIntent, and idle lets the resulting start reach the shadow
        // application.
        notification.contentIntent.send();
        Portal.idle();
        return shadowOf((Application) app).getNextStartedActivity();
    }
}
