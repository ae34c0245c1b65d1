/*
 * Checks the update flow end to end. The replacement server publishes a forced version. A
 * KeyboardUpdateHandler whose listener collects statuses is passed to NetworkServices, and the
 * test polls until a status arrives.
 */
package com.zalvilor.android.keyboard.update;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalvilor.android.keyboard.network.NetworkServices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import replacementserver.ReplacementServer;

/** The update check: a forced update on the server reaches the listener as status 2 on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardUpdateHandlerTest {

    @After
    public void tearDown() {
        ReplacementServer.stop();
    }

    @Test
    public void forcedUpdateGivesStatus2() throws Exception {
        ReplacementServer.start();
        // Version 1.5.0 with the forced flag set; the middle number is passed as it stands.
        ReplacementServer.publish("1.5.0", 20170301, true);
        final List<Integer> statuses = new ArrayList<>();
        KeyboardUpdateHandler handler = new KeyboardUpdateHandler(RuntimeEnvironment.getApplication());
        handler.setOnUpdateInfoListener(statuses::add);
        NetworkServices.getInstance().updateServices(handler);

        ReplacementServer.await(() -> {
            // Each poll idles the main looper because the handler hands its status to the listener
            // on the main thread; without this the list would stay empty.
            shadowOf(Looper.getMainLooper()).idle();
            return !statuses.isEmpty();
        });
        assertEquals(Integer.valueOf(2), statuses.get(0));
    }
}
