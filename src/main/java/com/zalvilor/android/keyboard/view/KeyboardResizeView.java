/*
 * A RelativeLayout shown while the keyboard is resized by a vertical drag. After inflation,
 * initView reads the current keyboard height plus the suggestion-strip height, applies it to
 * size_view and resize_layout, and sets limits of 0.8 and 1.3 times the default height. Each move
 * changes both heights by the drag distance while the strip-free height stays within the limits.
 * On release the view reports the new height as a scale of the default through
 * ResizeListener.onChangeSize. The default button resets the heights and reports 1.0, and the done
 * button calls onResizeDone.
 */
package com.zalvilor.android.keyboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.zalvilor.android.keyboard.R;

/**
 * 键盘大小调整时的布局.
 */
public class KeyboardResizeView extends RelativeLayout implements View.OnClickListener {

    private static final float DEFAULT_SCALE = 1.0F;

    private static final float MIN_SCALE = 0.8F;

    private static final float MAX_SCALE = 1.3F;

    // 当前键盘高度
    private int mKeyBoardHeight;

    /**
     * The default keyboard height without the suggestion strip; it is the base for the limits and
     * for the reported scale.
     */
    private int mDefaultKeyBoardHeight;

    /**
     * The limits exclude the strip. Example: a default of 600 gives a maximum of 780 and a minimum
     * of 480.
     */
    private int mMaxKeyBoardHeight;

    private int mMinKeyBoardHeight;

    private int mSuggestionHeight;

    private View mSizeView;

    private ResizeListener mListener;

    private Button mResizeDone;

    private Button mResizeDefault;

    private ImageView mMoveImage;

    /**
     * Raw screen Y at ACTION_DOWN; every move in the gesture measures its distance from here.
     */
    private float mLastY = 0;

    private RelativeLayout mResizeLayout;

    /**
     * The resize_layout height committed at the last ACTION_UP; it starts equal to the keyboard
     * height.
     */
    private int mResizeHeight;

    public KeyboardResizeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public KeyboardResizeView(Context context) {
        this(context, null);
    }

    public KeyboardResizeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        mResizeLayout = (RelativeLayout) findViewById(R.id.resize_layout);
        mMoveImage = (ImageView) findViewById(R.id.move_image);
        // Both this height and the reset height include the suggestion strip.
        mKeyBoardHeight = ResourceUtils.getKeyboardHeight(getResources(),
                Settings.getInstance().getCurrent()) + getResources()
                .getDimensionPixelSize(R.dimen.config_suggestions_strip_height);
        mDefaultKeyBoardHeight = ResourceUtils.getDefaultKeyboardHeight(getResources());
        mMaxKeyBoardHeight = (int) (mDefaultKeyBoardHeight * MAX_SCALE);
        mMinKeyBoardHeight = (int) (mDefaultKeyBoardHeight * MIN_SCALE);
        mSuggestionHeight = getResources().getDimensionPixelSize(R.dimen
                .config_suggestions_strip_height);
        mResizeHeight = mKeyBoardHeight;
        mResizeLayout.getLayoutParams().height = mResizeHeight;
        mSizeView = findViewById(R.id.size_view);
        mSizeView.getLayoutParams().height = mKeyBoardHeight;
        mResizeDone = (Button) findViewById(R.id.resize_done);
        mResizeDefault = (Button) findViewById(R.id.resize_default);
        mResizeDone.setOnClickListener(this);
        mResizeDefault.setOnClickListener(this);
    }

    /**
     * 键盘大小重置到默认大小.
     */
    private void resetToDefaultSize() {
        mKeyBoardHeight = mDefaultKeyBoardHeight + getResources().getDimensionPixelSize(R.dimen
                .config_suggestions_strip_height);
        mResizeHeight = mKeyBoardHeight;
        mSizeView.getLayoutParams().height = mKeyBoardHeight;
        mResizeLayout.getLayoutParams().height = mResizeHeight;
        // Both views need a new layout pass for the changed heights to show.
        mSizeView.requestLayout();
        mResizeLayout.requestLayout();
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initView looks up children by id, so it can only run once inflation is finished.
        initView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // we consume all touch event when touch in resize view
        // cause we don't want any other component receiving any touch event
        int action = event.getAction();
        float distanceY;
        float volumeValue;
        int tempKeyBoardHeight;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Raw coordinates keep the distance steady while the views under the finger change
                // height.
                mLastY = event.getRawY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Dragging up gives a negative distance, so the height grows. Example: a height of
                // 640 with a 40 strip, dragged up 50, gives a strip-free height of 650.
                distanceY = event.getRawY() - mLastY;
                tempKeyBoardHeight = (int) (mKeyBoardHeight - mSuggestionHeight - distanceY);

                // A move past a limit is ignored rather than clamped, so a fast drag can stop
                // short of the exact limit.
                if (tempKeyBoardHeight <= mMaxKeyBoardHeight &&
                        tempKeyBoardHeight >= mMinKeyBoardHeight) {
                    mSizeView.getLayoutParams().height = (int) (mKeyBoardHeight - distanceY);
                    mResizeLayout.getLayoutParams().height = (int)
                            (mResizeHeight - distanceY);
                    mResizeLayout.requestLayout();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Commits the last accepted heights as the base for the next gesture.
                mKeyBoardHeight = mSizeView.getLayoutParams().height;
                mResizeHeight = mResizeLayout.getLayoutParams().height;
                // Example: a height of 690, a strip of 40 and a default of 600 give 1 + 50/600 ≈
                // 1.083. A tap with no move reports the current scale.
                volumeValue = DEFAULT_SCALE + (float) (mKeyBoardHeight - mSuggestionHeight
                        - mDefaultKeyBoardHeight) / mDefaultKeyBoardHeight;
                if (mListener != null) {
                    mListener.onChangeSize(volumeValue);
                }
                break;
            }
            default:
                break;
        }
        // Every touch is consumed, so nothing behind this view gets touch events while it is
        // shown.
        return true;
    }

    public void setResizeListener(ResizeListener listener) {
        this.mListener = listener;
    }


    @Override
    public void onClick(View v) {
        // Without a listener both buttons do nothing, including the reset.
        if (mListener != null) {
            if (v.getId() == R.id.resize_done) {
                mListener.onResizeDone();
            } else if (v.getId() == R.id.resize_default) {
                // The views are reset first, then the listener gets scale 1.0, then
                // onResizeDefault.
                resetToDefaultSize();
                mListener.onChangeSize(DEFAULT_SCALE);
                mListener.onResizeDefault();
            }
        }
    }

    public interface ResizeListener {
        void onChangeSize(float value);

        void onResizeDone();

        void onResizeDefault();
    }
}
