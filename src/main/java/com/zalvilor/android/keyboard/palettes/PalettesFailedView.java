/*
 * Shows a palette error page made of an image, a message and a refresh button inside a card. The
 * child views are looked up once inflation ends. Each setter returns the view itself so calls can
 * be chained, and none may run before onFinishInflate, because the child fields stay null until
 * then. resetViewParams rescales the image, margins, button and text in proportion to the current
 * keyboard height against a 181dp reference height, using the percent constants and
 * computeScaleDimen.
 */
package com.zalvilor.android.keyboard.palettes;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.utils.ScreenUtils;

/**
 * For failed pages of the palettes
 */
public class PalettesFailedView extends RelativeLayout {

    /**
     * Reference keyboard height in pixels for the application's display. All scaling divides by
     * it, so at this height every size equals its design value.
     */
    private static final float DEFAULT_KEYBOARD_HEIGHT = ScreenUtils.dip2px(ImeApplication.getInstance(),
            181);
    /**
     * Image height as a fraction of the reference height. Multiplied by the current height it
     * gives 76dp at the reference size, and 152dp when the keyboard is twice as tall.
     */
    private static final float FAILED_IMAGE_HEIGHT_PERCENT = ScreenUtils.dip2px(ImeApplication.getInstance(),
            76) / DEFAULT_KEYBOARD_HEIGHT;
    /**
     * Same ratio for the image width, giving 169dp at the reference height.
     */
    private static final float FAILED_IMAGE_WIDTH_PERCENT = ScreenUtils.dip2px(ImeApplication.getInstance(),
            169) / DEFAULT_KEYBOARD_HEIGHT;
    /**
     * 14 divided by the reference height, so the text size is 14 at that height and scales with
     * the keyboard. Example: a keyboard 1.5 times the reference height gives 21.
     */
    private static final float FAILED_TEXT_SIZE_PERCENT = 14 / DEFAULT_KEYBOARD_HEIGHT;

    private TextView mFailedContent;
    private ImageView mFailedImage;
    private Button mFailedRefreshBtn;
    private CardView mFailedRefreshBtnParent;
    private RelativeLayout mContentContainer;

    public PalettesFailedView(Context context) {
        this(context, null);
    }

    public PalettesFailedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PalettesFailedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Binds the children by id. An id missing from the inflated layout leaves its field null, and
     * the setter that uses it then throws.
     */
    private void init() {
        mFailedRefreshBtnParent = (CardView) findViewById(R.id.failed_refresh_parent);
        mFailedImage = (ImageView) findViewById(R.id.palettes_failed_image);
        mFailedContent = (TextView) findViewById(R.id.palettes_load_failed_content);
        mFailedRefreshBtn = (Button) findViewById(R.id.gif_load_failed_refresh);
        mContentContainer = (RelativeLayout) findViewById(R.id.palettes_content_container);
    }

    /**
     * Children exist only once inflation finishes, so the lookup is done here rather than in the
     * constructors.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    public PalettesFailedView setFailedContent(String failedContent) {
        mFailedContent.setText(failedContent);
        return this;
    }

    public PalettesFailedView setFailedImage(int resId) {
        mFailedImage.setImageResource(resId);
        return this;
    }

    /**
     * Takes a View visibility constant such as View.GONE and applies it to the card.
     */
    public PalettesFailedView setRefreshVisible(int isVisible) {
        mFailedRefreshBtnParent.setVisibility(isVisible);
        return this;
    }

    /**
     * Registering a listener also makes the card and the button visible, which undoes an earlier
     * setRefreshVisible(View.GONE).
     */
    public PalettesFailedView setRefreshListener(OnClickListener listener) {
        mFailedRefreshBtnParent.setVisibility(View.VISIBLE);
        mFailedRefreshBtn.setVisibility(View.VISIBLE);
        mFailedRefreshBtn.setOnClickListener(listener);
        return this;
    }

    public PalettesFailedView setFailedTextColor(int textColor) {
        mFailedContent.setTextColor(textColor);
        return this;
    }

    /**
     * Edits the existing layout params in place. The casts assume the image, the text container
     * and the card have a RelativeLayout parent and the button a FrameLayout parent; any other
     * parent throws ClassCastException.
     */
    public PalettesFailedView resetViewParams() {
        int currentKeyboardHeight = ScreenUtils.computeKeyboardHeight(this);
        RelativeLayout.LayoutParams failedImageParams
                = (RelativeLayout.LayoutParams) mFailedImage.getLayoutParams();
        // Margins and button size come from dimension resources scaled by computeScaleDimen.
        failedImageParams.topMargin = computeScaleDimen(R.dimen.gif_fail_image_margin_top);
        failedImageParams.height = (int) (currentKeyboardHeight * FAILED_IMAGE_HEIGHT_PERCENT);
        failedImageParams.width = (int) (currentKeyboardHeight * FAILED_IMAGE_WIDTH_PERCENT);

        RelativeLayout.LayoutParams textParams =
                (RelativeLayout.LayoutParams) mContentContainer.getLayoutParams();
        textParams.topMargin = computeScaleDimen(R.dimen.gif_fail_text_image_distance);
        // The same truncated size is used for the message here and for the refresh button text
        // below.
        mFailedContent.setTextSize((int) (currentKeyboardHeight * FAILED_TEXT_SIZE_PERCENT));

        FrameLayout.LayoutParams buttonParams
                = (FrameLayout.LayoutParams) mFailedRefreshBtn.getLayoutParams();
        buttonParams.width = computeScaleDimen(R.dimen.gif_refresh_width);
        buttonParams.height = computeScaleDimen(R.dimen.gif_refresh_button_width);
        mFailedRefreshBtn.setTextSize((int) (currentKeyboardHeight * FAILED_TEXT_SIZE_PERCENT));

        RelativeLayout.LayoutParams viewParams
                = (RelativeLayout.LayoutParams) mFailedRefreshBtnParent.getLayoutParams();
        viewParams.leftMargin = computeScaleDimen(R.dimen.gif_card_view_margin_left);
        return this;
    }

    /**
     * Scales a dimension resource, read in pixels, by current height over reference height, then
     * truncates. Example: a 20px dimension with a keyboard 1.5 times the reference height gives
     * 30. The keyboard height is recomputed on every call.
     */
    private int computeScaleDimen(int dimen) {
        return (int) (ScreenUtils.computeKeyboardHeight(this)
                * getResources().getDimension(dimen) / DEFAULT_KEYBOARD_HEIGHT);
    }
}
