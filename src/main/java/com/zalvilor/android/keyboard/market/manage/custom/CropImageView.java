/*
 * Shows a bitmap under a crop frame, lets the user drag it with one finger or pinch it with two,
 * and cuts out the framed area. setImage stores the bitmap and sets isFrist, so the next onDraw
 * lays out the image rect (mDrawableDst, starting from mDrawableSrc) and the frame
 * (mDrawableFloat) in configureBounds. Touch events then move or scale mDrawableDst while keeping
 * it over the frame, and getCropImage copies the frame region out of a view-sized render. After
 * setIsAdjust(true), touches are ignored and layout is frozen, and setBrigress crops once and
 * swaps in a copy whose pixels all get the given alpha.
 */
package com.zalvilor.android.keyboard.market.manage.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalvilor.android.keyboard.R;

public class CropImageView extends View {

    /**
     * The image being drawn; configureBounds sets its bounds from mDrawableDst on every layout
     * pass, and setDrawable sets them from mDrawableSrc.
     */
    protected Drawable mDrawable;
    /**
     * Drawn last, over the shading, with bounds equal to the crop frame.
     */
    protected Drawable mGroupDrawable;
    protected Context mContext;
    protected Bitmap mBitmap;
    private ColorMatrix mLightMatrix;
    /**
     * Pixel buffer sized to mCropBitmap, allocated on the first alpha change and reused after
     * that.
     */
    private int[] mArgb;
    private Bitmap mCanvasBitmap;
    /**
     * Taken once, on the first setBrigress call; later calls start again from it, so alpha changes
     * do not build on each other.
     */
    private Bitmap mCropBitmap;
    private Bitmap mAdjustBitmap;
    private boolean mIsAdjust;

    /**
     * Last single-finger position, used to get the delta of each move.
     */
    private float oldX = 0, oldY = 0;
    /**
     * Previous positions of pointers 0 and 1; the pinch scale is the new span divided by this
     * span, and these are cleared when only one finger is left.
     */
    private float oldX0 = 0, oldY0 = 0, oldX1 = 0, oldY1 = 0;
    // 单点
    private final int STATUS_TOUCH_SINGLE = 1;
    // 多指刚接触到屏幕
    private final int STATUS_TOUCH_MULTI_START = 2;
    // 多指在屏幕上移动
    private final int STATUS_TOUCH_MULTI_TOUCHING = 3;

    /**
     * Goes from single to multi start on the first event with two or more pointers, then to multi
     * touching on the next one; the first multi event only records positions, so scaling starts on
     * the move after it.
     */
    private int mStatus = STATUS_TOUCH_SINGLE;

    private final int defaultCropWidth = 200;
    private final int defaultCropHeight = 200;

    /**
     * A pinch result narrower or shorter than these pixel sizes is dropped.
     */
    private final int minFloatWidth = 60;
    private final int minFloatHeight = 60;
    /**
     * 剪切得到的画面宽高比
     */
    protected float floatRationWH = 0;
    /**
     * 圆形截取中央识别小圆大小
     */
    protected final int mFloatPointRadius = 0;
    /**
     * 原图高宽比
     */
    protected float mOriPicRationWH = 0f;
    /**
     * 原图大小
     */
    protected Rect mDrawableSrc = new Rect();
    /**
     * 目标矩形范围
     */
    protected Rect mDrawableDst = new Rect();
    /**
     * The crop frame in view coordinates; getCropImage copies exactly this region.
     */
    protected Rect mDrawableFloat = new Rect();
    /**
     * 是否需要重新计算边界
     */
    protected boolean isFrist = true;
    /**
     * Fills everything outside the frame; setIsAdjust switches its color.
     */
    protected Paint mPaint;

