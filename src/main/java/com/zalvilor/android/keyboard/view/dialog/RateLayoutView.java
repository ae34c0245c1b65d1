/*
 * Lays out a rating prompt sized from the screen width and plays its entry animation: a figure
 * swings in with a 3D tilt while a bubble, its text and a star row appear in turn. Child views are
 * looked up and sized only once inflation finishes, so the view must be inflated from a layout
 * holding those ids before any setter or starAnim is used. starAnim starts a chain of RotateAnim
 * swings, and each swing's end callback schedules the next one. The end of the first swing starts
 * a ValueAnimator that drives the three reveal phases through the shared width fields.
 */
package com.zalvilor.android.keyboard.view.dialog;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.support.annotation.AttrRes;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.utils.ScreenUtils;

/**
 * 评论弹框
 */
public class RateLayoutView extends LinearLayout {

    /**
     * Base phase length in ms. The reveal runs three of them for 600 ms in total: the bubble over
     * 0–200, the text over 200–400 and the stars over 400–600.
     */
    private static final float VALUE_ANIM_START_DURING_TIME = 200f;//表情开始所在的位置

    private static final float VALUE_ANIM_DURING = VALUE_ANIM_START_DURING_TIME * 3;//表情执行的总时间
    private static final float VALUE_ANIM_COV_BACK_SHOW_TIME = VALUE_ANIM_START_DURING_TIME;// 背景出现的时间
    private static final float VALUE_ANIM_COV_TEXT_SHOW_TIME = VALUE_ANIM_COV_BACK_SHOW_TIME * 2;// 文本出现的时间

    /**
     * Sizes here are fractions of the screen width measured against a 360-unit-wide design; a 1080
     * px screen gives text of about 42 px and a figure of about 282 by 390 px.
     */
    private static final float COV_TEXT_SIZE_PERCENT = 14f/360f;// 背景框文本大小所占的比例

    private static final float PERSION_IMAGE_PERCENT = 94f / 360f;// 人物图片所占的比例
    private static final float PERSION_IMAGE_HEIGHT_PERCENT = 130f / 360f;// 人物图片所占的比例

    private static final float STAR_IMAGE_PERCENT = 0.11111111111f;// 星星图片所占比例

    private static final float COV_BG_IMAGE_PERCENT = 0.60555553f;//背景框图片所占的比例
    /**
     * 360/1800 is 0.2, so a 1080 px screen gets a bubble about 216 px tall.
     */
    private static final float COV_BG_LAYOUT_PERCENT = 360.f / 1800;//背景框布局所占的比例

    /**
     * Stars start at 1.5 times their size and shrink to 1.0 over the last phase.
     */
    private static final float START_SCALE_SIZE = 1.5f;// 开始星星的大小

    /**
     * The first swing goes from -90 to 20 degrees in 250 ms. Later swings use SUBTRACT to shrink
     * each swing, and once PERSION_ANIM_SUM swings have ended the figure settles at 0.
     */
    private static final int FIRST_START_DEGREE = -90;
    private static final int FIRST_END_DEGREE = 20;
    private static final int SUBTRACT = 5;//差值
    private static final int PERSION_ANIM_SUM = 3;
    private static final int FIRST_DURING = 250;

    TextView mContentText_tv;
    TextView mLater_tv;
    TextView mRate_tv;

    RelativeLayout mCov_layout;
    FrameLayout mBg_layout,mContent_layout;
    ImageView mPersion_iv,mCovBg_iv;
    LinearLayout mStarLayout;

    /**
     * Full widths of the bubble and text frames, read when each first becomes visible and used as
     * 100% for the reveal.
     */
    int mCovBgWidth,mCovTextWidth;
    /**
     * Pivot for RotateAnim: the figure's width and height, taken when starAnim runs.
     */
    int mRotateX,mRotateY;
    /**
     * Count of finished swings; it picks the next angles and triggers the reveal after the first
     * swing.
     */
    int mPersonAnimTime;
    int mDuring = FIRST_DURING;
    int mStartRotateDegress,mEndRotateDegress;
    boolean isCirculation;
    RotateAnim rotateAnim;
    ValueAnimator valueAnimator;

