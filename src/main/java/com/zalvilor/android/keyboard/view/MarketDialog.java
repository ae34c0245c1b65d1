/*
 * Builds the detail dialog for one market item: its name, a preview image sized from the screen
 * width, and one button whose label, colors and elevation follow the item's download state.
 * Builder.create inflates the layout, keeps its views in fields, picks the color and progress
 * drawable by tab index, and loads the preview with Glide. The first create call caches the
 * dialog, so later calls return it unchanged. setBaseInfo must come before create, because create
 * reads the info at once. setDownloadText and setProgressValue only post view updates once the
 * dialog exists.
 */
package com.zalvilor.android.keyboard.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.BaseInfo;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.market.ColorCenterTabAdapter;
import com.zalvilor.android.keyboard.utils.ScreenUtils;
import com.zalvilor.android.keyboard.utils.ViewUtils;

/**
 * The dialog class itself only passes the theme to Dialog; all setup and state updates live in
 * Builder.
 */
public class MarketDialog extends Dialog {

	/** 市场详情大图占详情dialog的百分比 */
	private static final float DIALOG_IMAGE_PERCENT = 0.84444445f;
	/** 边界外扩的image宽度 */
	private static final float BOUND_WIDTH = 96f;

	public MarketDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * The views from the inflated layout are kept in fields so that later state updates can reach
	 * them. A Builder backs at most one dialog, because create returns the cached mDialog.
	 */
	public static class Builder {
		private Context mContext = null;
		private String mTitleName = null;
		private String[] mTitleNameArray = null;
		private int[] mTitleColorArray = null;
		/**
		 * Set from the tab color array in create and reused as the button fill in every state
		 * where the button can be tapped.
		 */
		private int mStyleColor;
		private ImageView mDetailImageView;
		private TextView mNameType;
		private TextView mDownload;
		
		private DialogInterface.OnClickListener mButtonClickListener;
		private BaseInfo mBaseInfo;
		private ProgressBar mProgressBar;
		/**
		 * The download button's own background, recolored for each state instead of being
		 * replaced.
		 */
		private GradientDrawable mDrawable;
		private Dialog mDialog;
		private CardView mDownloadParent;
		
		public Builder setBaseInfo(BaseInfo baseInfo) {
			mBaseInfo = baseInfo;
			return this;
		}

		/**
		 * The name and color arrays are read by the same index in create, so that index must be
		 * valid for both and for ColorCenterTabAdapter.mProgressDrawableArray.
		 */
		public Builder(Context context) {
			mContext = context;
			mTitleNameArray = mContext.getResources().getStringArray(R.array.dialog_item_name);
			mTitleColorArray = mContext.getResources().getIntArray(R.array.tab_item_color);
		}