    public CropImageView(Context context) {
        super(context);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @SuppressLint("NewApi")
    protected void init(Context context) {
        // From API 11 on, the view renders in software; onDraw shades the outside of the frame
        // with a DIFFERENCE clip.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        mGroupDrawable = getResources().getDrawable(R.drawable.group);
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.choose_custom_theme_crop_back));
        mPaint.setStyle(Paint.Style.FILL);
        mContext = context;
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        // A plain View subclass clears this flag so that onDraw is called.
        setWillNotDraw(false);
    }

    /**
     * 设置要编辑的图像
     *
     * @param bitmap
     */
    public void setImage(Bitmap bitmap) {
        mBitmap = bitmap;
        mDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
        // Makes the next onDraw lay out the image and frame again for the new bitmap.
        isFrist = true;
        invalidate();
    }

    /**
     * 设置剪切得到图像的宽高比
     *
     * @param Ratio: 值为负时使用原图的宽高比
     */
    public void setRatio(float Ratio) {

        // Reads mBitmap and mDrawable, so setImage must come first, and the view must already be
        // measured, since the box is sized from getWidth and getHeight.
        if (Ratio < 0) {
            // 设置剪切模式为动态高宽比剪切
            Ratio = (float) mBitmap.getWidth() / mBitmap.getHeight();
        }

        floatRationWH = Ratio;

        int w_width, w_height, inner_w_pan, inner_h_pan;

        int width = getWidth(), height = getHeight();
        int centerx = width / 2, centery = height / 2;

        float oriPicRationWH = (float) mDrawable.getIntrinsicWidth() / mDrawable.getIntrinsicHeight();
        float viewRationWH = (float) getWidth() / getHeight();
        int w_getWidth, w_getHeight;
        // 这里先用w_width储存宽高，并取得比例（以适配不同的图像大小）
        if (oriPicRationWH > viewRationWH) {
            w_width = getWidth();
            w_height = (int) (w_width / oriPicRationWH);
        } else {
            w_height = getHeight();
            w_width = (int) (w_height * oriPicRationWH);
        }

        w_getWidth = w_width;
        w_getHeight = w_height;

        float WillViewRationWH = (float) w_width / w_height;
        inner_w_pan = 0;
        inner_h_pan = 0;
        // A positive ratio cuts the box to that shape inside the fitted image: for 1080x540 and
        // Ratio 1, 1 < 2, so the box is 540x540. A ratio of 0 keeps the fitted size.
        if (Ratio > 0) {
            // 代表要剪切的位置不一定占满整个画面 需要重新设置画框的大小
            if (Ratio > WillViewRationWH) {
                w_width = w_getWidth;
                w_height = (int) (w_width / Ratio);
            } else {
                w_height = w_getHeight;
                w_width = (int) (w_height * Ratio);
            }
        } else {
            w_width = w_getWidth;
            w_height = w_getHeight;
        }

        int left, right, top, bottom;
        left = centerx - (w_width - inner_w_pan) / 2;
        top = centery - (w_height - inner_h_pan) / 2;
        right = centerx + (w_width - inner_w_pan) / 2;
        bottom = centery + (w_height - inner_h_pan) / 2;
        // Centered in the view. While isFrist is true, the next onDraw replaces this frame in
        // configureBounds, so it lasts only when layout has already run.
        mDrawableFloat.set(left, top, right, bottom);
        // 设置浮动范围
        mDrawableFloat.inset(dipTopx(getContext(), 0), dipTopx(getContext(), 0));

        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mIsAdjust) {
            // Returning false in adjust mode leaves the gesture unconsumed.
            return false;
        }
        if (event.getPointerCount() > 1) {
            if (mStatus == STATUS_TOUCH_SINGLE) {
                mStatus = STATUS_TOUCH_MULTI_START;
                oldX0 = event.getX(0);
                oldY0 = event.getY(0);
                oldX1 = event.getX(1);
                oldY1 = event.getY(1);
            } else if (mStatus == STATUS_TOUCH_MULTI_START) {
                mStatus = STATUS_TOUCH_MULTI_TOUCHING;
            }
        } else {
            // Going back to one finger re-anchors oldX/oldY at the finger that is left, so the
            // next drag does not jump.
            if (mStatus == STATUS_TOUCH_MULTI_START || mStatus == STATUS_TOUCH_MULTI_TOUCHING) {
                oldX0 = 0;
                oldY0 = 0;
                oldX1 = 0;
                oldY1 = 0;
                oldX = event.getX();
                oldY = event.getY();
            }
            mStatus = STATUS_TOUCH_SINGLE;
        }

        // getAction is not masked, so pointer down and up events fall through to default.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            oldX = event.getX();
            oldY = event.getY();
            break;
        case MotionEvent.ACTION_UP:
            // On lift, the frame is pushed back inside mDrawableSrc.
            checkBounds();
            break;
        case MotionEvent.ACTION_MOVE:
            if (mStatus == STATUS_TOUCH_MULTI_TOUCHING) {
                float newx_0 = event.getX(0);
                float newy_0 = event.getY(0);
                float newx_1 = event.getX(1);
                float newy_1 = event.getY(1);

                float oldWidth = Math.abs(oldX1 - oldX0);
                float oldHeight = Math.abs(oldY1 - oldY0);
                float newWidth = Math.abs(newx_1 - newx_0);
                float newHeight = Math.abs(newy_1 - newy_0);

                // Skips the move when both pointers are at the same spot.
                if (newWidth + newHeight <= 0)
                    break;

                int centerx = mDrawableDst.centerX();
                int centery = mDrawableDst.centerY();
                int w_width;
                int w_height;
                double ration;
                // mOriPicRationWH is height over width, set in configureBounds; the scale follows
                // whichever span changed more, e.g. a width span going from 200 to 300 gives 1.5,
                // so a 1080x540 image (0.5) becomes 1620x810.
                if (mOriPicRationWH > 0) {
                    boolean isDependHeight = Math.abs(newHeight - oldHeight) > Math.abs(newWidth - oldWidth);
                    if (isDependHeight) {
                        ration = newHeight / oldHeight;
                    } else {
                        ration = newWidth / oldWidth;
                    }
                    w_width = (int) (mDrawableDst.width() * ration);
                    w_height = (int) (w_width * mOriPicRationWH);
                    // Keeps the image at least as large as the frame; e.g. with a 540x540 frame, a
                    // width of 500 becomes 540 (height 270), then the height of 270 becomes 540
                    // and the width 1080.
                    if (w_width <= mDrawableFloat.width()) {
                        w_width = mDrawableFloat.width();
                        w_height = (int) (w_width * mOriPicRationWH);
                    }
                    if (w_height <= mDrawableFloat.height()) {
                        w_height = mDrawableFloat.height();
                        w_width = (int) (w_height / mOriPicRationWH);
                    }
                } else {
                    // Without a known aspect, both sides scale by the change in the diagonal of
                    // the two-finger span.
                    ration = Math.sqrt(newWidth * newWidth + newHeight * newHeight)
                            / Math.sqrt(oldWidth * oldWidth + oldHeight * oldHeight);

                    w_width = (int) (mDrawableDst.width() * ration);
                    w_height = (int) (mDrawableDst.height() * ration);
                }

                // Scales around the current image center.
                int left = centerx - w_width / 2;
                int top = centery - w_height / 2;
                int right = centerx + w_width / 2;
                int bottom = centery + w_height / 2;

                int changex;
                // 限制
                if (left >= mDrawableFloat.left) {
                    changex = left - mDrawableFloat.left;
                    left = mDrawableFloat.left;
                    right = right - changex;
                }

                if (top >= mDrawableFloat.top) {
                    changex = top - mDrawableFloat.top;
                    top = mDrawableFloat.top;
                    bottom = bottom - changex;
                }

                if (right <= mDrawableFloat.right) {
                    changex = right - mDrawableFloat.right;
                    right = mDrawableFloat.right;
                    left = left - changex;
                }

                if (bottom <= mDrawableFloat.bottom) {
                    changex = bottom - mDrawableFloat.bottom;
                    bottom = mDrawableFloat.bottom;
                    top = top - changex;
                }

                if (Math.abs(right - left) < minFloatWidth || Math.abs(bottom - top) < minFloatHeight) {
                    // Returns without updating the stored span, so the next move is measured
                    // against the last accepted one.
                    return true;
                }

                mDrawableDst.set(left, top, right, bottom);
                invalidate();

                // Stores the current span so the next move scales from here.
                oldX0 = newx_0;
                oldY0 = newy_0;
                oldX1 = newx_1;
                oldY1 = newy_1;

            } else if (mStatus == STATUS_TOUCH_SINGLE) {

                int dx = (int) (event.getX() - oldX);
                int dy = (int) (event.getY() - oldY);

                // Updated before clamping, so any part of a drag that is clamped away is dropped,
                // not carried over.
                oldX = event.getX();
                oldY = event.getY();

                // 考虑上下左右4个边框
                if (dx == 0 && dy == 0) {
                    break;
                }

                // Clamps so the image edge does not cross into the frame; e.g. bounds.left 250, dx
                // 40, frame left 270 gives 290 ≥ 270, so dx becomes 20. getBounds reflects
                // mDrawableDst from the last draw.
                if (mDrawable.getBounds().left + dx >= mDrawableFloat.left && dx >= 0) {
                    dx = mDrawableFloat.left - mDrawable.getBounds().left;
                }

                if (mDrawable.getBounds().right + dx <= mDrawableFloat.right && dx <= 0) {
                    dx = mDrawableFloat.right - mDrawable.getBounds().right;
                }

                if (mDrawableFloat.top <= mDrawable.getBounds().top + dy && dy >= 0) {
                    dy = mDrawableFloat.top - mDrawable.getBounds().top;
                }

                if (mDrawableFloat.bottom >= mDrawable.getBounds().bottom + dy && dy <= 0) {
                    dy = mDrawableFloat.bottom - mDrawable.getBounds().bottom;
                }

                mDrawableDst.offset(dx, dy);
                // Keeps left ≤ right and top ≤ bottom after the offset.
                mDrawableDst.sort();
                invalidate();
            }
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * Runs on every draw: the first pass after setImage computes the image rect and the frame, and
     * each pass reapplies both as drawable bounds.
     */
    protected void configureBounds() {

        if (isFrist) {

            mOriPicRationWH = (float) mDrawable.getIntrinsicHeight() / mDrawable.getIntrinsicWidth();

            // Fills the view width unless the image would then be shorter than the frame; e.g. a
            // 2000x1000 image on 1080 width gives 540, and a 1080-tall frame instead gives h 1080
            // and w 2160, centered at left -540.
            int d_h = (int) (getWidth() * mOriPicRationWH);

            int w, h;
            if (d_h > mDrawableFloat.height()) {
                w = getWidth();
                h = d_h;
            } else {
                // 有裁剪框大小决定源图片大小
                h = mDrawableFloat.height();
                w = (int) (h / mOriPicRationWH);
            }

            int left = (getWidth() - w) / 2;
            int top = (getHeight() - h) / 2;
            int right = left + w;
            int bottom = top + h;
            mDrawableSrc.set(left, top, right, bottom);

            int hPan = dipTopx(getContext(), 0);
            mDrawableSrc.inset(hPan, hPan);

            mDrawableDst.set(mDrawableSrc);

            // 设置目标剪切框的大小
            if (floatRationWH != 0) {

                int width = getWidth(), height = getHeight();
                int centerx = width / 2, centery = height / 2;

                int tempW_width, tempW_height, tempLeft, tempTop, tempRight, tempBottom;

                tempW_width = w
                        - getResources().getDimensionPixelSize(R.dimen.create_theme_crop_theme_item_size) * 2;
                tempW_height = (int) (tempW_width / floatRationWH);
                tempLeft = centerx - tempW_width / 2;
                tempTop = centery - tempW_height / 2;
                tempRight = centerx + tempW_width / 2;
                tempBottom = centery + tempW_height / 2;

                mDrawableFloat.set(tempLeft, tempTop, tempRight, tempBottom);
                // 设置浮动范围
                mDrawableFloat.inset(dipTopx(getContext(), 0), dipTopx(getContext(), 0));
            } else {
                // Without a ratio, the frame is the image rect itself.
                mDrawableFloat.set(left + hPan, top + hPan, right - hPan, bottom - hPan);
            }

            // Later draws skip this block, so drags and pinches kept in mDrawableDst survive
            // redraws.
            isFrist = false;
        }

        mDrawable.setBounds(mDrawableDst);
        mGroupDrawable.setBounds(mDrawableFloat);

    }

    /**
     * Moves the frame, without resizing it, back inside mDrawableSrc; the right and bottom checks
     * run after left and top, so they win when the frame is larger than the image.
     */
    protected void checkBounds() {
        int left = mDrawableFloat.left;
        int top = mDrawableFloat.top;
        boolean changed = false;
        // 边界检查
        if (mDrawableFloat.left < mDrawableSrc.left) {
            left = mDrawableSrc.left;
            changed = true;
        }

        if (mDrawableFloat.top < mDrawableSrc.top) {
            top = mDrawableSrc.top;
            changed = true;
        }

        if (mDrawableFloat.right > mDrawableSrc.right) {
            left = mDrawableSrc.right - mDrawableFloat.width();
            changed = true;
        }

        if (mDrawableFloat.bottom > mDrawableSrc.bottom) {
            top = mDrawableSrc.bottom - mDrawableFloat.height();
            changed = true;
        }

        mDrawableFloat.offsetTo(left, top);

        if (mDrawableFloat.width() / mDrawableFloat.height() != floatRationWH) {
            changed = true;
            if (mDrawableFloat.width() == mDrawableSrc.width()) {
                int _height = (int) (mDrawableFloat.width() / floatRationWH);
                int _left = left;
                if (mDrawableFloat.right > mDrawableSrc.right) {
                    _left = mDrawableSrc.right - mDrawableFloat.width();
                    changed = true;
                }
            } else if (floatRationWH < 0) {

            }
        }

        // Redraws only on change; this is also called from onDraw, where an unconditional
        // invalidate would redraw without end.
        if (changed) {
            invalidate();
        }
    }

    /**
     * 取得剪切后的图片
     *
     * @return bitmap 剪切后的bitmap
     */
    public Bitmap getCropImage() {
        // Only the drawable is painted into this bitmap, so the black background, shading and
        // frame from onDraw are not part of the crop, and areas it does not cover stay
        // transparent.
        Bitmap tmpBitmap_1 = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas_1 = new Canvas(tmpBitmap_1);

        if (mDrawable == null) {
            return tmpBitmap_1;
        }

        // If drawing throws, the view-sized bitmap is returned uncropped.
        try {
            mDrawable.draw(canvas_1);
        } catch (Throwable e) {
            return tmpBitmap_1;
        }

        // The width is the frame height times the ratio, e.g. 540 × 1.0 gives 540x540.
        Bitmap tmp = Bitmap.createBitmap(tmpBitmap_1, mDrawableFloat.left, mDrawableFloat.top,
                (int) (mDrawableFloat.height() * floatRationWH), mDrawableFloat.height());

        // createBitmap can return its source bitmap, which must not be recycled then.
        if (tmp != tmpBitmap_1) {
            tmpBitmap_1.recycle();
        }

        return tmp;

    }

    public int dipTopx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel, e.g. 10dp at density 3 gives 30.5, which becomes 30.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (mDrawable == null || mDrawable.getIntrinsicWidth() == 0 || mDrawable.getIntrinsicHeight() == 0) {
            return; // nothing to draw (empty bounds)
        }

        if (mDrawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) mDrawable).getBitmap();

            // 位图为空或已回收时不绘制
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
        }

        if (!mIsAdjust) {
            // 处理画框大小和边界
            configureBounds();
            // Skipped in adjust mode, so the layout stays as it was when adjusting began.
            checkBounds();
        }

        // 画出黑色背景
        canvas.drawColor(0xFF000000);

        // 画图片
        mDrawable.draw(canvas);

        // 画出框外灰影
        int sc = canvas.save();

        // Clips to everything outside the frame so drawPaint shades only that; restoring the clip
        // lets mGroupDrawable draw unclipped.
        canvas.clipRect(mDrawableFloat, Region.Op.DIFFERENCE);
        canvas.drawPaint(mPaint);
        canvas.restoreToCount(sc);

        // 画出边框和小圆
        mGroupDrawable.draw(canvas);
    }

    public void setIsAdjust(boolean isAdjust) {
        if (isAdjust) {
            // Adjust mode shades the outside of the frame with a different color.
            mPaint.setColor(getResources().getColor(R.color.choose_custom_theme_choose_back));
        } else {
            mPaint.setColor(getResources().getColor(R.color.choose_custom_theme_crop_back));
        }
        this.mIsAdjust = isAdjust;
        invalidate();
    }

    public void setBrigress(int per) {
        if (mLightMatrix == null) {
            mLightMatrix = new ColorMatrix();
        }

        if (mCropBitmap == null) {
            mCropBitmap = getCropImage();
        }

        changeBitmapBrigress(per);
    }

    private void changeBitmapBrigress(int per) {
        if (mCanvasBitmap == null) {
            // On the first call, src and dst become the very same Rect object as the frame, so the
            // new drawable sits exactly on the frame and later changes to one of them affect all
            // three.
            mDrawableDst = mDrawableFloat;
            mDrawableSrc = mDrawableFloat;
            mArgb = new int[mCropBitmap.getWidth() * mCropBitmap.getHeight()];
        }
        // Re-reads from the unchanged crop every call.
        mCropBitmap.getPixels(mArgb, 0, mCropBitmap.getWidth(), 0, 0, mCropBitmap.getWidth(),
                mCropBitmap.getHeight());

        for (int i = 0; i < mArgb.length; i++) {
            int number = per; // 透明度
            // Replaces the alpha byte and keeps the RGB; per should be 0..255, e.g. 128 turns
            // 0xFF336699 into 0x80336699.
            mArgb[i] = (number << 24) | (mArgb[i] & 0x00FFFFFF);
        }
        mCanvasBitmap = Bitmap.createBitmap(mArgb, mCropBitmap.getWidth(), mCropBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        mAdjustBitmap = mCanvasBitmap;
        setDrawable(mAdjustBitmap);
    }

    public void setDrawable(Bitmap bitmap) {
        mDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
        // Placed on mDrawableSrc, which after the first alpha change is the frame.
        mDrawable.setBounds(mDrawableSrc);
        invalidate();
    }
}
