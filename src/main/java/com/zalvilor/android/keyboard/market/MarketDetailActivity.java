/*
 * Detail screen for one sticker pack passed in the "data" extra. It shows its images and a
 * download button, and drives the download through DownloadManager and a Downloader. updateState
 * maps the item's download type onto the layout. Downloader callbacks post their work to the
 * global handler, so each state change and updateState call runs there. On finish the zip is
 * unpacked, stored in the sticker database and the keyboard preview opens. Error, stop or a failed
 * unzip reset the item to undownloaded and drop the downloader so the button can start again.
 * Leaving by the back button or key returns the possibly updated item as the result.
 */
package com.zalvilor.android.keyboard.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.download.DownloadManager;
import com.android.download.Downloader;
import com.android.inputmethod.latin.utils.MarketTLogUtils;
import com.bumptech.glide.Glide;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.BaseInfo;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.market.theme.PreviewKeyboardActivity;
import com.zalvilor.android.keyboard.palettes.sticker.StickerFactory;
import com.zalvilor.android.keyboard.sticker.NetStickerInfo;
import com.zalvilor.android.keyboard.sticker.StickerDbOperator;
import com.zalvilor.android.keyboard.utils.AnalyticsUtils;
import com.zalvilor.android.keyboard.utils.NetworkUtils;
import com.zalvilor.android.keyboard.utils.SharedPreferencesUtils;
import com.zalvilor.android.keyboard.utils.ToastUtils;

import java.io.File;

public class MarketDetailActivity extends Activity implements Downloader.OnDownListener{
	private BaseInfo mBaseInfo;
	private Downloader mDownloader;
	private ImageButton mDownloadBtn;
	private ProgressBar mDownloadBar;
	private StickerFactory mDataFactory;
	private Intent mIntent;
	private ImageView mDetailIv;
	private ImageView mBannerIv;

