/*
 * Runnable that fetches one HTTP address into directoryPath/fileName, writing 4 KB chunks through
 * a RandomAccessFile and reporting progress to an OnDownListener. With isSupportPoint set, it
 * stores the byte count per address through SharedPreferencesUtils and sends a Range header, so a
 * later run continues from that offset. A per-instance connectivity receiver pauses and resumes
 * the loop: pause parks the worker thread on lock, and resume or stop wake it. On failure it hands
 * a fresh copy to the manager for retry, and release then closes the file, reports completion and
 * drops the listeners and receiver. The Wi-Fi-only and resume setters must run before run, since
 * init reads them.
 */
package com.android.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader implements Runnable,Closeable {

	private String TAG = "Downloader";
	private long fileSize;
	private long compeleteSize;
	/**
	 * Written from the receiver and from stop, and read by the worker loop, hence volatile.
	 */
	private volatile int state = DownloadState.INIT;
	private String directoryPath;
	private String fileName;
	private RandomAccessFile randomAccessFile = null;
	private InputStream is = null;
	private Context context;
	/**
	 * Monitor that a paused worker waits on. resume and stop notify it.
	 */
	private Object lock = new Object();
	private OnDownListener onDownListener;
	private OnDownListenerForManager onDownError;
	/**
	 * Chooses onDownStart or onDownResume at the start of run.
	 */
	private boolean isFirst = true;
	public String address;
	public boolean isOnlyWifi;
	public boolean isSupportPoint;

	/**
	 * The receiver is registered right away, so network changes can pause this instance before run
	 * starts. close is where it is unregistered.
	 */
	public Downloader(Context context, String address, String directoryPath,
			String fileName, OnDownListener downListener) {
		this.context = context;
		this.address = address;
		this.directoryPath = directoryPath;
		this.fileName = fileName;
		this.onDownListener = downListener;
		IntentFilter filter = new IntentFilter();
		filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		context.getApplicationContext().registerReceiver(myNetReceiver, filter);
	}
	
	private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction()
					.equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)){
				stateChanged(context);
			}
		}
	};
	
	/**
	 * Three cases. A network that is allowed resumes only a paused download. A mobile network
	 * while Wi-Fi-only pauses in any state. No network pauses only a running download.
	 */
	private void stateChanged(Context context) {
		ConnectivityManager connectivityManager =
				(ConnectivityManager)(context).getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
		if(netInfo != null && netInfo.isAvailable() ) {
			if (netInfo.getType() == ConnectivityManager.TYPE_WIFI
					||!isOnlyWifi) {
				if (state == DownloadState.PAUSE) {
					resume();
				}
			} else {
				pause();
			}
		}else {
			if (state == DownloadState.DOWNLOADING) {
				pause();
			}
		}
	}


	public void setDownloadListener(OnDownListener downListener) {
		this.onDownListener = downListener;
	}
	
	public void setIsOnlyWifi(boolean isOnlyWifi){
		this.isOnlyWifi = isOnlyWifi;
	}
	
	public void setIsSupportPoint(boolean isSupportPoint){
		this.isSupportPoint = isSupportPoint;
	}


	protected void setOnDownErrorListener(OnDownListenerForManager onError) {
		this.onDownError = onError;
	}


	/**
	 * After this, compeleteSize is the offset to write from. A stored offset whose file has
	 * vanished falls back to 0. A zero offset deletes any old file and recreates it empty,
	 * creating missing directories first. Any IOException sets ERROR, which run reports.
	 */
	private void init() {
		if (address == null || address.equals("")) {
			state = DownloadState.ERROR;
		} else {
			// 获得已下载文件长度
			if (isSupportPoint) {
				if (SharedPreferencesUtils.contains(context, address)) {
					isFirst = false;
					compeleteSize = ((Integer) SharedPreferencesUtils.get(
							context, address, 0));
				} else {
					isFirst = true;
					compeleteSize = 0;
				}
			} else {
				isFirst = true;
				compeleteSize = 0;
				if (isSupportPoint) {
					SharedPreferencesUtils.put(context, address, compeleteSize);
				}
			}
			state = DownloadState.INIT;
			File localfile = new File(directoryPath +File.separator+ fileName);

			if (compeleteSize > 0) {
				if (!localfile.exists()) {
					compeleteSize = 0;
				}
			} else {
				try {
					if (localfile.exists()) {
						localfile.delete();
					}
					mkDir(new File(directoryPath));
					localfile.createNewFile();
				} catch (IOException e) {
					state = DownloadState.ERROR;
					e.printStackTrace();
				}
			}

		}
	}
	
	/**
	 * Recurses up to the first existing ancestor, then creates each directory on the way back
	 * down. An ancestor must exist somewhere above.
	 */
	private void mkDir(File dirFile){
		if (dirFile.getParentFile().exists()) {
			dirFile.mkdir();
		} else {
			mkDir(dirFile.getParentFile());
			dirFile.mkdir();
		}
	}


	/**
	 * Only flags the state. The worker blocks at its next chunk.
	 */
	public void pause() {
		state = DownloadState.PAUSE;
		if (onDownListener != null) {
			onDownListener.onDownPause();
		}
	}

	/**
	 * State changes before notify so that the worker's while re-check sees it and leaves the wait.
	 */
	private void resume() {
		state = DownloadState.DOWNLOADING;
		synchronized (lock) {
			lock.notify();
		}
		if (onDownListener != null) {
			onDownListener.onDownResume();
		}
	}

	/**
	 * Wakes a paused worker, which writes its pending chunk and returns at the next STOPED check.
	 * release then deletes a resumable file.
	 */
	public void stop() {
		state = DownloadState.STOPED;
		synchronized (lock) {
			lock.notify();
		}
		if (onDownError != null) {
			onDownError.onStop(address);
		}
		if (onDownListener != null) {
			onDownListener.onDownStop();
		}
	}
	
	/**
	 * run's init resets the state, so a value set here or in reset before run does not survive.
	 */
	public void error(){
		state = DownloadState.ERROR;
	}
	
	public void reset(){
		state = DownloadState.INIT;
	}

	@Override
	public void run() {
		this.init();
		if (state == DownloadState.ERROR) {
			this.postDownError();
			return;
		}
		if (onDownListener != null) {
			if (isFirst) {
				onDownListener.onDownStart();
			} else {
				onDownListener.onDownResume();
			}
		}
		HttpURLConnection conn = null;
		try {
			URL url = new URL(address);
			conn = (HttpURLConnection) url.openConnection();
			// Connect timeout of 5 seconds.
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			if (isSupportPoint) {
				// 设置本线程下载资源的范围 (before getContentLength(), which opens the connection)
				conn.setRequestProperty("Range", "bytes=" + compeleteSize + "-");
			}

			randomAccessFile = new RandomAccessFile(directoryPath +File.separator+ fileName,
					"rwd");
			// -1 when the server sends no length, which leads to the error branch below.
			fileSize = conn.getContentLength();
			if (fileSize > 0) {
				if (isSupportPoint) {
					// 指定每个线程将要写入的位置
					randomAccessFile.seek(compeleteSize);
					// The ranged reply's length counts only the bytes after the offset.
					fileSize += compeleteSize;
					// Resuming needs a 206 partial reply, for example offset 1000 with a reply
					// length of 4000 giving a total of 5000. A 200 would resend from byte 0 while
					// writing at the offset.
					if (!(conn.getResponseCode() == 206)) {
						this.postDownError();
						return;
					}
					
				}else {
					if(!(conn.getResponseCode() == 200)) {
						this.postDownError();
						return;
					}
				}
				is = conn.getInputStream();
				byte[] buffer = new byte[1024*4];
				int len = 0;
				while ((len = is.read(buffer)) != -1) {
					if (state == DownloadState.STOPED) {
						return;
					}

					// Pause blocks this thread on lock until resume() or stop() notifies it; the
					// chunk already read is written after waking.
					if (state == DownloadState.PAUSE) {
						synchronized (lock) {
							while (state == DownloadState.PAUSE) {
								lock.wait();
							}
						}
					}
					randomAccessFile.write(buffer, 0, len);
					// The offset is stored after every chunk, so a failed run restarts from the
					// last written byte.
					compeleteSize += len;
					if (isSupportPoint) {
						SharedPreferencesUtils.put(context, address, compeleteSize);
					}
					if (onDownListener != null) {
						onDownListener.onDownProgress(compeleteSize, fileSize);
					}
				}
			} else {
				this.postDownError();
			}
		} catch (Exception e) {
			e.printStackTrace();
			state = DownloadState.ERROR;
			this.postDownError();
		} finally {
			// release runs on every exit, including stop and the early error returns.
			this.release();
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Finished means compeleteSize >= fileSize with fileSize > 0. onFinish and onDownFinish fire
	 * only when a download listener is set, and for resumable downloads the stored offset is then
	 * removed. Ends with close, so no callback reaches a listener afterwards.
	 */
	private void release() {
		if (randomAccessFile != null) {
			try {
				randomAccessFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			randomAccessFile = null;
		}
		if (isSupportPoint) {
			SharedPreferencesUtils.put(context, address,
					compeleteSize);
			if (compeleteSize >= fileSize && fileSize > 0) {
				if (onDownListener != null) {
					if (onDownError != null) {
						onDownError.onFinish(address);
					}
					onDownListener.onDownFinish();
					SharedPreferencesUtils.remove(context,
							address);
				}
			}
		}else {
			if (compeleteSize >= fileSize && fileSize > 0) {
				if (onDownListener != null) {
					if (onDownError != null) {
						onDownError.onFinish(address);
					}
					onDownListener.onDownFinish();
				}
			}
		}

		if (state == DownloadState.STOPED) {
			SharedPreferencesUtils.remove(context, address);
			File localfile = new File(directoryPath +File.separator+ fileName);
			if (localfile.exists() && isSupportPoint) {
				localfile.delete();
			}
		}

		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				Log.i(TAG, e.toString());
			}
		}
		try {
			this.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A new instance is sent because this one's listeners and receiver are dropped in release. The
	 * copy registers its own receiver and carries the same flags.
	 */
	private void postDownError(){
		if(onDownError != null) {
			Downloader newDownloader = new Downloader(context, address, directoryPath, fileName, onDownListener);
			newDownloader.setIsOnlyWifi(isOnlyWifi);
			newDownloader.setIsSupportPoint(isSupportPoint);
			onDownError.onError(newDownloader);
		}
		if (onDownListener != null) {
			onDownListener.onDownError();
		}
	}

	/**
	 * Progress, start and finish come from the worker thread. Pause and resume can also come from
	 * the connectivity receiver.
	 */
	public interface OnDownListener {
		public void onDownStart();

		public void onDownResume();

		public void onDownPause();

		public void onDownProgress(long compeleteSize, long fileSize);

		public void onDownStop();

		public void onDownError();

		public void onDownFinish();
	}
	@Override
	public void close() throws IOException {
		// Dropping both listeners and the network receiver stops further callbacks, so calls
		// after release() reach no listener.
		onDownListener = null;
		onDownError = null;
		context.getApplicationContext().unregisterReceiver(myNetReceiver);
	}
	
	/**
	 * onError receives the retry copy as a Runnable, which the manager casts back to Downloader.
	 */
	protected interface OnDownListenerForManager {
		
		public void onFinish(String url);
		
		public void onError(Runnable downloader);
		
		public void onStop(String url);
	}

}
