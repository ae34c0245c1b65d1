package com.zalvilor.android.keyboard.palettes.emojiart;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * mEmojiArt is never assigned here, so setContent throws NullPointerException until something sets
 * that field.
 */
public class EmojiArtChildView extends RelativeLayout {
    private TextView mEmojiArt;

    public EmojiArtChildView(Context context) {
        super(context);
    }

    public EmojiArtChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiArtChildView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setContent(String content) {
        mEmojiArt.setText(content);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }
}
