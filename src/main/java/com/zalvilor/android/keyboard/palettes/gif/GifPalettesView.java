/*
 * Shows the GIF palette: a tabbed ViewPager of first-level category pages, or a second-level page
 * for one chosen tag. startFirstPalettes shows cached category data or starts a fetch; a
 * GifUpdateHandler runs the request through NetworkServices, and on success the data is parsed
 * into GifKeyBoardFactory and the adapter is rebound on the application's global handler. Only the
 * handler currently held in mUpdateHandler may apply results, so replacing or nulling that field
 * discards older responses. An open second-level page is saved on detach into a static
 * SavedGifState and reopened by the next startFirstPalettes; showFirstPager and stopGifPalettes
 * clear it.
 */
package com.zalvilor.android.keyboard.palettes.gif;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.latin.HapticFeedbackManager;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.network.Network;
import com.zalvilor.android.keyboard.network.NetworkServices;
import com.zalvilor.android.keyboard.network.UpdateHandler;
import com.zalvilor.android.keyboard.palettes.PalettesTabLayout;
import com.zalvilor.android.keyboard.palettes.emojiart.EmojiArtCategory;
import com.zalvilor.android.keyboard.theme.SelfDefineTheme;
import com.zalvilor.android.keyboard.utils.AnalyticsUtils;
import com.zalvilor.android.keyboard.utils.NetworkUtils;
import com.zalvilor.android.keyboard.utils.SharedPreferencesUtils;
import com.zalvilor.android.keyboard.utils.TLogUtils;

import java.io.IOException;
import java.util.Map;

