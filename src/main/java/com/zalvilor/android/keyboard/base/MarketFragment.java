/*
 * Abstract base for a market list page. It inflates market_main, looks up the content, loading,
 * error and empty-list views, and builds a carousel SwitchView. Adapter and listener setup are
 * handed to subclasses through initAdapter and setListListener, and data loading through initData.
 * showLoading, showContentView and showNonNetView or showErrorView each leave exactly one of the
 * content, loading and retry layouts visible, while setItem shows or hides the empty-list
 * placeholder on its own. The retry button reruns initData with mNeedToFresh set, and the carousel
 * is destroyed along with the view.
 */
package com.zalvilor.android.keyboard.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.adapter.BaseVH;
import com.zalvilor.android.keyboard.adapter.RecylerAdapter;
import com.zalvilor.android.keyboard.market.BaseFragment;
import com.zalvilor.android.keyboard.utils.ScreenUtils;
import com.zalvilor.android.keyboard.view.GifLoadingView;
import com.zalvilor.android.keyboard.view.loop.SwitchAdapter;
import com.zalvilor.android.keyboard.view.loop.SwitchView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MarketFragment extends BaseFragment implements View.OnTouchListener {

    // Every Fragment must have an ARG_POSITION
    protected static final String ARG_POSITION = "position";
    /**
     * Width-to-height ratio of the carousel: height = screen width / ratio, so a 1080-pixel-wide
     * screen gets a carousel about 552 pixels tall.
     */
    public static final float LOOP_IMAGE_WIDTH_HEIGHT_PERCENT = 1.9565217f;

    protected Context mContext;

    //navigation 位置
    protected int mPosition;

    protected SwitchView mAutoSwitchView;

    protected String mCache;

    protected LinearLayout mContentView;

    protected LinearLayout mNoNetLayout;

    //加载中
    protected LinearLayout mLoadingLayout;

    protected RelativeLayout mNullItemLayout;

    //背景和主题aler 切换时候使用
    protected int isShowDex;

    protected ImageView mErrorView;

    protected TextView mErrorMessage;

    protected ImageView mLoopFailView;

    protected RecyclerView mRecyclerView;

    protected CardView mRefreshParent;

    protected RecylerAdapter<BaseInfo, BaseVH<BaseInfo>> mMarketAdapter;

    protected SwitchAdapter mSwitchAdapter;

    protected int mCurrentPageNum =1;

    protected int pageSie = 100;

    /**
     * Set to true by the retry button before initData runs; nothing in this class clears it.
     */
    protected boolean mNeedToFresh;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires an arguments Bundle: without one, getArguments() returns null and this line
        // throws, while a Bundle lacking ARG_POSITION yields 0.
        mPosition = getArguments().getInt(ARG_POSITION);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mContext is assigned only here, so helpers that read it must not run before
        // onCreateView.
        mContext = getContext();
        return  inflater.inflate(R.layout.market_main,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initView reads everything through getView(), which returns the inflated layout only from
        // this callback on.
        initView();
    }

    private void initView(){
        mContentView =(LinearLayout) getView().findViewById(R.id.theme_content_View);

        mNoNetLayout = (LinearLayout) getView().findViewById(R.id.no_net_layout);
        mLoadingLayout = (LinearLayout)getView().findViewById(R.id.loading_layout);

        mNullItemLayout = (RelativeLayout)getView().findViewById(R.id.null_item_layout);

        TextView text = (TextView) getView().findViewById(R.id.null_item_mes);
        text.setText(getResources().getString(R.string.market_theme_null_item_message));
        mNullItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                go2faceBook(mContext);
            }
        });

        mErrorView = (ImageView) getView().findViewById(R.id.theme_nonet_image);
        mErrorMessage = (TextView)getView().findViewById(R.id.theme_mes_text);

        // Returned to the carousel through getFailView; it fills its parent and stretches the
        // drawable with FIT_XY.
        mLoopFailView = new ImageView(mContext);
        mLoopFailView.setBackgroundResource(R.drawable.colorkey_theme_carousel);
        mLoopFailView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        mLoopFailView.setScaleType(ImageView.ScaleType.FIT_XY);
        mAutoSwitchView = new SwitchView(mContext) {
            @Override
            protected View getFailView() {
                return mLoopFailView;
            }
        };
        // Height follows LOOP_IMAGE_WIDTH_HEIGHT_PERCENT; the view is not added to any parent in
        // this class.
        mAutoSwitchView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int)((float)ScreenUtils.getScreenWidth(mContext)/(LOOP_IMAGE_WIDTH_HEIGHT_PERCENT))));

        mRecyclerView = (RecyclerView)getView().findViewById(R.id.recycler_market);

        // Runs after mRecyclerView, mAutoSwitchView and mLoopFailView exist, so a subclass can use
        // them. setListListener runs later, after the retry button and mRefreshParent are set up.
        initAdapter();

        mNoNetLayout.findViewById(R.id.theme_refresh_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNeedToFresh = true;
                initData();
            }
        });

        // Both listeners sit on the same view; onTouch returns false, so the press feedback does
        // not consume the event and the click still reaches the retry handler.
        mNoNetLayout.findViewById(R.id.theme_refresh_text).setOnTouchListener(this);

        mRefreshParent = (CardView)getView().findViewById(R.id.theme_setting_refresh_parent);

        setListListener();

        // One fifteenth of the screen height, computed with integer division: for example 1920 /
        // 15 = 128 pixels.
        isShowDex = ScreenUtils.getScreenHeight(mContext) / 15;
    }

    /**
     * With isAdjust true, sets the placeholder's top margin to the carousel height plus the item
     * divider, about 552 plus the divider on a 1080-pixel-wide screen. With false nothing changes.
     * The existing params object is edited in place, and the cast requires it to be
     * RelativeLayout.LayoutParams.
     */
    protected void adjustView(boolean isAdjust){
        if (isAdjust){
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mNullItemLayout.getLayoutParams();
            lp.setMargins(0,(int)((float)ScreenUtils.getScreenWidth(mContext)/(LOOP_IMAGE_WIDTH_HEIGHT_PERCENT)+
                    getResources().getDimension(R.dimen.market_item_divider)),0,0);

        }
    }

    public abstract void initAdapter();

    public abstract void setListListener();

    public abstract void initData();

    @Override
    public void showCacheOnly() {

    }

    /**
     * Hides content and loading, frees the loading GIF, and reuses the retry layout with the
     * no-network image, message and top margin; showErrorView does the same with the error assets.
     */
    protected void showNonNetView(){
        mContentView.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.GONE);
        GifLoadingView sadLoadingView = (GifLoadingView)mLoadingLayout.findViewById(R.id.gidLoadingView);
        sadLoadingView.releaseMemery();
        mNoNetLayout.setVisibility(View.VISIBLE);
        mErrorView.setImageResource(R.drawable.ic_keycenter_no_online);
        mErrorMessage.setText(R.string.colorkey_theme_seting_mes_text);
        resetImageTopMargin(mErrorView,R.dimen.colorkey_theme_no_net_top_margin);

    }

    protected void showErrorView() {
        mContentView.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.GONE);
        GifLoadingView sadLoadingView = (GifLoadingView) mLoadingLayout.findViewById(R.id.gidLoadingView);
        sadLoadingView.releaseMemery();
        mNoNetLayout.setVisibility(View.VISIBLE);
        mErrorView.setImageResource(R.drawable.ic_keycenter_error);
        mErrorMessage.setText(R.string.colorkey_theme_seting_error_mes_text);
        resetImageTopMargin(mErrorView, R.dimen.colorkey_theme_error_top_margin);
    }

    /**
     * Changes the top margin only when the view's params are LinearLayout.LayoutParams, editing
     * that object in place; any other params type is left untouched without error.
     */
    private void resetImageTopMargin(View view, int dimen) {
        ViewGroup.LayoutParams view_lp = view.getLayoutParams();
        if (view_lp instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams new_lp = (LinearLayout.LayoutParams) view_lp;
            new_lp.topMargin = (int) mContext.getResources().getDimension(dimen);
        }
    }

    /**
     * Every state except loading calls releaseMemery on the GIF view that showLoading starts.
     */
    protected void showContentView(){
        mContentView.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.GONE);
        GifLoadingView sadLoadingView = (GifLoadingView)mLoadingLayout.findViewById(R.id.gidLoadingView);
        sadLoadingView.releaseMemery();
        mNoNetLayout.setVisibility(View.GONE);
    }

    /**
     * Starts gif_loading in the GIF view, then gives the loading layout that view's background
     * drawable.
     */
    protected void showLoading(){
        mContentView.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mNoNetLayout.setVisibility(View.GONE);
        GifLoadingView sadLoadingView = (GifLoadingView)mLoadingLayout.findViewById(R.id.gidLoadingView);
        sadLoadingView.showLoadingView(R.drawable.gif_loading);
        mLoadingLayout.setBackground(sadLoadingView.getBackGroundDrawable());
    }

    protected void showNullItem(){
        mNullItemLayout.setVisibility(View.VISIBLE);
    }

    protected void hideNullItem(){
        mNullItemLayout.setVisibility(View.GONE);
    }

    /**
     * Resets the adapter with the new list before toggling the placeholder. The list must be
     * non-null; an empty list shows the placeholder and leaves the current page state as it was.
     */
    protected void setItem(List listViewList) {
        mMarketAdapter.reset(listViewList);
        if (listViewList.isEmpty()) {
            showNullItem();
        } else {
            hideNullItem();
        }
    }


    /**
     * Raises the retry card's elevation on press and restores it on release or cancel, so the card
     * does not stay raised when a parent takes the gesture away. Other actions, such as
     * ACTION_MOVE, change nothing.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                mRefreshParent.setCardElevation(getResources().getDimension(R.dimen.colorkey_theme_setting_card_view_press_evaluation));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mRefreshParent.setCardElevation(getResources().getDimension(R.dimen.colorkey_theme_setting_card_view_evaluation));
                break;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the carousel when its view goes, so it does not keep running after the page is
        // gone; the next view builds a new one.
        mAutoSwitchView.destory();
    }

    /**
     * Default returns null; this method, the no-op showCacheOnly above and the no-op afterDownload
     * and switchTo below are left for subclasses to override.
     */
    @Override
    public BaseInfo jsonToBean(JSONObject jsonObject) throws JSONException{
        return null;
    }

    @Override
    public void afterDownload(BaseInfo baseInfo) {

    }

    @Override
    public void switchTo(BaseInfo baseInfo) {

    }
}
