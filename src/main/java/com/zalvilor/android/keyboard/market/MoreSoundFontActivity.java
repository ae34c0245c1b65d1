/*
 * Shows a list of downloadable sound or font items that arrive through an Intent, installs items
 * after download and marks them selected, and uses a floating action button to reach a management
 * screen once this keyboard is enabled and current. launchSoundFontActivity puts the list, a
 * sound/font flag and a cached JSON string into the Intent. init reads them back, and in sound
 * mode onResume rebuilds the list from that JSON merged with rows from the sound database.
 * afterDownload unzips a package, stores or updates its database row, and then posts a refresh
 * that removes the item and shows the empty-state view if nothing is left. A scroll listener
 * builds up the list's movement and hides or shows the button.
 */
package com.zalvilor.android.keyboard.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.common.FileUtils;
import com.android.inputmethod.latin.utils.MarketTLogUtils;
import com.android.inputmethod.latin.utils.UncachedInputMethodManagerUtils;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.BaseInfo;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.db.IdUtils;
import com.zalvilor.android.keyboard.market.manage.MarketManageActivity;
import com.zalvilor.android.keyboard.market.rating.RateManager;
import com.zalvilor.android.keyboard.market.theme.PreviewKeyboardActivity;
import com.zalvilor.android.keyboard.sound.CustomSoundManager;
import com.zalvilor.android.keyboard.sound.SoundDbOperator;
import com.zalvilor.android.keyboard.sound.SoundInfo;
import com.zalvilor.android.keyboard.utils.AnalyticsUtils;
import com.zalvilor.android.keyboard.utils.AppUtils;
import com.zalvilor.android.keyboard.utils.DebugLog;
import com.zalvilor.android.keyboard.utils.ScreenUtils;
import com.zalvilor.android.keyboard.utils.SettingsPoolingHandler;
import com.zalvilor.android.keyboard.utils.SharedPreferencesUtils;
import com.zalvilor.android.keyboard.utils.ToastUtils;
import com.zalvilor.android.keyboard.view.AnimaFloatingActionButton;
import com.zalvilor.android.keyboard.view.RateDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreSoundFontActivity extends AppCompatActivity {
    private final static String TAG = MoreSoundFontActivity.class.getSimpleName();
    private MarketFontAndSoundAdapter mListViewAdapter;
    private static final String CACHE_KEY = "cache";
    private final static String ISSOUND_KEY = "isSound";
    public final static String DATA_KEY = "data";
    /**
     * True for sounds and false for fonts. It is read once from the Intent and then picks the
     * title, the request code, the empty message and how items are removed.
     */
    private boolean mIsSound;
    private Intent mIntent;
    /**
     * Raw JSON with a "data" array of server entries. In sound mode showSoundCache parses it again
     * on every resume.
     */
    private String mCache;
    /**
     * Request codes for the management screen. The button's click handler picks one based on
     * mIsSound.
     */
    public static final int MARKET_SOUND_REQUESTCODE = 0;
    public static final int MARKET_SOUND_RESULTCODE = 2;
    public static final int MARKET_FONT_REQUESTCODE = 1;
    public static final int MARKET_FONT_RESULTCODE = 3;
    /**
     * The list the adapter shows. setItem, changeSelect, showSoundCache and the posted Runnable in
     * resetListViewList all read or replace this same list.
     */
    private List<BaseInfo> mListViewList;
    private List<BaseInfo> mSoundLocalList;
    private List<BaseInfo> mFontLocalList;
    /**
     * Scroll threshold in pixels, one fifteenth of the screen height. For example, 1920 / 15 =
     * 128.
     */
    private int mIsShowDex;  //用于控制FloatActionButtom显示与否
    private static final int SOUNDANDFONT_INDEX = 3;

    private TextView titleName;
    private View mTabLeftButton;
    private View mTitleLayout;
    private RelativeLayout mNullItemLayout;
    private AnimaFloatingActionButton mControlActionButton;
    private ListView mlist;
    private int mContentColor;
    private RateDialog rateDialog;
    /**
     * Created lazily in onResume. The button handler and both invoke methods dereference it, so
     * they depend on onResume having run.
     */
    public SettingsPoolingHandler mHandler;
    public InputMethodManager mImm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_sound_font);
        mImm = (InputMethodManager) ImeApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        init();
    }

    private void init() {
        mTitleLayout = findViewById(R.id.market_tab);
        titleName = (TextView) findViewById(R.id.title_name);
        mTabLeftButton = findViewById(R.id.btn_layout_left);
        mlist = (ListView) findViewById(R.id.lv_theme);
        mControlActionButton = (AnimaFloatingActionButton) findViewById(R.id.action_button);
        mControlActionButton.setIsChristmas(true);
        mControlActionButton.setIsPrepareDraw(true);
        mNullItemLayout = (RelativeLayout) findViewById(R.id.null_item_layout);
        mNullItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                go2faceBook(MoreSoundFontActivity.this);
            }
        });

        // The same tint is applied to the button and sent to the management screen.
        mContentColor = getResources().getColor(R.color.market_item_christmas_color);
        mTitleLayout.setBackgroundResource(R.color.more_sound_and_font_switch);
        mControlActionButton.setImageResource(R.drawable.ic_market_fab);
        mControlActionButton.setBackgroundTintList(ColorStateList.valueOf(mContentColor));

        mListViewAdapter = new MarketFontAndSoundAdapter(MoreSoundFontActivity.this, R.layout.market_sound_font_list_item,this);
        mIntent = getIntent();
        // The field's default false is used when the extra is absent, so a missing flag means font
        // mode.
        mIsSound = mIntent.getBooleanExtra(ISSOUND_KEY, mIsSound);
        mCache = mIntent.getStringExtra(CACHE_KEY);
        mListViewAdapter.setIsHideTitle(true);
        if (mIsSound) {
            // This relies on the extra holding the Serializable List<BaseInfo> that
            // launchSoundFontActivity writes.
            mListViewList = (List<BaseInfo>) mIntent.getSerializableExtra(DATA_KEY);
            // removeDefault keeps only database rows whose id is above the stored internal
            // maximum.
            mSoundLocalList = removeDefault(SoundDbOperator.queryList(MoreSoundFontActivity.this), "internal_sound_id_max");
            ((TextView) findViewById(R.id.null_item_mes))
                    .setText(getResources().getString(R.string.market_tones_null_item_message));
        } else {
            mListViewList = (List<BaseInfo>) mIntent.getSerializableExtra(DATA_KEY);
            mFontLocalList = removeDefault(SoundDbOperator.queryList(MoreSoundFontActivity.this), "internal_sound_id_max");
            ((TextView) findViewById(R.id.null_item_mes))
                    .setText(getResources().getString(R.string.market_fonts_null_item_message));
        }
        // Shows or hides the empty-state layout for the passed list. In sound mode it also hands
        // the list to the adapter.
        setItem(mListViewList, mIsSound);
        mControlActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There are three cases. If the keyboard is not enabled, open system settings and
                // start polling. If it is enabled but not current, show the input method picker.
                // Otherwise open the management screen.
                if (!UncachedInputMethodManagerUtils.isThisImeEnabled(MoreSoundFontActivity.this, mImm)) {
                    invokeLanguageAndInputSettings();
                    mHandler.startPollingImeSettings();
                    ToastUtils.showToast(MoreSoundFontActivity.this,R.string.activate_colorkey);
                } else if (!UncachedInputMethodManagerUtils.isThisImeCurrent(MoreSoundFontActivity.this, mImm)) {
                    invokeInputMethodPicker();
                    ToastUtils.showToast(MoreSoundFontActivity.this,R.string.choose_colorkey);
                } else {
                    Intent intent = new Intent(MoreSoundFontActivity.this,
                            MarketManageActivity.class);
                    intent.putExtra("market_type", "sound");
                    intent.putExtra("market_manage_color", mContentColor);
                    // The request code tells the result handler which kind of item launched the
                    // screen.
                    startActivityForResult(intent, mIsSound ? MARKET_SOUND_REQUESTCODE : MARKET_FONT_REQUESTCODE);
                    //tlog report
                    MarketTLogUtils.getInstance().analyticsTlogByPageIndex(SOUNDANDFONT_INDEX, "fab",
                            "click");
                }


            }
        });

        titleName.setText(mIsSound ? getResources().getString(R.string.maket_more_sound) : getResources().getString(R.string.maket_more_font));
        mlist.setAdapter(mListViewAdapter);
        mTabLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setListener();
        mIsShowDex = ScreenUtils.getScreenHeight(this) / 15;


    }

    //列表滚动监听处理连动到FloatActionButton
    private void setListener() {
        // The scroll state is kept in the anonymous listener's own fields, so it lasts across
        // callbacks for the life of the list.
        mlist.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int mTotalScrollDistance;
            private int mFirstVisibleItem;
            private int mFirstVisibleTop;
            private int mFirstVisibleBottom;
            private int mFirstVisibleHeight;
            // This is true only during a touch scroll or a fling, so onScroll ignores callbacks
            // that arrive while the list is idle.
            boolean flage = false;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // At the start of each gesture, record where the first visible child is and reset
                // the total. Distances are then measured from the position where this gesture
                // began. This assumes at least one child is visible.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING) {
                    View firstChild = absListView.getChildAt(0);
                    mFirstVisibleItem = absListView.getFirstVisiblePosition();
                    mFirstVisibleTop = firstChild.getTop();
                    mFirstVisibleBottom = firstChild.getBottom();
                    mFirstVisibleHeight = firstChild.getHeight();
                    mTotalScrollDistance = 0;
                    flage = true;
                } else {
                    flage = false;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (flage && visibleItemCount != 0) {
                    int distance = 0;
                    View firstChild = absListView.getChildAt(0);
                    int top = firstChild.getTop();
                    int bottom = firstChild.getBottom();
                    int height = firstChild.getHeight();
                    // The first row moved forward, so the old row's top plus its height gives
                    // where the new first row started. For example, old top -90 with height 100
                    // gives 10; a new top of -30 gives distance 40, and a positive value means the
                    // content moved up.
                    if (firstVisibleItem > mFirstVisibleItem) {
                        mFirstVisibleTop += mFirstVisibleHeight;
                        distance = mFirstVisibleTop - top;
                    } else if (firstVisibleItem < mFirstVisibleItem) {
                        mFirstVisibleBottom -= mFirstVisibleHeight;
                        distance = mFirstVisibleBottom - bottom;
                    } else {
                        distance = mFirstVisibleBottom - bottom;
                    }
                    // The absolute values add up only when both numbers share a sign or one is
                    // zero. A change of direction resets the total, so only movement since the
                    // last reversal counts. For example, total 50 with distance -10 gives 40, not
                    // 60, so the total becomes -10.
                    if (Math.abs(mTotalScrollDistance + distance) != Math.abs(mTotalScrollDistance) +Math.abs(distance)){
                        mTotalScrollDistance = 0;
                    }
                    mTotalScrollDistance += distance;
                    mFirstVisibleTop = top;
                    mFirstVisibleBottom = bottom;
                    mFirstVisibleHeight = height;
                    mFirstVisibleItem = firstVisibleItem;
                    // When the last row is fully visible at the end of the list, the button is
                    // forced out whatever the total is.
                    if (mlist.getLastVisiblePosition() == mlist.getCount() - 1) {
                        // getChildAt counts only visible children, so the index is the adapter
                        // position minus the first visible position.
                        View lastView = mlist.getChildAt(mlist.getLastVisiblePosition()
                                - mlist.getFirstVisiblePosition());
                        if (mlist.getHeight() >= lastView.getBottom()) {
                            onListScroll(mIsShowDex);
                            return;
                        }
                    }
                    // When the first row sits flush at the top, the button is forced back in.
                    if (mlist.getFirstVisiblePosition() == 0) {
                        View topView = mlist.getChildAt(0);
                        if (topView.getTop() == mlist.getTop()) {
                            onListScroll(-mIsShowDex);
                            return;
                        }
                    }
                    // Otherwise pass the total on. onListScroll acts only once the total reaches
                    // the threshold in either direction.
                    onListScroll(mTotalScrollDistance);

                }
            }
        });
    }


    /**
     * Opens the system screen that lists input methods. It sets the handler's
     * mNeedsToAdjustStepNumberToSystemState flag, so mHandler must already exist.
     */
    public void invokeLanguageAndInputSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivity(intent);
        mHandler.mNeedsToAdjustStepNumberToSystemState = true;
      }

    public void invokeInputMethodPicker() {
        mImm.showInputMethodPicker();
        mHandler.mNeedsToAdjustStepNumberToSystemState = true;
    }

    /**
     * A value at or above the threshold hides the button, and a value at or below its negative
     * shows it. Values in between change nothing, so small movements leave the button as it is.
     */
    private void onListScroll(int dex) {
        if (dex >= mIsShowDex) {
            mControlActionButton.animateOut();
        } else if (dex <= -mIsShowDex) {
            mControlActionButton.animateIn();
        }
    }

    /**
     * The cast to Serializable throws ClassCastException if the list's runtime class is not
     * Serializable; an ArrayList is Serializable.
     */
    public static void launchSoundFontActivity(List<BaseInfo> list, boolean isSound, String cache, Activity activity) {
        Intent intent = new Intent(activity, MoreSoundFontActivity.class);
        intent.putExtra(DATA_KEY, (Serializable) list);
        intent.putExtra(ISSOUND_KEY, isSound);
        intent.putExtra(CACHE_KEY, cache);
        activity.startActivity(intent);
    }

    private void resetListViewList(final boolean isSound, final BaseInfo baseInfo) {

        // Sets the "sound_need_fresh" preference for both sounds and fonts before the removal
        // runs.
        SharedPreferencesUtils.put("sound_need_fresh",true);
        ImeApplication.getInstance().getGloableHandler().post(new Runnable() {
            @Override
            public void run() {
                if (isSound) {
                    // Sounds are matched by net id, because the downloaded object need not be the
                    // same instance as the list's entry. The loop breaks right after remove so the
                    // for-each never advances over a changed list, which would throw
                    // ConcurrentModificationException.
                    for (BaseInfo info : mListViewList) {
                        if (info.getNetId() == baseInfo.getNetId()) {
                            mListViewList.remove(info);
                            break;
                        }
                    }
                } else {
                    // Fonts are removed with List.remove(Object), so the match follows BaseInfo's
                    // equals.
                    mListViewList.remove(baseInfo);
                }
                RateManager.getRateInstance().isShowRatingForDownload(MoreSoundFontActivity.this);
                // Calling setItem again shows the empty-state view when the last item has just
                // been removed.
                MoreSoundFontActivity.this.setItem(mListViewList,isSound);
                mListViewAdapter.notifyDataSetChanged();
                // After each refresh the button is brought back in, even if scrolling had hidden
                // it.
                makeFABAnimIn();
            }

        });
    }

    public void makeFABAnimIn() {
        // Recomputes the same threshold as mIsShowDex and passes its negative, which always
        // triggers animateIn.
        int isShowDex = ScreenUtils.getScreenHeight(MoreSoundFontActivity.this) / 15;
        onListScroll(-isShowDex);
    }

    //安装APK包下载部分
    public synchronized void afterDownload(final BaseInfo baseInfo) {
        boolean isSound = baseInfo instanceof SoundInfo;
        if (isSound) {
            int size;
            // Only .ogg entries and preview.png are extracted, into a folder named after the file
            // name. The paths move to that folder only when the returned size is above 4;
            // otherwise the item keeps pointing at the downloaded archive.
            size = FileUtils.unZipSomeFile(baseInfo.getFilePath(), ImeApplication.getInstance().mSoundDexPath + File.separator + baseInfo.getFileName(), new String[]{".ogg", "preview.png"});
            if (size > 4) {  //音效文件用来计算以及预览的文件
                baseInfo.setPreviewFilePath(ImeApplication.getInstance().mSoundDexPath + File.separator + baseInfo.getFileName() + File.separator + "preview.png");
                baseInfo.setFilePath(ImeApplication.getInstance().mSoundDexPath + File.separator + baseInfo.getFileName());
            }
        } else {
            int size;
            // For fonts, the file path becomes font.ttf inside the extracted folder, and any
            // returned size above 0 is enough.
            size = FileUtils.unZipSomeFile(baseInfo.getFilePath(), ImeApplication.getInstance().mFontDexPath + File.separator + baseInfo.getFileName(), new String[]{".ttf", "preview.png"});
            if (size > 0) {
                baseInfo.setPreviewFilePath(ImeApplication.getInstance().mFontDexPath + File.separator + baseInfo.getFileName() + File.separator + "preview.png");
                baseInfo.setFilePath(ImeApplication.getInstance().mFontDexPath + File.separator + baseInfo.getFileName() + File.separator + "font.ttf");
            }
        }

        if (isSound) {
            // If a row with this package name already exists, its id is reused and the row is
            // updated and refreshed. The early return skips both the insert and switchTo.
            BaseInfo soundInfoInfo = SoundDbOperator.querySoundByPackageName(MoreSoundFontActivity.this, baseInfo.getPackageName());
            if (soundInfoInfo != null) {
                baseInfo.setId(soundInfoInfo.getId());
                SoundDbOperator.update(MoreSoundFontActivity.this, (SoundInfo) baseInfo);
                resetListViewList(isSound, baseInfo);
                return;
            } else {
                // A new sound gets a fresh database id, is inserted, and becomes the active sound
                // through switchTo.
                baseInfo.setId(IdUtils.getDBId());
                SoundDbOperator.insert(MoreSoundFontActivity.this, (SoundInfo) baseInfo);
                switchTo(baseInfo);
            }
        }

          //补充:目前采用的是是否音效使用中判断是否需要重新排布和插入音效列表，如果以后需要下载但未使用的音效，则此处应该移除
          //如果方向是从虚拟资源下载而来的话，移除操作在动画届结束后,在更新信息
        if (!(isSound && ((SoundInfo) baseInfo).getUseType() == SoundInfo.CANNOTUSE)) {
            resetListViewList(isSound, baseInfo);
        }


    }


    //动画执行完毕
    public synchronized void afterAnim(SoundInfo finalInfo) {
        // Marks the sound usable, writes that to the database, then removes it from the visible
        // list through resetListViewList.
        finalInfo.setUseType(SoundInfo.CANUSE);
        SoundDbOperator.update(MoreSoundFontActivity.this, finalInfo);
        resetListViewList(true,finalInfo);
    }

    //切换并显示为当前选中
    public void switchTo(final BaseInfo baseinfo) {
        // Updates selection in the list first, then marks this object selected. A sound
        // additionally becomes the active one in the sound manager, and the choice is logged with
        // its net id.
        changeSelect(baseinfo.getId());
        baseinfo.setSelectType(BaseInfo.SELECTED_TYPE);
        if(baseinfo instanceof SoundInfo){
            CustomSoundManager.getVoiceManagerInstances(this).switchSoundById(baseinfo.getId());
            AnalyticsUtils.getInstance(MoreSoundFontActivity.this).standardClickEvent("resource_event", "sound_use_id_" + baseinfo.getNetId());
        }
    }

    public void changeSelect(int id) {
        if(mListViewList == null){
            return;
        }
        // Only rows that are both selected and downloaded are cleared when their id differs. Any
        // row whose id matches is set selected.
        for (BaseInfo fontInfo : mListViewList) {
            if (fontInfo.getSelectType() == BaseInfo.SELECTED_TYPE && fontInfo.getDownloadType() == BaseInfo.DOWNLOADED_TYPE) {
                if (fontInfo.getId() != id) {
                    fontInfo.setSelectType(BaseInfo.UNSELECTED_TYPE);
                } else {
                    fontInfo.setSelectType(BaseInfo.SELECTED_TYPE);
                }
            } else if (fontInfo.getId() == id) {
                fontInfo.setSelectType(BaseInfo.SELECTED_TYPE);
            }
        }
        mListViewAdapter.notifyDataSetChanged();
    }

    private List<BaseInfo> removeDefault(List list,String key) {
        // The maximum comes from preferences and is 1000 when unset. With 1000, ids 5 and 1000 are
        // dropped and 1001 is kept.
        int internalThemeIdMax = (int) SharedPreferencesUtils.get(key, 1000);
        List<BaseInfo> localList = new ArrayList<>();
        // A null or empty input gives a new empty list, so callers never get null. Each element is
        // cast to BaseInfo.
        if (null != list && list.size() > 0) {
            for (Object item : list) {
                if (((BaseInfo) item).getId() > internalThemeIdMax) {
                    localList.add((BaseInfo) item);
                }
            }
        }
        return localList;
    }



    @Override
    protected void onResume() {
        super.onResume();
        // The handler is created only once and then kept across later resumes.
        if (mHandler == null) {
            mHandler = new SettingsPoolingHandler(this, mImm, MoreSoundFontActivity.class);
        }
        // In sound mode the list from the Intent is replaced on every resume by one rebuilt from
        // mCache. Font mode keeps the Intent's list.
        if(mIsSound){
            showSoundCache();
        }
        setItem(mListViewList, mIsSound);
        // The adapter is refreshed after every resume, so changes made while paused show up.
        mListViewAdapter.notifyDataSetChanged();


    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * optInt and optString return 0 or "" for missing keys, so a missing field does not throw. A
     * "carousel" value of exactly 1 marks the item as a loop item.
     */
    public  SoundInfo jsonToBean(JSONObject orengin) throws JSONException {
        SoundInfo bean = new SoundInfo();
        bean.setNetId(orengin.optInt("id"));
        bean.setName(orengin.optString("title"));
        bean.setPreviewUrl(orengin.optString("showImg"));
        bean.setPackageName(orengin.optString("packageName"));
        bean.setDownloadUrl(orengin.optString("resourceUrl"));
        bean.setLoopImageUrl(orengin.optString("carouselImg"));
        bean.setCategory(orengin.optString("category"));
        int temp = orengin.optInt("carousel");
        bean.setLoop(1 == temp ? true : false);
        return bean;
    }


    private void showSoundCache() {
        mSoundLocalList = removeDefault(SoundDbOperator.queryList(MoreSoundFontActivity.this), "internal_sound_id_max");
        List<BaseInfo> netList = new ArrayList<>();
        // The list is replaced before parsing. If the JSON fails to parse, the method returns and
        // leaves the screen with an empty list.
        mListViewList = new ArrayList<>();
        List<BaseInfo> loopList = new ArrayList<>();
        JSONArray jsonArray;
        try {

            JSONObject jsonObject = new JSONObject(mCache);
            jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.getJSONObject(i);
                netList.add(jsonToBean(jo));
            }
        } catch (JSONException e) {
            DebugLog.loge(TAG, "theme cache error", e);
            return;
        }

        if (netList != null) {

            for (int i = 0; i < netList.size(); i++) {
                SoundInfo item = (SoundInfo) netList.get(i);
                // Each server entry starts out not downloaded and not usable. A local row with the
                // same net id then copies its selection, id and use type over these defaults.
                item.setDownloadType(BaseInfo.UNDOWNLOADED_TYPE);
                item.setUseType(SoundInfo.CANNOTUSE);
                boolean isNeedUpdate = true;
                for (BaseInfo temp : mSoundLocalList) {
                    if (item.getNetId() == temp.getNetId()) {
                        item.setSelectType(temp.getSelectType());
                        item.setId(temp.getId());
                        item.setUseType(((SoundInfo) temp).getUseType());
                        // A local row already marked CANUSE keeps the item out of the visible
                        // list, so only items not yet usable are shown.
                        if(item.getUseType() == SoundInfo.CANUSE){
                            isNeedUpdate = false;
                        }
                        item.setDownloadType(BaseInfo.DOWNLOADED_TYPE);
                        break;
                    }
                }

                // The file key is the download URL's hashCode, so the same URL always maps to the
                // same <key>.apk file. The key may start with a minus sign.
                String key = String.valueOf(item.getDownloadUrl().hashCode());

                String strApk = ImeApplication.getInstance().mSoundDexPath + File.separator + key + ".apk";
                item.setFilePath(strApk);
                item.setFileName(key);
                // Loop items get a preview path inside their extracted folder and go to loopList
                // instead of the visible list.
                if(item.isLoop()){
                    item.setPreviewFilePath(ImeApplication.getInstance().mSoundDexPath + File.separator + key + File.separator + "preview.png");
                    loopList.add(item);
                }else if(isNeedUpdate){
                    mListViewList.add(item);
                }
            }
        }
    }
    public void startReviewKeyboard(){
        Intent intent = new Intent(MoreSoundFontActivity.this,PreviewKeyboardActivity.class);
        startActivity(intent);
    }
    /**
     * Shows the empty-state view. Tapping it calls go2faceBook.
     */
    public void showNullItem(){
        mNullItemLayout.setVisibility(View.VISIBLE);
    }
    public void hideNullItem(){
        mNullItemLayout.setVisibility(View.GONE);
    }

    /**
     * Only sound mode pushes the list into the adapter; in font mode this only switches the
     * empty-state view.
     */
    public void setItem(List listViewList, boolean isSound){
        if(isSound){
            mListViewAdapter.setNoLimitSoundItems(listViewList);
        }
        if(listViewList.isEmpty()){
            showNullItem();
        }else {
            hideNullItem();
        }
    }
    /**
     * Passes the given context to AppUtils.visitFaceBook. The empty-state click handler calls it
     * with this activity.
     */
    public void go2faceBook(Context context){
        AppUtils.visitFaceBook(context);
    }


}