    @Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_detail);
		mIntent = getIntent();
		mBaseInfo = (BaseInfo) mIntent.getSerializableExtra("data");
		// Checked before the views are built, so a pack already in the database starts with the
		// done icon.
		if(StickerDbOperator.queryDownloadState(this, mBaseInfo)){
			mBaseInfo.setDownloadType(BaseInfo.DOWNLOADED_TYPE);
		}
		initView();
		initData();
    }

	private void initView(){
		((TextView)findViewById(R.id.title_name)).setText(R.string.market_detail_title);
		mBannerIv = (ImageView) findViewById(R.id.iv_market_preview);
        mDownloadBtn = (ImageButton) findViewById(R.id.btn_market_download);
        mDownloadBar = (ProgressBar) findViewById(R.id.pb_download);
		findViewById(R.id.btn_layout_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The item is sent back so the caller sees any change in download state made here;
                // onKeyDown does the same for the hardware back key.
                mIntent.putExtra("data",mBaseInfo);
				setResult(RESULT_OK, mIntent);
				finish();
			}
		});
		mDetailIv = (ImageView) findViewById(R.id.iv_market_detail);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				mIntent.putExtra("data",mBaseInfo);
				setResult(RESULT_OK, mIntent);
				finish();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// download type: 0 = not downloaded, 1 = downloading, otherwise downloaded
	private void updateState(){
		if(mBaseInfo.getDownloadType() == BaseInfo.UNDOWNLOADED_TYPE){
			findViewById(R.id.layout_download).setSelected(true);
			findViewById(R.id.layout_download).setVisibility(View.VISIBLE);
			mDownloadBtn.setImageResource(R.drawable.ic_sticker_download);
			findViewById(R.id.layout_progress).setVisibility(View.GONE);
		}else if(mBaseInfo.getDownloadType() == BaseInfo.DOWNLOADING_TYPE){
			findViewById(R.id.layout_download).setVisibility(View.GONE);
			findViewById(R.id.layout_progress).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.layout_progress).setVisibility(View.GONE);
			findViewById(R.id.layout_download).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_download).setSelected(false);
			mDownloadBtn.setImageResource(R.drawable.ic_sticker_done_white);
		}
	}

	private void initData(){
		int[] colorArray = getResources().getIntArray(R.array.tab_item_color);
		// The tab colour array must hold at least three entries.
		findViewById(R.id.market_tab).setBackgroundColor(colorArray[2]);
		((TextView)findViewById(R.id.tv_market_name)).setText(mBaseInfo.getName());
		mDataFactory = new StickerFactory(this);
		// A non-null downloader means a download for this URL is already running; re-attaching the
		// listener lets this screen receive its progress and marks the item as downloading.
		mDownloader = DownloadManager.getInstance(this).getDownloaderByUrl(mBaseInfo.getDownloadUrl());
		if(mDownloader != null){
			mDownloader.setDownloadListener(this);
			mBaseInfo.setDownloadType(BaseInfo.DOWNLOADING_TYPE);
			mDownloadBar.setProgress(mBaseInfo.getDownloadPercent());
		}

		updateState();
		findViewById(R.id.btn_market_download).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!NetworkUtils.isNetworkAvailable()){
					ToastUtils.showNoNetworkToast();
				}else{
					// A download only starts when the item is undownloaded and no downloader is
					// attached; taps while downloading or after download do nothing.
					if(mBaseInfo.getDownloadType() == BaseInfo.UNDOWNLOADED_TYPE){
						if(mDownloader == null){
							// The archive is saved as the item's file name plus ".zip" under the
							// sticker directory.
							mDownloader = new Downloader(MarketDetailActivity.this, mBaseInfo.getDownloadUrl(),
									ImeApplication.getInstance().mStickerDexPath + File.separator,
									mBaseInfo.getFileName() + ".zip", MarketDetailActivity.this);
							// The layout switches to the progress bar when onDownStart calls
							// updateState.
							mBaseInfo.setDownloadType(BaseInfo.DOWNLOADING_TYPE);
							AnalyticsUtils.getInstance(MarketDetailActivity.this)
									.standardClickEvent("resource_event",
											"sticker_download_id_" + mBaseInfo.getNetId());
							MarketTLogUtils.getInstance(). analyticsTlogMarketDownloadAndApply("download",
									"sticker_" + mBaseInfo.getNetId(),"detail");
							DownloadManager.getInstance(MarketDetailActivity.this).download(mDownloader);
						}
					}
				}
			}
		});
		findViewById(R.id.stop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing when no download is attached.
				if(mDownloader != null)
					mDownloader.stop();
			}
		});
		// Placeholder images show while loading; the banner reuses its placeholder as the error
		// image.
		Glide.with(this).load(mBaseInfo.getDetailsImg()).placeholder(R.drawable.img_sticker_loading)
				.error(R.drawable.img_sticker_loadingfiled).into(mDetailIv);
		Glide.with(this).load(mBaseInfo.getLoopImageUrl()).placeholder(R.drawable.img_sticker_banner_loading)
				.error(R.drawable.img_sticker_banner_loading).into(mBannerIv);
	}

	@Override
	public void onDownStart() {
		ImeApplication.getInstance().getGloableHandler().post(new Runnable() {
			@Override
			public void run() {
				updateState();
				mDownloadBar.setProgress(0);
			}
		});
	}

	@Override
	public void onDownProgress(final long progress, final long total) {
		ImeApplication.getInstance().getGloableHandler().post(new Runnable() {
			@Override
			public void run() {
				// Percent is computed in long before the int cast, e.g. 512 of 2048 bytes gives
				// 51200 / 2048 = 25.
				mDownloadBar.setProgress((int) (progress * 100 / total));
			}
		});
	}

	@Override
	public void onDownFinish() {
		ImeApplication.getInstance().getGloableHandler().post(new Runnable() {
			@Override
			public void run() {
				mBaseInfo.setDownloadType(BaseInfo.DOWNLOADED_TYPE);
				MarketDetailActivity.this.updateState();
				// The state is set to downloaded before unpacking. If the unzip fails, it goes back
				// to 0 so the button can download the pack again.
				mDataFactory.unZip(mBaseInfo.getFileName(), mBaseInfo.getFilePath(), new StickerFactory.ZipCallback() {
					@Override
					public void zipReady(String path) {
						// The flag is saved before the database insert.
						SharedPreferencesUtils.put("sticker_tabs_changed", true);
                        // Unpacked packs must be NetStickerInfo instances or this cast fails.
                        NetStickerInfo stickerInfo = (NetStickerInfo) mBaseInfo;
						stickerInfo.setPreviewFilePath(mBaseInfo.getPreviewNetUrl());
						stickerInfo.setUnzipPath(path);
						StickerDbOperator.insert(ImeApplication.getInstance(), stickerInfo);
						// The preview screen is opened by a posted task on the global handler.
						ImeApplication.getInstance().getGloableHandler().post(new Runnable() {
							@Override
							public void run() {
								MarketDetailActivity.this.startReviewKeyboard(PreviewKeyboardActivity.STICKER_NUM);
							}
						});
					}

					@Override
					public void zipFailed() {
						// The downloader is dropped so the download button's null check passes
						// again.
						mBaseInfo.setDownloadType(BaseInfo.UNDOWNLOADED_TYPE);
						mDownloader = null;
						updateState();
					}
				});
			}
		});
	}

	@Override
	public void onDownError() {
		ImeApplication.getInstance().getGloableHandler().post(new Runnable() {
			@Override
			public void run() {
				// Stop and error share this reset, returning the item to undownloaded with no
				// downloader.
				mBaseInfo.setDownloadType(BaseInfo.UNDOWNLOADED_TYPE);
				mDownloader = null;
				updateState();
			}
		});
	}

	@Override
	public void onDownStop() {
		ImeApplication.getInstance().getGloableHandler().post(new Runnable() {
			@Override
			public void run() {
				mBaseInfo.setDownloadType(BaseInfo.UNDOWNLOADED_TYPE);
				mDownloader = null;
				updateState();
			}
		});
	}

	/**
	 * Pause and resume leave the screen unchanged.
	 */
	@Override
	public void onDownPause() {

	}

	@Override
	public void onDownResume() {

	}

    /**
     * The type value is passed in the "type" extra; this class uses it for the sticker preview.
     */
    protected void startReviewKeyboard(int type) {
        Intent intent = new Intent(this, PreviewKeyboardActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }
}
