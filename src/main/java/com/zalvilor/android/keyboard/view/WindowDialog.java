/*
 * Shows one shared full-screen overlay window with a hint card whose slide-button image plays
 * alternating frame animations until the window is dismissed. getWindowDialogInstance creates the
 * single instance lazily. show adds the window and registers a receiver for system dialog close
 * broadcasts. After a short delay it reveals the card and starts the animation loop. The window is
 * closed by the card's button, by a touch outside the card or any key event reported by
 * WindowDialogContent, or by the home key broadcast, and all of these run through remove. The
 * flags isFirst and isAlreadyRemove keep add and remove paired.
 */
package com.zalvilor.android.keyboard.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.common.StringUtils;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.utils.ScreenUtils;

import java.util.Locale;

public class WindowDialog implements WindowDialogContent.onOutSideRemove {
    private static final int ANIMATION_TIME = 800;
    private static final int DELAY_TIME = 300;
    private Context mContext;
    private WindowManager mWindowManager;
    private WindowDialogContent mView;
    private WindowManager.LayoutParams mParams;
    private ImageView mImageView;
    private TextView mTitle;
    private TextView mCountryName;
    private TextView mMessage;
    private RelativeLayout mContent_view;
    /**
     * Flipped on each animation step to choose which of the two animations plays next.
     */
    private boolean isPositive;

    /**
     * Set by remove to stop the animation loop at its next scheduled step.
     */
    private boolean isNeedRemove;

    /**
     * True while the window is not shown; show only acts when it is set.
     */
    private boolean isFirst = true;

    /**
     * Guards remove so that the view is removed and the receiver unregistered at most once per
     * show.
     */
    private boolean isAlreadyRemove;

    final String SYSTEM_DIALOG_REASON_KEY = "reason";
    final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static WindowDialog mWindowDialog;

    private static final float DEFAULT_SCREEN_DENSITY = 2.0f;
    private static final float LARGE_FONT_SIZE = 41.0f;
    private static final int MESSAGE_LENGTH = 93;
    private float CONTENT_SCALE;
    private float SCALE;

    private WindowDialog() {
        mContext = ImeApplication.getInstance();
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mParams = new WindowManager.LayoutParams();
        mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.format = PixelFormat.RGBA_8888;
        mView = (WindowDialogContent) LayoutInflater.from(mContext).inflate(R.layout.window_dialog, null);
        mImageView = (ImageView) mView.findViewById(R.id.slide_button);
        mCountryName = (TextView) mView.findViewById(R.id.county_text);
        mTitle = (TextView) mView.findViewById(R.id.title);
        mMessage = (TextView) mView.findViewById(R.id.message_text);
        mMessage.setText(StringUtils.replaceColorkeyFromString(mContext, mContext.getResources().getString(R.string.window_dialog_third)));
        mTitle.setText(StringUtils.replaceColorkeyFromString(mContext, mContext.getResources().getString(R.string.window_dialog_title)));
        // The threshold is 41 pixels at density 2, scaled to the device: at density 3 a title of
        // 61.5 pixels or less is set to 18 sp.
        if (mTitle.getTextSize() <= (LARGE_FONT_SIZE * (mContext.getResources().getDisplayMetrics().density))/ DEFAULT_SCREEN_DENSITY) {
            mTitle.setTextSize(18);
        }
        int strlength = mContext.getResources().getString(R.string.window_dialog_third).length();
        mContent_view = (RelativeLayout) mView.findViewById(R.id.content_view);
        int w = ScreenUtils.getScreenWidth(mContext);
        // For a 1080 pixel wide screen, a long message gives a 900 by 900 card, and a short one
        // gives 840 wide by 840 × 620 / 700 = 744 high.
        if(strlength > MESSAGE_LENGTH ){
            CONTENT_SCALE = 600f/720f;
            SCALE = 1.0f ;
        }else{
            CONTENT_SCALE = 560f/720f;
            SCALE= 620f/700f;
        }
        int width = (int) (w*CONTENT_SCALE);
        int height = (int)(width*SCALE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContent_view.getLayoutParams();
        params.width = width;
        params.height = height;
        mContent_view.setLayoutParams(params);
        // Hidden until the delayed task in show reveals it.
        mContent_view.setVisibility(View.GONE);
        TextView beture = (TextView) mView.findViewById(R.id.beture_buttton);
        beture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remove();
            }
        });

        Locale locale = mContext.getResources().getConfiguration().locale;

        mView.setOutSideListener(this);
        mView.setOutSideFinish(true);
    }

    /**
     * Created on first use and kept until releaseWindowDialogInstance clears it.
     */
    public static WindowDialog getWindowDialogInstance() {
        if (mWindowDialog == null) {
            mWindowDialog = new WindowDialog();
        }
        return mWindowDialog;
    }

    public static void releaseWindowDialogInstance() {
        if (mWindowDialog != null) {
            mWindowDialog.releaseDrawable();
            mWindowDialog = null;
        }
    }

    /**
     * Bound to the looper of the thread that creates the dialog, so the delayed tasks run on that
     * thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Plays one animation, then schedules itself again after ANIMATION_TIME, and keeps alternating
     * between the two images until isNeedRemove is set.
     */
    private void starAnim() {
        if (isPositive) {
            mImageView.setImageResource(R.drawable.slide_button_anim_negative);
            AnimationDrawable ad = (AnimationDrawable) mImageView.getDrawable();
            ad.start();
        } else {
            mImageView.setImageResource(R.drawable.slide_button_anim_positive);
            AnimationDrawable ad = (AnimationDrawable) mImageView.getDrawable();
            ad.start();
        }
        isPositive = !isPositive;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isNeedRemove) {
                    starAnim();
                }
            }
        }, ANIMATION_TIME);
    }

    /**
     * Calls made while the window is already shown are ignored.
     */
    public void show() {
        if (isFirst) {
            isNeedRemove = false;
            isFirst = false;
            isAlreadyRemove = false;
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            mContext.registerReceiver(mBroadcastReceiver, intentFilter);
            mWindowManager.addView(mView, mParams);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mContent_view.setVisibility(View.VISIBLE);
                    starAnim();
                }
            }, DELAY_TIME);
        }
    }

    /**
     * Resets isFirst so that the next show adds the window again.
     */
    private void remove() {
        if (mBroadcastReceiver != null) {
            if (!isAlreadyRemove) {
                isAlreadyRemove = true;
                isFirst = true;
                isNeedRemove = true;
                mWindowManager.removeView(mView);
                mContext.unregisterReceiver(mBroadcastReceiver);
            }
        }
    }

    @Override
    public void onRemove() {
        remove();
    }

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only a close-system-dialogs broadcast whose reason extra is the home key closes the
            // window.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null) {
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        if (mWindowManager != null && mView != null) {
                            WindowDialog.this.remove();
                        }
                    }
                }
            }
        }
    };

    /**
     * Clears both the image and the background drawable of the slide button.
     */
    public void releaseDrawable(){
        mImageView.setImageDrawable(null);
        mImageView.setBackground(null);
    }
}
