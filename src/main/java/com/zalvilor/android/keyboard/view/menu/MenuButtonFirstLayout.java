/*
 * A page of the keyboard's common menu whose items open a second-level menu view, start a settings
 * activity, toggle auto-correct or start keyboard resizing. Views are looked up and listeners
 * attached in initView, which the base class runs after inflation. The back layout and
 * second-level view come through the base fields and must be set before any click that uses them.
 * Clicks log events through the analytics and TLog helpers before acting. The auto-correct icon
 * and the cached isAutoCorrect flag are refreshed from preferences on setup, after each toggle and
 * whenever setState runs.
 */
package com.zalvilor.android.keyboard.view.menu;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.settings.SettingsActivity;
import com.android.inputmethod.latin.utils.MarketTLogUtils;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.settingmenu.CommonMenu;
import com.zalvilor.android.keyboard.settingmenu.MenuImageView;
import com.zalvilor.android.keyboard.settingmenu.MenuItemView;
import com.zalvilor.android.keyboard.settings.LanguageAndDictionary.LanguageSettingActicity;
import com.zalvilor.android.keyboard.utils.AnalyticsUtils;
import com.zalvilor.android.keyboard.utils.TLogUtils;

public class MenuButtonFirstLayout extends MenuButtonLayout implements View.OnClickListener{

    private MenuItemView mTheme;
    private MenuItemView mEmoji;
    private MenuItemView mReSize;
    private MenuItemView mLanguage;
    private MenuItemView mSound;
    private MenuItemView mAutocorrect;
    private MenuItemView mMore;
    private MenuItemView mCoolFont;

    private MenuImageView mAutoCorrectSwitch;

    /**
     * Copy of the stored auto-correct preference, read by setAutocorrectSwitch and used by the
     * click handler to pick the new value.
     */
    private boolean isAutoCorrect;

    public MenuButtonFirstLayout(Context context) {
        super(context);
    }

    public MenuButtonFirstLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuButtonFirstLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        // Must run first, because the base call loads mPrefs, which setAutocorrectSwitch reads at
        // the end of this method.
        super.initView();
        mTheme = (MenuItemView)findViewById(R.id.theme_common_menu);
        mEmoji = (MenuItemView)findViewById(R.id.emoji_common_menu);
        mCoolFont = (MenuItemView) findViewById(R.id.coolfont_common_menu);
        mReSize = (MenuItemView)findViewById(R.id.resize_common_menu);
        mLanguage = (MenuItemView)findViewById(R.id.layout_language_menu);
        mSound = (MenuItemView)findViewById(R.id.sound_common_menu);
        mAutocorrect = (MenuItemView)findViewById(R.id.autocorrect_common_menu);
        mMore = (MenuItemView)findViewById(R.id.setting_common_menu);
        mAutoCorrectSwitch = (MenuImageView) findViewById(R.id.autocorrect_switch);

        mTheme.setOnClickListener(this);
        mEmoji.setOnClickListener(this);
        mSound.setOnClickListener(this);
        mCoolFont.setOnClickListener(this);
        mReSize.setOnClickListener(this);
        mLanguage.setOnClickListener(this);
        mAutocorrect.setOnClickListener(this);
        mMore.setOnClickListener(this);
        setAutocorrectSwitch();
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.theme_common_menu:
                AnalyticsUtils.getInstance(getContext()).standardClickEvent("menu_event", "theme_menu_click");
                TLogUtils.getInstance(getContext()).addEvent("menu_event", "theme");
                // Theme, emoji, cool font and sound keep the menu open: each switches the
                // second-level view to its page and shows the back layout.
                mMenuSecondLevel.setItemPosition(CommonMenu.MENU_THEME_VIEW);
                mMenuBack.setVisibility(View.VISIBLE);

