package com.brinerex.helicecluster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinerex.helicecluster.model.Session;
import com.brinerex.helicecluster.webservice.ResponseWebservice;
import com.brinerex.helicecluster.webservice.Webservice;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import portal.PortalServer;

/**
 * Starts a fresh back-end replacement on a free loopback port for each test and points the app at
 * it through the portal.url setting. Also the steps the tests share: signing in, waiting for the
 * app's background tasks (waitUntil runs the main looper meanwhile), and reading screens and dialogs.
 */
public class Portal extends ExternalResource {

    public PortalServer server;

    @Override
    protected void before() throws Exception {
        server = PortalServer.start(0);
        System.setProperty("portal.url", server.getUrl());
    }

    @Override
    protected void after() {
        System.clearProperty("portal.url");
        server.stop();
    }

    /**
     * Signs the seed member in through the app's login call and stores the Session on the app as
     * LoginUserSessionAsyncTask does; returns that Session.
     */
    public Session signIn() throws Exception {
        ResponseWebservice response = Webservice.requestLogin("member@cluster.example", "cluster2026");
        JSONObject json = new JSONObject(response.getResponse());
        Session session = new Session();
        session.setEmail("member@cluster.example");
        session.setPassword("cluster2026");
        session.setStatusCode(response.getStatusCode());
        session.setId(json.getString("sessid"));
        session.setName(json.getString("session_name"));
        session.setToken(json.getString("token"));
        session.setUserId(json.getJSONObject("user").getString("uid"));
        session.setLoggedIn(true);
        ((HeliceApplication) RuntimeEnvironment.getApplication()).setSession(session);
        return session;
    }

    /** Points the app at a port where nothing answers, as when the network is down. */
    public static void offline() {
        System.setProperty("portal.url", "http://127.0.0.1:1");
    }

    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether no AsyncTask is running or waiting. */
    public static boolean tasksDone() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }

    /** The next activity the screen starts, once started, checked to be of that class (if given). */
    public static Intent started(Activity screen, Class<? extends Activity> expected) throws Exception {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        if (expected != null) {
            assertEquals(expected.getName(), next[0].getComponent().getClassName());
        }
        return next[0];
    }

    /** The shown dialog holding a view with this id, once the app's tasks have shown it. */
    public static Dialog dialogWith(int id) throws Exception {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until this toast is the latest. */
    public static void waitForToast(String text) throws Exception {
        try {
            waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            assertEquals(text, ShadowToast.getTextOfLatestToast());
        }
    }

    /** The text of the TextView with this id in an Activity, a Dialog or a View. */
    public static String text(Object in, int id) {
        View view = in instanceof Activity ? ((Activity) in).findViewById(id)
                : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** Taps a list row, as a person does. */
    public static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The data rows of a list (its footer left out). */
    public static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter == null ? 0 : adapter.getCount() - list.getFooterViewsCount();
    }

    /** The text of a view in a list row. */
    public static String row(ListView list, int position, int textViewId) {
        return text(list.getAdapter().getView(position, null, list), textViewId);
    }

    /** In the open list dialog (its first item is firstItem, if given): taps the items, then OK. */
    public static void choose(String firstItem, String... items) {
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter choices = dialog.getListView().getAdapter();
        if (firstItem != null) {
            assertEquals(firstItem, choices.getItem(0).toString());
        }
        for (String item : items) {
            int index = -1;
            for (int i = 0; i < choices.getCount(); i++) {
                if (choices.getItem(i).toString().equals(item)) {
                    index = i;
                }
            }
            assertTrue(item, index >= 0);
            shadowOf(dialog).clickOnItem(index);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * After the list's first row was downloaded into folder (under external storage): sent without
     * a length it is opened again; sent with it but a folder in its place (it cannot be written),
     * nothing opens.
     */
    public static void assertChunkedOpensAndUnwritableDoesNot(Portal portal, Activity screen, ListView list,
            String folder, String savedName, String servedName) throws Exception {
        portal.server.chunked = true;
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertViewerGets(screen, savedName, servedName);
        File saved = new File(Environment.getExternalStorageDirectory(), folder + "/" + savedName);
        assertTrue(saved.delete() && saved.mkdir());
        portal.server.chunked = false;
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitUntil(Portal::tasksDone);
        idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** Checks the screen downloads the served file (under files/) and sends it as a PDF to a viewer. */
    public static void assertViewerGets(Activity screen, String savedName, String servedName) throws Exception {
        Intent view = started(screen, null);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        File saved = new File(view.getData().getPath());
        assertEquals(savedName, saved.getName());
        try (InputStream in = PortalServer.class.getResourceAsStream("/portal/files/" + servedName)) {
            assertNotNull(servedName, in);
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(saved.toPath()));
        }
    }
}
