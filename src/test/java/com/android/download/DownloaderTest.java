package com.android.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** J37: the download engine against a file served on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloaderTest {

	private HttpServer server;
	private final byte[] content = new byte[10000];

	@Before
	public void setUp() throws Exception {
		for (int i = 0; i < content.length; i++) {
			content[i] = (byte) (i * 31);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/file.bin", exchange -> {
			exchange.sendResponseHeaders(200, content.length);
			OutputStream out = exchange.getResponseBody();
			out.write(content);
			out.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private static class Listener implements Downloader.OnDownListener {
		final CountDownLatch done = new CountDownLatch(1);
		final List<Long> progress = new ArrayList<>();
		volatile boolean started, finished, failed;

		public void onDownStart() { started = true; }
		public void onDownResume() { }
		public void onDownPause() { }
		public void onDownProgress(long compeleteSize, long fileSize) { progress.add(compeleteSize); }
		public void onDownStop() { }
		public void onDownError() { failed = true; done.countDown(); }
		public void onDownFinish() { finished = true; done.countDown(); }
	}

	@Test
	public void downloadsFileWithProgressAndFinish() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File dir = new File(app.getCacheDir(), "dl");
		Listener listener = new Listener();
		Downloader downloader = new Downloader(app, url("/file.bin"), dir.getPath(), "file.bin", listener);
		DownloadManager manager = DownloadManager.getInstance(app);
		manager.download(downloader);
		assertTrue(listener.done.await(10, TimeUnit.SECONDS));
		assertTrue(listener.started);
		assertTrue(listener.finished);
		assertFalse(listener.failed);
		assertEquals(Long.valueOf(content.length), listener.progress.get(listener.progress.size() - 1));
		assertTrue(listener.progress.size() > 1);
		assertArrayEquals(content, Files.readAllBytes(new File(dir, "file.bin").toPath()));
		// a finished download leaves the queue, so the same address may be fetched again
		assertNull(manager.getDownloaderByUrl(url("/file.bin")));
	}

	@Test
	public void missingFileCallsError() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Listener listener = new Listener();
		Downloader downloader = new Downloader(app, url("/missing.bin"), app.getCacheDir().getPath(), "missing.bin", listener);
		DownloadManager manager = DownloadManager.getInstance(app);
		manager.download(downloader);
		assertTrue(listener.done.await(10, TimeUnit.SECONDS));
		assertTrue(listener.failed);
		assertFalse(listener.finished);
		assertNull(manager.getDownloaderByUrl(url("/missing.bin")));
	}
}