    public RateLayoutView(Context context) {
        super(context);
    }

    public RateLayoutView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RateLayoutView(Context context, @Nullable AttributeSet attrs
            , @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only once inflation has finished, so lookup and sizing run here rather
        // than in the constructors.
        initView();
    }


    /**
     * 初始化View控件
     */
    private void initView(){
        //text
        mContentText_tv = (TextView)findViewById(R.id.text_tv);
        mLater_tv = (TextView)findViewById(R.id.dialog_later_text);
        mRate_tv = (TextView)findViewById(R.id.dialog_rate_text);

        //bg
        mBg_layout = (FrameLayout)findViewById(R.id.bg_layout);
        mContent_layout = (FrameLayout)findViewById(R.id.text_layout);

        mCov_layout = (RelativeLayout)findViewById(R.id.cov_layout);

        mPersion_iv = (ImageView)findViewById(R.id.persion_image);

        mCovBg_iv = (ImageView)findViewById(R.id.bg_image);

        mStarLayout = (LinearLayout)findViewById(R.id.star_layout);

        int screenWidth = ScreenUtils.getScreenWidth(getContext());

        ViewGroup.LayoutParams person_Rl = mPersion_iv.getLayoutParams();
        person_Rl.width = (int) (screenWidth * PERSION_IMAGE_PERCENT);
        person_Rl.height = (int) (screenWidth * PERSION_IMAGE_HEIGHT_PERCENT);
        mPersion_iv.setLayoutParams(person_Rl);

        RelativeLayout.LayoutParams cov_Rl = (RelativeLayout.LayoutParams) mCov_layout.getLayoutParams();
        cov_Rl.height = (int) (screenWidth * COV_BG_LAYOUT_PERCENT);
        // Starts the bubble one figure width in, matching the figure's width set above.
        cov_Rl.setMarginStart((int)(screenWidth * PERSION_IMAGE_PERCENT));
        mCov_layout.setLayoutParams(cov_Rl);

        ViewGroup.LayoutParams covBg_Rl = mCovBg_iv.getLayoutParams();
        covBg_Rl.width = (int) (screenWidth * COV_BG_IMAGE_PERCENT);
        covBg_Rl.height = (int) (screenWidth * COV_BG_LAYOUT_PERCENT);
        mCovBg_iv.setLayoutParams(covBg_Rl);

        ViewGroup.LayoutParams covText_Rl = mContentText_tv.getLayoutParams();
        covText_Rl.width = (int) (screenWidth * COV_BG_IMAGE_PERCENT);
        mContentText_tv.setLayoutParams(covText_Rl);

        ViewGroup.LayoutParams starLayout_Rl = mStarLayout.getLayoutParams();
        starLayout_Rl.height = (int) (screenWidth * STAR_IMAGE_PERCENT);
        mStarLayout.setLayoutParams(starLayout_Rl);

        int textSize =(int) (screenWidth * COV_TEXT_SIZE_PERCENT);
        // COMPLEX_UNIT_PX applies the screen-relative size as raw pixels, skipping density and
        // font scaling.
        mContentText_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        mLater_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        mRate_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);

        String content_start = getResources().getString(R.string.market_dialog_cov_text_star);
        String content_key_point = getResources().getString(R.string.market_dialog_cov_text_key_point);
        String content_end = getResources().getString(R.string.market_dialog_cov_text_end);

        // Only the middle string is wrapped in a bold colored font tag, so it alone stands out;
        // all three strings are parsed as HTML, so any markup in them takes effect.
        Spanned text =   Html.fromHtml(content_start
                + "<font color=#df5e49><b>"+content_key_point+"</b></font>"+content_end);

