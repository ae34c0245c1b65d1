/*
 * On creation, the activity shows a layout, then builds a Downloader from itself, a remote file
 * address, the external storage root path, a target file name and a listener, and hands it to the
 * DownloadManager singleton. Of the listener's callbacks, only progress and finish do anything;
 * each writes a line to the log under the "downtest" tag.
 */
package com.example.downserver;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.android.download.DownloadManager;
import com.android.download.Downloader;
import com.zalvilor.android.keyboard.R;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abc_action_bar_title_item);
		Downloader downloader = new Downloader(MainActivity.this, 
				"http://dldir1.qq.com/weixin/android/weixin6325android861.apk", 
				Environment.getExternalStorageDirectory().getPath(), 
				"weixin.apk", 
				new Downloader.OnDownListener() {
					
					@Override
					public void onDownStop() {
						
					}
					
					@Override
					public void onDownStart() {
						
					}
					
					@Override
					public void onDownResume() {
						
					}
					
					@Override
					public void onDownProgress(long progress, long max) {
						// Logs the progress value beside the max value, which the message calls
						// the file size.
						Log.i("downtest", "progress" + progress + " fileSize" + max);
					}
					
					@Override
					public void onDownPause() {
						
					}
					
					@Override
					public void onDownFinish() {
						Log.i("downtest", "Finish");
					}
					
					@Override
					public void onDownError() {
						
					}
				});
		DownloadManager.getInstance(MainActivity.this).download(downloader);
	}

}
