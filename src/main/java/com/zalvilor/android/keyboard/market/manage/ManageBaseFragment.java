/*
 * Base class for one category tab of the market manage screen. It inflates a list with an
 * empty-state view, builds a MarketManageAdapter over the list given to newInstance, and leaves
 * layout setup, applying, deleting and the in-use id to subclasses. mData is the caller's own list
 * object, so subclass removals and refills by the activity act on it directly. The activity drives
 * edit mode through setEdit and deleteItems, and the fragment casts its host to
 * MarketManageActivity to update the delete button and leave edit mode.
 */
package com.zalvilor.android.keyboard.market.manage;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.BaseInfo;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.market.theme.PreviewKeyboardActivity;

import java.util.LinkedList;
import java.util.List;

public abstract class ManageBaseFragment<T extends BaseInfo> extends Fragment {
    private static final String ARG_POSITION = "position";

    protected MarketManageAdapter mAdapter;
    protected RecyclerView mRecyclerView;
    private View mEmptyView;
    protected List<BaseInfo> mData;
    protected int mCurrentIndex;
    protected Context mContext;

    public ManageBaseFragment() {

    }

    /**
     * Picks the subclass by category index; SOUND_INDEX and any unknown index both give
     * SoundManageFragment. The index and the list are assigned to fields directly, and only
     * position goes into the arguments bundle.
     */
    public static ManageBaseFragment newInstance(int position, int currentIndex, List<BaseInfo> listData) {
        ManageBaseFragment fragment;
        switch (currentIndex) {
            case MarketManageActivity.THEME_INDEX:
                fragment = new ThemeManageFragment();
                break;
            case MarketManageActivity.EMOJI_INDEX:
                fragment = new EmojiManageFragment();
                break;
            case MarketManageActivity.STICKER_INDEX:
                fragment = new StickerManageFragment();
                break;
            case MarketManageActivity.SOUND_INDEX:
            default:
                fragment = new SoundManageFragment();
                break;
        }
        fragment.mCurrentIndex = currentIndex;
        fragment.mData = listData;
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Set here, before onViewCreated and onResume, so initView and the subclasses'
        // getDefaultId have a context to use.
        mContext = getContext();
        return inflater.inflate(R.layout.market_manage, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        // Once the views exist, the activity learns whether this tab has data and edit mode is
        // reset.
        changeEditState();
    }

    protected void initView() {
        String emptyText = this.getString(R.string.market_manage_empty_text_sec)
                + "<img src='" + R.drawable.market_manage_empty_icon + "'/><img src='"
                + R.drawable.market_manage_empty_icon + "'/>";
        ((TextView) getView().findViewById(R.id.empty_text_sec)).setText(Html.fromHtml(emptyText,
                new Html.ImageGetter() {

                    @Override
                    public Drawable getDrawable(String source) {
                        // Each img src in the empty-state HTML is parsed as an integer drawable
                        // resource id, so a non-numeric src would throw NumberFormatException.
                        int id = Integer.parseInt(source);
                        Drawable drawable = getResources().getDrawable(id);
                        // Html.fromHtml draws an image span at the drawable's bounds, so without
                        // setBounds the image would have zero size.
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        return drawable;
                    }
                }, null));
        mEmptyView = getView().findViewById(R.id.layout_manage_fragment_empty);
        mRecyclerView = (RecyclerView) getView().findViewById(R.id.rcv_market);
        mAdapter = new MarketManageAdapter(mData, mCurrentIndex, this);
        // The subclass hook runs before setAdapter, so the layout manager and adapter settings are
        // in place before the RecyclerView first binds.
        onInitView(mAdapter, mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);
    }

    protected abstract void onInitView(MarketManageAdapter adapter, RecyclerView recyclerView);

    public void setEdit(boolean isEdit) {
        // Before onViewCreated there is no adapter, and the call is ignored.
        if (mAdapter == null) {
            return;
        }
        // Leaving edit mode clears every item's selection mark, so the next edit session starts
        // with nothing picked.
        if (!isEdit) {
            for (BaseInfo info : mData) {
                info.setEditSelected(false);
            }
        }
        mAdapter.setIsEdit(isEdit);
        mAdapter.notifyDataSetChanged();
    }

    public void switchTo(T item) {
        // The item is marked first. changeSelect then takes the mark off every other entry in
        // mData and refreshes the adapter before the subclass applies the item.
        item.setSelectType(BaseInfo.SELECTED_TYPE);
        changeSelect(item.getId(), mData);
        onSwitchTo(item);
    }

    protected abstract void onSwitchTo(T info);

    protected int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public boolean deleteItems() {
        boolean isEmpty = false;
        // The loop walks a copy because onDeleteItem removes entries from mData, and iterating
        // mData while it shrinks would throw ConcurrentModificationException.
        List<BaseInfo> tempList = new LinkedList<>();
        tempList.addAll(mData);
        for (BaseInfo theme : tempList) {
            if (theme.isEditSelected()) {
                onDeleteItem(theme, mCurrentIndex);
            }
        }
        // Recomputes the activity's delete button from whatever is still marked after the
        // deletions.
        checkEditSelected();
        // If the tab ends up empty, the empty view replaces the list and the activity leaves edit
        // mode; the return value true tells the caller nothing is left.
        if (mData == null || mData.size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            isEmpty = true;
            ((MarketManageActivity) getActivity()).cancelEdit();
            return isEmpty;
        }
        if (mData.size() == 0) {
            isEmpty = true;
        }
        return isEmpty;
    }

    protected abstract void onDeleteItem(BaseInfo info, int currentIndex);

    /**
     * After one pass, only items with the given id carry selectType 1. For example, with ids
     * [3,5,7], item 5 selected and id 7, item 5 becomes 0 and item 7 becomes 1.
     */
    protected void changeSelect(int id, List<BaseInfo> data) {
        for (BaseInfo info : data) {
            if (info.getSelectType() == BaseInfo.SELECTED_TYPE && info.getId() != id) {
                info.setSelectType(BaseInfo.UNSELECTED_TYPE);
            }
            if (info.getId() == id) {
                info.setSelectType(BaseInfo.SELECTED_TYPE);
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens PreviewKeyboardActivity with the category code in the "type" extra;
     * EmojiManageFragment passes 2.
     */
    protected void startReviewKeyboard(int type) {
        Intent intent = new Intent(getActivity(), PreviewKeyboardActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    protected void checkEditSelected() {
        ((MarketManageActivity) getActivity()).checkEditSelected();
    }

    public void refreshData() {
        // The work is posted to the global handler, so the adapter update runs later on that
        // handler's thread, not inside the caller.
        ImeApplication.getInstance().getGloableHandler().post(new Runnable() {
            @Override
            public void run() {
                // Dragging and its hint are turned on only for the sticker tab with at least two
                // items; every other case hides the hint and disables dragging.
                if (mCurrentIndex == MarketManageActivity.STICKER_INDEX && mAdapter.getItemCount() > 1) {
                    mAdapter.setCanDrag(true);
                    //Show drag hint
                    getView().findViewById(R.id.layout_sticker_drag).setVisibility(View.VISIBLE);
                } else {
                    getView().findViewById(R.id.layout_sticker_drag).setVisibility(View.GONE);
                    mAdapter.setCanDrag(false);
                }
                mAdapter.setData(mData);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        int defaultId = getDefaultId();
        // Only positive ids are applied. The base getDefaultId returns 0, so subclasses that don't
        // override it keep their current selection on resume.
        if (defaultId > 0) {
            changeSelect(defaultId, mData);
        }
    }

    protected int getDefaultId() {
        return 0;
    }

    public boolean isDataEmpty() {
        return mData == null || mData.size() == 0;
    }

    public void changeEditState() {
        ((MarketManageActivity) getActivity()).setShowSelectData(!isDataEmpty());
        ((MarketManageActivity) getActivity()).cancelEdit();
    }

}
