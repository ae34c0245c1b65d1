/*
 * Builds three setup-guide pages once, each inflated from its own layout with text and image sized
 * for the device, and serves them to a ViewPager that seems endless. Every pager position maps
 * onto one of the three shared views, so the same view objects are re-attached as the user swipes.
 * After releaseMemory drops the page list, the adapter can no longer produce pages.
 */
package com.android.inputmethod.latin.setup;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvilor.android.keyboard.utils.PhoneUtil;
import com.zalvilor.android.keyboard.utils.ScreenUtils;
import com.zalvilor.android.keyboard.R;

import java.util.ArrayList;
import java.util.List;

public class SetupLoopImageAdapter extends PagerAdapter {

    /**
     * the images show on the viewpager.
     */
    private List<View> mSetupLoopImages = new ArrayList<>();

    private static final float DEFAULT_SCREEN_DENSITY = 2.0F;
    private static final float LARGE_FONT_SIZE = 41.0F;
    private static final float LOOP_IMAGE_PERCENT = 0.5833333F;
    private static final float SMALL_IMAGE_PERCENT = 0.5277778F;

    public SetupLoopImageAdapter(Context context) {
        // Pages are kept in step order; instantiateItem indexes this list by position modulo its
        // size.
        mSetupLoopImages.add(resetViewParams(R.layout.setup_one_item, context,
                R.drawable.icon_setup_guide_step1));
        mSetupLoopImages.add(resetViewParams(R.layout.setup_two_item, context,
                R.drawable.icon_setup_guide_step2));
        mSetupLoopImages.add(resetViewParams(R.layout.setup_three_item, context,
                R.drawable.icon_setup_guide_step3));
    }

    private View resetViewParams(int layoutID, Context context, int bitmapID) {
        View view = View.inflate(context, layoutID, null);
        // setup loop image
        ImageView loopImage = (ImageView) view.findViewById(R.id.setup_loop_image);
        TextView setupLargeText = (TextView) view.findViewById(R.id.setup_large_text);
        TextView setupSmallText = (TextView) view.findViewById(R.id.setup_small_text);
        // The bottom text view may be absent from a layout, so it is null-checked before each use.
        TextView setupBottomText = (TextView) view.findViewById(R.id.setup_bottom_text);

        // 当手机中字体较大时，设置页大字体比例需要降低，防止被遮挡。
        if (setupSmallText.getTextSize() >= LARGE_FONT_SIZE * context.getResources()
                .getDisplayMetrics().density / DEFAULT_SCREEN_DENSITY) {
            // The threshold is 41 px at density 2 and scales with density, for example 61.5 px at
            // density 3. The new sizes passed to setTextSize are in sp.
            setupLargeText.setTextSize(32);
            setupSmallText.setTextSize(14);
            if(setupBottomText != null){
                setupBottomText.setTextSize(14);
            }
        }
        // 小屏幕下，字体尺寸下降。
        if (PhoneUtil.isSmallPhone()) {
            // This runs after the large-font step, so on small phones these sizes win. Only the
            // height is set here: a 720 px wide screen gives 380.
            loopImage.getLayoutParams().height = (int) (SMALL_IMAGE_PERCENT * ScreenUtils
                    .getScreenWidth(context));
            setupLargeText.setTextSize(25);
            setupSmallText.setTextSize(14);
            if(setupBottomText != null){
                setupBottomText.setTextSize(14);
            }
        } else {
            // Other phones fill the screen width and keep the image at 0.5833333 of it, so a 1080
            // px wide screen gives 629.
            loopImage.getLayoutParams().width = ScreenUtils.getScreenWidth(context);
            loopImage.getLayoutParams().height = (int) (LOOP_IMAGE_PERCENT * ScreenUtils
                    .getScreenWidth(context));
        }
        Glide.with(context).load(bitmapID).asBitmap().into(loopImage);
        return view;
    }

    public void releaseMemory() {
        if (mSetupLoopImages != null) {
            mSetupLoopImages.clear();
            mSetupLoopImages = null;
        }
    }

    @Override
    public int getCount() {
        // The huge count lets the user keep swiping, and positions wrap onto the three pages.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so the check is by identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Position 7 maps to 1, the second page. The negative branch only matters for a negative
        // position.
        int newPosition = position % mSetupLoopImages.size();
        if (newPosition < 0) {
            newPosition = newPosition + mSetupLoopImages.size();
        }
        View view = mSetupLoopImages.get(newPosition);
        ViewParent vp = view.getParent();
        // A shared view may still be attached from an earlier position, and addView throws if the
        // child already has a parent.
        if (vp != null) {
            ViewGroup parent = (ViewGroup) vp;
            parent.removeView(view);
        }
        container.addView(view);
        return view;
    }

    /**
     * Nothing is removed here because the same view may already be re-added for a neighbouring
     * position. instantiateItem detaches it instead.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Warning：不要在这里调用removeView
    }
}
