/*
 * Manages the installed keyboard themes in two grids. Downloaded themes in mData are shown through
 * mAdapter, and custom themes in mCustomData are shown in a nested RecyclerView. That nested list
 * and a create-theme view are added as header views of a WrapAdapter around mAdapter. Selecting an
 * item switches the keyboard theme and clears the previous selection across both lists, while
 * deleteItems removes marked items from lists, adapters, the theme database, preferences and disk.
 * mIsShowCreateButton follows whether the custom list is empty and decides whether the create
 * button or the custom title is shown.
 */
package com.zalvilor.android.keyboard.market.manage;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.latin.common.FileUtils;
import com.android.inputmethod.latin.utils.MarketTLogUtils;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.adapter.WrapAdapter;
import com.zalvilor.android.keyboard.base.BaseInfo;
import com.zalvilor.android.keyboard.market.manage.custom.CreateThemeActivity;
import com.zalvilor.android.keyboard.market.manage.custom.ThemeFactoryManager;
import com.zalvilor.android.keyboard.theme.ThemeDbOperator;
import com.zalvilor.android.keyboard.theme.ThemeInfo;
import com.zalvilor.android.keyboard.utils.AnalyticsUtils;
import com.zalvilor.android.keyboard.utils.SharedPreferencesUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ThemeManageFragment  extends ManageBaseFragment<BaseInfo>{
    /**
     * Column count shared by the downloaded grid and the nested custom grid; each onInitView call
     * builds its own GridLayoutManager with it.
     */
    private static int sSpanCount = 2;

    private WrapAdapter<MarketManageAdapter> mHeardViewAdapter;
    private RecyclerView mHeardRecyclerView;
    private LinearLayout mHeardCreateThemeView;
    private View mHeardCreateThemeButton;
    private TextView mHeardTitleView;
    private TextView mDownloadTitle;

    private MarketManageAdapter mCustomThemeAdapter;
    private List<ThemeInfo> mCustomData;
    /** 是否是显示创建自定义主题按钮，如果没有自定义主题的话，显示创建自定义主题按钮 */
    private boolean mIsShowCreateButton;
    /**
     * Overwritten on every onInitView call, so it holds the manager of whichever list was set up
     * last.
     */
    private GridLayoutManager mLayoutManager;

    @Override
    public void onSwitchTo(BaseInfo data) {
        KeyboardSwitcher.getInstance().switchThemeById(data.getId());
        AnalyticsUtils.getInstance(mContext)
                .standardClickEvent("resource_event",
                        "theme_use_id_" + data.getNetId());
        startReviewKeyboard(0);
    }

    @Override
    protected void onInitView(MarketManageAdapter adapter, RecyclerView recyclerView) {
        adapter.init(false, null);
        mLayoutManager = new GridLayoutManager(getContext(), sSpanCount);
        recyclerView.setLayoutManager(mLayoutManager);
    }

    @Override
    public boolean deleteItems() {
        return deleteCustomItems();
    }

    /**
     * Both lists are copied into a LinkedList first, because onDeleteItem removes from mData or
     * mCustomData and removing from a list while iterating it with for-each fails. After the
     * deletions the download title is re-evaluated and the emptiness result goes back to the
     * caller.
     */
    public boolean deleteCustomItems() {
        List<BaseInfo> tempList = new LinkedList<>();
        tempList.addAll(mData);
        tempList.addAll(mCustomData);
        for (BaseInfo info : tempList) {
            if (info.isEditSelected()) {
                onDeleteItem(info, mCurrentIndex);
            }
        }
        checkEditSelected();
        isShowDownload();
        return isDataEmpty();
    }

    @Override
    public boolean isDataEmpty() {
        boolean dataIsEmpty = true;
        if (mData != null && mCustomData != null) {
            for (int i = 0; i < mData.size(); i++) {
                if (((ThemeInfo) mData.get(i)).getInstallType() != ThemeInfo.INSTALL_TYPE_GP) {
                    dataIsEmpty = false;
                    break;
                }
            }
            dataIsEmpty = dataIsEmpty && mCustomData.size() == 0;
            return dataIsEmpty;
        }
        return dataIsEmpty;
    }

    /**
     * mDownloadTitle belongs to the create-theme header, so this must run only after addHeardView
     * has assigned it.
     */
    private void isShowDownload() {
        if (mData == null || mData.isEmpty()) {
            mDownloadTitle.setVisibility(View.GONE);
        }else{
            mDownloadTitle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDeleteItem(BaseInfo data, int currentIndex) {
        if (mData.contains(data)) {
            // The wrapping adapter passes the removal on, shifted by the header count.
            mAdapter.deleteItem(data);
            MarketTLogUtils.getInstance().analytisTlogFabEdit("theme_" + data.getNetId());

            ThemeInfo info = (ThemeInfo) data;
            if (info.getSelectType() == BaseInfo.SELECTED_TYPE) {
                //如果主题 被选择 ，改变主题后删除
                int id = (int) SharedPreferencesUtils.get("default_theme_id", 0);
                KeyboardSwitcher.getInstance().switchThemeById(id);
            }

            // The unpacked copy sits at the same path with ".apk" removed, e.g. "/a/t.apk" gives
            // "/a/t", and both are deleted recursively.
            File file = new File(info.getFilePath());
            File unApk = new File(info.getFilePath().replace(".apk", ""));
            FileUtils.deleteRecursively(file);
            FileUtils.deleteRecursively(unApk);

            ThemeDbOperator.deleteByThemeId(getContext(), info.getId());

            SharedPreferencesUtils.put("theme_need_fresh", true);

            mData.remove(data);
        } else {
            ThemeFactoryManager manager =
                    ThemeFactoryManager.getThemeFactoryManagerInstances();

            // The custom theme count is kept as a string preference defaulting to "0", and the
            // manager derives the new string from the deleted theme's name.
            String numDes = (String) SharedPreferencesUtils
                    .get("custom_theme_num", String.valueOf(0));
            numDes = manager.removeThemeNum(numDes, data.getName());
            SharedPreferencesUtils.put("custom_theme_num", numDes);

            mCustomThemeAdapter.deleteItem(data);
            mCustomData.remove(data);

            ThemeInfo info = (ThemeInfo) data;
            if (info.getSelectType() == BaseInfo.SELECTED_TYPE) {
                //如果主题 被选择 ，改变主题后删除
                int id = (int) SharedPreferencesUtils.get("default_theme_id", 0);
                KeyboardSwitcher.getInstance().switchThemeById(id);
            }

            // Install type and parent id are both looked up through the manager before
            // manager.delete is called for this id.
            String installtype = manager.get(info.getId(), "custom_install_type");
            ThemeDbOperator.deleteByThemeId(getContext(), info.getId());
            // A missing install type counts as non-default, so the preview's parent folder is
            // deleted; INSTALL_TYPE_CUSTOM_DEFAULT themes keep their folder.
            if (installtype == null || Integer.parseInt(installtype) != ThemeInfo.INSTALL_TYPE_CUSTOM_DEFAULT) {
                File file = new File(info.getPreviewFilePath());
                File foldFile = new File(file.getParent());
                FileUtils.deleteRecursively(foldFile);
            }
            String rootId =
                    manager.get(info.getId(),
                            "default_custom_parent_id");
            // When the theme has a recorded parent id, that parent's create tag is cleared.
            if (rootId != null) {
                manager.removeRootThemeCreateTag(Integer.parseInt(rootId));
            }

            manager.delete(data.getId());

            SharedPreferencesUtils.put("theme_need_fresh", true);

            // Size 1 after removal means only the create placeholder at index 0 is left, e.g.
            // placeholder plus one custom theme. The list is then reset to empty, and the create
            // button replaces the title.
            if (mCustomData.size() <= 1) {
                mCustomData = new ArrayList<>();
                mCustomThemeAdapter.setData(mCustomData);
                mCustomThemeAdapter.notifyDataSetChanged();
                mIsShowCreateButton = true;
                setVis();
            }
        }
    }

    @Override
    protected void initView() {
        // addHeardView must run before isShowDownload, since it is what assigns mDownloadTitle.
        super.initView();
        addHeardView();
        isShowDownload();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any positive value asks for a custom-list reload and is reset to 0, so the reload
        // happens once. For example, 3 reloads and previews, while 2 reloads only.
        int type = (int) SharedPreferencesUtils.get(
                "insert_custom_theme", 0);
        if (type > 0) {
            resetCustomTheme();
            SharedPreferencesUtils.put("insert_custom_theme", 0);
            changeEditState();
            // lowest bit requests a keyboard preview
            int reviewType = type & 1;
            if (reviewType > 0) {
                startReviewKeyboard(0);
            }
        }
    }

    /**
     * Same loading rule as addHeardRecycleView, but it reuses the existing adapter instead of
     * inflating a new header.
     */
    private void resetCustomTheme() {
        mCustomData = getCustomDataFromDB();
        if (mCustomData != null && !mCustomData.isEmpty()) {
            mIsShowCreateButton = false;
            addCreateThemeItem(mCustomData);
        } else {
            mCustomData = new ArrayList<ThemeInfo>();
            mIsShowCreateButton = true;
        }
        mCustomThemeAdapter.setData(mCustomData);
        mCustomThemeAdapter.notifyDataSetChanged();
        setVis();
    }

    private void addHeardView() {
        // The wrapper must exist first because both header builders add to it, and setVis needs
        // the button and title views those builders assign.
        mHeardViewAdapter = new WrapAdapter<MarketManageAdapter>(mAdapter);
        addHeardRecycleView();
        addHeardCreateThemeView();
        setVis();
        mHeardViewAdapter.adjustSpanSize(mRecyclerView);
        mRecyclerView.setAdapter(mHeardViewAdapter);
    }

    private void setVis() {
        // Exactly one of the create button and the custom title is visible; the wrapper is
        // notified because both live in its header views.
        if (mIsShowCreateButton) {
            mHeardCreateThemeButton.setVisibility(View.VISIBLE);
            mHeardTitleView.setVisibility(View.GONE);
        } else {
            mHeardCreateThemeButton.setVisibility(View.GONE);
            mHeardTitleView.setVisibility(View.VISIBLE);
        }
        mHeardViewAdapter.notifyDataSetChanged();
    }

    private void addHeardCreateThemeView() {
        mHeardCreateThemeView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
                R.layout.marketmanage_createtheme_view, null);
        mHeardCreateThemeButton = mHeardCreateThemeView.findViewById(R.id.create_theme_button);
        mDownloadTitle = (TextView) mHeardCreateThemeView.findViewById(R.id.market_item_download_tv);
        mHeardCreateThemeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createCustomTheme();
            }
        });
        mHeardViewAdapter.addHeaderView(mHeardCreateThemeView);
    }

    private void addHeardRecycleView() {
        // A non-empty custom list gets the create placeholder at index 0, and an empty or null
        // result is replaced by a fresh list so later code never sees null.
        mCustomData = getCustomDataFromDB();
        if (mCustomData != null && !mCustomData.isEmpty()) {
            mIsShowCreateButton = false;
            addCreateThemeItem(mCustomData);
        } else {
            mCustomData = new ArrayList<ThemeInfo>();
            mIsShowCreateButton = true;
        }
        LinearLayout content = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
                R.layout.marketmanage_createtheme_list, null);
        mHeardRecyclerView = (RecyclerView) content.findViewById(R.id.recycler_rv);
        mHeardTitleView = (TextView) content.findViewById(R.id.title_tv);
        // The nested adapter gets this fragment and mCurrentIndex, and then the same grid setup as
        // the main list.
        mCustomThemeAdapter = new MarketManageAdapter<>(mCustomData, mCurrentIndex, this);
        onInitView(mCustomThemeAdapter, mHeardRecyclerView);
        mHeardRecyclerView.setAdapter(mCustomThemeAdapter);
        mHeardViewAdapter.addHeaderView(content);
    }

    private void addCreateThemeItem(List<ThemeInfo> data) {
        // Placeholder entry with id -1 and the create-theme label, inserted into the given list
        // itself, so mCustomData's size counts it.
        ThemeInfo info = new ThemeInfo();
        info.setId(-1);
        info.setSelectType(BaseInfo.UNSELECTED_TYPE);
        info.setName(getResources().getString(R.string.theme_manage_create_custom_theme));
        data.add(0, info);
    }

    private List<ThemeInfo> getCustomDataFromDB() {
        return ThemeDbOperator.queryCustomTheme(getActivity());
    }

    @Override
    public void switchTo(BaseInfo data) {
        // The tapped item is marked selected first, and changedSelect then skips it by id while
        // unselecting the old one.
        data.setSelectType(BaseInfo.SELECTED_TYPE);
        changedSelect(data.getId(), mData, mCustomData);
        onSwitchTo(data);
    }

    public void createCustomTheme() {
        Intent intent = new Intent(getActivity(), CreateThemeActivity.class);
        startActivity(intent);
    }

    protected void changedSelect(int id, List<BaseInfo> data, List<ThemeInfo> customData) {
        // data and customData are walked as one run of indices, with the custom items coming
        // after the downloaded ones.
        for (int i = 0; i < data.size() + customData.size(); i++) {
            BaseInfo info;
            if (i < data.size()) {
                info = data.get(i);
            } else {
                info = customData.get(i - data.size());
            }
            // Only the first other selected item is cleared before the loop stops. With data of
            // size 3 and customData of size 2, index 3 reads customData.get(0).
            if (info.getId() != id && info.getSelectType() == BaseInfo.SELECTED_TYPE) {
                info.setSelectType(BaseInfo.UNSELECTED_TYPE);
                break;
            }
        }
        // The null checks allow this to run before the header adapters are built.
        if (mHeardViewAdapter != null) {
            mHeardViewAdapter.notifyDataSetChanged();
        }
        if (mCustomThemeAdapter != null) {
            mCustomThemeAdapter.notifyDataSetChanged();
        }
    }

    public void setThemeEdit(boolean value) {
        // Does nothing until mAdapter exists. Leaving edit mode clears every edit mark in both
        // lists, while entering it keeps existing marks.
        if (mAdapter != null) {
            if (!value) {
                for (int i = 0; i < mData.size(); i++) {
                    BaseInfo data = mData.get(i);
                    data.setEditSelected(false);
                }
                for (int i = 0; i < mCustomData.size(); i++) {
                    BaseInfo data = mCustomData.get(i);
                    data.setEditSelected(false);
                }
            }
            if (mCustomThemeAdapter != null) {
                mCustomThemeAdapter.setIsEdit(value);
                mCustomThemeAdapter.notifyDataSetChanged();
            }
            mAdapter.setIsEdit(value);
            if (mHeardViewAdapter != null) {
                mHeardViewAdapter.notifyDataSetChanged();
            }
        }
    }

    public void checkCustomThemeEditSelected() {
        // Reports to the host activity whether any custom entry is marked, or false when
        // mCustomData is null. The cast requires the host to be MarketManageActivity.
        boolean value = false;
        if (mCustomData != null) {
            for (BaseInfo info : mCustomData) {
                if (info.isEditSelected()) {
                    value |= true;
                    break;
                }
            }
        }
        ((MarketManageActivity) getActivity()).checkCustomThemeEditSelected(value);
    }

    @Override
    protected int getDefaultId() {
        // Prefers the theme the database marks as selected, falling back to the base default.
        ThemeInfo info = ThemeDbOperator.querySelectedTheme(mContext);
        if(info != null){
            return info.getId();
        }
        return super.getDefaultId();
    }

    @Override
    public void setEdit(boolean value) {
        setThemeEdit(value);
        // On entering edit mode, GP-installed themes are removed through mAdapter.deleteItem;
        // leaving edit mode hands mData back to mAdapter with setData.
        if (value) {
            for (Object obj : mData) {
                if (((ThemeInfo)obj).getInstallType() == ThemeInfo.INSTALL_TYPE_GP &&
                        mAdapter != null) {
                    mAdapter.deleteItem((BaseInfo) obj);
                }
            }
        } else if (mAdapter != null) {
            mAdapter.setData(mData);
        }
    }
}
