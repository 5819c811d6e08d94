/*
 * Checks that a Session handed to the application is kept in storage, and that running onCreate
 * again loads it back as a new object with every field intact.
 */
package com.brinerex.helicecluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinerex.helicecluster.model.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeliceApplicationTest {

    @Test
    public void storedSessionIsReadBackFromPreferences() {
        HeliceApplication app = (HeliceApplication) RuntimeEnvironment.getApplication();
        Session session = new Session();
        session.setEmail("member@cluster.example");
        session.setId("sid");
        session.setName("SESS");
        session.setToken("csrf");
        session.setUserId("7");
        session.setLoggedIn(true);
        app.setSession(session);

        // Running onCreate again makes the application load its session from storage.
        app.onCreate();

        Session loaded = app.getSession();
        // A different object shows that the values came back from storage, not from the reference
        // passed to setSession.
        assertTrue(loaded != session);
        assertTrue(loaded.getLoggedIn());
        assertEquals("member@cluster.example", loaded.getEmail());
        assertEquals("SESS", loaded.getName());
        assertEquals("sid", loaded.getId());
        assertEquals("csrf", loaded.getToken());
        assertEquals("7", loaded.getUserId());
    }
}
