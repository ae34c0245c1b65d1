/*
 * Draws a panel that covers the keyboard and suggestion strip and opens and closes it by animating
 * the radius of a circular clip. The clip grows from the top corner on the layout's start side.
 * showCommonMenu sets the layout direction from the current subtype, makes the panel visible and
 * grows the radius from zero. closeCommonMenu shrinks the radius back to zero and clears
 * mCommonMenuShowing, so that onAnimationEnd can then empty and hide the second level and hide the
 * panel. Hiding the panel through setVisibility notifies the CloseListener, and the panel consumes
 * every touch that reaches it.
 */
package com.zalvilor.android.keyboard.settingmenu;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.latin.HapticFeedbackManager;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.theme.SelfDefineTheme;
import com.zalvilor.android.keyboard.utils.PhoneUtil;
import com.zalvilor.android.keyboard.utils.ViewUtils;
import com.zalvilor.android.keyboard.view.menu.MenuSwitchView;

public class CommonMenu extends RelativeLayout implements View.OnClickListener, Animator.AnimatorListener {

    public static final int MENU_THEME_VIEW = 0;

    public static final int MENU_EMOJI_VIEW = 1;

    public static final int MENU_COOLFONT_VIEW = 2;

    public static final int MENU_SHORTCUT_VIEW = 3;

    public static final int MENU_LANGUAGE_VIEW = 4;

    public static final int MENU_LIKEUS_VIEW = 5;

    public static final int MENU_SOUND_VIEW = 6;

    public static final int MENU_LAYOUT_VIEW = 7;

    private LinearLayout mFirstlevel;

    private MenuSwitchView mSwitchView;

    private MenuSecondLevelView mMenuSecondLevel;

    /**
     * Duration in milliseconds of the next radius animation: showCommonMenu sets 250 and
     * closeCommonMenu sets 200.
     */
    private int mAnimationPlayTime = 200;

    private RelativeLayout mHeadMenu;

    private ImageButton mSwitch;

    /**
     * Cleared by closeCommonMenu and read in onAnimationEnd to tell a finished hide from a
     * finished reveal; reset to true once the hide completes, or when the menu is shown again
     * before it does.
     */
    private boolean mCommonMenuShowing = true;

    private RelativeLayout mMenuBack;

    /**
     * Current clip radius in pixels, written on each animator update and read in onDraw; at 0
     * nothing drawn after the clip is visible.
     */
    private int mRadio = 0;

    /**
     * X coordinate of the clip circle's centre: 0 for left-to-right, the default keyboard width
     * for right-to-left.
     */
    private int mWidth = 0;

    /**
     * Background colour applied in init; index 1 of the CommonMenuTheme attributes, defaulting to
     * -1, which is opaque white.
     */
    private int mColor;

    private ImageView mPackUpBack;

    /**
     * Notified from setVisibility each time this view is set to GONE or INVISIBLE.
     */
    private CloseListener mCloseListener;

    public CommonMenu(Context context) {
        super(context);
    }

