/*
 * Shows a keyboard preview screen whose setup depends on the theme type passed in the intent. For
 * the emoji and sticker types it first sets the GIF category page and turns the palette preference
 * on; 500 ms later the edit text is made fully opaque and that preference is turned off again. A
 * touch, the Back key or leaving the screen all close it, and on pause the emoji category saved at
 * start is written back.
 */
package com.zalvilor.android.keyboard.market.theme;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import com.android.inputmethod.latin.settings.Settings;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.utils.SharedPreferencesUtils;

public class PreviewKeyboardActivity extends Activity {

    public final static String THEME_TYPE = "type";
    public static final boolean SHOW_PALETTE = true;
    public static final boolean HIDE_PALETTE = false;
    public static final int EMOJI_NUM = 2;
    public static final int STICKER_NUM = 3;
    private EditText mEditText;
    private int mType ;
    private static final int EDITTEXT_SHOW_ALPHA = 1;
    private int mEmojiId;
    private SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_keyboard);
        init();
    }

    private void init() {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Must follow the preferences lookup, since initDate reads and writes through
        // mSharedPreferences.
        initDate();
        mEditText = (EditText) findViewById(R.id.et_review_keyboard);
            // Runs after mEditText is assigned on the line above, so the delayed task never sees
            // it unset.
            ImeApplication.getInstance().getGloableHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEditText.setAlpha(EDITTEXT_SHOW_ALPHA);
                    SharedPreferencesUtils.put("preview_keyboard_type",
                            HIDE_PALETTE);
                }
            },500);
    }

    private void initDate() {
        mType = getIntent().getIntExtra(THEME_TYPE,0);
        // Any other type, including the default 0 when the extra is missing, leaves all settings
        // unchanged.
        switch(mType) {
            case EMOJI_NUM:
                Settings.writeLastTypedGifCategoryPageId(mSharedPreferences, 1);
                SharedPreferencesUtils.put("preview_keyboard_type",
                        SHOW_PALETTE);
                // Keeps the user's own emoji category for onPause to restore; for example, a
                // stored 4 is kept here, 1 is written for the preview, and 4 is written back on
                // pause.
                mEmojiId = Settings.readLastShownEmojiCategoryId(mSharedPreferences, 1);
                if (1 != mEmojiId){
                    Settings.writeLastShownEmojiCategoryId(mSharedPreferences, 1);
                }
                break;
            case STICKER_NUM:
                Settings.writeLastTypedGifCategoryPageId(mSharedPreferences, 3);
                SharedPreferencesUtils.put("preview_keyboard_type",
                        SHOW_PALETTE);
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch the activity itself receives closes the preview.
        finish();
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferencesUtils.put("show_rate", true);
        if (mType == EMOJI_NUM){
            Settings.writeLastShownEmojiCategoryId(mSharedPreferences, mEmojiId);
        }
        // Finishing on pause means the preview never stays behind when the user leaves.
        finish();
    }

}