		/**
		 * If the dialog already exists, the tap is wired on its button right away; otherwise
		 * create wires it. The listener receives the dialog and BUTTON_POSITIVE.
		 */
		public Builder setButtonClickListener(
				DialogInterface.OnClickListener listener) {
			mButtonClickListener = listener;
			if(mDialog != null){
				mDialog.findViewById(R.id.tv_download).setVisibility(View.VISIBLE);
				mDialog.findViewById(R.id.tv_download).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								mButtonClickListener.onClick(mDialog,
										DialogInterface.BUTTON_POSITIVE);
							}
						});
			}
			return this;
		}

		public MarketDialog create(int index) {
			// Once a dialog exists, the index and any newer base info are ignored here; use
			// setDownloadText to refresh the state.
			if(mDialog != null){
				return (MarketDialog) mDialog;
			}
			LayoutInflater inflater = (LayoutInflater) mContext	.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final MarketDialog dialog = new MarketDialog(mContext,R.style.market_item_detail_dialog);
			View layout = inflater.inflate(R.layout.market_item_detail_dialog,null);
			float width ;
			dialog.addContentView(layout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			mProgressBar = (ProgressBar) layout.findViewById(R.id.pb_detail_download);
			mNameType = (TextView) layout.findViewById(R.id.tv_title_name);
			mDetailImageView = (ImageView) layout.findViewById(R.id.img_detail);
			
			mStyleColor = mTitleColorArray[index];
			mDownloadParent = (CardView)layout.findViewById(R.id.market_item_download_parent);
			mTitleName = mTitleNameArray[index];
			// mBaseInfo comes from setBaseInfo, so calling create before it fails here with a
			// NullPointerException.
			mNameType.setText(mBaseInfo.getName());
			mNameType.setTextColor(mStyleColor);
			mProgressBar.setProgressDrawable(mContext.getResources().getDrawable(ColorCenterTabAdapter.mProgressDrawableArray[index]));
			
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mDetailImageView.getLayoutParams();
			// The preview width is the screen width times DIALOG_IMAGE_PERCENT, truncated, and the
			// height is that width times the item image ratio. For a 1080 px screen: 1080 ×
			// 0.84444445 gives 912, and 912 × 0.72619045 = 662.29, which truncates to 662.
			width = ((int) (ScreenUtils.getScreenWidth(mDetailImageView.getContext()) * DIALOG_IMAGE_PERCENT));
			layoutParams.width = (int) width;
			layoutParams.height = (int) (width * MarketItemView.MARKET_ITEM_IMAGE_PERCENT);
			mDetailImageView.setLayoutParams(layoutParams);

			String imageUrl ;

			// Downloaded items show their local preview file and all others the network preview;
			// the check below also falls back to the network URL when the local path is empty.
			if(mBaseInfo.getDownloadType() == MarketItemView.DOWNLOADED_TYPE){
				imageUrl = mBaseInfo.getPreviewFilePath();
			}else{
				imageUrl = mBaseInfo.getPreviewNetUrl();

			}
			if (TextUtils.isEmpty(imageUrl)) {
				imageUrl = mBaseInfo.getPreviewNetUrl();
			}

			// The Glide load is skipped when ViewUtils.currentContextIsUnAttach reports true, and
			// the image view then keeps whatever the layout gives it.
			if(!ViewUtils.currentContextIsUnAttach(mContext)){
				Glide.with(mContext).load(imageUrl).crossFade().placeholder(R.drawable.colorkey_theme).into(mDetailImageView);
			}
			
			mDownload = (TextView) layout.findViewById(R.id.tv_download);
			// The cast requires the button's background to be a GradientDrawable, so that its fill
			// color can be changed per state.
			mDrawable = (GradientDrawable) mDownload.getBackground();
			
			if (mButtonClickListener != null) {
				layout.findViewById(R.id.tv_download).setVisibility(View.VISIBLE);
				layout.findViewById(R.id.tv_download).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								mButtonClickListener.onClick(dialog,
										DialogInterface.BUTTON_POSITIVE);
							}
						});
			}
			dialog.setContentView(layout);
			// mDialog is assigned before setDownloadText because that method does nothing while
			// mDialog is null.
			mDialog = dialog;
			setCardViewListener();
			setDownloadText(mBaseInfo);
			return dialog;
		}

		/**
		 * Pressing lowers the card's shadow and releasing restores it. Returning false leaves the
		 * event unconsumed, so the button's click listener still fires.
		 */
		private void setCardViewListener() {

			mDownload.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							mDownloadParent.setCardElevation(mContext.getResources().getDimension(R.dimen.market_button_pressed_shadow_height));
							break;
						case MotionEvent.ACTION_UP:
							mDownloadParent.setCardElevation(mContext.getResources().getDimension(R.dimen.market_button_normal_shadow_height));
							break;
					}
					return false;
				}
			});
		}

		/**
		 * The info is always stored, but the views only change once create has run. The update
		 * runs later on the application's global handler, not during this call.
		 */
		public void setDownloadText(final BaseInfo base) {
			mBaseInfo = base;
			if(mDialog != null){
				ImeApplication.getInstance().getGloableHandler().post(new Runnable() {
					
					@Override
					public void run() {
						switch (base.getDownloadType()) {
						// Not downloaded: the progress bar is hidden and reset to 0, and the
						// button is enabled with the "to use" label and the style color.
						case MarketItemView.UNDOWNLOADED_TYPE:
							mProgressBar.setVisibility(View.GONE);
							mProgressBar.setProgress(0);
							mDownloadParent.setCardElevation(mContext.getResources().getDimension(R.dimen.market_button_normal_shadow_height));
							mDownloadParent.setVisibility(View.VISIBLE);
							mDownload.setEnabled(true);
							mDownload.setText(R.string.market_item_to_used);
							mDownload.setTextColor(mContext.getResources().getColor(R.color.market_item_detail_click_able));
							mDrawable.setColor(mStyleColor);
							mDownloadParent.setCardElevation(mContext.getResources().getDimension(R.dimen.market_button_normal_shadow_height));
							break;
						// Downloading: the button is disabled, with a transparent fill and no
						// shadow, and the progress bar shows the info's download percent.
						case MarketItemView.DOWNLOADING_TYPE:
							mDownload.setText(R.string.message_loading);
							mProgressBar.setVisibility(View.VISIBLE);
							mProgressBar.setProgress(base.getDownloadPercent());
							mDownload.setTextColor(mContext.getResources().getColor(R.color.market_item_detail_click_unable));
							mDrawable.setColor(mContext.getResources().getColor(android.R.color.transparent));
							mDownload.setEnabled(false);
							mDownloadParent.setCardElevation(0f);
							mDownloadParent.setVisibility(View.VISIBLE);
							
							break;
						case MarketItemView.DOWNLOADED_TYPE:
							// Downloaded and selected: the button is disabled and shows "used" on
							// the unable background. Downloaded but not selected: it is enabled as
							// "to use" with the style color.
							if(mBaseInfo.getSelectType() == BaseInfo.SELECTED_TYPE){
								mDownload.setEnabled(false);
								mDownloadParent.setCardElevation(0f);
								mDownloadParent.setVisibility(View.VISIBLE);
								mDownload.setText(R.string.market_item_used);
								mDownload.setTextColor(mContext.getResources().getColor(
										R.color.market_item_detail_click_unable));
								mDrawable.setColor(mContext.getResources().getColor(
										R.color.market_item_button_background_color_unable));
							}else{
								mDownload.setEnabled(true);
								mDownload.setText(R.string.market_item_to_used);
								mDownload.setTextColor(mContext.getResources().getColor(
										R.color.market_item_detail_click_able));
								mDrawable.setColor(mStyleColor);
								mDownloadParent.setCardElevation(mContext.getResources().getDimension(R.dimen.market_button_normal_shadow_height));
								mDownloadParent.setVisibility(View.VISIBLE);
							}
							break;
						// Unknown types leave every view as it was.
						default:
							break;
						}
					}
				});
			}
		}
		public void setProgressValue(final int value){
			// Updates are dropped while the dialog is not showing. The value goes straight to the
			// ProgressBar, which clamps it to its own range.
			if(mDialog != null && mDialog.isShowing()){
				ImeApplication.getInstance().getGloableHandler().post(new Runnable() {
					
					@Override
					public void run() {
						mDownloadParent.setVisibility(View.VISIBLE);
						mProgressBar.setVisibility(View.VISIBLE);
						mProgressBar.setProgress(value);
					}
				});
			}
		}
		/**
		 * Null until create has run.
		 */
		public Dialog getDialog(){
			return mDialog;
		}

	}

}
