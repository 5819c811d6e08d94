package com.brinerex.helicecluster;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.util.concurrent.Callable;

import portal.PortalServer;

/**
 * Starts a fresh back-end replacement on a free loopback port for each test and points the app at
 * it through the portal.url setting. waitUntil runs the main looper while the app's background
 * tasks work.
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

    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }
}