    public CommonMenu(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.CommonMenuTheme);
        // Index 1 of CommonMenuTheme is a colour here, while MenuImageView reads index 0 of the
        // same styleable as a drawable.
        mColor = a.getColor(1, -1);
        a.recycle();
    }

    /**
     * Ignores the parent's constraints and sizes the menu, and so its children, to cover the
     * keyboard plus the suggestion strip, so it overlays both exactly.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Context context = getContext();
        final Resources res = context.getResources();
        final int minKeyboardWidth = ResourceUtils.getDefaultKeyboardWidth(res);
        final int width = minKeyboardWidth + getPaddingLeft() + getPaddingRight();
        final int height = ResourceUtils.getKeyboardHeight(res, Settings.getInstance().getCurrent()) +
                res.getDimensionPixelSize(R.dimen.config_suggestions_strip_height) + getPaddingTop()
                + getPaddingBottom();
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        final Path clipPath = new Path();
        // The centre is recomputed on every draw, so a direction change from showCommonMenu takes
        // effect on the next frame.
        int dir = ViewCompat.getLayoutDirection(this);
        if (dir == ViewCompat.LAYOUT_DIRECTION_RTL) {
            mWidth = ResourceUtils.getDefaultKeyboardWidth(getContext().getResources());
        } else {
            mWidth = 0;
        }

        // Later drawing on this canvas is limited to the circle, so the radius animation appears
        // as a circular reveal.
        clipPath.addCircle(mWidth, 0, mRadio, Path.Direction.CCW);
        canvas.clipPath(clipPath);
    }

    /**
     * Called from onFinishInflate, because the child lookups only succeed once the children are
     * inflated; the back item starts hidden.
     */
    private void init() {
        mHeadMenu = (RelativeLayout) findViewById(R.id.head_common_menu);
        mSwitch = (ImageButton) findViewById(R.id.switch_common_menu);
        mFirstlevel = (LinearLayout) findViewById(R.id.common_menu_firstlevel);
        mMenuSecondLevel = (MenuSecondLevelView) findViewById(R.id.common_menu_secondlevel);
        mMenuBack = (RelativeLayout) findViewById(R.id.back_item_common_menu);
        mSwitchView = (MenuSwitchView) findViewById(R.id.common_menu_pager);
        mPackUpBack = (ImageView) findViewById(R.id.back_item_image);
        mMenuBack.setVisibility(GONE);
        mSwitch.setOnClickListener(this);
        mMenuBack.setOnClickListener(this);
        setBackgroundColor(mColor);
        SelfDefineTheme selfDefineTheme = SelfDefineTheme.getInstance();
        // Theme overrides apply only when the self-defined theme is enabled, and a colour value of
        // 0 leaves the layout's default in place.
        if (selfDefineTheme.mIsSelfEnable) {
            // The switch tint and the header background are replaced only when the suggestion
            // background is not a plain ColorDrawable.
            if (!(selfDefineTheme.getDrawableTheme().getSuggestionBackground() instanceof ColorDrawable)) {
                mSwitch.setColorFilter(selfDefineTheme.getColorTheme().getBtnMenuSwitchColor());
                mHeadMenu.setBackground(selfDefineTheme.getDrawableTheme().getSuggestionBackground());
            }
            if (selfDefineTheme.getColorTheme().getBtnMenuPackUpColor() != 0) {
                mMenuBack.setBackgroundColor(selfDefineTheme.getColorTheme().getBtnMenuPackUpColor());
            }
            if (selfDefineTheme.getColorTheme().getBtnMenuPackUpBackgroundColor() != 0) {
                mPackUpBack.setColorFilter(selfDefineTheme.getColorTheme().getBtnMenuPackUpBackgroundColor());
            }
        }
        // MenuSwitchView receives the back item and the second-level view that this panel also
        // controls.
        mSwitchView.setmMenuBack(mMenuBack);
        mSwitchView.setmMenuSecondLevel(mMenuSecondLevel);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    /**
     * Re-lays out the first level and lets the second level recompute its animation height.
     */
    public void resizeChilrenView() {
        mFirstlevel.requestLayout();
        mMenuSecondLevel.setAnimHeight();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A click inside the isFastDoubleClick window is ignored completely, including its haptic
        // feedback.
        if (!ViewUtils.isFastDoubleClick()) {
            HapticFeedbackManager.getInstance().performHapticFeedback(v);
            switch (id) {
                case R.id.switch_common_menu:
                    closeCommonMenu();
                    break;
                case R.id.back_item_common_menu:
                    // Hides the back item with menuAnimation(0, 1), the reverse of the (1, 0) call
                    // in showmMenuBack, and closes the second level.
                    mMenuBack.startAnimation(PhoneUtil.menuAnimation(0, 1));
                    mMenuBack.setVisibility(GONE);
                    mMenuSecondLevel.closeSecondLevel();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stays true for the whole close animation, because the view becomes GONE only in
     * onAnimationEnd.
     */
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void showmMenuBack() {
        mMenuBack.setVisibility(VISIBLE);
        mMenuBack.startAnimation(PhoneUtil.menuAnimation(1, 0));
    }

    /**
     * Sets the direction before the panel becomes visible so the first drawn frame already uses
     * the matching corner.
     */
    public void showCommonMenu() {
        int dir = KeyboardSwitcher.getInstance().getLatinIME().isRtlSubtype() ?
                ViewCompat.LAYOUT_DIRECTION_RTL : ViewCompat.LAYOUT_DIRECTION_LTR;
        ViewCompat.setLayoutDirection(this, dir);
        setVisibility(VISIBLE);
        mMenuSecondLevel.setVisibility(VISIBLE);
        mCommonMenuShowing = true;
        mAnimationPlayTime = 250;
        // Grows the radius from 0 to PhoneUtil.getDefaultRadio over 250 ms.
        translateAnimation(0, PhoneUtil.getDefaultRadio(getContext()));
        mSwitchView.setState();
    }

    public void closeCommonMenu() {
        mAnimationPlayTime = 200;
        // Shrinks the radius from the default radius to 0 over 200 ms; the panel stays visible
        // until the animator reports its end.
        translateAnimation(PhoneUtil.getDefaultRadio(getContext()), 0);
        // The back item is animated out only if it is currently shown.
        if (mMenuBack.getVisibility() == VISIBLE) {
            mMenuBack.startAnimation(PhoneUtil.menuAnimation(0, 1));
            mMenuBack.setVisibility(GONE);
        }
        mCommonMenuShowing = false;
    }

    /**
     * Animates the clip radius, not a position: each update stores the value in mRadio and
     * invalidates, so onDraw redraws with the new clip. This view is registered as the listener so
     * it receives the end event.
     */
    private void translateAnimation(int from, int to) {
        ValueAnimator va = new ValueAnimator();
        va.setInterpolator(new AccelerateInterpolator());
        va.setDuration(mAnimationPlayTime);
        va.setIntValues(from, to);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mRadio = (int) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        va.addListener(this);
        va.start();
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Only a finished hide gets past this check; after a reveal the flag is still true and
        // nothing changes.
        if (!mCommonMenuShowing) {
            mMenuSecondLevel.removeAllViews();
            // Going through the overridden setVisibility also fires the CloseListener.
            setVisibility(GONE);
            mMenuSecondLevel.setVisibility(GONE);
            mCommonMenuShowing = true;
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims every touch that reaches the panel, so none of them is passed back
        // to the parent.
        return true;
    }

    /**
     * Implemented by whoever registers through setCloseListener; close() runs on each hide of this
     * view.
     */
    public interface CloseListener {
        void close();
    }

    public void setCloseListener(CloseListener closeListener) {
        mCloseListener = closeListener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Fires on every GONE or INVISIBLE call, even if the view was already hidden, and only if
        // a listener is set.
        if (mCloseListener != null && (visibility == View.GONE || visibility == View.INVISIBLE)) {
            mCloseListener.close();
        }
    }
}
