/*
 * Runs Downloader tasks on a shared pool of ten low-priority threads and keys active tasks by
 * address, so one address is never queued twice while its entry is present. Downloaders report
 * back through OnDownListenerForManager: finish and stop remove the address from the active map,
 * while an error either parks the received downloader in the error list (resumable ones) or drops
 * and closes it. A connectivity receiver registered on the application context resubmits parked
 * downloads when a network comes up, honouring each one's Wi-Fi-only flag. getInstance must supply
 * a context before any other use, because init reads the static context.
 */
package com.android.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadManager implements Closeable,Downloader.OnDownListenerForManager {

	private ExecutorService executor;
	private List<Downloader> errorQueue;
	private Map<String, Downloader> downingQueue;
	/**
	 * Single shared instance, created lazily by the first getInstance call.
	 */
	private static DownloadManager instance;	
	private int threadCount = 10;
	/**
	 * Replaced on every getInstance call and cleared by close; init and stateChanged both read it.
	 */
	private static Context cont;
	private DownloadManager() {
		this.init();
	}
	
	/**
	 * Only the first call builds the instance and runs init, so the receiver stays registered on
	 * the first context's application context.
	 */
	public static DownloadManager getInstance(Context context) {
		cont = context;
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}
	
	private void init() {
		ThreadFactory threadFactory = new ThreadFactory() {
			private AtomicInteger mCount = new AtomicInteger(1);
			
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "download thread #"
						+ mCount.getAndIncrement());
				// MIN_PRIORITY is 1, so download threads run at 4, below the normal priority of 5.
				thread.setPriority(Thread.MIN_PRIORITY + 3);
				return thread;
			}
		};

		executor = Executors.newFixedThreadPool(threadCount, threadFactory);
		errorQueue = Collections.synchronizedList(new ArrayList<Downloader>());
		downingQueue = Collections.synchronizedMap(new HashMap<String, Downloader>());
		IntentFilter filter = new IntentFilter();
		filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		cont.getApplicationContext().registerReceiver(myNetReceiver, filter);
	}

	/**
	 * A downloader whose address is already in the active map is silently ignored. After close,
	 * init rebuilds the pool, and init reads the static context, so getInstance must have supplied
	 * one since that close.
	 */
	public synchronized void download(Downloader downloader) {
		if (executor == null) {
			init();
		}
		if (downloader != null && downingQueue.get(downloader.address) == null) {
			downingQueue.put(downloader.address, downloader);
			downloader.setOnDownErrorListener(this);
			executor.submit(downloader);
		}
		
	}
	
	public synchronized void download(List<Downloader> downloads){
		if (downloads != null && downloads.size() > 0) {
			for (int i = 0; i < downloads.size(); i++) {
				this.download(downloads.get(i));
			}
		}
	}

	@Override
	public void close() throws IOException {
		if (executor != null) {
			// Running tasks are interrupted and the executor and network receiver are dropped; a
			// later download() call rebuilds them through init().
			executor.shutdownNow();
			executor = null;
			cont.getApplicationContext().unregisterReceiver(myNetReceiver);
		}
		cont = null;
		// Parked downloaders are closed, which drops their listeners and receivers, but they stay
		// in the list.
		if (errorQueue != null && errorQueue.size() > 0) {
			for (int i = 0; i < errorQueue.size(); i++) {
				errorQueue.get(i).close();
			}
		}
	}

	private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction()
					.equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)){
				stateChanged();
			}
		}
	};

	@Override
	public void onError(Runnable downloader) {
		// The list is recreated if missing, so a late error report still has somewhere to go.
		if (errorQueue == null) {
			errorQueue = Collections.synchronizedList(new ArrayList<Downloader>());
		}
		// Resumable downloads keep their address in the active map while parked, so download() of
		// that address is ignored until stateChanged retries it. Other downloads leave the map and
		// are closed.
		if (((Downloader)downloader).isSupportPoint) {
			errorQueue.add((Downloader)downloader);
		}else {
			downingQueue.remove(((Downloader)downloader).address);
			try {
				((Downloader)downloader).close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * On an available network, parked downloads are picked for retry. For example, with two
	 * parked, one of them Wi-Fi-only: on Wi-Fi both go, on mobile data only the other one. The
	 * picked ones leave both the error list and the active map, then go through download().
	 */
	private void stateChanged() {
		ConnectivityManager connectivityManager =
				(ConnectivityManager)(cont).getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isAvailable() && errorQueue != null
				&& errorQueue.size() > 0) {
			List<Downloader> downloadList = new ArrayList<Downloader>();
			for (int i = 0; i < errorQueue.size(); i++) {
				Downloader downloader = errorQueue.get(i);
				if (netInfo.getType() == ConnectivityManager.TYPE_WIFI
				   ||!downloader.isOnlyWifi) {
					downloadList.add(downloader);
				}
			}
			errorQueue.removeAll(downloadList);
			// The retried addresses leave the active map so that download() accepts them again.
			for (Downloader downloader : downloadList) {
				downingQueue.remove(downloader.address);
			}
			if (downloadList != null && downloadList.size() > 0) {
				download(downloadList);
			}
		}
	}
	
	/**
	 * Returns null once the address has finished or stopped, or when it was never submitted.
	 */
	public Downloader getDownloaderByUrl(String url){
		return downingQueue.get(url);
	}
	
	/**
	 * Same as close, with the IOException only printed.
	 */
	public void destory(){
		try {
			this.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFinish(String address) {
		downingQueue.remove(address);
	}

	@Override
	public void onStop(String address) {
		downingQueue.remove(address);
	}

}
