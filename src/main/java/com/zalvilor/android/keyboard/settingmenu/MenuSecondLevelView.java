/*
 * Hosts the second level of the keyboard settings menu and shows or hides it with a circular clip
 * animation. setItemPosition swaps in one content view for the tapped menu entry and keeps its
 * optional more button. It then runs translateAnimation, whose frames write mRadio and invalidate
 * so onDraw clips to a circle of that radius. closeSecondLevel uses the same animator with
 * mAnimationType false and mCloseSecondLevel true, and onAnimationEnd reads that flag to either
 * clear the children or show the more button. mHeight, offset and mXcoordinate must be set before
 * each animation starts, because onDraw takes the circle centre from them.
 */
package com.zalvilor.android.keyboard.settingmenu;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.settingmenu.shortcut.BaseController;
import com.zalvilor.android.keyboard.settingmenu.shortcut.ShortCutController;
import com.zalvilor.android.keyboard.utils.PhoneUtil;

public class MenuSecondLevelView extends LinearLayout implements
        ValueAnimator.AnimatorListener {

    /**
     * Feeds the circle centre: setAnimHeight sets it to keyboard height plus suggestion strip
     * height, and closing sets it to 0.
     */
    private int mHeight = 0;

    /**
     * Current clip circle radius in pixels, written on every animator frame.
     */
    private int mRadio = 0;

    private LayoutInflater mInflater;

    /**
     * More button of the current theme, emoji or sound content; null for the other content types,
     * so the show and close helpers then do nothing.
     */
    private RelativeLayout mMoreBtn;

    /**
     * onAnimationEnd reads and clears this, so only a closing run removes the children.
     */
    private boolean mCloseSecondLevel = false;//是否要关闭第二层

    /**
     * Also picks the clip shape in onDraw: false on API 19 and above switches to the inverted clip
     * in colseViewDraw.
     */
    private boolean mAnimationType = true;//动画方式  true 展示 false 关闭

    /**
     * Vertical shift of the circle centre from mHeight; set to mHeight / 3 when opening, which
     * puts the centre below mHeight.
     */
    private int offset = 0;

    /**
     * Keyboard width, which onDraw halves to centre the circle horizontally; stays 0 until the
     * first setItemPosition.
     */
    private int mXcoordinate = 0;

    private static final int ANIMATION_PLAY_TIME = 300;

    /**
     * Leaves mInflater and mHeight unset; only the attribute constructor prepares them.
     */
    public MenuSecondLevelView(Context context) {
        super(context);
    }

    public MenuSecondLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAnimHeight();
        mInflater = LayoutInflater.from(getContext());
    }



    /**
     * Read again on each open, so a changed keyboard height applies the next time the menu opens.
     */
    public void setAnimHeight() {
        mHeight = ResourceUtils.getKeyboardHeight(getResources(),
                Settings.getInstance().getCurrent())+ getResources().getDimensionPixelSize(R.dimen.config_suggestions_strip_height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path path = new Path();
        // Example: with mHeight 900 while opening, offset is 300 and the centre is at (width / 2,
        // 1200), so the clip reaches into the view only once the radius passes the gap to its
        // lower edge.
        path.addCircle(mXcoordinate / 2, mHeight + offset, mRadio, Path.Direction.CCW);
        // Path.op, which colseViewDraw uses, exists only from API 19, so older devices keep the
        // plain circle clip and close by shrinking it instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !mAnimationType) {
            colseViewDraw(path, canvas);
        } else {
            canvas.clipPath(path);

        }

    }
    //为适配4.4手机关闭动画
    private void colseViewDraw(Path path, Canvas canvas) {
        int width = ResourceUtils.getDefaultKeyboardWidth(getResources());
        int height = ResourceUtils.getKeyboardHeight(getResources(),
                Settings.getInstance().getCurrent())+ getResources().getDimensionPixelSize(R.dimen.config_suggestions_strip_height);
        Path clipPath = new Path();
        clipPath.addRect(0, 0, width, height, Path.Direction.CCW);
        clipPath.op(path, Path.Op.DIFFERENCE);
        canvas.clipPath(clipPath);
    }

    /**
     * Overrides the size after measuring: default keyboard width and keyboard height without the
     * suggestion strip, each plus padding, whatever the parent's specs allow.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Still called first so the children get measured before the size is replaced.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Context context = this.getContext();
        final Resources res = context.getResources();
        int width = ResourceUtils.getDefaultKeyboardWidth(res)
                + getPaddingLeft() + getPaddingRight();
        int height = ResourceUtils.getKeyboardHeight(res,
                Settings.getInstance().getCurrent())
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    /**
     * 根据点击不同的item加载不同的布局
     */
    public void setItemPosition(int position) {
        // Each add method removes the previous children first, so only one content view is
        // present; an unknown position leaves the old content in place but still replays the
        // opening animation.
        switch (position) {
            case CommonMenu.MENU_THEME_VIEW:
                addThemeView(R.layout.common_menu_theme_emoji);
                break;
            case CommonMenu.MENU_EMOJI_VIEW:
                addEmojiView(R.layout.common_menu_theme_emoji);
                break;
            case CommonMenu.MENU_COOLFONT_VIEW:
                addCoolFontView(R.layout.common_menu_cool_font);
                break;
            case CommonMenu.MENU_SHORTCUT_VIEW:
                addShortCutView();
                break;
            case CommonMenu.MENU_SOUND_VIEW:
                addSoundView(R.layout.common_menu_theme_emoji);
                break;
            case CommonMenu.MENU_LAYOUT_VIEW:
                addkeyBoardLayoutView(R.layout.common_menu_keyboard_layout);
                break;
            default:
                break;
        }
        KeyboardSwitcher.getInstance().getCommonMenu().showmMenuBack();
        // Height, x and offset are refreshed before the animator starts because onDraw reads them
        // from the first frame.
        setAnimHeight();
        mAnimationType = true;
        mXcoordinate = ResourceUtils.getDefaultKeyboardWidth(getResources());
        offset = mHeight / 3;
        // Radius grows from 0 to the PhoneUtil default radius over ANIMATION_PLAY_TIME (300 ms).
        translateAnimation(0, PhoneUtil.getDefaultRadio(getContext()));
    }

    /**
     * 关闭menu
     */
    public void closeSecondLevel() {
        mAnimationType = false;
        // The more button is set invisible at the start, before the clip animation runs.
        colseMorBtnView(View.INVISIBLE, 0f, 1f);
        mCloseSecondLevel = true;
        // Kept visible so the closing clip can draw; the children are removed only when the
        // animation ends.
        setVisibility(View.VISIBLE);
        mHeight=0;
        // mHeight was zeroed on the line above, so this evaluates to 0 and the circle centre sits
        // on the top edge at mXcoordinate / 2.
        offset = -mHeight - mHeight / 3;
        // API 19 and above grows the hole of the inverted clip; older devices shrink the plain
        // circle from the default radius to 0.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            translateAnimation(0, PhoneUtil.getDefaultRadio(getContext()));
        } else {
            translateAnimation(PhoneUtil.getDefaultRadio(getContext()), 0);
        }
    }

    /**
     * 显示view
     */
    private void showMorBtnView(int visible, float fromAlpha, float toAlpha) {
        if(mMoreBtn!=null){
            mMoreBtn.setVisibility(visible);
            mMoreBtn.startAnimation(PhoneUtil.menuAnimation(fromAlpha,
                    toAlpha));
        }
    }

    /**
     * 关闭view
     */
    private void colseMorBtnView(int inVisible, float fromAlpha, float toAlpha) {
        if(mMoreBtn!=null){
            mMoreBtn.startAnimation(PhoneUtil.menuAnimation(fromAlpha,
                    toAlpha));
            mMoreBtn.setVisibility(inVisible);
        }
    }

    /**
     * Theme, emoji and sound follow one pattern: inflate the shared layout detached, fill it with
     * that category's data, keep its more button, then attach it.
     */
    private void addThemeView(int layout) {
        removeAllViews();
        RelativeLayout themeLayout = (RelativeLayout) mInflater.inflate(
                layout, null);
        MenuThemeAndEmojiLayout themeAndEmojiLayout = ((MenuThemeAndEmojiLayout) themeLayout);
        themeAndEmojiLayout.setThemeData(R.string.common_menu_theme_item);
        mMoreBtn = themeAndEmojiLayout.getMoreBtnView();
        addView(themeLayout);
    }

    private void addEmojiView(int layout) {
        removeAllViews();
        RelativeLayout emojiAndMoreLayout = (RelativeLayout) mInflater
                .inflate(layout, null);
        MenuThemeAndEmojiLayout themeAndEmojiLayout = ((MenuThemeAndEmojiLayout) emojiAndMoreLayout);
        themeAndEmojiLayout.setEmojiData(R.string.common_menu_emoji_item);
        mMoreBtn = themeAndEmojiLayout.getMoreBtnView();
        addView(emojiAndMoreLayout);
    }

    private void addSoundView(int layout) {
        removeAllViews();
        RelativeLayout emojiAndMoreLayout = (RelativeLayout) mInflater
                .inflate(layout, null);
        MenuThemeAndEmojiLayout themeAndEmojiLayout = ((MenuThemeAndEmojiLayout) emojiAndMoreLayout);
        themeAndEmojiLayout.setSoundData(R.string.common_menu_sound_item);
        mMoreBtn = themeAndEmojiLayout.getMoreBtnView();
        addView(emojiAndMoreLayout);
    }


    //键盘布局
    private void addkeyBoardLayoutView(int layout) {
        removeAllViews();
        RelativeLayout keyBoardLayout = (RelativeLayout) mInflater.inflate(layout, null);
        final Resources res = getContext().getResources();
        // Fixed height of keyboard height plus this view's vertical padding, without the
        // suggestion strip.
        int height = ResourceUtils.getKeyboardHeight(res,Settings.getInstance().getCurrent()) + getPaddingTop() + getPaddingBottom();
        LayoutParams keyboardParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,height);
        mMoreBtn = null;
        keyBoardLayout.setLayoutParams(keyboardParams);
        addView(keyBoardLayout);
    }

    private void addShortCutView(){
        removeAllViews();
        // A new controller is built on every open, and its root view is sized to the keyboard
        // height.
        BaseController controller = new ShortCutController(getContext());
        View gridView = controller.getRootView();
        LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,ResourceUtils.getKeyboardHeight(getResources(),
                Settings.getInstance().getCurrent()));
        gridView.setLayoutParams(params);
        mMoreBtn = null;
        addView(gridView, params);

    }

    private void addCoolFontView(int layout) {
        removeAllViews();
        final LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,ResourceUtils.getKeyboardHeight(getResources(),
                Settings.getInstance().getCurrent()));
        LinearLayout coolfont = (LinearLayout) mInflater.inflate(layout, null);
        coolfont.setLayoutParams(params);
        mMoreBtn = null;
        addView(coolfont);
    }

    /**
     * Each call builds a new animator with this view as listener, so onAnimationEnd runs once per
     * open or close; AccelerateInterpolator makes the radius change slowly at first, then faster.
     */
    private void translateAnimation(int start, int end) {
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setInterpolator( new AccelerateInterpolator());
        valueAnimator.setDuration(ANIMATION_PLAY_TIME);
        valueAnimator.setIntValues(start, end);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRadio = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.addListener(this);
        valueAnimator.start();
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Closing run: drop the content and reset the flag so the next opening run takes the else
        // branch.
        if (mCloseSecondLevel) {
            removeAllViews();
            mCloseSecondLevel = false;
        }else{
            // Opening run: show the more button, if any, with PhoneUtil.menuAnimation built from
            // 1f to 0f.
            showMorBtnView(View.VISIBLE, 1f,
                    0f);
        }

    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }


    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
