/*
 * Hosts the market's tabbed pager and keeps the keyboard-activation prompt in step with system
 * state. onCreate loads dictionary data, builds the views in init and starts an update check whose
 * result arrives in onSuccess. The "type" extra of the launching or new intent picks the starting
 * tab in switchCurrentPag. After that, page changes keep mType, the toolbar title, the ripple
 * background color and any registered onPagerScroll listener in step. Activation is checked on
 * create and on each focus gain, and activateIme sends the user to the system input settings or to
 * the input method picker.
 */
package com.zalvilor.android.keyboard.colorkey;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.android.inputmethod.latin.common.StringUtils;
import com.android.inputmethod.latin.utils.MarketTLogUtils;
import com.android.inputmethod.latin.utils.UncachedInputMethodManagerUtils;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.market.ChristmasObserver;
import com.zalvilor.android.keyboard.market.ColorCenterTabAdapter;
import com.zalvilor.android.keyboard.market.manage.MarketManageActivity;
import com.zalvilor.android.keyboard.market.rating.RateManager;
import com.zalvilor.android.keyboard.network.NetworkServices;
import com.zalvilor.android.keyboard.settings.LanguageAndDictionary.DictionaryDownloaderManager;
import com.zalvilor.android.keyboard.update.KeyboardUpdateHandler;
import com.zalvilor.android.keyboard.utils.AppUtils;
import com.zalvilor.android.keyboard.utils.AppsFlyerUtils;
import com.zalvilor.android.keyboard.utils.PhoneUtil;
import com.zalvilor.android.keyboard.utils.SettingsPoolingHandler;
import com.zalvilor.android.keyboard.utils.SharedPreferencesUtils;
import com.zalvilor.android.keyboard.utils.TLogUtils;
import com.zalvilor.android.keyboard.utils.UmengAnalytics;
import com.zalvilor.android.keyboard.utils.ViewUtils;
import com.zalvilor.android.keyboard.view.PagerSlidingTabStrip;
import com.zalvilor.android.keyboard.view.RippleBackView;
import com.zalvilor.android.keyboard.view.dialog.UpdateDialogManager;

