package com.brinerex.helicecluster.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinerex.helicecluster.Portal;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebserviceTest {

    @Rule
    public Portal portal = new Portal();

    @Test
    public void loginOpensASessionAndAWrongPasswordIsRefused() throws Exception {
        ResponseWebservice ok = Webservice.requestLogin("member@cluster.example", "cluster2026");
        assertEquals(200, ok.getStatusCode());
        JSONObject body = new JSONObject(ok.getResponse());
        assertTrue(body.getString("sessid").length() > 0);

        assertEquals(401, Webservice.requestLogin("member@cluster.example", "wrong").getStatusCode());
    }
}
