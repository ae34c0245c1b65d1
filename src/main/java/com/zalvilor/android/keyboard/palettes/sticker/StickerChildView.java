package com.zalvilor.android.keyboard.palettes.sticker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalvilor.android.keyboard.R;

import java.io.File;

/**
 * Grid cell for one sticker. Glide fetches the sticker into its cache; the cached file becomes
 * the StickerInfo's glideUrl, which ImageDecodeTask copies for sending, and is shown.
 */
public class StickerChildView extends FrameLayout {
    private ImageView mImageView;
    private StickerInfo mStickerInfo;

    public StickerChildView(Context context) {
        super(context);
    }

    public StickerChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mImageView = (ImageView) findViewById(R.id.iv_sticker_item);
    }

    public void showStickerItem(final StickerInfo info) {
        mStickerInfo = info;
        mImageView.setImageDrawable(null);
        Glide.with(getContext()).load(info.getUrl()).downloadOnly(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                info.setGlideUrl(resource.getAbsolutePath());
                // A recycled cell may show another sticker by now.
                if (mStickerInfo == info) {
                    Glide.with(getContext()).load(resource).into(mImageView);
                }
            }
        });
    }
}
