/*
 * Resolves the demo activity by component name through the package manager, checks that it is
 * exported and launches the class the manifest declares, with the replacement server running. The
 * test waits until the "downtest" log tag records Finish. It then compares the served file under
 * target/server/files/demo with the copy written to external storage and with the last progress
 * log line. The @After method stops the server even when an assertion fails.
 */
package com.example.downserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;

import replacementserver.ReplacementServer;

/** J37's demo, started by its component name: it downloads its file from dldir1.qq.com, logging progress and Finish. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() {
        ReplacementServer.stop();
    }

    @Test
    public void downloadsDemoFile() throws Exception {
        ReplacementServer.start();
        Intent intent = new Intent().setComponent(new ComponentName("com.zalvilor.android.keyboard", "com.example.downserver.MainActivity"));
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertTrue(info.activityInfo.exported);
        // Class.forName on the resolved name launches what the manifest maps the component to,
        // rather than a class the test picks.
        Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup();

        // The download finishes after setup() returns, so the test blocks until Finish is logged.
        ReplacementServer.await(() -> ShadowLog.getLogsForTag("downtest").stream().anyMatch(log -> log.msg.equals("Finish")));
        long size = new File("target/server/files/demo/weixin.apk").length();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("downtest");
        // The entry just before Finish is the final progress report. For a 1000-byte file it would
        // read "progress1000 fileSize1000".
        assertEquals("progress" + size + " fileSize" + size, logs.get(logs.size() - 2).msg);
        assertTrue(size > 0);
        assertEquals(size, new File(Environment.getExternalStorageDirectory(), "weixin.apk").length());
    }
}
