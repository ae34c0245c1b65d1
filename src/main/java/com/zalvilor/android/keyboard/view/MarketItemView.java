/*
 * A card item shared by several market grids. The layout-type attribute picks which layout to
 * inflate, and state setters then toggle child views by id. The download-state constants defined
 * here are also used by MarketDialog. Static helpers derive image sizes from the screen width.
 * onFinishInflate caches the check view and, for the market and sticker-manage layouts, the edit
 * views, and it sizes them. Most setters assume the chosen layout holds the ids they look up.
 */
package com.zalvilor.android.keyboard.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.utils.ScreenUtils;

public class MarketItemView extends CardView {
	
	public static final float MARKET_ITEM_IMAGE_PERCENT = 0.72619045f;
	/** 默认状态 0 ，下载中 1， 已下载 2 */
	public static final int UNDOWNLOADED_TYPE = 0;
	public static final int DOWNLOADING_TYPE = 1;
	public static final int DOWNLOADED_TYPE = 2;
	public static final int MARKET_ITEM_IMAGE_MARGIN = 12;
	/**
	 * color center 的 itemview
	 */
	public static final int LAYOUT_TYPE_MARKET = 1;
	/**
	 * common menu 的itemview
	 */
	public static final int LAYOUT_TYPE_COMMONMENU = 2;

	public static final int LAYOUT_TYPE_STICKER = 3;

	public static final int LAYOUT_TYPE_STICKER_MANAGE = 4;

	/**
	 * Only records the last value passed to setDownloadType or setOneDownloadType; it starts as
	 * not downloaded.
	 */
	private int mDownloadType = UNDOWNLOADED_TYPE;
	private ImageView mCheckView;
	private View mEditView;
	private View mEditSelectedView;

	private int mLayoutType = LAYOUT_TYPE_MARKET;

