/*
 * Tests getUserToken with and without the replacement server, after granting the phone-state
 * permission. With the server up, the token must be non-empty, saved under "user_token" and
 * accepted by a theme request that returns result 0. Once the server stops, the same token must
 * still come back. Without a server, the call returns "" and stores nothing. The @After method
 * stops the server in both cases.
 */
package com.zalvilor.android.keyboard.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.zalvilor.android.keyboard.network.NameValuePair;
import com.zalvilor.android.keyboard.network.Network;
import com.zalvilor.android.keyboard.utils.Constans;
import com.zalvilor.android.keyboard.utils.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import replacementserver.ReplacementServer;

/** J3: the user token from the market server, cached; "" when the request fails. */
@RunWith(RobolectricTestRunner.class)
public class UserTokenTest {
    private ImeApplication mApp;

    @Before
    public void setUp() {
        mApp = (ImeApplication) RuntimeEnvironment.getApplication();
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        ReplacementServer.stop();
    }

    @Test
    public void fetchesTokenTheServerAcceptsAndKeepsIt() throws Exception {
        ReplacementServer.start();
        String token = mApp.getUserToken();
        assertFalse(token.isEmpty());
        assertEquals(token, SharedPreferencesUtils.get("user_token", ""));
        JSONObject reply = new JSONObject(Network.doHttpPost(mApp, Constans.THEME_URL,
                Arrays.asList(new NameValuePair("tp", "theme"), new NameValuePair("tk", token))));
        assertEquals(0, reply.getInt("result"));

        // Stopping the server before asking again shows that the second token comes from the
        // stored value, since a new request would fail.
        ReplacementServer.stop();
        assertEquals(token, mApp.getUserToken());
    }

    @Test
    public void failedRequestGivesEmptyTokenAndStoresNone() {
        // No server is started in this test, so the token request fails.
        assertEquals("", mApp.getUserToken());
        assertFalse(SharedPreferencesUtils.contains("user_token"));
    }
}