public class GifPalettesView extends LinearLayout implements View.OnClickListener,
		GifKeyBoardView.OnKeyEventListener, PalettesTabLayout.TabStateListColorListener {
	private GifKeyBoardFactory mGifKeyBoardFactory;
	
	private GifUpdateHandler mUpdateHandler;
	private PalettesTabLayout        mTabLayout;
	
	private RelativeLayout gifChildTypeView;
	private TextView       mGifTypeName;  
	private ImageButton   mGifBack;
	private ProgressBar   mProgressBar;
	
	private ViewPager    mGifPager;
	private GifPalettesAdapter mGifPalettesAdapter;
	
	private View mTopView;
	private View mTopLineView;
	
	private KeyboardActionListener mKeyboardActionListener;
	
	private int mGifTypeNameColor;	
	private int mCategoryForegroundColor;	
	private int mCategoryTabNormalColor;	
	private int mCategoryTabSelectedColor;    
	private int mSuggestIndicatorBackgroundColor; 	
	private int mSuggestLineColor;
	private String mTitle,mUrl;
	/**
	 * Static, so the saved page outlives this view and is shared by every instance.
	 */
	private static final SavedGifState mSavedGifState = new SavedGifState();
	/**
	 * Index of the tab and page selected whenever the first level is shown.
	 */
	private static final int SHOW_INDICATOR_CRITICAL_VALUE = 1;
	public GifPalettesView(final Context context, final AttributeSet attrs) {
		this(context, attrs, R.attr.emojiPalettesViewStyle);
	}

	public GifPalettesView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		final TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.EmojiPalettesView, defStyle, R.style.EmojiPalettesView);
		// With a self-defined theme all six colors come from it; otherwise only four are set, and
		// mCategoryTabNormalColor and mSuggestLineColor stay at the int default 0.
		if(SelfDefineTheme.getInstance().mIsSelfEnable) {
			mCategoryTabNormalColor =SelfDefineTheme.getInstance().getColorTheme().getEmojiTopIcoNormal();
			mCategoryTabSelectedColor=SelfDefineTheme.getInstance().getColorTheme().getEmojiTopIcoPressed();
			mCategoryForegroundColor=SelfDefineTheme.getInstance().getColorTheme().getEmojiTopPageLineNow();
			mGifTypeNameColor=SelfDefineTheme.getInstance().getColorTheme().getEmojiTopIcoNormal();
			mSuggestIndicatorBackgroundColor=SelfDefineTheme.getInstance().getColorTheme().getEmojiTopBackground();
			mSuggestLineColor=SelfDefineTheme.getInstance().getColorTheme().getEmojiTopPageLineColor();
		}else{
			mCategoryForegroundColor = getResources().getColor(R.color.suggestview_foreground_color_default);
            mGifTypeNameColor = getResources().getColor(R.color.gif_child_title_color);
            mCategoryTabSelectedColor = getResources().getColor(R.color.palettes_action_tab_selected_background_color);
            mSuggestIndicatorBackgroundColor = getResources().getColor(R.color.keyboard_suggest_strip_colorkey);
		}
		a.recycle();
	}
	
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// super runs first, then its result is replaced with the keyboard's own width and height
		// plus padding, so the palette matches the keyboard whatever the parent offers.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final Resources res = getContext().getResources();
		final int width = ResourceUtils.getDefaultKeyboardWidth(res) + getPaddingLeft() + getPaddingRight();
		final int height = ResourceUtils.getKeyboardHeight(res, Settings.getInstance().getCurrent()) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, height);
	}
	
	private void initView() {
		// A new factory on every inflate, backed by the default shared preferences.
		mGifKeyBoardFactory = new GifKeyBoardFactory(PreferenceManager.getDefaultSharedPreferences(getContext()));
		gifChildTypeView = (RelativeLayout)findViewById(R.id.gif_type_layout);
		mGifTypeName     = (TextView)     findViewById(R.id.gif_type_name);
		mGifTypeName.setTextColor(mGifTypeNameColor);
		mGifBack         = (ImageButton)  findViewById(R.id.gif_back);
		mProgressBar     = (ProgressBar)  findViewById(R.id.gif_loading);
		mGifPager        = (ViewPager)findViewById(R.id.gif_keyboard_pager);
		mGifPager.getLayoutParams().width = ResourceUtils.getDefaultKeyboardWidth(getResources());
		// Height leaves room for a bar the height of the suggestion strip, e.g. keyboard 800px,
		// padding 0, strip 120px gives a 680px pager.
		mGifPager.getLayoutParams().height = ResourceUtils.getKeyboardHeight(getResources(), Settings.getInstance().getCurrent()) - getPaddingTop()- getPaddingBottom()
				- getResources().getDimensionPixelSize(R.dimen. config_suggestions_strip_height);
		
		mTabLayout = (PalettesTabLayout)      findViewById(R.id.gif_tablayout);
		
		mTopView = findViewById(R.id.rl_suggestionview);
		mTopLineView = findViewById(R.id.suggest_line);
	}
	
	private void initEvent() {
		mGifBack.setOnClickListener(this);
	}
	
	@SuppressWarnings("deprecation")
	
    private void bindData() {
        mGifPalettesAdapter = new GifPalettesAdapter(this);
        mGifPager.setAdapter(mGifPalettesAdapter);
        // ViewPager raises any limit below 1 to 1.
        mGifPager.setOffscreenPageLimit(0);
        mGifPager.setPersistentDrawingCache(ViewGroup.PERSISTENT_NO_CACHE);        
        //布局tab
        for (int i = 0; i < GifCategory.getCategoryIds().length; i++){
            final TabLayout.Tab tab = mTabLayout.newTab();
            // Every tab view is fetched with the same mode, not the loop index.
            final ImageView tabview  = mTabLayout.getTabView(PalettesTabLayout.MODE_TAB_IMAGEVIEW);
            tabview.setImageResource(EmojiArtCategory.getCategoryTabIcon(i));
            tab.setCustomView(tabview);
            mTabLayout.addTab(tab, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Gives feedback first, then selecting the tab moves the pager via the link
                    // made below.
                    HapticFeedbackManager.getInstance().performHapticAndAudioFeedback(
                            -15, v);
                    tab.select();
                }
            });
        }
        //注意此处顺序：viewpager-->tablayout-->listener
        mTabLayout.setViewPagerAndTabLayout(mGifPager, mTabLayout,this);
        // Needs at least two tabs, or getTabAt returns null here.
        mTabLayout.getTabAt(SHOW_INDICATOR_CRITICAL_VALUE).select();
    }
    
	private void setupTheme() {
		// Uses colors fixed in the constructor and views found in initView, so it must run after
		// both.
		mTabLayout.setSelectedTabIndicatorColor(mCategoryForegroundColor);
		mTopView.setBackgroundColor(mSuggestIndicatorBackgroundColor);
		mTopLineView.setBackgroundColor(mSuggestLineColor);
		mGifBack.setColorFilter(mCategoryTabSelectedColor);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Order matters: initView finds the views that initEvent, bindData and setupTheme all
		// dereference.
		initView();
		initEvent();
		bindData();
		setupTheme();
	}
	/*
	 * 点击表情菜单，打点
	 */
	@Override
	public void onTabSelected(final int categoryId) {
	    // Logs the click to two analytics sinks, then records the category as current in
	    // GifCategory.
	    TLogUtils.getInstance(getContext()).addEvent("gif_tab", GifCategory.getAnalyticsName(categoryId), "click");
	    AnalyticsUtils.getInstance(KeyboardSwitcher.getInstance().getLatinIME()).standardClickEvent("emoji_event",GifCategory.getAnalyticsName(categoryId));
	
		GifCategory.setCurrentCategoryId(categoryId);
	}
	@Override
	public void updateTabStatListColor(int position) {  
	    int tabCount = mTabLayout.getTabCount();
        for(int i=0;i<tabCount;i++){
            // Relies on every tab's custom view being the ImageView set in bindData; the tab at
            // position gets the selected tint, all others the normal one.
            ImageView iv = (ImageView) mTabLayout.getTabAt(i).getCustomView();
            if(position == i){
                iv.setColorFilter(mCategoryTabSelectedColor);
                
            }else {
                iv.setColorFilter(mCategoryTabNormalColor);
            }
        }		
	}
	
    private boolean isRecentAnGroupPagerShow() {
        // True while the tab row, and so the first level, is visible.
        return mTabLayout.isShown();
    }
	
	@Override
	public void onClick(final View v) {
		final int viewId = v.getId();
		if (viewId == R.id.gif_back) {
			showFirstPager();
		}
	}

	private void closeFirstPager() {
		mTabLayout.setVisibility(View.GONE);
		// Detaching the adapter drops the category pages while the title bar with the back button
		// is shown.
		mGifPager.setAdapter(null);
		gifChildTypeView.setVisibility(View.VISIBLE);
	}

	private void showFirstPager() {
		// Nulling the handler makes any in-flight second-level response fail its identity check
		// and be ignored.
		mUpdateHandler = null;
		mGifPager.setAdapter(null);
		mTabLayout.setVisibility(View.VISIBLE);
		gifChildTypeView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		mTitle = null;
		mUrl = null;
		// A saved second-level page is discarded and loading restarts from startFirstPalettes,
		// which now sees no saved page; otherwise the already parsed group data is rebound and
		// page 1 shown.
		if(mSavedGifState.mTitle != null && mSavedGifState.mUrl != null)
		{
			mSavedGifState.mTitle = null;
			mSavedGifState.mUrl = null;
			startFirstPalettes();
		}else {
			mGifPalettesAdapter.setGifKeyBoardFactory(mGifKeyBoardFactory, true);
			mGifPager.setAdapter(mGifPalettesAdapter);
			mGifPager.setCurrentItem(SHOW_INDICATOR_CRITICAL_VALUE,false);
		}
	}

	public void setHardwareAcceleratedDrawingEnabled(final boolean enabled) {
		if (enabled) {
			// Only switches hardware layers on; false leaves the layer type as it is.
			setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}

	}

	public void setKeyboardActionListener(final KeyboardActionListener listener) {
		mKeyboardActionListener = listener;
	}
	
	public void startFirstPalettes()
	{	
		// Raw category response written by doUpdateSuccess after a successful group fetch.
		final String category = (String)SharedPreferencesUtils.get("gif_category_cache", "");
		if(TextUtils.isEmpty(category))
		{	
			// No cache: this handler is told to parse and show its result, and the progress bar
			// covers the wait.
			mUpdateHandler = new GifUpdateHandler(getContext(), true);
			mProgressBar.setVisibility(View.VISIBLE);
		}else {
			// With a cache the first level is already shown; this handler only refreshes the
			// stored categories. A saved second-level page reopened below is not covered by it.
			mUpdateHandler = new GifUpdateHandler(getContext(), false);
			// The cached categories are shown at once unless a saved second-level page is about to
			// replace them.
			if(mSavedGifState.mTitle == null || mSavedGifState.mUrl == null) {
				showGifBoardByGroup(true, category);
			}
		}
		NetworkServices.getInstance().updateServices(mUpdateHandler);
		//恢复上次打开的二级页面
		if(mSavedGifState.mTitle != null && mSavedGifState.mUrl != null)
		{	
            // startSecondPalettes replaces mUpdateHandler, so the refresh started above then fails
            // the identity check and does not write the cache. The saved state stays set until
            // showFirstPager or stopGifPalettes clears it.
            startSecondPalettes(mSavedGifState.mTitle, mSavedGifState.mUrl);
		}
	}
	public void stopGifPalettes(){
	    if(mGifKeyBoardFactory != null) {
	    	// Emptying the parsed lists means the next showing starts from fresh data.
	    	mGifKeyBoardFactory.getGroupGifInfos().clear();
	        mGifKeyBoardFactory.getGifInfos().clear();
	    }

		// Saved and current page are cleared only while a request handler exists; with none they
		// stay for the next start.
		if(mUpdateHandler != null)
		{
			mSavedGifState.mTitle = null;
			mSavedGifState.mUrl = null;
			mTitle = null;
			mUrl = null;
		}
		mUpdateHandler = null;
		mGifPager.setAdapter(null);
		mTabLayout.setVisibility(View.VISIBLE);
		gifChildTypeView.setVisibility(View.GONE);
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(mTitle!=null && mUrl!= null)
		{
			mSavedGifState.mTitle = mTitle;
			mSavedGifState.mUrl   = mUrl;
		}
	}
	
	private void startSecondPalettes(String title,String url) {
		closeFirstPager();
		mGifTypeName.setText(title);
		// needUpdate true and non-group, so success parses via parseGifInfo and shows one page;
		// storing it in mUpdateHandler retires any earlier request.
		mUpdateHandler = new GifUpdateHandler(getContext(),true);
    	mUpdateHandler.setUrl(url);
    	mUpdateHandler.setIsGroup(false);
    	
	    NetworkServices.getInstance().updateServices(mUpdateHandler);
		mProgressBar.setVisibility(View.VISIBLE);
	}
	
    private void showGifBoardByGroup( final boolean isGroup,final String data) {
        if (isGroup) {
            // Parsing happens on the calling thread; only the view changes are posted to the
            // global handler.
            mGifKeyBoardFactory.parseGroupGifInfo(data);
        } else {
            mGifKeyBoardFactory.parseGifInfo(data);
        }
        ImeApplication.getInstance().getGloableHandler().post(new Runnable(){
            public void run() {
                
                mGifPalettesAdapter.setGifKeyBoardFactory(mGifKeyBoardFactory,isGroup);
                // Set true so the adapter's face page shows content instead of the no-network
                // view.
                mGifKeyBoardFactory.setNetworkConnected(true);
                mGifPager.setAdapter(mGifPalettesAdapter);

                if(isGroup) {
                    // Only the group level has the category page to jump to; the child level has a
                    // single page.
                    mGifPager.setCurrentItem(SHOW_INDICATOR_CRITICAL_VALUE, false);
                }
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }
	@Override
	public void onGifToSecondKey(String title, String url) {
		startSecondPalettes(title,url);
		// Recorded so onDetachedFromWindow can save this page for reopening.
		mTitle = title;
		mUrl = url;
	}

	@Override
	public void onGifCodeInput(String text) {
		mGifKeyBoardFactory.parseRecentGifInfo();
		if(mKeyboardActionListener != null) {
			// Without a listener the chosen text goes nowhere.
			mKeyboardActionListener.onTextInput(text);
		}
	}
	
	@Override
	public void onRefresh() {
		startFirstPalettes();
	}
	
	@Override
    public void onFlushRecentKey(String key,String shareLink,String localPath) {
        mGifKeyBoardFactory.addRecentKey(key,shareLink,localPath,true);
    }


	private class GifUpdateHandler extends UpdateHandler{
		private String mData;
		/**
		 * Default request target for categories; startSecondPalettes swaps in a tag URL.
		 */
		private String mUrl = "http://api.riffsy.com/v1/tags";
		private boolean mIsGroup = true;
		/**
		 * Whether a successful response is parsed and shown; false means it only refreshes the
		 * cache.
		 */
		private boolean mNeedUpdate = false;

		public GifUpdateHandler(Context context) {
			this(context, false);
		}
		
		public GifUpdateHandler(Context context, boolean needUpdate) {
			super(context);
			mNeedUpdate = needUpdate;
		}
		private void setUrl(String url)
		{
			mUrl = url;
		}
		private void setIsGroup(boolean isGroup)
		{
			mIsGroup = isGroup;
		}

		@Override
		public void setParams(String key, String value) {
			super.setParams(key, value);
		}

		@Override
		public void setParams(Map<String, String> param) {
			super.setParams(param);
		}

		@Override
		public boolean checkUpdate() {
			// The request runs only when NetworkUtils reports a network.
			return NetworkUtils.isNetworkAvailable();
		}

		@Override
		public void doUpdateSuccess() {
			// 忽略已被替换的请求
			if (this != mUpdateHandler) {
				return;
			}
			// Group responses are cached even when not shown, so the next start can display them
			// immediately; child responses are never cached.
			super.doUpdateSuccess();
			if(mNeedUpdate)
			{
				showGifBoardByGroup(mIsGroup,mData);
			}
			if(mIsGroup)
			{
				SharedPreferencesUtils.put("gif_category_cache",mData);
			}
		}

		@Override
		public boolean doUpdateNow() {
			boolean success = false;
			try {
	            // Recents load before the fetch, and again on the error path, so the recent page
	            // has data either way.
	            mGifKeyBoardFactory.loadRecentKeys();            
				// On IOException success stays false and mData keeps its previous value.
				mData = Network.doHttpGet(mContext, mUrl, getParams(), false);
				success = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return success;
		}

		@Override
		public void checkUpdateFail() {
			// Both failure routes end in onErrorHandle and share its stale-handler check.
			onErrorHandle();
		}

		@Override
		public void doUpdateFail() {
			super.doUpdateFail();
			onErrorHandle();
		}

		private void onErrorHandle() {
			if (this != mUpdateHandler) {
				return;
			}
			// Also reached from doUpdateFail, where super.doUpdateFail has already run.
			super.checkUpdateFail();
			mGifKeyBoardFactory.loadRecentKeys();
          
			// Falls back only when this handler was meant to show data: a cache-backed refresh
			// that fails, e.g. mIsGroup true and mNeedUpdate false, leaves the cached pages as
			// they are.
			if(!mIsGroup || mNeedUpdate)
			{
				ImeApplication.getInstance().getGloableHandler().post(new Runnable(){
					public void run() {
	                    mGifPalettesAdapter.setGifKeyBoardFactory(mGifKeyBoardFactory, mIsGroup);
	                    // Marked disconnected so the face page shows the no-network view, then the
	                    // recent tab is selected.
	                    mGifKeyBoardFactory.setNetworkConnected(false);
	                    mGifPager.setAdapter(mGifPalettesAdapter);
	                    mTabLayout.getTabAt(GifCategory.GIF_RECENT).select();
	                    mProgressBar.setVisibility(View.GONE);
					}
				});
			}
		}
	}
	
	/**
	 * Holds the title and URL of the last open second-level page.
	 */
	static final class SavedGifState {
		public String mTitle;
		public String mUrl;
	}
}
