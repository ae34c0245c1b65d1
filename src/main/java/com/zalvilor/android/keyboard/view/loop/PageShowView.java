/*
 * Draws a row of page-indicator dots, centered horizontally: one larger dot in the selected color
 * at the current index and smaller dots in the normal color elsewhere. Callers first set count,
 * index, spacing and colors through setCurrentView or setMenuCurrentView. They may then override
 * the two diameters with setRadioSize and move the selection with setCurrentIndex. Each setter
 * calls invalidate, so dispatchDraw repaints from the stored fields.
 */
package com.zalvilor.android.keyboard.view.loop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zalvilor.android.keyboard.R;

public class PageShowView extends View{

    int mTotal = 0;
    int mCurrent = 0;
    int mPagePaddingRight;
    int mInterval;
    /**
     * Diameter of an unselected dot. mPageWithSelected is the selected dot's diameter, and half of
     * it is also the vertical center shared by every dot.
     */
    int mPageWith;
    int mPageWithSelected;
    int mPageColor;
    int mPageSelectedColor;

    private Paint mPaint = null;

    public PageShowView(Context context) {
        this(context, null);
    }

    public PageShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColor();
    }

    protected void initColor() {
        mPaint = new Paint();
    }

    public void setCurrentView(int currentIndex, int size) {
        mCurrent = currentIndex;
        mTotal = size;
        // The int cast truncates each dimension to whole pixels.
        mPagePaddingRight = (int)(getResources().getDimension(R.dimen.market_loop_page_padding_right));
        mInterval = (int)(getResources().getDimension(R.dimen.market_loop_page_interval));
        mPageWith = (int)(getResources().getDimension(R.dimen.market_loop_page_page_with));
        mPageWithSelected = (int)(getResources().getDimension(R.dimen.market_loop_page_page_selected_with));
        mPageColor = getResources().getColor(R.color.market_loop_page_normal_color);
        mPageSelectedColor = getResources().getColor(R.color.market_loop_page_selected_color);
        invalidate();
    }

    /**
     * Works like setCurrentView, except the gap comes from the menu radio size dimension and the
     * colors come from the caller. Both diameters are reset to the dimension values, so any
     * setRadioSize call must come after this one to keep its sizes.
     */
    public void setMenuCurrentView(int currentIndex, int size,int pageColor,int pageSelectColor) {
        mCurrent = currentIndex;
        mTotal = size;
        mPagePaddingRight = (int)(getResources().getDimension(R.dimen.market_loop_page_padding_right));
        mInterval = (int)(getResources().getDimension(R.dimen.keyboard_menu_radio_select_size));
        mPageWith = (int)(getResources().getDimension(R.dimen.market_loop_page_page_with));
        mPageWithSelected = (int)(getResources().getDimension(R.dimen.market_loop_page_page_selected_with));
        mPageColor = pageColor;
        mPageSelectedColor = pageSelectColor;
        invalidate();
    }

    public void setRadioSize(int pageWith,int pageWithSelected){
        mPageWithSelected = pageWithSelected;
        mPageWith = pageWith;
        invalidate();
    }


    public void setCurrentIndex(int newCurrent) {
        mCurrent = newCurrent;
        invalidate();
    }

    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Left edge of the first dot, so that mTotal-1 normal dots with their gaps plus one
        // selected dot are centered. Example: width 200, gap 10, diameters 8 and 12, three dots:
        // (200 - 18*2 - 12) / 2 = 76.
        int offset = (width - (mInterval + mPageWith) * (mTotal - 1) - mPageWithSelected) / 2;

        // With zero or one page nothing is drawn. If mCurrent lies outside 0..mTotal-1, every dot
        // is drawn unselected.
        if (mTotal > 1) {
            mPaint.setAntiAlias(true);
            for (int i = 0; i < mTotal; i++) {
                if (i != mCurrent) {
                    mPaint.setColor(mPageColor);
                    canvas.drawCircle(offset + mPageWith / 2, mPageWithSelected / 2, mPageWith / 2, mPaint);
                    offset += (mInterval + mPageWith);
                } else {
                    mPaint.setColor(mPageSelectedColor);
                    canvas.drawCircle(offset + mPageWithSelected / 2, mPageWithSelected / 2, mPageWithSelected / 2, mPaint);
                    // The selected dot advances by its own width, matching the single selected
                    // slot counted in the centering math above.
                    offset += (mInterval + mPageWithSelected);
                }
            }
        }
    }

    public int getCurrent(){
        return mCurrent;
    }

}