        mContentText_tv.setText(text);
    }

    /**
     * Usable only after inflation, since the text views are found in onFinishInflate.
     */
    public void setLaterOnClickListener(OnClickListener laterOnClickListener){
        mLater_tv.setOnClickListener(laterOnClickListener);
    }

    public void setRateOnClickListener(OnClickListener rateOnClickListener){
        mRate_tv.setOnClickListener(rateOnClickListener);
    }

    public void starAnim(){
        mPersion_iv.setVisibility(VISIBLE);
        // The size must be read while the figure is laid out. Hiding views with INVISIBLE rather
        // than GONE keeps their measured size, so the reveal's getWidth calls still return full
        // widths.
        mRotateX = mPersion_iv.getWidth();
        mRotateY = mPersion_iv.getHeight();
        mPersonAnimTime=0;
        mBg_layout.setVisibility(INVISIBLE);
        mContent_layout.setVisibility(INVISIBLE);
        mPersion_iv.setVisibility(INVISIBLE);
        mStarLayout.setVisibility(INVISIBLE);
        isCirculation = true;//是否循环
        mStartRotateDegress = FIRST_START_DEGREE;//开始的人物角度
        mEndRotateDegress = FIRST_END_DEGREE;//结束的人物角度
        // Resets the swing count and angles so a repeat call replays the whole sequence.
        rotatePersion(FIRST_START_DEGREE,FIRST_END_DEGREE
                ,FIRST_DURING);
    }


    /**
     * 初始展示人物,由正变负
     */
    private void rotatePersion(int startDegress,int endDegress,int during){

       rotateAnim = new RotateAnim(getContext(),mRotateX, mRotateY,startDegress,endDegress);
        rotateAnim.setDuration(during);
        rotateAnim.setInterpolator(new AccelerateInterpolator());
        // fillAfter holds the end angle, so the figure stays put between one swing ending and the
        // next starting.
        rotateAnim.setFillAfter(true);
        rotateAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                mPersonAnimTime ++;
                // The reveal starts only once, after the first swing.
                if (mPersonAnimTime == 1){
                    //执行完第一个动画时执行属性动画
                    valueAnim();
                }
                if (isCirculation){
                    if (mPersonAnimTime < PERSION_ANIM_SUM){
                        if (mPersonAnimTime % 2 != 0 ){
                            mStartRotateDegress = mEndRotateDegress;
                            // Odd counts swing back and even counts swing forward, each by 40 less
                            // some SUBTRACT steps. After swing 1, 20 becomes 20-40+5 = -15; after
                            // swing 2, -15 becomes -15+40-15 = 10; after swing 3 the figure
                            // returns from 10 to 0, and the chain stops when that last swing ends.
                            mEndRotateDegress = mEndRotateDegress -40 + mPersonAnimTime * SUBTRACT;
                        }else{
                            mStartRotateDegress = mEndRotateDegress;
                            mEndRotateDegress = mEndRotateDegress + 40 - (mPersonAnimTime+1) * SUBTRACT;
                        }
                        rotatePersion(mStartRotateDegress,mEndRotateDegress,mDuring);
                    }else {
                        isCirculation = false;
                        rotatePersion(mEndRotateDegress,0,mDuring);
                    }

                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mPersion_iv.startAnimation(rotateAnim);
    }

    /**
     * 属性动画变换率
     */
    private void valueAnim(){
        // The value ends equal to the duration, so it maps onto the phase bounds in ms; the
        // default accelerate-decelerate interpolator keeps it from tracking elapsed time exactly.
        valueAnimator = ValueAnimator.ofFloat(0f,VALUE_ANIM_DURING);
        valueAnimator.setDuration((long)VALUE_ANIM_DURING);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float time = (float)animation.getAnimatedValue();
                // The value picks the phase: up to 200 widens the bubble, up to 400 widens the
                // text, and beyond that shrinks the stars. For example, 300 gives (300-200)/200 =
                // 0.5 of the text width, and 500 gives a star scale of 1.5-0.5*0.5 = 1.25.
                if (time <= VALUE_ANIM_COV_BACK_SHOW_TIME){
                    if (mBg_layout.getVisibility() != VISIBLE){
                        mBg_layout.setVisibility(VISIBLE);
                        // Read before the first resize, so it holds the laid-out full width.
                        mCovBgWidth = mBg_layout.getWidth();
                    }
                    setCovBgWidth(time / VALUE_ANIM_COV_BACK_SHOW_TIME);
                }else if (time <= VALUE_ANIM_COV_TEXT_SHOW_TIME){
                    if (mContent_layout.getVisibility() != VISIBLE){
                        mContent_layout.setVisibility(VISIBLE);
                        mCovTextWidth = mContent_layout.getWidth();
                        // Snaps the bubble to full width, since the last frame of its phase may
                        // have stopped short of 200.
                        setCovBgWidth(1);
                    }
                    setCovTextWidth((time - VALUE_ANIM_COV_BACK_SHOW_TIME) / VALUE_ANIM_COV_BACK_SHOW_TIME);
                }else{
                    if (mStarLayout.getVisibility() != VISIBLE){
                        mStarLayout.setVisibility(VISIBLE);
                        // Likewise completes the text before the stars show.
                        setCovTextWidth(1);
                    }
                    setStartSize((time - VALUE_ANIM_COV_TEXT_SHOW_TIME) / VALUE_ANIM_COV_BACK_SHOW_TIME);
                }
            }

        });
        valueAnimator.start();
    }

    /**
     * 设置覆盖框所占的比例
     */
    private void setCovBgWidth(float percent){
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBg_layout.getLayoutParams();
        // Percent runs from 0 to 1, giving widths from 0 up to the captured full width.
        layoutParams.width = (int)(mCovBgWidth * percent);
        mBg_layout.setLayoutParams(layoutParams);
    }
    /**
     * 设置文本所占的比例
     */
    private void setCovTextWidth(float percent){
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mContent_layout.getLayoutParams();
        layoutParams.width = (int)(mCovTextWidth * percent);
        mContent_layout.setLayoutParams(layoutParams);
    }

    private void setStartSize(float percent){
        // Linear from 1.5 at percent 0 down to 1.0 at percent 1.
        mStarLayout.setScaleY(START_SCALE_SIZE - (START_SCALE_SIZE-1) * percent);
        mStarLayout.setScaleX(START_SCALE_SIZE - (START_SCALE_SIZE-1) * percent);
    }

    /**
     * 创建动画
     */
    private static class RotateAnim extends Animation {

        /**
         * Created in initialize, which the framework calls before the first applyTransformation.
         */
        private Camera mCamera;
        private Context mContext;
        /**
         * Camera z shift reached at the end, scaled by interpolated time.
         */
        float mTransY = 1.f;
        float mScale;//每个窗口的实际密度,以密度为基准的比
        int mRotateX,mRotateY;
        int mStartDegress,mEndDegress;

        public RotateAnim(Context context,int rotateX,int rotateY,int startDegress ,int endDegress){
            mContext = context;
            mStartDegress = startDegress;
            mEndDegress = endDegress;
            mRotateX =rotateX;
            mRotateY =rotateY;
            mScale = mContext.getResources().getDisplayMetrics().density;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            mCamera = new Camera();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            final int rotatex = mRotateX;
            final int rotatey = mRotateY;
            // The angle moves linearly with interpolated time; -90 to 20 at 0.5 gives -90+110*0.5
            // = -35 degrees.
            final float degress = mStartDegress + (mEndDegress - mStartDegress) * interpolatedTime;
            final Camera camera = mCamera;
            final Matrix matrix = t.getMatrix();

            // save and restore keep the camera's state from carrying over between frames.
            camera.save();
            camera.translate(0,0,mTransY*interpolatedTime);
            // Rotating about the X axis tilts the figure toward or away from the viewer.
            camera.rotateX(degress);
            camera.getMatrix(matrix);
            camera.restore();
            float[] values = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
            //获取matrix的值
            matrix.getValues(values);
            //透视分量按屏幕密度缩放
            float scaleX = values[6] / mScale ;
            //同上
            float scaleY = values[7] / mScale;
            values[6] = scaleX;
            values[7] = scaleY;
            matrix.setValues(values);
            // Moves the pivot to (mRotateX, mRotateY), the figure's bottom-right corner, so the
            // X-axis tilt hinges on its bottom edge.
            matrix.preTranslate(-rotatex,-rotatey);
            matrix.postTranslate(rotatex,rotatey);
        }
    }

}
