/*
 * Sets up process-wide services when the app starts and owns the single in-memory Session that the
 * rest of the app reads and updates. onCreate turns on Crashlytics through Fabric, rebuilds the
 * Session from the private "preferences" SharedPreferences file, configures the shared ImageLoader
 * and logs the loaded session fields. setSession and storeTokenPush change the session and then
 * call saveSessionToPreferences, which writes under the same keys that loadSessionFromPreferences
 * reads. Because of that, a value survives a restart only if it has been saved through this path.
 */
package com.brinerex.helicecluster;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.brinerex.helicecluster.model.Session;
import com.brinerex.helicecluster.utils.LogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import io.fabric.sdk.android.Fabric;

public class HeliceApplication extends Application {

    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public static final String PREFS_POLICY_TERMS_EN = "policy_terms_en";
    public static final String PREFS_POLICY_TERMS_ES = "policy_terms_es";

    public static final String PREFS_PUSH_TOKEN = "push_token";

    public static final String PREFS_PROFILE_NAME = "profile_name";
    public static final String PREFS_PROFILE_LAST_NAME = "profile_lastname";
    /**
     * Also the key under which the session's userId is stored and loaded, so profile code and
     * session code share this single entry.
     */
    public static final String PREFS_PROFILE_USERID = "profile_userid";
    public static final String PREFS_PROFILE_PICTURE = "profile_picture";
    public static final String PREFS_PROFILE_PHONE = "profile_phone";
    public static final String PREFS_PROFILE_INTERESTS = "profile_interest";

    public static final String PREFS_EMAIL_PROFILE = "email_profile";

    public static final String PREFS_EMAIL_CONTACT = "email_contact";

    public static final String UID_PREFS = "prefsUID";
    public static final String PREFS = "preferences";

    /**
     * These private keys are read and written only by the load and save methods below; renaming
     * one loses the stored value on the next launch.
     */
    private static final String PREFS_LOGGED_IN = "logged_in";
    private static final String PREFS_EMAIL = "email";
    private static final String PREFS_SESSION_NAME = "session_name";
    private static final String PREFS_SESSION_ID = "session_id";
    private static final String PREFS_SESSION_TOKEN = "session_token";

    /**
     * Replaced with a fresh object by loadSessionFromPreferences during onCreate, so getPushToken
     * and storeTokenPush can read it without a null check after startup.
     */
    private Session session;

    public Session getSession() {
        return session;
    }

    /**
     * Persists right away, so callers do not need to save separately; passing null clears the
     * field but leaves the stored values in place, because the save is skipped.
     */
    public void setSession(Session newSession) {
        session = newSession;
        saveSessionToPreferences();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // init fabric
        Crashlytics crashlyticsKit = new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder().disabled(false).build())
                .build();
        Fabric.with(this, crashlyticsKit);

        loadSessionFromPreferences();
        initializeImageDownloader();

        Session currentSession = getSession();
        LogUtil.d("Session: " + currentSession);
        LogUtil.d("Session Name: " + currentSession.getName());
        LogUtil.d("Session Id: " + currentSession.getId());
        LogUtil.d("Session UserId: " + currentSession.getUserId());
        // A stored token is shown only as "<hidden>" so it never reaches the log; on a first
        // launch the token is "" rather than null, so this still prints "<hidden>".
        LogUtil.d("Session Token: " + (currentSession.getToken() != null ? "<hidden>" : null));
        LogUtil.d("Session PushDeviceToken: " + currentSession.getPushDeviceToken());
    }

    /**
     * Missing keys fall back to defaults, so on a first launch the session has empty strings
     * everywhere and loggedIn false rather than null fields.
     */
    private void loadSessionFromPreferences() {
        SharedPreferences prefs =
                getSharedPreferences(PREFS, Context.MODE_PRIVATE);

        session = new Session();
        session.setEmail(prefs.getString(PREFS_EMAIL, ""));
        session.setId(prefs.getString(PREFS_SESSION_ID, ""));
        session.setName(prefs.getString(PREFS_SESSION_NAME, ""));
        session.setToken(prefs.getString(PREFS_SESSION_TOKEN, ""));
        session.setLoggedIn(prefs.getBoolean(PREFS_LOGGED_IN, false));
        session.setUserId(prefs.getString(PREFS_PROFILE_USERID, ""));
        session.setPushDeviceToken(prefs.getString(PREFS_PUSH_TOKEN, ""));
    }

    public void saveSessionToPreferences() {
        if (session != null) {
            SharedPreferences.Editor prefs =
                    getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();

            prefs.putString(PREFS_SESSION_ID, session.getId());
            prefs.putString(PREFS_SESSION_NAME, session.getName());
            prefs.putString(PREFS_PROFILE_USERID, session.getUserId());
            prefs.putString(PREFS_SESSION_TOKEN, session.getToken());
            prefs.putString(PREFS_EMAIL, session.getEmail());
            prefs.putBoolean(PREFS_LOGGED_IN, session.getLoggedIn());
            prefs.putString(PREFS_PUSH_TOKEN, session.getPushDeviceToken());
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a read right after this call already sees the new values.
            prefs.apply();
        }
    }

    /**
     * ImageLoader has to be initialized before any image is displayed, which is why this runs
     * during application start.
     */
    private void initializeImageDownloader() {
        DisplayImageOptions defaultOptions = getDisplayImageOptions();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .diskCacheSize(75 * 1024 * 1024) // 75 Mb
                .defaultDisplayImageOptions(defaultOptions)
                .build();

        ImageLoader.getInstance().init(config);
    }

    /**
     * These defaults apply to every display call that passes no options of its own: images are
     * cached in memory and on disk, a loading placeholder is shown, and a not_image drawable is
     * used for empty URIs and failures.
     */
    private DisplayImageOptions getDisplayImageOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(false)
                .imageScaleType(ImageScaleType.NONE_SAFE)
                .showImageOnLoading(R.drawable.imagen_defecto)
                .showImageForEmptyUri(R.drawable.not_image)
                .showImageOnFail(R.drawable.not_image)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
    }

    /**
     * Replaces only the push token on the current session and then writes the whole session back
     * to preferences.
     */
    public void storeTokenPush(String deviceToken) {
        LogUtil.d("Saving token push in device");
        session.setPushDeviceToken(deviceToken);
        saveSessionToPreferences();
    }

    public String getPushToken() {
        return session.getPushDeviceToken();
    }
}