                break;
            case R.id.emoji_common_menu:
                AnalyticsUtils.getInstance(getContext()).standardClickEvent("menu_event", "emoji_menu_click");
                TLogUtils.getInstance(getContext()).addEvent("menu_event", "emoji");
                mMenuSecondLevel.setItemPosition(CommonMenu.MENU_EMOJI_VIEW);
                mMenuBack.setVisibility(View.VISIBLE);

                break;
            case R.id.coolfont_common_menu:
                AnalyticsUtils.getInstance(getContext()).standardClickEvent("menu_event", "cool_font_menu_click");
                TLogUtils.getInstance(getContext()).addEvent("menu_event", "font");
                mMenuSecondLevel.setItemPosition(CommonMenu.MENU_COOLFONT_VIEW);
                mMenuBack.setVisibility(View.VISIBLE);
                break;
            case R.id.sound_common_menu:
                AnalyticsUtils.getInstance(getContext()).standardClickEvent("menu_event", "sound_menu_click");
                TLogUtils.getInstance(getContext()).addEvent("menu_event", "sound");
                mMenuSecondLevel.setItemPosition(CommonMenu.MENU_SOUND_VIEW);
                mMenuBack.setVisibility(View.VISIBLE);
                break;
            case R.id.layout_language_menu:
                AnalyticsUtils.getInstance(getContext()).standardClickEvent("menu_event", "language_menu_click");
                TLogUtils.getInstance(getContext()).addEvent("menu_event", "language");
                Intent languageIntent = new Intent(getContext(), LanguageSettingActicity.class);
                // The settings intent below uses the same flags.
                languageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getContext().startActivity(languageIntent);
                break;
            case R.id.autocorrect_common_menu:
                AnalyticsUtils.getInstance(getContext()).standardClickEvent("menu_event", "auto_correct_menu_click");
                // The logged value describes the new state: "1" when turning auto-correct on, "0"
                // when turning it off.
                String tlogOpen = isAutoCorrect ? "0" : "1";
                MarketTLogUtils.getInstance().analyticsTlogLayoutEventItem("menu_event", "autocorrect", "s",tlogOpen);
                // Writes the opposite of the cached flag, then re-reads the preference so that the
                // flag and the icon match what was stored. Example: a flag of true writes false,
                // and the icon switches to off.
                Settings.writeAutoCorrectEnabled(mPrefs, !isAutoCorrect);
                setAutocorrectSwitch();
                break;
            case R.id.resize_common_menu:
                TLogUtils.getInstance(getContext()).addEvent("menu_event", "resize");
                // Resize leaves the menu: it starts the resize view and then closes the common
                // menu. Only the TLog event is recorded.
                KeyboardSwitcher.getInstance().startKeyBoardResizeView();
                KeyboardSwitcher.getInstance().getCommonMenu().closeCommonMenu();
                break;
            case R.id.setting_common_menu:
                AnalyticsUtils.getInstance(getContext()).standardClickEvent("drawer_event", "drawer_settings_click");
                TLogUtils.getInstance(getContext()).addEvent("profile_event", "settings");
                Intent intent = new Intent();
                intent.setClass(getContext(), SettingsActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an
                // Activity. CLEAR_TOP reuses a running instance by closing the activities above
                // it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getContext().startActivity(intent);
                break;
        }
    }

  
    @Override
    protected void setState() {
        super.setState();
        setAutocorrectSwitch();
        setmMenuBack(mMenuBack);
        setmMenuSecondLevel(mMenuSecondLevel);
    }

    /**
     * Reads the stored preference and picks the on or off icon. It needs both mPrefs and
     * mAutoCorrectSwitch, so it works only after initView.
     */
    public void setAutocorrectSwitch() {
        isAutoCorrect = Settings.readAutoCorrectEnabled(mPrefs, null);
        if (isAutoCorrect) {
            mAutoCorrectSwitch.setImageResource(R.drawable.ic_menu_switch_on);
        } else {
            mAutoCorrectSwitch.setImageResource(R.drawable.ic_menu_switch_off);
        }
    }

}
