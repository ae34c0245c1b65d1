/*
 * Supplies the pages of the GIF ViewPager, each a freshly inflated GifKeyBoardView wired to the
 * shared key listener and the current gif type. In group mode there is one page per category id,
 * otherwise a single page listing one tag's GIFs. setGifKeyBoardFactory must run before the pager
 * builds any page, because instantiateItem reads the factory it stores.
 */
package com.zalvilor.android.keyboard.palettes.gif;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.utils.ShareUtils;

final class GifPalettesAdapter extends PagerAdapter {
    private GifKeyBoardFactory mGifKeyBoardFactory;
    private GifKeyBoardView.OnKeyEventListener  mOnKeyEventListener;
    /**
     * Chooses between category pages (true) and the single second-level page (false); getCount and
     * instantiateItem both branch on it.
     */
    private boolean        mIsGroup = true;
    /**
     * Read from ShareUtils for the current editor's package and handed to every page built
     * afterwards.
     */
    private int gifType = 0;
    public GifPalettesAdapter(GifKeyBoardView.OnKeyEventListener   onKeyEventListener){
        mOnKeyEventListener = onKeyEventListener;
    }
    public void setGifKeyBoardFactory(GifKeyBoardFactory  gifKeyBoardFactory,boolean isGroup){
        mGifKeyBoardFactory = gifKeyBoardFactory;
        mIsGroup = isGroup;
        //给予gif分类不同的输入框
        gifType = ShareUtils.getGifType(KeyboardSwitcher.getInstance().getLatinIME(),KeyboardSwitcher.getInstance().getEditorInfo().packageName);
    }
    @Override
    public int getCount() {
    		// Group mode yields one page per category id, or 0 when the ids are null; otherwise
    		// exactly 1.
    		return mIsGroup?(GifCategory.getCategoryIds()==null?0:GifCategory.getCategoryIds().length):1;
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity is enough.
        return view == object;
    }
    
    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        Context context = viewGroup.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        
        GifKeyBoardView  gifKeyBoardView = (GifKeyBoardView) layoutInflater.inflate(R.layout.gif_keyboard_layout, viewGroup, false);
        gifKeyBoardView.setOnKeyEventListener(mOnKeyEventListener);
        gifKeyBoardView.setGifType(gifType);
        if(mIsGroup) {
            // Only positions equal to GIF_RECENT or GIF_FACE receive gif infos here.
            if(position == GifCategory.GIF_RECENT){//recent
                gifKeyBoardView.setGifInfos(mGifKeyBoardFactory.getRecentGifInfos(),GifCategory.GIF_RECENT);
            }else if(position == GifCategory.GIF_FACE){
                // The connected flag is set true by a successful load and false by the error path
                // in GifPalettesView.
                if(!mGifKeyBoardFactory.isNetworkConnected()){
                    gifKeyBoardView.showNoNetWorkFailedView();
                }else {
                    gifKeyBoardView.setGifInfos(mGifKeyBoardFactory.getGroupGifInfos(),GifCategory.GIF_FACE);
                }
            }
        }else{
            gifKeyBoardView.setGifInfos(mGifKeyBoardFactory.getGifInfos(),GifCategory.GIF_CHILD);
        }
        viewGroup.addView(gifKeyBoardView);
        
        return gifKeyBoardView;
    }   
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            // Matches instantiateItem, which always returns a View.
            container.removeView((View) object);
        }
    }
}
