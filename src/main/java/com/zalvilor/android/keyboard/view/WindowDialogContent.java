/*
 * A RelativeLayout used as the root of the overlay window that reports dismissal requests to a
 * listener. Any key event calls the listener. When outside-finish is enabled, a touch that falls
 * outside the bounds of the first child also calls it. Both handlers then pass the event on to the
 * normal RelativeLayout handling.
 */
package com.zalvilor.android.keyboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class WindowDialogContent extends RelativeLayout {

    private boolean mIsOutSideFinish;

    private onOutSideRemove mOutSideRemove;

    private View mContent;

    public WindowDialogContent(Context context) {
        super(context);
    }

    public WindowDialogContent(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public WindowDialogContent(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    private static final int CONTENT_INDEX = 0;

    public void setOutSideListener(onOutSideRemove outSideRemove) {
        mOutSideRemove = outSideRemove;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(mOutSideRemove != null) {
            mOutSideRemove.onRemove();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch point is in this view's coordinates, and the first child's bounds are in the
        // same coordinates, so the two can be compared directly.
        if(mIsOutSideFinish) {
            final int x = (int) event.getX();
            final int y = (int) event.getY();
            // The card must be the first child; touches outside its bounds count as outside taps.
            mContent = this.getChildAt(CONTENT_INDEX);
            if(x < mContent.getLeft() ||x > mContent.getRight() || y > mContent.getBottom() || y < mContent.getTop()) {
                mOutSideRemove.onRemove();
            }
        }
        return super.onTouchEvent(event);
    }

    public void setOutSideFinish(boolean isOutSideFinish) {
        mIsOutSideFinish = isOutSideFinish;
    }

    public interface onOutSideRemove{
        public void onRemove();
    }
}
