/*
 * Shows a personal-center page whose menu rows open language, dictionary, settings, feedback and
 * store pages, plus an update hint. After the view is created, initView binds the rows with this
 * fragment as their click listener, and initData prepares mRichImm and mAppPackageName. onResume
 * fills the language label, and onClick first checks the keyboard's state through checkActive,
 * then either redirects the user with switchActivePage or opens the chosen page. Each visibility
 * change runs isNeedUpdate, which hands an UpdateHandler to NetworkServices; the handler fetches
 * the store page, compares versions and posts the hint's visibility back. The host activity must
 * be a ColorKeyCenterActivity, since several methods cast to it.
 */
package com.zalvilor.android.keyboard.market.account;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.inputmethod.latin.RichInputMethodManager;
import com.android.inputmethod.latin.settings.SettingsActivity;
import com.android.inputmethod.latin.utils.UncachedInputMethodManagerUtils;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.BaseInfo;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.colorkey.ColorKeyCenterActivity;
import com.zalvilor.android.keyboard.colorkey.FeedbackActivity;
import com.zalvilor.android.keyboard.market.BaseFragment;
import com.zalvilor.android.keyboard.market.manage.MarketManageActivity;
import com.zalvilor.android.keyboard.network.Network;
import com.zalvilor.android.keyboard.network.NetworkServices;
import com.zalvilor.android.keyboard.network.UpdateHandler;
import com.zalvilor.android.keyboard.settings.LanguageAndDictionary.LanguageSettingActicity;
import com.zalvilor.android.keyboard.utils.AnalyticsUtils;
import com.zalvilor.android.keyboard.utils.AppUtils;
import com.zalvilor.android.keyboard.utils.ScreenUtils;
import com.zalvilor.android.keyboard.utils.TLogUtils;
import com.zalvilor.android.keyboard.utils.ToastUtils;

