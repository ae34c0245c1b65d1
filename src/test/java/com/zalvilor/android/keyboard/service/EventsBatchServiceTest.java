/*
 * Robolectric tests of EventsBatchService, run against ReplacementServer. insert stores one event
 * in the insertions collection, with its id echoed in the data. runService starts the service and
 * waits until the NetworkServices thread pool has completed every task it was given. This way the
 * upload has ended before the database and the server's received events are checked. tearDown
 * stops the server.
 */
package com.zalvilor.android.keyboard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.zalvilor.android.keyboard.network.NetworkServices;
import com.zalvilor.android.keyboard.palettes.sticker.Event;
import com.zalvilor.android.keyboard.palettes.sticker.EventDbOperator;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import replacementserver.ReplacementServer;

/** J36: stored events go up as one gzipped batch and are deleted only when the server answers status 200. */
@RunWith(RobolectricTestRunner.class)
public class EventsBatchServiceTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // the database helper is a singleton that outlives each test's application
        EventDbOperator.deleteEvents(mApp);
    }

    @After
    public void tearDown() {
        ReplacementServer.stop();
    }

    /**
     * createdAt may be null, which leaves the event without the created_at value the server
     * checks.
     */
    private void insert(String id, String createdAt) {
        Event event = new Event();
        event.setId(id);
        event.setCollection("insertions");
        event.setCreate_at(createdAt);
        event.setData("{\"item_id\":\"" + id + "\"}");
        EventDbOperator.insertEvent(mApp, event);
    }

    /**
     * The wait compares the pool's completed-task count with its task count; when nothing was
     * queued, the two already match and it returns at once.
     */
    private EventsBatchService runService() throws InterruptedException {
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) NetworkServices.getInstance().getThreadPool();
        EventsBatchService service = Robolectric.buildService(EventsBatchService.class).create().startCommand(0, 1).get();
        ReplacementServer.await(() -> pool.getCompletedTaskCount() == pool.getTaskCount());
        return service;
    }

    @Test
    public void uploadsBatchAndDeletesEventsOnStatus200() throws Exception {
        ReplacementServer.start();
        // Two events with different times; the server must receive them in insertion order, with
        // created_at copied from create_at.
        insert("a1", "2026-01-02 03:04:05");
        insert("a2", "2026-01-02 03:04:06");

        EventsBatchService service = runService();

        assertEquals(0, EventDbOperator.queryEvents(mApp).size());
        assertTrue(shadowOf(service).isStoppedBySelf());
        List<JSONObject> received = ReplacementServer.events();
        assertEquals(2, received.size());
        assertEquals("a1", received.get(0).getJSONObject("data").getString("item_id"));
        assertEquals("2026-01-02 03:04:05", received.get(0).getString("created_at"));
    }

    @Test
    public void keepsEventsWhenServerIsUnreachableOrRefuses() throws Exception {
        // The server is not started yet, so the upload cannot reach it. The service still stops
        // itself, and the event stays stored.
        insert("b1", null);
        assertTrue(shadowOf(runService()).isStoppedBySelf());
        assertEquals(1, EventDbOperator.queryEvents(mApp).size());

        // an event without created_at is refused with status 400
        ReplacementServer.start();
        // Refused with status 400, the event is kept and the server records no events.
        assertTrue(shadowOf(runService()).isStoppedBySelf());
        assertEquals(1, EventDbOperator.queryEvents(mApp).size());
        assertEquals(0, ReplacementServer.events().size());
    }
}
