/*
 * Binds the list of theme entries shown by CreateThemeActivity into a grid, where each cell shows
 * a rounded preview image plus an optional overlay icon. Each preview is a square sized from the
 * screen width. The adapter keeps the activity's own list rather than making a copy, so selection
 * flags changed by the activity's switchTo appear once that method calls notifyDataSetChanged. A
 * tap on position 0 asks the activity to pick a new background image. A tap on any other position
 * passes that entry to switchTo, which previews it.
 */
package com.zalvilor.android.keyboard.market.manage.custom;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.BaseInfo;
import com.zalvilor.android.keyboard.theme.ThemeInfo;
import com.zalvilor.android.keyboard.utils.ScreenUtils;
import com.zalvilor.android.keyboard.view.GlideRoundTransform;

import java.util.List;

public class ChooseThemeBackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Fraction of the screen width used as each preview's side; on a 1080-pixel-wide screen,
     * computeImageWidth returns (int)(1080 * 0.13333334) = 144 pixels.
     */
    private static final float ITEM_PERSENT = 0.13333334f;
    private List<ThemeInfo> mData;
    private CreateThemeActivity mActivity;

    public ChooseThemeBackAdapter(CreateThemeActivity activity, List<ThemeInfo> data) {
        this.mActivity = activity;
        this.mData = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.create_theme_background_item, null);
        return new ChooseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((ChooseViewHolder) holder).setContent(mData.get(position), position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position == 0) {
                    mActivity.createBackground();
                } else {
                    mActivity.switchTo(mData.get(position));
                }
            }
        });
    }
    @Override
    public int getItemCount() {
        return mData.size();
    }

    private class ChooseViewHolder extends RecyclerView.ViewHolder {
        ImageView mBackImage;
        ImageView mContentImage;

        public ChooseViewHolder(View itemView) {
            super(itemView);
            mBackImage = (ImageView) itemView.findViewById(R.id.theme_background);
            mContentImage = (ImageView) itemView.findViewById(R.id.content);
            // The size is computed once per holder because it depends only on the screen width;
            // both sides get the same value, so the preview stays square.
            int contentSizze = computeImageWidth(mActivity);
            ViewGroup.LayoutParams layoutParams = mBackImage.getLayoutParams();
            layoutParams.height = contentSizze;
            layoutParams.width = contentSizze;
            mBackImage.setLayoutParams(layoutParams);
        }

        public void setContent(BaseInfo baseInfo, int position) {
            // Id -1 marks the create entry that the activity puts at index 0; it has no preview
            // file, so a bundled drawable is shown instead. Both branches round the corners with
            // the same radius dimension.
            if (baseInfo.getId() == -1) {
                Glide.with(mActivity).load(R.drawable.theme0).transform(new
                        GlideRoundTransform(mActivity, (int) mActivity.getResources().getDimension
                        (R.dimen.create_theme_choose_theme_item_content_radio))).into(mBackImage);

            } else {
                Glide.with(mActivity).load(baseInfo.getPreviewFilePath()).transform(new
                        GlideRoundTransform(mActivity, (int) mActivity.getResources().getDimension
                        (R.dimen.create_theme_choose_theme_item_content_radio))).into(mBackImage);

            }
            // The create entry always shows the photo icon; other rows show the tick only while
            // selected.
            // Each branch clears the other's icon, which a recycled holder may still carry.
            if (position == 0) {
                mContentImage.setImageDrawable(null);
                mContentImage.setBackgroundResource(R.drawable.ic_custom_photo);
                mContentImage.setVisibility(View.VISIBLE);
            } else if (baseInfo.getSelectType() == BaseInfo.SELECTED_TYPE) {
                mContentImage.setBackgroundResource(0);
                mContentImage.setImageResource(R.drawable.ic_custom_sel);
                mContentImage.setVisibility(View.VISIBLE);
            } else {
                mContentImage.setVisibility(View.GONE);
            }

        }

        /**
         * The cast truncates toward zero, so the side is never wider than the exact fraction of
         * the width.
         */
        public int computeImageWidth(Context context) {
            float width = ScreenUtils.getScreenWidth(context);
            return (int) (width * ITEM_PERSENT);
        }
    }
}