	/**
	 * The layout type is read from attribute index 0 of the MarketItemView styleable before
	 * initView, because it decides which layout is inflated. It defaults to the market layout when
	 * the attribute is absent or attrs is null.
	 */
	public MarketItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray type = context.obtainStyledAttributes(attrs,R.styleable.MarketItemView);
		mLayoutType = type.getInteger(0, LAYOUT_TYPE_MARKET);
		type.recycle();
		initView(context);
	}

	public MarketItemView(Context context) {
		this(context, null);
	}

	public MarketItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Layout type 2 and any unknown value both fall through to the common-menu layout.
	 */
	private void initView(Context context) {
		if (mLayoutType == LAYOUT_TYPE_MARKET) {
			LayoutInflater.from(context).inflate(R.layout.market_item, this, true);
		} else if (mLayoutType == LAYOUT_TYPE_STICKER) {
			LayoutInflater.from(context).inflate(R.layout.sticker_item_for_market, this, true);
		} else if (mLayoutType == LAYOUT_TYPE_STICKER_MANAGE) {
			LayoutInflater.from(context).inflate(R.layout.market_item_for_sticker_manager, this, true);
		} else {
			LayoutInflater.from(context).inflate(R.layout.market_item_for_commonmenu, this, true);
		}

	}
	
	public void setChecked(boolean checked){
		if(checked){
			mCheckView.setVisibility(View.VISIBLE);
			mCheckView.setImageResource(R.drawable.ic_select_selected);
		}else{
			mCheckView.setVisibility(View.GONE);
		}
	}

	/**
	 * With showRadio set, the check view is made visible and shows the checked or unchecked radio
	 * icon.
	 */
	public void setRadioChecked(boolean checked,boolean showRadio){
		if(showRadio){
			mCheckView.setVisibility(VISIBLE);
			if(checked){
				mCheckView.setImageResource(R.drawable.ic_sticker_radio_button_checked);
			}else{
				mCheckView.setImageResource(R.drawable.ic_sticker_radio_button_unchecked);
			}
		}else{
			mCheckView.setImageResource(Color.alpha(0));
		}


	}
	/**
	 * Half the integer screen width, minus the margin in pixels, times the image ratio. Example:
	 * 1080 px and a 30 px margin give 540 − 30 = 510, and 510 × 0.72619045 = 370.36, so 370.
	 * onFinishInflate uses the result as a height.
	 */
	public static int computeImageWidth(Context context){
		float  fImageWidth = ScreenUtils.getScreenWidth(context) / 2 -ScreenUtils.dip2px(context, MARKET_ITEM_IMAGE_MARGIN);
		return (int) (fImageWidth * MARKET_ITEM_IMAGE_PERCENT);
	}
	public static int computeImageWidthForSound(Context context){
		float  fImageWidth = ScreenUtils.getScreenWidth(context) / 2 -ScreenUtils.dip2px(context, MARKET_ITEM_IMAGE_MARGIN);
		// The button height is added as an unrounded float before the sum is truncated.
		return  (int)(fImageWidth * MARKET_ITEM_IMAGE_PERCENT + context.getResources().getDimension(R.dimen.market_bt_height));
	}
	/** 计算menu的宽度 */
	public static int menuComputeImageWidth(Context context) {
		// Two left margins and one horizontal spacing are removed. The halving is an int division
		// done before the float conversion. Example: 1080 − 32 − 8 = 1040, half is 520, and 520 ×
		// 0.72619045 = 377.6, so 377.
		int iScreenWidth = ScreenUtils.getScreenWidth(context);
		iScreenWidth = iScreenWidth
				- (context.getResources().getDimensionPixelSize(R.dimen.common_menu_gridview_marginleft) * 2)
				- (context.getResources().getDimensionPixelSize(R.dimen.common_menu_gridview_horizontal_spacing));
		float fImageWidth = iScreenWidth / 2;
		return (int) (fImageWidth * MARKET_ITEM_IMAGE_PERCENT);
	}

	public int getDownloadType() {
		return mDownloadType;
	}

	/**
	 * check_layout stays visible in every known state, and layout_progress shows only while
	 * downloading. Unknown values are stored but change no view.
	 */
	public void setDownloadType(int downloadType) {
		mDownloadType = downloadType;
		switch (mDownloadType) {
		case UNDOWNLOADED_TYPE:
			findViewById(R.id.check_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_progress).setVisibility(View.GONE);
			break;
		case DOWNLOADING_TYPE:
			findViewById(R.id.check_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_progress).setVisibility(View.VISIBLE);
			break;
		case DOWNLOADED_TYPE:
			findViewById(R.id.check_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_progress).setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	/** 显示的逻辑与 setDownloadType 不相同 */
	public void setOneDownloadType(int downloadType ){
		// The state is shown through the check view's icon and the pb_download bar instead of
		// check_layout and layout_progress.
		mDownloadType = downloadType;
		switch (mDownloadType) {
			case UNDOWNLOADED_TYPE:
				mCheckView.setVisibility(View.VISIBLE);
				mCheckView.setImageResource(R.drawable.bt_market_download);
				findViewById(R.id.pb_download).setVisibility(View.GONE);
				break;
			case DOWNLOADING_TYPE:
				mCheckView.setVisibility(View.GONE);
				findViewById(R.id.pb_download).setVisibility(View.VISIBLE);
				break;
			case DOWNLOADED_TYPE:
				mCheckView.setImageResource(R.drawable.ic_sticker_done);
				mCheckView.setVisibility(View.VISIBLE);
				findViewById(R.id.pb_download).setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	public void setTitle(String title) {
		((TextView) findViewById(R.id.tv_title)).setText(title);
	}

	public void setProgress(int progress) {
		((ProgressBar) findViewById(R.id.pb_download)).setProgress(progress);
	}

	public ImageView getPreviewImageView() {
		return (ImageView) findViewById(R.id.img_preview);
	}

	/**
	 * Both buttons share one listener, so the listener must tell from the item's state which
	 * action to take.
	 */
	public void setMarketButtonOnclick(OnClickListener listener,boolean show){
		findViewById(R.id.layout_progress).setOnClickListener(listener);
		findViewById(R.id.check_layout).setOnClickListener(listener);
		// Both buttons stay enabled: the download type's visibility decides which one takes the
		// tap, and the listener reads the item's state, so the show flag needs no use here.
		findViewById(R.id.layout_progress).setEnabled(true);
		findViewById(R.id.check_layout).setEnabled(true);
	}

	public View getMarketButton(boolean isDownLoad){
		if (isDownLoad){
			return findViewById(R.id.layout_progress);
		}else{
			return findViewById(R.id.check_layout);
		}
	}

	public void setStickerButtonOnClick(OnClickListener listener){
		mCheckView.setOnClickListener(listener);

	}

	/**
	 * Runs the listener that setMarketButtonOnclick attached to check_layout, as if it had been
	 * tapped.
	 */
	public void buttonClick(){
		findViewById(R.id.check_layout).callOnClick();
	}

	/**
	 * The edit views are looked up only for the market and sticker-manage layouts, so for other
	 * layouts this call changes nothing. INVISIBLE keeps the marker's space in the layout.
	 */
	public void setEditSelected(boolean select){
		if(mEditView != null) {
			if (select) {
				mEditSelectedView.setVisibility(View.VISIBLE);
			}else {
				mEditSelectedView.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void setIsEditState(boolean editState){
		if(editState){
			mCheckView.setVisibility(View.INVISIBLE);
			findViewById(R.id.layout_edit).setVisibility(View.VISIBLE);
		}else{
			mEditView.setVisibility(View.INVISIBLE);
			mCheckView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (mLayoutType == LAYOUT_TYPE_MARKET ||mLayoutType == LAYOUT_TYPE_STICKER_MANAGE) {
			mEditView = findViewById(R.id.layout_edit);
			mEditSelectedView = findViewById(R.id.view_select_view);
			mEditView.getLayoutParams().height = computeImageWidth(getContext()) + getContext().getResources().getDimensionPixelSize(R.dimen.market_bt_height);
			if(LAYOUT_TYPE_STICKER_MANAGE != mLayoutType) {
				findViewById(R.id.img_preview).getLayoutParams().height = computeImageWidth(getContext());
			}
		}
		mCheckView = (ImageView) findViewById(R.id.img_checkbox);
	}

	/**
	 * The check view is hidden first, and the call stops if either id is missing; otherwise the
	 * voice view shows only when checked.
	 */
	public void setSoundChecked( int voicePlayId,int imageViewPlayId, boolean checked){
		mCheckView.setVisibility(View.GONE);
		mCheckView.setBackground(null);
		View voicePlay = findViewById(voicePlayId);
		View imageViewPlay = findViewById(imageViewPlayId);
		if(voicePlay == null || imageViewPlay ==null){
			return;
		}
		voicePlay.setVisibility(checked ? View.VISIBLE : View.GONE);
		imageViewPlay.setVisibility(View.VISIBLE);
	}
	/**
	 * Both ids must resolve, and the edit view must exist, since they are used without null
	 * checks.
	 */
	public void setSoundEditState(int voicePlayId,int imageViewPlayId,boolean editState){
		mCheckView.setBackground(null);
		View voicePlay = findViewById(voicePlayId);
		View imageViewPlay = findViewById(imageViewPlayId);
		if(editState){
			mEditView.setVisibility(View.VISIBLE);
			voicePlay.setVisibility(View.GONE);
		}else{
			mEditView.setVisibility(View.GONE);
			voicePlay.setVisibility(View.VISIBLE);
			imageViewPlay.setVisibility(View.VISIBLE);
		}
	}

}
