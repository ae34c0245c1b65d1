/*
 * A horizontal scroll view holding one horizontal LinearLayout of tab views supplied by the
 * caller. It reports taps by index and scrolls a selected tab toward a fixed point. setAdapter
 * rebuilds the row and tags each view with its list index, which onClick passes to the listener.
 * setSelection records the previous and new selected views for the listener's onChnageBg, then
 * scrolls so the chosen view's centre lands at `middle`. `middle` starts as half the width from
 * ViewUtils.measureViewWidth and can be replaced with setMiddle.
 */
package com.zalvilor.android.keyboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zalvilor.android.keyboard.utils.ViewUtils;

import java.util.List;

/**
 * 主题商店水平滚动容器.
 */
public class AutoScrollTabView extends HorizontalScrollView implements View.OnClickListener {

    /**
     * The x offset inside the viewport where a selected child's centre should come to rest.
     */
    private int middle;
    private LinearLayout inner;
    private OnChildClickListener onChildClickListener;
    /**
     * Created on the first child added and then shared by every child added after it, in this call
     * and in later calls.
     */
    private FrameLayout.LayoutParams lp;
    private Context context;
    /**
     * The previous and current selections passed to onChnageBg; either may be null.
     */
    private View oldView, newView;

    /**
     * 构造.
     *
     * @param context context
     */
    public AutoScrollTabView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * 构造.
     *
     * @param context context
     * @param attrs attrs
     */
    public AutoScrollTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        // Worked out at construction through ViewUtils; setMiddle can replace it once real sizes
        // are known.
        middle = ViewUtils.measureViewWidth(this) / 2;
        inner = new LinearLayout(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        inner.setLayoutParams(lp);
        inner.setOrientation(LinearLayout.HORIZONTAL);
        addView(inner);
    }

    public void setMiddle(int middle) {
        this.middle = middle;
    }

    public void setOnChildClickListener(OnChildClickListener onChildClickListener) {
        this.onChildClickListener = onChildClickListener;
    }

    /**
     * setAdapter.
     *
     * @param datas datas
     */
    public void setAdapter(List<View> datas) {
        inner.removeAllViews();
        if (datas != null && datas.size() > 0) {
            for (int i = 0; i < datas.size(); i++) {
                View v = datas.get(i);
                if (v != null && inner != null) {
                    v.setOnClickListener(this);
                    // Null entries are skipped but still use up an index, so a tag can differ from
                    // the child's position in inner, which is the position setSelection uses.
                    v.setTag(i);
                    if (lp == null) {
                        lp = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        lp.gravity = Gravity.CENTER_VERTICAL;
                    }
                    inner.addView(v, lp);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (onChildClickListener != null) {
            // Unboxes the Integer tag that setAdapter set on every child it added.
            onChildClickListener.onChildClick((int) v.getTag());
        }
    }

    private void smoothScroll(View v) {
        // Example: a child at left 300 and 100 wide, with middle 200, scrolls to 150, which puts
        // its centre (350) at 200 in the viewport. HorizontalScrollView clamps values that are out
        // of range.
        int distance = v.getLeft() + ViewUtils.measureViewWidth(v) / 2 - middle;
        smoothScrollTo(distance, 0);
    }

    public void setSelection(int position) {
        // getChildAt returns null for a position out of range; the listener is still told, but no
        // scroll happens.
        View v = inner.getChildAt(position);
        oldView = newView;
        newView = v;
        if (onChildClickListener != null) {
            onChildClickListener.onChnageBg(oldView, newView);
        }
        if (v != null) {
            smoothScroll(v);
        }
    }

    public void smoothScrollToRight() {
        int left = ViewUtils.measureViewWidth(this);
        // Example: a width of 1000 with middle 300 scrolls to 400; the call does nothing unless
        // the width is greater than twice middle.
        if (left > middle * 2) {
            smoothScrollTo(left - middle * 2, 0);
        }
    }

    /**
     * 点击事件.
     */
    public interface OnChildClickListener {
        void onChildClick(int position);

        void onChnageBg(View oldView, View newView);
    }
}
