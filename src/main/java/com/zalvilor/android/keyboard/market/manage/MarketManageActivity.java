/*
 * Hosts the market manage screen with one ViewPager tab per downloaded category: theme always, and
 * emoji, sticker and sound only when their queries return items. initView loads each list once,
 * keeps it in its own field and in mData keyed by category index, and hands it to
 * MarketManageTabAdapter for the fragment pages. The header buttons toggle an edit mode that locks
 * paging and lets marked items be deleted. A local "com.zalvilor.market.db.UPDATE" broadcast reloads
 * one category in place through notifyData, or rebuilds the screen for a category without a tab.
 */
package com.zalvilor.android.keyboard.market.manage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.BaseInfo;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.palettes.emoji.EmojiDbOperator;
import com.zalvilor.android.keyboard.palettes.emoji.EmojiInfo;
import com.zalvilor.android.keyboard.sound.SoundDbOperator;
import com.zalvilor.android.keyboard.sound.SoundInfo;
import com.zalvilor.android.keyboard.sticker.NetStickerInfo;
import com.zalvilor.android.keyboard.sticker.StickerDbOperator;
import com.zalvilor.android.keyboard.theme.ThemeDbOperator;
import com.zalvilor.android.keyboard.theme.ThemeInfo;
import com.zalvilor.android.keyboard.utils.ColorUtils;
import com.zalvilor.android.keyboard.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class MarketManageActivity extends AppCompatActivity implements PagerSlidingTabStrip.OnTabItemClickListener, ViewPager.OnPageChangeListener {
    /**
     * Header colors indexed by category index (THEME_INDEX to SOUND_INDEX), not by tab position;
     * mTabColors holds the colors in tab-position order.
     */
    private int[] mColorIds = new int[]{R.color.market_item_theme_color, R.color.market_item_emoji_color, R.color.market_item_sticker_color, R.color.market_item_soundfont_color};
    /**
     * These category indices are the keys of mData, the values in mIndexList and the switch cases
     * in ManageBaseFragment.newInstance.
     */
    public static final int THEME_INDEX = 0;
    public static final int EMOJI_INDEX = 1;
    public static final int STICKER_INDEX = 2;
    public static final int SOUND_INDEX = 3;
    public static final String DOWNLOAD_BRODCAST_KEY="type";


    private View mMarketTab;
    private String mMarketType;
    private boolean mIsEdit;
    private boolean mShowSelectData;
    private MarketMangeViewPager mMainViewPager;
    private View mMarketManageEmptyLayout;
    private MarketManageTabAdapter mSelectFilePageAdapter;
    /**
     * Maps tab position to category index in the order tabs were added; e.g. [0, 2] when only
     * themes and stickers exist, so position 1 means STICKER_INDEX.
     */
    private List<Integer> mIndexList;
    /**
     * Category index of the current tab, not its pager position.
     */
    private int mCurrentIndex = 0;
    private ImageView mTabLeftImage;
    private ImageView mTabRightImage;
    private View mTabRightButton;
    private int mTabColor;
    /**
     * Header color for each tab position, taken from mColorIds through mIndexList.
     */
    private int[] mTabColors;
    private View mManageContent;
    private SparseArray<List> mData;

    private List<ThemeInfo> mThemeList;
    private List<EmojiInfo> mEmojiList;
    private List<NetStickerInfo> mStickerList;
    private List<SoundInfo> mSoundList;

    LocalBroadcastManager mLocalBroadcastManager;
    BroadcastReceiver mReceiver;
    IntentFilter mFilter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // No saved state goes to the fragments: their lists come only from initView, so the pager
        // builds them anew after a rotation or restore.
        super.onCreate(null);
        setContentView(R.layout.activity_market_manage);
        mMarketType = getIntent().getStringExtra("market_type");
        // The color from the intent paints the header at first; once tabs are built it is replaced
        // by the selected tab's color.
        mTabColor = getIntent().getIntExtra("market_manage_color", 0);
        initView();
    }

    private void initView() {
        mMarketTab = findViewById(R.id.market_tab);
        mMarketTab.setBackgroundColor(mTabColor);
        String emptyText = this.getString(R.string.market_manage_empty_text_sec)
                + "<img src='" + R.drawable.market_manage_empty_icon + "'/><img src='"
                + R.drawable.market_manage_empty_icon + "'/>";
        ((TextView) findViewById(R.id.empty_text_sec)).setText(Html.fromHtml(emptyText
                , new Html.ImageGetter() {

                    @Override
                    public Drawable getDrawable(String source) {
                        int id = Integer.parseInt(source);
                        Drawable drawable = getResources().getDrawable(id);
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        return drawable;
                    }
                }, null));
        // Maps the requested market type to a category index; a string that matches no case leaves
        // the default THEME_INDEX.
        switch (mMarketType) {
            case "theme":
                mCurrentIndex = THEME_INDEX;
                break;
            case "emoji":
                mCurrentIndex = EMOJI_INDEX;
                break;
            case "sticker":
                mCurrentIndex = STICKER_INDEX;
                break;
            case "sound":
                mCurrentIndex = SOUND_INDEX;
                break;
        }
        mMainViewPager = (MarketMangeViewPager) findViewById(R.id.manage_viewpager);
        mTabLeftImage = (ImageView) findViewById(R.id.btn_img_left);
        mTabRightImage = (ImageView) findViewById(R.id.btn_img_right);
        View tabLeftButton = findViewById(R.id.btn_layout_left);
        mTabRightButton = findViewById(R.id.btn_layout_right);
        tabLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode the left button cancels editing; otherwise it closes the screen,
                // the same as onBackPressed.
                if (mIsEdit) {
                    cancelEdit();
                } else {
                    finish();
                }
            }
        });
        mTabRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right button deletes the marked items in edit mode and enters edit mode
                // otherwise.
                if (mIsEdit) {
                    deleteMarket();
                } else {
                    turnToEdit();
                }
            }
        });
        mMarketManageEmptyLayout = findViewById(R.id.layout_manage_empty);
        mManageContent = findViewById(R.id.layout_manage_content);

        mData = new SparseArray<>();
        mIndexList = new ArrayList<>();
        // Themes get a tab even when the query returns an empty list; the other categories are
        // added only when they have items.
        mThemeList = ThemeDbOperator.queryDownloadedList(this);
        mIndexList.add(THEME_INDEX);
        mData.put(THEME_INDEX, mThemeList);

        mEmojiList = EmojiDbOperator.queryDownloadedList(this);
        if (mEmojiList != null && mEmojiList.size() > 0) {
            mIndexList.add(EMOJI_INDEX);
            mData.put(EMOJI_INDEX, mEmojiList);
        }

        mStickerList = StickerDbOperator.queryDownloadList(this, true);
        if (mStickerList != null && mStickerList.size() > 0) {
            mIndexList.add(STICKER_INDEX);
            mData.put(STICKER_INDEX, mStickerList);
        }

        mSoundList = SoundDbOperator.queryDownloadedList(this);
        if (mSoundList != null && mSoundList.size() > 0) {
            mIndexList.add(SOUND_INDEX);
            mData.put(SOUND_INDEX, mSoundList);
        }

        if (mIndexList.size() == 0) {
            mTabRightImage.setVisibility(View.INVISIBLE);
            mTabRightButton.setVisibility(View.GONE);
            mTabRightButton.setEnabled(false);
            mMarketManageEmptyLayout.setVisibility(View.VISIBLE);
            mManageContent.setVisibility(View.GONE);
            mShowSelectData = false;
        } else {
            mSelectFilePageAdapter = new MarketManageTabAdapter(this, getSupportFragmentManager(),
                    mIndexList, mData);
            mMainViewPager.setAdapter(mSelectFilePageAdapter);
            // A limit of 4 keeps every page alive for up to four tabs, so each fragment's list and
            // adapter persist while swiping.
            mMainViewPager.setOffscreenPageLimit(4);
            mTabColors = new int[mIndexList.size()];
            for (int i = 0; i < mTabColors.length; i++) {
                // Example: with mIndexList [0, 3], mTabColors holds the theme color at position 0
                // and the soundfont color at position 1.
                mTabColors[i] = getResources().getColor(mColorIds[mIndexList.get(i)]);
            }
            // Converts the requested category to a pager position. If that category has no tab,
            // e.g. "emoji" with nothing downloaded, indexOf gives -1 and the first tab is used.
            int item = mIndexList.indexOf(mCurrentIndex);
            if (item < 0) {
                item = 0;
                mCurrentIndex = mIndexList.get(0);
            }
            final PagerSlidingTabStrip manageTab = (PagerSlidingTabStrip) findViewById(R.id.manage_tabs);
            manageTab.setViewPager(mMainViewPager);
            manageTab.setOnTabItemClickListener(this);
            manageTab.setIsNeedTouchPoint(true);
            manageTab.setOnPageChangeListener(this);
            manageTab.setTabColors(mTabColors, item);
            // Position 0 is where the pager starts, so it only needs moving for other tabs.
            if (item != 0) {
                mMainViewPager.setCurrentItem(item);
            }
            mTabColor = mTabColors[item];
            mMarketTab.setBackgroundColor(mTabColor);

            mShowSelectData = true;
            mTabRightImage.setVisibility(View.VISIBLE);
            mTabRightButton.setVisibility(View.VISIBLE);

            mFilter = new IntentFilter();
            mFilter.addAction("com.zalvilor.market.db.UPDATE");
            // The receiver is created and registered only when tabs exist, and onDestroy
            // unregisters it only when it is non-null, which matches that condition.
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("com.zalvilor.market.db.UPDATE")) {
                        String type = intent.getStringExtra(MarketManageActivity.DOWNLOAD_BRODCAST_KEY);
                        // Broadcasts with an empty or missing type extra are ignored, and
                        // notifyData skips types it does not know.
                        if (!TextUtils.isEmpty(type)) {
                            notifyData(type);
                        }
                    }
                }
            };
            // Registered with LocalBroadcastManager for the application context, so it only gets
            // broadcasts sent through that manager inside this process.
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(ImeApplication.getInstance());
            mLocalBroadcastManager.registerReceiver(mReceiver, mFilter);
        }

    }

    public void cancelEdit() {
        mIsEdit = false;
        // Unlocks the paging that turnToEdit locked.
        mMainViewPager.setScanScroll(true);
        mTabRightButton.setEnabled(true);
        // mShowSelectData, set by the fragments, deleteMarket and onPageSelected, decides whether
        // the right button stays visible after editing ends.
        if (mShowSelectData) {
            mTabRightButton.setVisibility(View.VISIBLE);
        } else {
            mTabRightButton.setVisibility(View.INVISIBLE);
        }
        // Puts back the non-edit icons: select-all on the right and the back arrow on the left.
        mTabRightImage.setImageResource(R.drawable.ic_manger_selectall);
        mTabLeftImage.setImageResource(R.drawable.settings_back);

        if (mSelectFilePageAdapter != null) {
            mSelectFilePageAdapter.setIsEdit(mIsEdit, mCurrentIndex);
        }
    }
    //选择性删除market item
    public void deleteMarket() {
        // Starts as true, so without a pager adapter the call just leaves edit mode.
        boolean isEmpty = true;
        if (mSelectFilePageAdapter != null) {
            isEmpty = mSelectFilePageAdapter.deleteMarket(mCurrentIndex);
            // A tab emptied by the deletion no longer offers the edit button once cancelEdit runs.
            mShowSelectData = !isEmpty;
        }
        if (isEmpty) {
            cancelEdit();
        }
    }

    private void turnToEdit() {
        // Edit mode starts only when the current tab has data.
        if (mShowSelectData) {
            mMainViewPager.setScanScroll(false);
            mIsEdit = true;
            // The delete button starts disabled, and checkEditSelected enables it once an item is
            // marked.
            mTabRightImage.setImageResource(R.drawable.ic_manger_delete_disable);
            mTabRightButton.setEnabled(false);
            mTabLeftImage.setImageResource(R.drawable.ic_close);

            if (mSelectFilePageAdapter != null) {
                mSelectFilePageAdapter.setIsEdit(mIsEdit, mCurrentIndex);
            }
        }
    }

    @Override
    public void getClickItem(View view, int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Runs on every scroll frame, so mCurrentIndex follows the page at the left edge of the
        // scroll.
        mCurrentIndex = mIndexList.get(position);
        // On the last tab there is no next color to blend toward, so the header is not recolored.
        if (position < mIndexList.size() - 1) {
            mTabColor = mTabColors[position];
            int nextTabColor = mTabColors[position + 1];
            // positionOffset runs from 0 toward 1 as the next page slides in. It is passed to
            // ColorUtils.changeColor along with both tab colors to set the header shade.
            mMarketTab.setBackgroundColor(ColorUtils.changeColor(mTabColor, nextTabColor, positionOffset));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        mTabColor = mTabColors[position];
        mCurrentIndex = mIndexList.get(position);
        // The edit button follows whether the newly selected page's fragment has data; a fragment
        // that isn't found counts as empty.
        ManageBaseFragment fragmentAt = mSelectFilePageAdapter.getCountFragment(mCurrentIndex);
        mShowSelectData = fragmentAt != null && !fragmentAt.isDataEmpty();
        if (mShowSelectData) {
            mTabRightButton.setVisibility(View.VISIBLE);
        } else {
            mTabRightButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves edit mode first and closes the screen only when not editing.
        if (mIsEdit) {
            cancelEdit();
        } else {
            super.onBackPressed();
        }
    }

    //Update the delete button state from the theme selection
    public void checkCustomThemeEditSelected(boolean isChecked) {
        // isChecked is the starting value: true enables delete without looking at the list, while
        // false leaves the answer to whether any theme is marked.
        if (mThemeList != null) {
            for (BaseInfo info : mThemeList) {
                if (info.isEditSelected()) {
                    isChecked = true;
                    break;
                }
            }
        }
        if (isChecked) {
            mTabRightButton.setEnabled(true);
            mTabRightImage.setImageResource(R.drawable.ic_manger_delete_normal);
        } else {
            mTabRightButton.setEnabled(false);
            mTabRightImage.setImageResource(R.drawable.ic_manger_delete_disable);
        }
    }

    public void checkEditSelected() {
        boolean isChecked = false;
        // Only the current category's list is scanned; any item marked for editing enables delete.
        switch (mCurrentIndex) {
            case THEME_INDEX:
                if (mThemeList != null) {
                    for (BaseInfo info : mThemeList) {
                        if (info.isEditSelected()) {
                            isChecked = true;
                            break;
                        }
                    }
                }
                break;
            case EMOJI_INDEX:
                if (mEmojiList != null) {
                    for (BaseInfo info : mEmojiList) {
                        if (info.isEditSelected()) {
                            isChecked = true;
                            break;
                        }
                    }
                }
                break;
            case STICKER_INDEX:
                if (mStickerList != null) {
                    for (BaseInfo info : mStickerList) {
                        if (info.isEditSelected()) {
                            isChecked = true;
                            break;
                        }
                    }
                }
                break;
            case SOUND_INDEX:
                if (mSoundList != null) {
                    for (BaseInfo info : mSoundList) {
                        if (info.isEditSelected()) {
                            isChecked = true;
                            break;
                        }
                    }
                }
                break;
        }
        if (isChecked) {
            mTabRightButton.setEnabled(true);
            mTabRightImage.setImageResource(R.drawable.ic_manger_delete_normal);
        } else {
            mTabRightButton.setEnabled(false);
            mTabRightImage.setImageResource(R.drawable.ic_manger_delete_disable);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches initView, which registers the receiver only when tabs were built.
        if (mReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mReceiver);
        }
    }

    /**
     * synchronized, so calls from different threads cannot interleave clear and addAll on the same
     * list.
     */
    public synchronized void notifyData(String type) {
        int index = -1;
        switch (type) {
            case "theme":
                index = THEME_INDEX;
                // Clearing and refilling keeps the same list objects, so the entries put into
                // mData in initView see the new rows.
                mThemeList.clear();
                mThemeList.addAll(ThemeDbOperator.queryDownloadedList(this));
                break;
            case "emoji":
                index = EMOJI_INDEX;
                mEmojiList.clear();
                mEmojiList.addAll(EmojiDbOperator.queryDownloadedList(this));
                break;
            case "sticker":
                index = STICKER_INDEX;
                mStickerList.clear();
                mStickerList.addAll(StickerDbOperator.queryDownloadList(this, true));
                break;
            case "sound":
                index = SOUND_INDEX;
                mSoundList.clear();
                mSoundList.addAll(SoundDbOperator.queryDownloadedList(this));
                break;
        }
        // Unknown types leave index at -1 and skip the tab refresh. A type that had no tab when
        // the screen opened gets one when the screen is built again.
        if (index >= 0 && mData.get(index) == null) {
            recreate();
        } else if(index >= 0){
            mSelectFilePageAdapter.refreshData(index);
        }
    }

    /**
     * Only stores the flag, which takes effect at the next cancelEdit or turnToEdit;
     * ManageBaseFragment.changeEditState calls it just before cancelEdit.
     */
    public void setShowSelectData(boolean showSelectData) {
        mShowSelectData = showSelectData;
    }
}