public class ColorKeyCenterActivity extends AppCompatActivity implements
        PagerSlidingTabStrip.OnTabItemClickListener, ViewPager.OnPageChangeListener, KeyboardUpdateHandler.OnUpdateInfoListener {

    /**
     * Page indices of the pager, also read from the "type" intent extra and mapped to names by
     * getTabNameByPageIndex.
     */
    public static final int TYPE_THEME = 0;
    public static final int TYPE_EMOJI = 1;
    public static final int TYPE_STICKER = 2;
    public static final int TYPE_SOUND = 3;
    public static final int TYPE_ACCOUNT = 4;
    public static final int SOUND_FONT_SOUND = 3;

    private static final String TAG = ColorKeyCenterActivity.class.getSimpleName();
    public static final String TYPE_KEY = "type";
    /**
     * Index of the page being shown, updated on scroll, on select and in switchCurrentPag; it also
     * serves as the default when an intent carries no "type" extra.
     */
    private int mType = TYPE_THEME;
    /**
     * Special value of the "type" extra, which switchCurrentPag shows as page 0.
     */
    public static final int TYPE_SETTINGS = -1;

    public static final String MARKET_MANAGE_TYPE = "market_type";
    public static final String MARKET_MANAGE_COLOR = "market_manage_color";

    public static final int REQUEST_CODE = 1;
    public static final int MARKET_DETAIL_REQUESTCODE = 1;
    private DictionaryDownloaderManager mDictionaryManager;

    /**
     * Delay in milliseconds before onResume opens the input method picker after a return from
     * system settings.
     */
    private static final int INVOKE_INPUT_PICKER_DELAY_TIME = 500;
    private static final int SNACKBAR_DELAY_TIME = 5000;
    /**
     * Set when the system input method settings are opened; onResume reads it once and clears it,
     * so the picker is offered only once per visit to settings.
     */
    private boolean isInvokeLanguageAndInputSettings = false;

    /**
     * Its mNeedsToAdjustStepNumberToSystemState flag is set true when settings or the picker are
     * opened, and false on pause and on window focus gain.
     */
    public SettingsPoolingHandler mHandler;
    public InputMethodManager mImm;

    public static final int IS_SHOW_FAB_DEX = 15;


    //中间的viewPager
    private ViewPager mMainViewPager;
    private PagerSlidingTabStrip mTabs;
    private ColorCenterTabAdapter mSelectFilePageAdapter;

    private RippleBackView mRippleBackView;
    private View mActivatePromptView;
    //点击去设置权限
    private TextView mSetPermissionTextView;

    private ChristmasObserver mObserver;

    /**
     * Single optional listener told of each selected page; registering replaces any earlier one,
     * and removeOnPagerScrollListener clears it.
     */
    private onPagerScroll mScroll;
    /**
     * True only when this input method is both enabled and the current one; it decides whether the
     * manager button opens management or starts activation.
     */
    private boolean mIsKeyboardActivated = false;

    //toolbar中的部分
    private TextView mToolbarTitle;
    private View mToolbarImageFacebook;
    private View mToolbarImageManager;
    /**
     * Toolbar titles indexed by page position; onPageSelected reads titles[position], so the array
     * needs an entry for every page.
     */
    private String[] titles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChristmasObserver.getChristmasInstance().releaseObserver();
        setContentView(R.layout.activity_color_key_center);
        mDictionaryManager = DictionaryDownloaderManager.getInstance();
        // The update handler passes its result back through onSuccess once NetworkServices has run
        // the check.
        mDictionaryManager.getDictionaryData(this);
        init();
        KeyboardUpdateHandler updateHandler = new KeyboardUpdateHandler(this);
        updateHandler.setOnUpdateInfoListener(this);
        NetworkServices.getInstance().updateServices(updateHandler);
    }

    private static final int SNOW_FINISH_DELAY_TIME = 2000;

    private void init() {

        // 主页面数据统计
        AppsFlyerUtils.getInstance().statisticsMainPageAction();
        TextView markey_activate_tv = (TextView) findViewById(R.id.markey_activate_tv);
        // The replaced prompt text is applied only when both the view and the replacement exist,
        // leaving the layout's text otherwise.
        if (markey_activate_tv != null && StringUtils.replaceColorkeyFromString(this, getString(R.string.market_activate_prompt_colorkey)) != null) {
            markey_activate_tv.setText(StringUtils.replaceColorkeyFromString(this, getString(R.string.market_activate_prompt_colorkey)));
        }
        mSetPermissionTextView = (TextView) findViewById(R.id.tv_need_set_permission);
        mSetPermissionTextView.setText(StringUtils.replaceColorkeyFromString(this, getString(R.string.need_set_permission)));
        mSetPermissionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system details page for this package, where the user can grant
                // permissions.
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package",getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, 0);
            }
        });

        mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbarImageFacebook = findViewById(R.id.toolbar_facebook);
        mToolbarImageManager = findViewById(R.id.toolbar_manager);
        mToolbarImageFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.visitFaceBook(ColorKeyCenterActivity.this);
            }
        });
        titles = getResources().getStringArray(R.array.market_name);
        mRippleBackView = (RippleBackView) findViewById(R.id.back_ripple);
        mActivatePromptView = findViewById(R.id.layout_activate_prompt);
        mToolbarImageManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until the keyboard is activated, the manager button triggers activation instead
                // of opening the manage screen.
                if (mIsKeyboardActivated == false) {
                    activateIme(view);
                } else {
                    Intent intent = new Intent(ColorKeyCenterActivity.this, MarketManageActivity.class);
                    // The manage screen receives the current tab's name and the ripple view's
                    // current color so it can match the page the user came from.
                    intent.putExtra(MARKET_MANAGE_TYPE, getTabNameByPageIndex(mMainViewPager.getCurrentItem()));
                    intent.putExtra(MARKET_MANAGE_COLOR, mRippleBackView.getCurrentColor());
                    startActivity(intent);
                    MarketTLogUtils.getInstance().analyticsTlogByPageIndex(mMainViewPager.getCurrentItem(), "fab", "click");
                }
            }
        });
        // 系统输入法设置页返回检测
        mImm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        mHandler = new SettingsPoolingHandler(this, mImm, ColorKeyCenterActivity.class);
        // Both checks must pass; an enabled but not selected keyboard still counts as not
        // activated and keeps the prompt visible.
        mIsKeyboardActivated = UncachedInputMethodManagerUtils.isThisImeEnabled(this, mImm)
                && UncachedInputMethodManagerUtils.isThisImeCurrent(this, mImm);
        //设置未激活提示
        if (mIsKeyboardActivated) {
            mActivatePromptView.setVisibility(View.GONE);
        } else {
            mActivatePromptView.setVisibility(View.VISIBLE);
        }

        mMainViewPager = (ViewPager) findViewById(R.id.main_viewpager);
        // Keeps up to four pages on each side of the current one alive, so switching tabs does not
        // recreate their fragments.
        mMainViewPager.setOffscreenPageLimit(4);
        mSelectFilePageAdapter = new ColorCenterTabAdapter(this, getSupportFragmentManager());
        mMainViewPager.setAdapter(mSelectFilePageAdapter);
        mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mTabs.setViewPager(mMainViewPager);
        mTabs.setOnTabItemClickListener(this);
        mTabs.setIsNeedTouchPoint(true);
        mTabs.setOnPageChangeListener(this);
        // Runs after the adapter and tab strip are attached, since it moves the pager to the page
        // named by the launching intent.
        switchCurrentPag(null);


        // 设置每个页面status 需要刷新
        SharedPreferencesUtils.put("theme_need_fresh", true);
        SharedPreferencesUtils.put("emoji_need_fresh", true);
        SharedPreferencesUtils.put("sound_need_fresh", true);
        SharedPreferencesUtils.put("sticker_need_fresh", true);
        SharedPreferencesUtils.put("font_need_fresh", true);

        initRippleView();
    }

    private void startSnowFinishAnim() {
        mObserver.doOnFinish();
        mObserver.release();
    }

    private void initRippleView() {
        insetColor();
    }

    /**
     * Gives the ripple view one color per tab from the tab_item_color resource, which changeColor
     * and changeColorWithRipple then draw from.
     */
    private void insetColor() {
        int[] colors = getResources().getIntArray(R.array.tab_item_color);
        mRippleBackView.setTabItemArray(colors);

    }

    public void setOnPagerScrollListener (onPagerScroll scroll) {
        mScroll = scroll;
    }

    public void removeOnPagerScrollListener () {
        mScroll = null;
    }

    public interface onPagerScroll {
        void onScroll(int currentIndex);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key sets the refresh flags; every key, back included, still goes to the
        // default handling afterwards.
        if (keyCode==KeyEvent.KEYCODE_BACK){
            SharedPreferencesUtils.put("theme_need_fresh", true);
            SharedPreferencesUtils.put("emoji_need_fresh", true);
            SharedPreferencesUtils.put("sound_need_fresh", true);
            SharedPreferencesUtils.put("sticker_need_fresh", true);
            SharedPreferencesUtils.put("font_need_fresh", true);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Uses the new intent directly; getIntent would still return the original launch intent.
        switchCurrentPag(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // All three conditions must hold: the user came from system settings, enabled the keyboard
        // there, but has not yet switched to it.
        if (isInvokeLanguageAndInputSettings
                && UncachedInputMethodManagerUtils.isThisImeEnabled(this, mImm)
                && !UncachedInputMethodManagerUtils.isThisImeCurrent(this, mImm)) {
            // 从系统输入法设置页返回，且keyboard已经激活，还没有切换至当前输入法
            isInvokeLanguageAndInputSettings = false;
            // The picker is posted on the application-wide handler with a delay rather than shown
            // at once during resume.
            ImeApplication.getInstance().getGloableHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    invokeInputMethodPicker();
                }
            }, INVOKE_INPUT_PICKER_DELAY_TIME);
        }

        // The show_rate preference is a one-shot switch: it is reset to false right after the
        // rating check runs.
        boolean isShowRate = (boolean) SharedPreferencesUtils.get("show_rate", false);
        if (isShowRate) {
            RateManager.getRateInstance().isShowRatingForDownload(this);
            SharedPreferencesUtils.put("show_rate", false);
        }
        UmengAnalytics.getInstance(this).onResume();
        TLogUtils.getInstance(this).addEvent("market_event", "resume");
        PhoneUtil.reportInstallAppInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengAnalytics.getInstance(this).onPause();
        // Leaving the screen clears the adjust-step flag that opening settings or the picker set.
        mHandler.mNeedsToAdjustStepNumberToSystemState = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases dialog state held by the rating and update singletons, which outlive this
        // activity.
        RateManager.getRateInstance().releasDialog();
        UpdateDialogManager.getInstance().release();
    }

    /**
     * Picks the page from the given intent, or from getIntent when null. For example, a "type" of
     * 2 shows the sticker page, and a "type" of TYPE_SETTINGS (-1) shows page 0. When the extra is
     * absent, the current mType is kept.
     */
    private void switchCurrentPag(Intent data) {
        if (data == null) {
            data = getIntent();
        }
        if (data != null) {
            mType = data.getIntExtra(TYPE_KEY, mType);
        }
        mMainViewPager.setCurrentItem(mType == TYPE_SETTINGS ? 0 : mType, false);
        //记录一波进去的哪一个
        MarketTLogUtils.getInstance().analyticsTlogByPageIndex(mType, "tab_show", "show");
        // Reading back from the pager makes mType the page actually shown, such as 0 after a
        // TYPE_SETTINGS request, rather than the requested value.
        mType = mMainViewPager.getCurrentItem();
    }

    @Override
    public void getClickItem(View view, int position) {
        // The touch point recorded by the tab strip is shifted up by the measured menu top, so the
        // ripple starts where the finger touched within the ripple view.
        int menuTop = ViewUtils.measureMenuTop(this);
        int x = mTabs.mTouchPoint.x;
        int y = mTabs.mTouchPoint.y - menuTop;
        mRippleBackView.changeColorWithRipple(x, y, position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Blends the background color between the page at position and the next one as
        // positionOffset goes from 0 to 1.
        mRippleBackView.changeColor(position, positionOffset, positionOffsetPixels);
        mType = position;
        if (position + 1 == 4) {
            if (!mIsKeyboardActivated) {
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        mType = position;
        MarketTLogUtils.getInstance().analyticsTlogByPageIndex(position, "tab_show", "show");
        // The optional listener learns of each page the user settles on; nothing is told when none
        // is registered.
        if (mScroll != null) {
            mScroll.onScroll(position);
        }
        mToolbarTitle.setText(titles[position]);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Maps a page index to the name used by the manage screen and analytics. For example, index 4
     * gives "personal", and any index outside 0 to 4 falls back to "theme".
     */
    public static String getTabNameByPageIndex(int index) {
        String name = "theme";
        switch (index) {
            case ColorKeyCenterActivity.TYPE_THEME:
                name = "theme";
                break;
            case ColorKeyCenterActivity.TYPE_EMOJI:
                name = "emoji";
                break;
            case ColorKeyCenterActivity.TYPE_STICKER:
                name = "sticker";
                break;
            case ColorKeyCenterActivity.TYPE_SOUND:
                name = "sound";
                break;
            case ColorKeyCenterActivity.TYPE_ACCOUNT:
                name = "personal";
                break;
            default:
                break;
        }
        return name;
    }

    /* ---------------------------开启服务，弹出输入法时使用-----------------------------------------*/
    public void invokeLanguageAndInputSettings() {
        isInvokeLanguageAndInputSettings = true;
        // Opens the system input method settings, where the user enables the keyboard; onResume
        // then offers the picker on return.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivity(intent);
        // Set after startActivity; onPause and a later focus gain reset it to false.
        mHandler.mNeedsToAdjustStepNumberToSystemState = true;
    }

    public void invokeInputMethodPicker() {
        mImm.showInputMethodPicker();
        mHandler.mNeedsToAdjustStepNumberToSystemState = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus returns after the settings screen or the picker closes, so activation is checked
        // again here to show or hide the prompt.
        if (hasFocus) {
            mHandler.mNeedsToAdjustStepNumberToSystemState = false;
            mIsKeyboardActivated = UncachedInputMethodManagerUtils.isThisImeEnabled(this, mImm)
                    && UncachedInputMethodManagerUtils.isThisImeCurrent(this, mImm);
            if (mIsKeyboardActivated) {
                NotificationManager nm = (NotificationManager) getSystemService(
                        Context.NOTIFICATION_SERVICE);
                // Notification id 0 is cancelled once the keyboard is active.
                nm.cancel(0);
                mActivatePromptView.setVisibility(View.GONE);
            } else {
                mActivatePromptView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Does only the first missing step. A disabled keyboard opens settings and starts polling the
     * IME settings. An enabled but not current one opens the picker. An activated one does
     * nothing.
     */
    public void activateIme(View view) {
        if (!UncachedInputMethodManagerUtils.isThisImeEnabled(this, mImm)) {
            invokeLanguageAndInputSettings();
            mHandler.startPollingImeSettings();
        } else if (!UncachedInputMethodManagerUtils.isThisImeCurrent(this, mImm)) {
            invokeInputMethodPicker();
        }
    }

    /**
     * 更新检测返回
     */
    @Override
    public void onSuccess(int updateStatus) {
        // A status of 0 shows no dialog; any other status is passed to the update dialog manager
        // to decide what to show.
        if (updateStatus != 0) {
            UpdateDialogManager.getInstance().show(this, updateStatus);
        }
    }
}
