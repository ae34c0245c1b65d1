/*
 * Robolectric tests that run Downloader and DownloadManager against a local HttpServer serving a
 * fixed 10000-byte pattern at /file.bin. The server honours the start of a Range header and
 * answers 206 with the remaining bytes. Two flags steer it: failNext answers the next request with
 * 503, and hold makes it stall after the first 4096 bytes until the latch is released. This lets
 * tests pause a transfer or change networks in the middle of one. Listener records the callbacks
 * and releases its latch on finish or on error. Connectivity is driven through the shadow
 * ConnectivityManager and a CONNECTIVITY_ACTION broadcast.
 */
package com.android.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** J37: the download engine against a file served on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloaderTest {

	private HttpServer server;
	private final byte[] content = new byte[10000];
	/** When set, the server sends the first 4 KB, then waits for it before the rest. */
	private volatile CountDownLatch hold;
	/** When set, the next request is answered 503. */
	private volatile boolean failNext;

	@Before
	public void setUp() throws Exception {
		// Each byte is the low eight bits of i * 31, so a piece written at the wrong offset fails
		// the byte comparisons.
		for (int i = 0; i < content.length; i++) {
			content[i] = (byte) (i * 31);
		}
		// Port 0 lets the OS pick a free port, and url() reads it back from the server's address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/file.bin", exchange -> {
			// failNext is cleared before answering, so only one request fails.
			if (failNext) {
				failNext = false;
				// A length of -1 means the response has no body.
				exchange.sendResponseHeaders(503, -1);
				exchange.close();
				return;
			}
			String range = exchange.getRequestHeaders().getFirst("Range");
			// Only the start of a header such as bytes=3000- is used: it yields 3000, and 7000
			// bytes are then sent.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
			exchange.sendResponseHeaders(range == null ? 200 : 206, content.length - from);
			OutputStream out = exchange.getResponseBody();
			// The first chunk is at most 4096 bytes; with from = 3000, 4096 bytes go out first and
			// 2904 follow once the hold is released.
			int first = Math.min(4096, content.length - from);
			out.write(content, from, first);
			// Flushing lets the client receive the first chunk and report progress while the
			// handler may still be waiting.
			out.flush();
			try {
				if (hold != null) {
					// The wait is bounded at 10 seconds, so a test that never counts down still
					// ends.
					hold.await(10, TimeUnit.SECONDS);
				}
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			out.write(content, from + first, content.length - from - first);
			out.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		// a fresh manager registers its network receiver with the next test's application
		DownloadManager.getInstance(RuntimeEnvironment.getApplication()).destory();
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private static class Listener implements Downloader.OnDownListener {
		/**
		 * Released by either onDownError or onDownFinish, so awaiting it covers both outcomes.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		/**
		 * Written on the download thread and read on the test thread, hence the copy-on-write list
		 * and the volatile flags.
		 */
		final List<Long> progress = new CopyOnWriteArrayList<>();
		volatile boolean started, paused, finished, failed;

		public void onDownStart() { started = true; }
		public void onDownResume() { }
		public void onDownPause() { paused = true; }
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
		// The last progress report is the full 10000 bytes, and more than one report shows that
		// progress arrived in steps.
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
		// The server has no context for /missing.bin, so the request receives the server's default
		// 404 reply.
		Downloader downloader = new Downloader(app, url("/missing.bin"), app.getCacheDir().getPath(), "missing.bin", listener);
		DownloadManager manager = DownloadManager.getInstance(app);
		manager.download(downloader);
		assertTrue(listener.done.await(10, TimeUnit.SECONDS));
		assertTrue(listener.failed);
		assertFalse(listener.finished);
		// A failed download can no longer be found by its URL either.
		assertNull(manager.getDownloaderByUrl(url("/missing.bin")));
	}

	/** Makes the given network type the active one and tells the receivers. */
	private static void network(int type) {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The arguments are the detailed state, the network type, subtype 0, availability and the
		// connection state.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Running the queued main-looper work ensures the receivers have handled the broadcast
		// before the test continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// Polls for up to 10 seconds, idling the main looper each time so posted callbacks run; on
		// timeout it returns silently and leaves the caller's assertion to fail.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void resumableDownloadContinuesFromTheSavedOffset() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File dir = new File(app.getCacheDir(), "dl");
		dir.mkdirs();
		// This recreates a partial earlier run: 3000 bytes on disk and an offset of 3000 saved
		// under the URL key, from which the resumable download picks up.
		Files.write(new File(dir, "part.bin").toPath(), Arrays.copyOf(content, 3000));
		SharedPreferencesUtils.put(app, url("/file.bin"), 3000L);
		Listener listener = new Listener();
		Downloader downloader = new Downloader(app, url("/file.bin"), dir.getPath(), "part.bin", listener);
		downloader.setIsSupportPoint(true);
		DownloadManager.getInstance(app).download(downloader);
		assertTrue(listener.done.await(10, TimeUnit.SECONDS));
		assertTrue(listener.finished);
		assertEquals(Long.valueOf(content.length), listener.progress.get(listener.progress.size() - 1));
		// Identical bytes show the remainder was appended at offset 3000, and the next line checks
		// that the saved offset is removed once the download finishes.
		assertArrayEquals(content, Files.readAllBytes(new File(dir, "part.bin").toPath()));
		assertFalse(SharedPreferencesUtils.contains(app, url("/file.bin")));
	}

	@Test
	public void failedResumableDownloadIsRetriedWhenTheNetworkComesBack() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File dir = new File(app.getCacheDir(), "dl");
		// The first request in this test is answered 503, so the resumable download fails at once.
		failNext = true;
		Listener listener = new Listener();
		Downloader downloader = new Downloader(app, url("/file.bin"), dir.getPath(), "retry.bin", listener);
		downloader.setIsSupportPoint(true);
		DownloadManager manager = DownloadManager.getInstance(app);
		manager.download(downloader);
		assertTrue(listener.done.await(10, TimeUnit.SECONDS));
		assertTrue(listener.failed);
		// a download running meanwhile stays in the active map
		hold = new CountDownLatch(1);
		Listener running = new Listener();
		// The query string gives a different URL on the same server context, and hold keeps this
		// second download in the middle of its transfer while the network changes.
		manager.download(new Downloader(app, url("/file.bin?b"), dir.getPath(), "running.bin", running));
		waitFor(() -> !running.progress.isEmpty());
		// The switch to Wi-Fi is the event after which the failed resumable download is expected
		// to run again.
		network(ConnectivityManager.TYPE_WIFI);
		// The download still in progress must stay registered through the network change.
		assertNotNull(manager.getDownloaderByUrl(url("/file.bin?b")));
		// hold stays set, so the retried request can also stall after 4096 bytes; counting down
		// releases every held response at once.
		hold.countDown();
		// waitFor is used instead of the latch because the latch was already released by the first
		// error.
		waitFor(() -> listener.finished);
		assertTrue(listener.finished);
		assertArrayEquals(content, Files.readAllBytes(new File(dir, "retry.bin").toPath()));
		assertNull(manager.getDownloaderByUrl(url("/file.bin")));
		assertTrue(running.done.await(10, TimeUnit.SECONDS));
	}

	@Test
	public void wifiOnlyDownloadPausesOffWifiAndResumesOnIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File dir = new File(app.getCacheDir(), "dl");
		// hold keeps the transfer open after 4096 bytes, so the switch to mobile data arrives
		// mid-download.
		hold = new CountDownLatch(1);
		Listener listener = new Listener();
		Downloader downloader = new Downloader(app, url("/file.bin"), dir.getPath(), "wifi.bin", listener);
		downloader.setIsOnlyWifi(true);
		DownloadManager.getInstance(app).download(downloader);
		waitFor(() -> !listener.progress.isEmpty());
		// Mobile data should pause the Wi-Fi-only download, and network() idles the looper so the
		// pause is already recorded.
		network(ConnectivityManager.TYPE_MOBILE);
		assertTrue(listener.paused);
		hold.countDown();
		// Even after the server is released, the paused download must not complete within a
		// second.
		assertFalse(listener.done.await(1, TimeUnit.SECONDS));
		network(ConnectivityManager.TYPE_WIFI);
		// Back on Wi-Fi, the download runs to completion.
		assertTrue(listener.done.await(10, TimeUnit.SECONDS));
		assertTrue(listener.finished);
		assertArrayEquals(content, Files.readAllBytes(new File(dir, "wifi.bin").toPath()));
	}

	@Test
	public void downloaderWithoutTheManagerStopsWhilePausedAndFinishes() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File dir = new File(app.getCacheDir(), "dl");
		hold = new CountDownLatch(1);
		Listener listener = new Listener();
		Downloader downloader = new Downloader(app, url("/file.bin"), dir.getPath(), "stop.bin", listener);
		// The Downloader runs on a plain thread here, with no manager involved.
		Thread thread = new Thread(downloader);
		thread.start();
		waitFor(() -> !listener.progress.isEmpty());
		downloader.pause();
		hold.countDown();
		// A WAITING state shows the paused thread is parked, so stop() is exercised while it
		// waits.
		waitFor(() -> thread.getState() == Thread.State.WAITING);
		downloader.stop();
		// The join is bounded, and isAlive then confirms that stop ended the run without
		// finishing.
		thread.join(10000);
		assertFalse(thread.isAlive());
		assertFalse(listener.finished);

		// With hold cleared, the server streams straight through, and a new Downloader on its own
		// thread completes.
		hold = null;
		Listener second = new Listener();
		new Thread(new Downloader(app, url("/file.bin"), dir.getPath(), "plain.bin", second)).start();
		assertTrue(second.done.await(10, TimeUnit.SECONDS));
		assertTrue(second.finished);
	}
}
