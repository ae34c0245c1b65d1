/*
 * Robolectric test of LongRunningService's daily report, run against ReplacementServer. It grants
 * READ_PHONE_STATE, empties the event table, starts the service and waits until the service stops
 * itself. It then checks the live-day counter and the single stored initializations event with its
 * app fields. Finally it waits separately until the dictionary list in the default preferences
 * contains en_US.dict.
 */
package com.zalvilor.android.keyboard.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.preference.PreferenceManager;

import com.android.inputmethod.latin.settings.Settings;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.palettes.sticker.Event;
import com.zalvilor.android.keyboard.palettes.sticker.EventDbOperator;
import com.zalvilor.android.keyboard.preference.FilePreference;
import com.zalvilor.android.keyboard.utils.FilePreferenceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import replacementserver.ReplacementServer;

/** J35: the daily report stores an "initializations" event, syncs the dictionary list, counts a live day and stops. */
@RunWith(RobolectricTestRunner.class)
public class LongRunningServiceTest {

    @After
    public void tearDown() {
        ReplacementServer.stop();
    }

    @Test
    public void dailyReport() throws Exception {
        ReplacementServer.start();
        ImeApplication app = (ImeApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // the database helper is a singleton that outlives each test's application
        EventDbOperator.deleteEvents(app);

        final LongRunningService service = Robolectric.buildService(LongRunningService.class).create().startCommand(0, 1).get();

        // Every check below is made only after the service has stopped itself.
        ReplacementServer.await(() -> shadowOf(service).isStoppedBySelf());
        // A first run counts exactly one live day.
        assertEquals(1, FilePreferenceUtil.getAPPLiveDay((FilePreference) FilePreferenceUtil.getFilePreferenceObj()));
        List<Event> events = EventDbOperator.queryEvents(app);
        assertEquals(1, events.size());
        assertEquals("initializations", events.get(0).getCollection());
        JSONObject data = new JSONObject(events.get(0).getData());
        // The event's data carries the application's own package name and its version.
        assertEquals(app.getPackageName(), data.getString("app_bundle_id"));
        assertEquals("1.4.2", data.getString("app_version"));
        // The dictionary list is synced through the server and awaited on its own rather than
        // checked once.
        ReplacementServer.await(() -> Settings.readDictionaryList(PreferenceManager.getDefaultSharedPreferences(app)).contains("en_US.dict"));
    }
}
