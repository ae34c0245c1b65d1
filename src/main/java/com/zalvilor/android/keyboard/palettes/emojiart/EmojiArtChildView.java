/*
 * Shows a single emoji-art string in a child TextView that is looked up once inflation has
 * finished.
 */
package com.zalvilor.android.keyboard.palettes.emojiart;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilor.android.keyboard.R;

/**
 * Holds one emoji-art text; mEmojiArt is the child TextView tv_emoji_art, found after inflation.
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

    /**
     * Valid only after onFinishInflate has assigned mEmojiArt. Before that, the field is null.
     */
    public void setContent(String content) {
        mEmojiArt.setText(content);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The lookup can only succeed at this point, because inflation has already added the
        // children.
        mEmojiArt = (TextView) findViewById(R.id.tv_emoji_art);
    }
}
