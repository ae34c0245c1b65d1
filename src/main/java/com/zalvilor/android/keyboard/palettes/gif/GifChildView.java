/*
 * A grid cell that shows one gif item, sized to half the keyboard's width and height. Binding
 * clears the old image and shows a spinner, plus a title overlay for groups, then starts a load
 * through an UpdateHandler given to NetworkServices. The handler downloads the media with Glide,
 * copies it to a file with an extension, stores that path back into the GifInfo so the adapter can
 * share it, and decodes a GifDrawable. The result is posted to the application's global handler
 * and applied only if that handler is still this cell's latest one, so a recycled cell never shows
 * an older item's image.
 */
package com.zalvilor.android.keyboard.palettes.gif;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.inputmethod.latin.common.FileUtils;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.bumptech.glide.Glide;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.network.NetworkServices;
import com.zalvilor.android.keyboard.network.UpdateHandler;
import com.zalvilor.android.keyboard.utils.ScreenUtils;
import com.zalvilor.android.keyboard.utils.ShareUtils;

import java.io.File;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifChildView extends FrameLayout {
    private GifImageView mGifImageView;
    private ImageView mShadowFrame;
    private UpdateHandler mHandler;
    private ProgressBar mProgressBar;
    private TextView mGroupName;
    /**
     * Read by getData while loading; it decides which file is downloaded and which one becomes the
     * local path.
     */
    private int mGifType = 0;
    private ImageView mDefaultImageView;

    public GifChildView(Context context) {
        super(context);
    }

    public GifChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifChildView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setGifInfo(GifInfo gifInfo) {
        if (gifInfo != null) {
            // Clears the drawable left from a previous bind, because cells are reused.
            mGifImageView.setImageDrawable(null);
            mDefaultImageView.setVisibility(View.GONE);
            mGroupName.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            if (gifInfo.isGroup()) {
                // A group with no image URL is the placeholder entry; it shows a fixed image and
                // starts no download.
                if (TextUtils.isEmpty(gifInfo.getUrl())) {
                    mProgressBar.setVisibility(View.GONE);
                    mShadowFrame.setVisibility(View.GONE);
                    mDefaultImageView.setVisibility(View.VISIBLE);
                    mDefaultImageView.setImageResource(R.drawable.search_powered);
                    return;
                }
                mShadowFrame.setVisibility(View.VISIBLE);
                mGroupName.setVisibility(View.VISIBLE);
                mGroupName.setText(gifInfo.getTitle());
            }
            loadGif(gifInfo);
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Two cells fill a row; for example, a keyboard 1080 pixels wide gives each image a width
        // of 540.
        int width = ResourceUtils.getDefaultKeyboardWidth(getResources()) / 2;
        int height = ScreenUtils.computeKeyboardHeight(this) / 2;
        this.mGifImageView = (GifImageView) findViewById(R.id.gif_imageview);
        this.mShadowFrame = (ImageView) findViewById(R.id.shadow_frame);
        this.mGroupName = (TextView) findViewById(R.id.gif_type);
        this.mGifImageView.getLayoutParams().width = width;
        this.mGifImageView.getLayoutParams().height = height;
        this.mShadowFrame.getLayoutParams().width = width;
        this.mShadowFrame.getLayoutParams().height = height;
        this.mProgressBar = (ProgressBar) findViewById(R.id.gif_child_loading);
        this.mDefaultImageView = (ImageView) findViewById(R.id.gif_default_image);
    }


    public void loadGif(final GifInfo gifInfo) {

        // Replacing mHandler marks every earlier handler of this cell as stale.
        mHandler = new UpdateHandler(getContext()) {
            GifDrawable mGifDrawable;

            @Override
            public boolean doUpdateNow() {
                // Only downloads here; the views change only from doUpdateSuccess or
                // checkUpdateFail.
                getData();
                return true;
            }

            @Override
            public void checkUpdateFail() {
                super.checkUpdateFail();
                // On failure the download is tried once more and the view is then updated anyway,
                // so the spinner goes away even if no drawable was decoded.
                getData();
                updateGifView();
            }

            @Override
            public void doUpdateSuccess() {
                super.doUpdateSuccess();
                updateGifView();
            }

            private void updateGifView() {
                final UpdateHandler handler = this;
                // Only the most recent handler may update the views, because the cell may have
                // been rebound since, also before the posted update runs.
                if (mHandler == this) {
                    ImeApplication.getInstance().getGloableHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (mHandler != handler) {
                                return;
                            }
                            mProgressBar.setVisibility(View.GONE);
                            mGifImageView.setImageDrawable(mGifDrawable);
                        }
                    });
                }
            }

            private void getData() {

                try {
                    // MP4 type: the share URL is downloaded and copied to a path ending in ".mp4",
                    // which becomes the file that is shared.
                    if (mGifType == ShareUtils.GIF_TYPE_MP4 && !gifInfo.isGroup() && !TextUtils.isEmpty(gifInfo.getShareUrl())) {
                        // Integer.MIN_VALUE for both sizes is Glide's request for the original
                        // size; get() blocks until the file is ready.
                        File tmpFile = Glide.with(GifChildView.this.getContext()).load(gifInfo.getShareUrl()).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                        String localPath = tmpFile.getPath() + ".mp4";
                        File saveCache = new File(localPath);
                        FileUtils.customBufferBufferedStreamCopy(tmpFile, saveCache);
                        gifInfo.setLocalPath(localPath);
                    }
                    // The preview URL is always fetched, since the cell displays that file.
                    File file = Glide.with(GifChildView.this.getContext()).load(gifInfo.getUrl()).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                    if (file != null && file.exists()) {
                        // GIF type: the preview is copied to a ".gif" path, which becomes the
                        // shared file; for other types it is decoded from Glide's cache file and
                        // the local path is left as it was.
                        if (mGifType == ShareUtils.GIF_TYPE_GIF) {
                            String localPath = file.getPath() + ".gif";
                            File saveCache = new File(localPath);
                            FileUtils.customBufferBufferedStreamCopy(file, saveCache);
                            gifInfo.setLocalPath(localPath);
                            mGifDrawable = new GifDrawable(saveCache);
                        } else {
                            mGifDrawable = new GifDrawable(file);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        };

        // The handler is handed to NetworkServices, which calls its update callbacks.
        NetworkServices.getInstance().updateServices(mHandler);
    }

    public int getGifType() {
        return mGifType;
    }

    public void setGifType(int gifType) {
        this.mGifType = gifType;
    }
}
