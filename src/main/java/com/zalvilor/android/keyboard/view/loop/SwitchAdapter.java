/*
 * Supplies image pages to a ViewPager as a looping carousel over a list of BaseInfo items. With
 * two or more items, getCount reports the item count times VIEWPAGER_RADIX plus two.
 * getActualIndex, followed by a modulo in instantiateItem, folds any pager position back to a list
 * index. Each page is inflated by getView, handed to the subclass's bindView, and then given the
 * item's loop image through Glide with a placeholder. setChangeInfo copies state from an updated
 * item onto the stored ones.
 */
package com.zalvilor.android.keyboard.view.loop;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.BaseInfo;
import com.zalvilor.android.keyboard.base.ImeApplication;

import java.util.ArrayList;
import java.util.List;

public abstract class SwitchAdapter<T extends BaseInfo> extends PagerAdapter{



    /** 无限加载设置 */
    public static final int VIEWPAGER_RADIX = 100;

    /** 内容集合 */
    protected List<T> mDatas = new ArrayList<>();


    /** 上下文句柄 */
    private Context mContext;

    public SwitchAdapter(Context context) {
        mContext = context;
    }

    /** 绑定view和data */
    public abstract void bindView(ImageView imageView, int position);



    /**
     * 获取原始数据大小
     */
    public int getDataCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    /** 创建View */
    public View getView(int position) {
        View view = View.inflate(mContext, R.layout.swiche_view_item,null);
        ImageView imageView = (ImageView) view.findViewById(R.id.switcher_image_view);
        bindView(imageView, position);
        Glide.with(ImeApplication.getInstance()).load(getItem(position).getLoopImageUrl()).crossFade().placeholder(R.drawable.colorkey_theme_carousel).into(imageView);
        return view;
    }


    /**
     * 获取原始数据Position
     * @param position 下标
     */
    public T getItem(int position) {
        return position >= 0 && position < getDataCount() ? mDatas.get(position) : null;
    }

    /** 获取空布局 */
    public View getEmptyView() {
        return null;
    }

    /** 更新View */
    public void updateView(View view, int position) {
    }

    @Override
    public final int getCount() {
        // Example: three items give 3 * 100 + 2 = 302 pages. One item gives 1 and none gives 0, so
        // there is no looping then.
        return getDataCount() > 1 ? (getDataCount() * VIEWPAGER_RADIX + 2) : getDataCount();
    }

    /**
     * Maps a pager position to a list index: the first position shows the last item, the final
     * position shows the first, and the others shift down by one. Results past the list size are
     * reduced in instantiateItem. Example with three items: 0 gives 2, 301 gives 0, and 5 gives 4,
     * then 4 % 3 = 1.
     */
    public final int getActualIndex(int position) {
        int index = position;
        if (this.getDataCount() > 1) {
            if (position == 0) {
                index = this.getDataCount() - 1;
            } else if (position == this.getCount() - 1) {
                index = 0;
            } else {
                index = position - 1;
            }
        }
        return index;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        position = getActualIndex(position) % this.getDataCount();
        View convertView = this.getView(position);
        if (convertView == null) {
            convertView = this.getEmptyView();
        }
        // The tag holds the list index, not the pager position.
        convertView.setTag(position);
        container.addView(convertView);
        return convertView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void addItems(List<T> itemList) {
        if (itemList != null && itemList.size() > 0) {
            mDatas.addAll(itemList);
        }
    }

    /**
     * Clears first, so a null or empty list leaves the adapter empty. addItems instead appends and
     * ignores null or empty input.
     */
    public void setItems(List<T> itemList) {
        mDatas.clear();
        if (itemList != null && itemList.size() > 0) {
            mDatas.addAll(itemList);
        }
    }
    public void updateItem(int position,T item) {
             // ArrayList.set throws IndexOutOfBoundsException for an index outside the list.
             mDatas.set(position,item) ;
    }
    
    public void setChangeInfo(T info){
    	for(T item:mDatas){
    		// The package names are compared by text. A match on either the package name or the
    		// net id copies the state onto every matching item.
    		if (TextUtils.equals(item.getPackageName(), info.getPackageName())||item.getNetId() == info.getNetId()) {
    			// Only the download type, select type and id are copied; all other fields of the
    			// stored item stay as they were.
    			item.setDownloadType(info.getDownloadType());
    			item.setSelectType(info.getSelectType());
    			item.setId(info.getId());
			}	
    	}
    }
}