import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCenterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument key that newInstance writes the position under.
     */
    private static final String ARG_POSITION = "position";
    /**
     * Return codes of checkActive; IME_OK (0) means the keyboard is both enabled and the current
     * input method.
     */
    private static final int IME_UNENABLED = 1;
    private static final int IME_UNCURRENT = 2;
    private static final int IME_OK = 0;
    /**
     * Intent extra key for the colour handed to MarketManageActivity.
     */
    public static final String MARKET_MANAGE_COLOR = "market_manage_color";

    private View mSettingsView;
    private View mFeedbackView;
    private View mDictionaryView;
    private View mLanguageView;
    private View mRateView;
    private View mUpdateView;
    /**
     * Set by initData, or later by onResume; while null, the language label falls back to the
     * default locale name.
     */
    private RichInputMethodManager mRichImm;
    /**
     * Replaced by a new anonymous handler on every setUserVisibleHint call.
     */
    private UpdateHandler mHandler;
    /**
     * Set in initData; used both in the store page URL and for the installed PackageInfo lookup.
     */
    private String mAppPackageName;
    private View mBannerViewGroup;
    private TextView mLanguageTv;
    /**
     * Banner width-to-height ratio; on a 1080 px wide screen, 1080 / 1.9565217 gives a 552 px tall
     * banner.
     */
    public static final float LOOP_IMAGE_WIDTH_HEIGHT_PERCENT = 1.9565217f;
    private View mUpdateHint;

    /**
     * Group 1 captures the digits and dots after the quoted softwareVersion key, skipping non-word
     * characters such as quotes, colons and spaces; for "softwareVersion": "2.10.0" it yields
     * 2.10.0.
     */
    private static final String PATTERN = "\"softwareVersion\"\\W*([\\d\\.]+)";

    /**
     * 返回实例
     */
    public static PersonalCenterFragment newInstance(int position) {
        // Storing the position in the arguments Bundle lets it survive when the framework
        // re-creates the fragment.
        PersonalCenterFragment fragment = new PersonalCenterFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_POSITION, position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_personal_center, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs first so that every row has its listener before any data is loaded.
        initView(view);
        initData();
    }

    private void initView(View view) {
        mDictionaryView = view.findViewById(R.id.shop_side_bar_dictionary);
        mDictionaryView.setOnClickListener(this);
        mLanguageView = view.findViewById(R.id.shop_side_bar_language);
        mLanguageView.setOnClickListener(this);
        mRateView = view.findViewById(R.id.shop_side_bar_rate);
        mRateView.setOnClickListener(this);
        mUpdateView = view.findViewById(R.id.shop_side_bar_update);
        mUpdateView.setOnClickListener(this);
        mSettingsView = view.findViewById(R.id.shop_side_bar_settings);
        mSettingsView.setOnClickListener(this);
        mLanguageTv = (TextView) view.findViewById(R.id.person_tv_language);
        mBannerViewGroup = view.findViewById(R.id.rl_image);
        // Only the banner height is derived, from screen width divided by the ratio, so the banner
        // keeps the same shape on every screen width.
        mBannerViewGroup.getLayoutParams().height = (int) (ScreenUtils.getScreenWidth(getContext())
                / LOOP_IMAGE_WIDTH_HEIGHT_PERCENT);
        mFeedbackView = view.findViewById(R.id.shop_side_bar_feedback);
        mFeedbackView.setOnClickListener(this);

        // No listener is set here; only isShowHint changes this view's visibility.
        mUpdateHint = view.findViewById(R.id.update_hint);
    }

    public void animaOut() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs on every call, whether the fragment is becoming visible or hidden, so each call
        // starts a new network check.
        isNeedUpdate();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The state is read on every resume, but a non-null mRichImm takes priority over it.
        int imeActive = checkActive();
        if (null != mRichImm) {
            mLanguageTv.setText(mRichImm.getCurrentSubtype().getFullDisplayName());
        } else if (imeActive == IME_OK) {
            // If initData failed to get the manager, a retry happens only once the keyboard is
            // enabled and current.
            RichInputMethodManager.init(ImeApplication.getInstance().getApplicationContext());
            mRichImm = RichInputMethodManager.getInstance();
            mLanguageTv.setText(mRichImm.getCurrentSubtype().getFullDisplayName());
        } else {
            mLanguageTv.setText(Locale.getDefault().getDisplayName());
        }
    }

    private void initData() {
        try {
            // A NullPointerException from either call is caught and printed, which leaves mRichImm
            // null for onResume to handle.
            RichInputMethodManager.init(ImeApplication.getInstance().getApplicationContext());
            mRichImm = RichInputMethodManager.getInstance();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        mAppPackageName = getContext().getPackageName();
    }

    /**
     * 判断Key是否可用
     */
    private int checkActive() {
        // The enabled check comes first, so a keyboard that is neither enabled nor current reports
        // IME_UNENABLED.
        ColorKeyCenterActivity activity = (ColorKeyCenterActivity) getActivity();
        if (!UncachedInputMethodManagerUtils.isThisImeEnabled(getActivity(), activity.mImm)) {
            return IME_UNENABLED;
        } else if (!UncachedInputMethodManagerUtils.isThisImeCurrent(activity, activity.mImm)) {
            return IME_UNCURRENT;
        }
        return IME_OK;
    }

    /**
     * 跳转到指定的Activity
     */
    private void switchActivePage(int active) {
        // IME_OK matches no case, so nothing happens for it; each case calls into the host
        // activity and then shows a toast with the matching prompt string.
        ColorKeyCenterActivity activity = (ColorKeyCenterActivity) getActivity();
        switch (active) {
            case IME_UNENABLED:
                ((ColorKeyCenterActivity) getActivity()).invokeLanguageAndInputSettings();
                activity.mHandler.startPollingImeSettings();
                // 跳转到启用页面
                ToastUtils.showToast(getContext(), R.string.activate_colorkey);
                break;
            case IME_UNCURRENT:
                activity.invokeInputMethodPicker();
                ToastUtils.showToast(getContext(), R.string.choose_colorkey);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Computed on every click, including the rate, feedback and update rows, which ignore it.
        int imeActive = checkActive();
        switch (v.getId()) {
            // Like the language, dictionary and settings rows, this destination opens only when
            // checkActive returns IME_OK; otherwise the user is sent to enable or pick the
            // keyboard.
            case R.id.action_button:
                if (imeActive == IME_UNENABLED || imeActive == IME_UNCURRENT) {
                    switchActivePage(imeActive);
                } else {
                    Intent manageIntent = new Intent(getActivity(), MarketManageActivity.class);
                    manageIntent.putExtra("market_type", "");
                    // Takes index 4 of tab_item_color, so that array needs at least five entries.
                    manageIntent.putExtra(MARKET_MANAGE_COLOR, getResources().getIntArray(R.array.tab_item_color)[4]);
                    getContext().startActivity(manageIntent);
                }
                break;
            case R.id.shop_side_bar_language:
                AnalyticsUtils.getInstance(getContext()).standardClickEvent("drawer_event", "drawer_language__click");
                TLogUtils.getInstance(getContext()).addEvent("profile_event", "language", "click");
                if (imeActive == IME_UNENABLED || imeActive == IME_UNCURRENT) {
                    switchActivePage(imeActive);
                } else {
                    Intent intent = new Intent(getContext(),
                            LanguageSettingActicity.class);
                    // These flags let the language screen open from a non-activity context and
                    // clear any activities above an existing instance.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    getContext().startActivity(intent);
                }
                break;
            case R.id.shop_side_bar_dictionary:
                TLogUtils.getInstance(getContext()).addEvent("drawer_event", "drawer_personal_dictionary_click", "click");
                AnalyticsUtils.getInstance(getContext()).standardClickEvent("drawer_event", "drawer_personal_dictionary_click");
                if (imeActive == IME_UNENABLED || imeActive == IME_UNCURRENT) {
                    switchActivePage(imeActive);
                } else {
                    // Opens the platform's user dictionary settings screen by its action string
                    // rather than by a class of this app.
                    Intent intent = new Intent("android.settings.USER_DICTIONARY_SETTINGS");
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    getContext().startActivity(intent);
                }
                break;
            case R.id.shop_side_bar_rate:
                TLogUtils.getInstance(getContext()).addEvent("profile_event", "rate", "click");
                // Rate and update open the same store page and skip the keyboard-state check.
                jumpToGoogle();
                break;
            case R.id.shop_side_bar_feedback:
                AnalyticsUtils.getInstance(getContext()).standardClickEvent("drawer_event", "drawer_feedback_click");
                TLogUtils.getInstance(getContext()).addEvent("profile_event", "feedback", "click");
                Intent intent = new Intent(getContext(), FeedbackActivity.class);
                // Opened for a result with request code 1, unlike the other rows, which use
                // startActivity.
                startActivityForResult(intent,1);
                break;
            case R.id.shop_side_bar_update:
                AnalyticsUtils.getInstance(getContext()).standardClickEvent("drawer_event", "drawer_update_click");
                TLogUtils.getInstance(getContext()).addEvent("profile_event", "update", "click");
                jumpToGoogle();
                break;
            case R.id.shop_side_bar_settings:
                AnalyticsUtils.getInstance(getContext()).standardClickEvent("drawer_event", "drawer_settings_click");
                TLogUtils.getInstance(getContext()).addEvent("profile_event", "settings", "click");
                if (imeActive == IME_UNENABLED || imeActive == IME_UNCURRENT) {
                    switchActivePage(imeActive);
                } else {
                    Intent settingsIntent = new Intent();
                    settingsIntent.setClass(getContext(),
                            SettingsActivity.class);
                    getContext().startActivity(settingsIntent);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void switchTo(BaseInfo info) {

    }

    @Override
    public void afterDownload(BaseInfo info) {
    }

    @Override
    public BaseInfo jsonToBean(JSONObject jsonObject) throws JSONException {
        return null;
    }

    private void isNeedUpdate() {
        // mes holds the fetched page body and is shared between the network step and the version
        // parse.
        mHandler = new UpdateHandler(getContext()){
            String mes;

            @Override
            public boolean doUpdateNow() {
                // Returns true only when the request produced a body; isNeedUpdate below reads
                // mes, so this must run before doUpdateSuccess.
                return getMes();
            }

            @Override
            public void doUpdateSuccess() {
                super.doUpdateSuccess();
                final boolean isShow = isNeedUpdate();
                // The result goes through the application's global handler rather than changing
                // mUpdateHint from the calling thread.
                ImeApplication.getInstance().getGloableHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        PersonalCenterFragment.this.isShowHint(isShow);
                    }
                });
            }

            /***升级相关***/
            private boolean getMes(){
                try {
                    // On IOException mes keeps its previous value, which is null on the first
                    // attempt, so getMes reports failure.
                    mes = Network.doHttpPost(PersonalCenterFragment.this.getContext(), "https://play.google.com/store/apps/details?id=" + mAppPackageName, null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return mes != null;
            }

            private boolean isNeedUpdate() {
                // Starts as true and is cleared only at the final check.
                boolean needUpdate = true;
                String currentVersion = null;
                PackageInfo info = null;
                try {
                    info = ImeApplication.getInstance().getPackageManager().getPackageInfo(mAppPackageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // The installed versionName is the left-hand value of the comparison below.
                String oldVersion = info.versionName;
                Pattern p = Pattern.compile(PATTERN);
                Matcher matcher = p.matcher(mes);
                if (matcher.find()) {
                    currentVersion = matcher.group(1);
                }

                // The versions are compared number by number, so a hint shows only when the store
                // version is newer than the installed versionName. For example, "2.10.0" against
                // "2.9.1" shows it, and equal versions do not. When the page has no match,
                // currentVersion stays null and no update is reported.
                int newer = 0;
                if (currentVersion != null) {
                    String[] store = currentVersion.split("\\."), old = oldVersion.split("\\.");
                    for (int i = 0; newer == 0 && i < Math.max(store.length, old.length); i++) {
                        // Prefixing "0" makes a missing segment parse as zero, so "2.1" against
                        // "2.1.0" compares 0 with 0 in the third step and counts as equal.
                        newer = Long.compare(Long.parseLong("0" + (i < store.length ? store[i] : "")),
                                Long.parseLong("0" + (i < old.length ? old[i] : "")));
                    }
                }
                if(currentVersion == null || newer <= 0) {
                    needUpdate = false;
                }
                return needUpdate;
            }
        };
        // The new handler is handed to the update service, which then drives the doUpdateNow and
        // doUpdateSuccess callbacks.
        NetworkServices.getInstance().updateServices(mHandler);
    }

    private void isShowHint(boolean isShow) {
        if(isShow){
            mUpdateHint.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE keeps the hint's layout space, so nearby rows don't shift when it hides.
            mUpdateHint.setVisibility(View.INVISIBLE);
        }
    }

    private void jumpToGoogle() {
        // Uses the host activity's package name, so the store page is the listing for this app.
        AppUtils.visitGoogle(getContext(), getActivity().getPackageName());
    }

    @Override
    public void showCacheOnly() {
        //直接显示缓存  跳转使用
    }
}
