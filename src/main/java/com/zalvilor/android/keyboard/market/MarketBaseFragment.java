/*
 * Base fragment for market tabs. It inflates a shared layout and switches among four panels:
 * content, loading, no-network/error and empty-list, using the show and hide methods that
 * subclasses call as data arrives. initView builds the carousel, a static fallback image and the
 * refresh button, then calls the abstract hooks initAdapter and setListListener. Tapping refresh
 * sets mNeedToFresh and calls initData again. The carousel is created in initView and destroyed in
 * onDetach, so onViewCreated must have run first.
 */
package com.zalvilor.android.keyboard.market;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.BaseInfo;
import com.zalvilor.android.keyboard.utils.ScreenUtils;
import com.zalvilor.android.keyboard.view.GifLoadingView;
import com.zalvilor.android.keyboard.view.loop.SwitchAdapter;
import com.zalvilor.android.keyboard.view.loop.SwitchView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MarketBaseFragment extends BaseFragment implements View.OnTouchListener {

	protected static final String ARG_POSITION = "position";

	protected LinearLayout mContentView;
	protected LinearLayout mNoNetLayout;
	protected LinearLayout mLoadingLayout;
	protected RelativeLayout mNullItemLayout;
	protected SwitchView mAutoSwitchView;
	protected SwitchAdapter mSwitchAdapter;
	protected int mCurrentPageNum = 1;
	protected CardView mRefreshParent;
	protected int isShowDex;
	protected boolean mNeedToFresh;
	protected int pageSie = 100;
	protected int mPosition;
	protected Context mContext;
	protected ListView mListView;
	protected MarketAdapter mListViewAdapter;

	protected ImageView mErrorView;
	protected TextView mErrorMessage;
    protected ImageView mLoopFailView;
    protected String mCache;
    /**
     * Width-to-height ratio of the carousel; a 1080 px wide screen gives a height of 1080 /
     * 1.9565217 = 552 px.
     */
    public static final float LOOP_IMAGE_WIDTH_HEIGHT_PERCENT = 1.9565217f;

    @Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	// The fragment must be given an arguments bundle; if the key is absent, Bundle.getInt
    	// yields 0.
    	mPosition = getArguments().getInt(ARG_POSITION);
    }

	@Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mContext = getContext();
		return inflater.inflate(R.layout.theme_setting, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initView();
	}

	private void initView() {
		mContentView = (LinearLayout) getView().findViewById(R.id.theme_content_View);
		mNoNetLayout = (LinearLayout) getView().findViewById(R.id.no_net_layout);
		mLoadingLayout = (LinearLayout) getView().findViewById(R.id.loading_layout);
		mNullItemLayout = (RelativeLayout) getView().findViewById(R.id.null_item_layout);
		((TextView)getView().findViewById(R.id.null_item_mes)).setText(
				getResources().getString(R.string.market_theme_null_item_message));
		mNullItemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                go2faceBook(mContext);
            }
		});

		mErrorView = (ImageView) getView().findViewById(R.id.theme_nonet_image);
		mErrorMessage = (TextView) getView().findViewById(R.id.theme_mes_text);

        // Shown by the carousel through getFailView, stretched with FIT_XY to fill the banner
        // area.
        mLoopFailView = new ImageView(mContext);
        mLoopFailView.setBackgroundResource(R.drawable.colorkey_theme_carousel);
        mLoopFailView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mLoopFailView.setScaleType(ImageView.ScaleType.FIT_XY);

        mAutoSwitchView = new SwitchView(mContext) {
            @Override
            protected View getFailView() {
                return mLoopFailView;
            }
        };

        // The height is computed in pixels and truncated to int, so the banner keeps the fixed
        // ratio at any screen width.
        mAutoSwitchView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                (int) (ScreenUtils.getScreenWidth(mContext) / LOOP_IMAGE_WIDTH_HEIGHT_PERCENT)));

		mListView = (ListView) getView().findViewById(R.id.lv_theme);
		// mListView and mAutoSwitchView are both assigned before this call, so an implementation
		// may reference them.
		initAdapter();

		mNoNetLayout.findViewById(R.id.theme_refresh_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNeedToFresh = true;
				initData();
			}
		});
		// The touch listener only changes elevation and returns false, so the click listener above
		// still fires.
		mNoNetLayout.findViewById(R.id.theme_refresh_text).setOnTouchListener(this);
		mRefreshParent = (CardView)getView().findViewById(R.id.theme_setting_refresh_parent);
        setListListener();
        // One fifteenth of screen height in integer pixels, e.g. 1920 / 15 = 128.
        isShowDex =  ScreenUtils.getScreenHeight(mContext) / 15;
    }

    /**
     * Pushes the empty-list panel down by the carousel height plus one divider so its message sits
     * below the banner; when isAdjust is false nothing changes. The panel's layout params must be
     * RelativeLayout params or the cast fails.
     */
    protected void adjustView(boolean isAdjust) {
        if (isAdjust) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mNullItemLayout.getLayoutParams();
            lp.setMargins(0,(int)(ScreenUtils.getScreenWidth(mContext) /
                    LOOP_IMAGE_WIDTH_HEIGHT_PERCENT + getResources().getDimension(R.dimen.market_item_divider)), 0, 0);
        }
    }

	protected void showNonNetView() {
		mContentView.setVisibility(View.GONE);
		mLoadingLayout.setVisibility(View.GONE);
		// The loading animation is released whenever the loading panel is hidden; the same happens
		// in showErrorView and showContentView.
		GifLoadingView gifLoadingView =(GifLoadingView) mLoadingLayout.findViewById(R.id.gidLoadingView);
		gifLoadingView.releaseMemery();
		mNoNetLayout.setVisibility(View.VISIBLE);
		mErrorView.setImageResource(R.drawable.ic_keycenter_no_online);
		mErrorMessage.setText(R.string.colorkey_theme_seting_mes_text);
		resetImageTopMargin(mErrorView, R.dimen.colorkey_theme_no_net_top_margin);
	}

    /**
     * Same panel as showNonNetView, with a different icon, message and top margin.
     */
    protected void showErrorView() {
		mContentView.setVisibility(View.GONE);
		mLoadingLayout.setVisibility(View.GONE);
		GifLoadingView gifLoadingView =(GifLoadingView) mLoadingLayout.findViewById(R.id.gidLoadingView);
		gifLoadingView.releaseMemery();
		mNoNetLayout.setVisibility(View.VISIBLE);
		mErrorView.setImageResource(R.drawable.ic_keycenter_error);
		mErrorMessage.setText(R.string.colorkey_theme_seting_error_mes_text);
		resetImageTopMargin(mErrorView, R.dimen.colorkey_theme_error_top_margin);
	}

	/**
	 * topMargin is a dimension resource id, not pixels. The margin is only applied when the view
	 * sits in a LinearLayout; any other parent leaves it unchanged.
	 */
	private void resetImageTopMargin(View errorView, int topMargin) {
		ViewGroup.LayoutParams ll = errorView.getLayoutParams();
		if (ll instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) ll;
			linearLayoutParams.topMargin = (int) mContext.getResources().getDimension(topMargin);
		}
	}

	protected void showContentView() {
		mContentView.setVisibility(View.VISIBLE);
		mLoadingLayout.setVisibility(View.GONE);
		GifLoadingView gifLoadingView =(GifLoadingView) mLoadingLayout.findViewById(R.id.gidLoadingView);
		gifLoadingView.releaseMemery();
		mNoNetLayout.setVisibility(View.GONE);
	}

	protected void showLoading() {
		mContentView.setVisibility(View.GONE);
		mLoadingLayout.setVisibility(View.VISIBLE);
		mNoNetLayout.setVisibility(View.GONE);
		GifLoadingView gifLoadingView =(GifLoadingView) mLoadingLayout.findViewById(R.id.gidLoadingView);
		// Starts the animation and reuses its background drawable for the whole panel.
		gifLoadingView.showLoadingView(R.drawable.gif_loading);
		mLoadingLayout.setBackground(gifLoadingView.getBackGroundDrawable());
	}

	/**
	 * Only toggles the empty-list panel; the panel is independent of the show*View states.
	 */
	protected void showNullItem() {
	    mNullItemLayout.setVisibility(View.VISIBLE);
	}

	protected void hideNullItem() {
		mNullItemLayout.setVisibility(View.GONE);
    }

	/**
	 * The list must be non-null because isEmpty is called on it. An empty list shows the
	 * empty-list panel, any other list hides it.
	 */
	protected void setItem(List listViewList) {
		mListViewAdapter.setItems(listViewList);
        mListViewAdapter.notifyDataSetChanged();
		if (listViewList.isEmpty()) {
			showNullItem();
		} else {
			hideNullItem();
		}
	}

	public abstract void initAdapter();

	public abstract void initData();

	public abstract void setListListener();

    /**
     * No-op defaults; jsonToBean returns null unless a subclass overrides it.
     */
    @Override
    public void afterDownload(BaseInfo baseInfo) {}

    @Override
    public void showCacheOnly() {}

    @Override
    public void switchTo(BaseInfo baseInfo) {

    }

    @Override
    public BaseInfo jsonToBean(JSONObject object) throws JSONException {
        return null;
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			// CANCEL is handled like UP so the card drops back to resting elevation when a press
			// is interrupted.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				mRefreshParent.setCardElevation(getResources().getDimension(
						R.dimen.colorkey_theme_setting_card_view_evaluation));
				break;
			case MotionEvent.ACTION_DOWN:
				mRefreshParent.setCardElevation(getResources().getDimension(
						R.dimen.colorkey_theme_setting_card_view_press_evaluation));
				break;
		}
		return false;
	}

    @Override
    public void onDetach() {
        super.onDetach();
        // Requires initView to have run, since the carousel is only created there.
        mAutoSwitchView.destory();
    }
}
