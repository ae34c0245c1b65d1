/*
 * Builds a rating dialog that stays open on outside taps, sized from the screen width, with a
 * RateLayoutView as its content. Builder.create must run first, because the listener setters and
 * starAnim all use the content it inflates. starAnim forwards to the content after a fixed delay
 * on the application's global handler.
 */
package com.zalvilor.android.keyboard.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.utils.ScreenUtils;
import com.zalvilor.android.keyboard.view.dialog.RateLayoutView;

public class RateDialog extends Dialog {
	private static final int DIALOG_ANIM_DELAY_TIME = 400;
	/**
	 * False, so a tap outside the dialog does not dismiss it.
	 */
	private static final boolean CANCANCEL_OUTSIDE = false;
	/** 评分对话框宽度占屏幕的百分比 */
	private static final float DIALOG_IMAGE_PERCENT = 0.8888889f;
	private static final float DIALOG_WIDTH_HEIGHT_PERCENT = 0.7875f;

	public RateDialog(Context context) {
		super(context);
	}
	
	public RateDialog(Context context, int theme) {
		super(context, theme);
	}

	protected RateDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	public static class Builder {
		private RateLayoutView mContent;
		RateDialog mDialog;

		/**
		 * The width is the screen width times DIALOG_IMAGE_PERCENT, truncated, and the height is
		 * that width times 0.7875. For a 1080 px screen: 960 by 756.
		 */
		public RateDialog create(Context context) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final RateDialog dialog = new RateDialog(context, R.style.market_item_detail_dialog);
			
			dialog.setCanceledOnTouchOutside(CANCANCEL_OUTSIDE);
			mDialog = dialog;
			mContent = (RateLayoutView) inflater.inflate(R.layout.market_ratelayout, null);
			
			int imageWidth = (int) (ScreenUtils.getScreenWidth(context) * DIALOG_IMAGE_PERCENT);
			int dialogHeight = (int) (imageWidth * DIALOG_WIDTH_HEIGHT_PERCENT);
			mDialog.setContentView(mContent, new ViewGroup.LayoutParams(imageWidth, dialogHeight));
			return dialog;
		}
		/**
		 * The animation starts DIALOG_ANIM_DELAY_TIME ms later on the global handler, not during
		 * this call.
		 */
		public void starAnim() {
			ImeApplication.getInstance().getGloableHandler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mContent.starAnim();
				}
			}, DIALOG_ANIM_DELAY_TIME);
		}
		public void setLaterOnClickListener(View.OnClickListener laterOnClickListener) {
			mContent.setLaterOnClickListener(laterOnClickListener);
		}
		public void setRateOnClickListener(View.OnClickListener rateOnClickListener) {
			mContent.setRateOnClickListener(rateOnClickListener);
		}

	}
}
