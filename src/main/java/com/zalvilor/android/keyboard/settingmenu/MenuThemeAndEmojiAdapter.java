/*
 * Grid adapter that shows theme, emoji or sound entries of the settings menu as MarketItemView
 * cells and applies the one tapped. MenuThemeAndEmojiLayout gives it a list and a category string
 * resource id through setData. getView chooses each cell's placeholder and checked state from that
 * id and binds the entry to the cell's ViewHolder. The holder doubles as the click listener: it
 * reads mItemId when tapped, switches the resource, logs the choice and closes the common menu.
 */
package com.zalvilor.android.keyboard.settingmenu;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.MarketTLogUtils;
import com.bumptech.glide.Glide;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.BaseInfo;
import com.zalvilor.android.keyboard.market.manage.custom.CreateThemeActivity;
import com.zalvilor.android.keyboard.palettes.emoji.EmojiControl;
import com.zalvilor.android.keyboard.palettes.emoji.EmojiInfo;
import com.zalvilor.android.keyboard.sound.CustomSoundManager;
import com.zalvilor.android.keyboard.utils.AnalyticsUtils;
import com.zalvilor.android.keyboard.view.MarketItemView;

import java.util.List;

public class MenuThemeAndEmojiAdapter extends BaseAdapter {
    private List<BaseInfo> mList = null;
    private LayoutInflater mInflater;
    /**
     * Category key: the theme, emoji or sound common_menu string resource id.
     */
    private int mItemId;
    /**
     * Selected emoji id, read once from preferences when the adapter is built; emoji cells compare
     * against it.
     */
    private int mEmojiId;

    private Context mContext;

    public MenuThemeAndEmojiAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mEmojiId = Settings.readEmojiCurrentId(PreferenceManager.getDefaultSharedPreferences(context));
        mContext = context;
    }

    public void setData(List<BaseInfo> list, int id) {
        this.mList = list;
        mItemId = id;
    }

    @Override
    public int getCount() {
        // Returns 0 before setData, so the grid stays empty.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled cell reuses the ViewHolder in its tag; a new cell inflates theme_list_item
        // and stores one there.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.theme_list_item, null);
            holder.mMarketItem = (MarketItemView) convertView.findViewById(R.id.theme_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reset first because a recycled cell may still show the previous position's check, and a
        // null entry stays unchecked.
        holder.mMarketItem.setChecked(false);
        holder.mPosition = position;
        BaseInfo info = mList.get(position);
        if (info != null) {
            holder.mInfo = info;
            holder.mMarketItem.setTitle(info.getName());
            // Placeholder: ids below 1000 get the category's default preview, and id -1 marks the
            // create-theme or silence entry. Example: a sound with id -1 gets
            // colorkey_silence_sound_preview, while one with id 1200 keeps colorkey_theme.
            int resId=R.drawable.colorkey_theme;
            if (mItemId == R.string.common_menu_theme_item) {
                if (info.getId() < 1000) {
                    resId = R.drawable.colorkey_default_theme_preview;
                    if (info.getId()==-1) {
                        resId = R.drawable.create_theme_preview;
                    }
                }
            } else if (mItemId == R.string.common_menu_emoji_item) {
                if (info.getId() < 1000) {
                    resId = R.drawable.colorkey_default_emoji_preview;
                }
            }else if (mItemId==R.string.common_menu_sound_item) {
                if (info.getId()<1000) {
                    resId = R.drawable.colorkey_default_sound_preview;
                    if (info.getId()==-1) {
                        resId = R.drawable.colorkey_silence_sound_preview;
                    }
                }
            }
            ImageView imageView = holder.mMarketItem.getPreviewImageView();
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            // Preview height is recomputed from MarketItemView.menuComputeImageWidth on every
            // bind.
            params.height = MarketItemView.menuComputeImageWidth(mContext);
            imageView.setLayoutParams(params);
            // Glide shows the placeholder until the preview file loads, then cross-fades to it.
            Glide.with(mContext)
                    .load(info.getPreviewFilePath())
                    .crossFade()
                    .placeholder(resId)
                    .into(imageView);
            boolean checked = false;
            // Emoji checks compare ids with mEmojiId; themes and sounds use the select type stored
            // on each entry.
            if (mItemId == R.string.common_menu_emoji_item) {
                checked = info.getId() == mEmojiId;
            } else {
                checked = info.getSelectType() == BaseInfo.SELECTED_TYPE;
            }

            holder.mMarketItem.setChecked(checked);
            // The holder is the listener, so a tap acts on the entry and position bound most
            // recently.
            holder.mMarketItem.setOnClickListener(holder);
        }
        return convertView;
    }

    /**
     * Holds one cell's view and its bound entry and handles taps on that cell.
     */
    class ViewHolder implements View.OnClickListener {
        BaseInfo mInfo;
        MarketItemView mMarketItem;
        int mPosition;

        @Override
        public void onClick(View v) {
            // Marked checked before switching so the tap shows at once; the create-theme entry
            // clears it again.
            mMarketItem.setChecked(true);
            switch (mItemId) {
                case R.string.common_menu_theme_item:
                    // Id -1 is the create-theme entry that MenuThemeAndEmojiLayout prepends; it
                    // opens CreateThemeActivity instead of switching, and FLAG_ACTIVITY_NEW_TASK
                    // lets the start work from a non-Activity context.
                    if (mInfo.getId() == -1) {
                        mMarketItem.setChecked(false);
                        Intent intent = new Intent(mContext, CreateThemeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        mContext.startActivity(intent);
                    } else {
                        KeyboardSwitcher.getInstance().switchThemeById(mInfo.getId());
                        AnalyticsUtils.getInstance(mContext).standardClickEvent("resource_event",
                                "theme_use_id_" + mInfo.getNetId());

                        MarketTLogUtils.getInstance().analyticsTlogMenuEventItem("menu_event",
                                "theme", mPosition, "theme_" + mInfo.getNetId());

                    }
                    break;
                case R.string.common_menu_sound_item:
                    CustomSoundManager.getVoiceManagerInstances(mContext).switchSoundById(mInfo.getId());
                    AnalyticsUtils.getInstance(mContext).standardClickEvent("resource_event",
                            "sound_use_id_" + mInfo.getNetId());

                    MarketTLogUtils.getInstance().analyticsTlogMenuEventItem("menu_event",
                            "sound", mPosition, "sound_" + mInfo.getNetId());
                    break;
                case R.string.common_menu_emoji_item:
                    // The default emoji entry is built by the layout and is not read from the
                    // database, so it takes the separate default switch; other entries are cast to
                    // EmojiInfo.
                    if (mInfo.getId() == MenuThemeAndEmojiLayout.DEFAULT_EMOJI_ID) {
                        EmojiControl.getInstance().switchToDefaultEmoji();
                    } else {
                        EmojiControl.getInstance().switchToSelfEmoji((EmojiInfo) mInfo);

                        AnalyticsUtils.getInstance(mContext).standardClickEvent("resource_event",
                                "emoji_use_id_" + mInfo.getNetId());

                        MarketTLogUtils.getInstance().analyticsTlogMenuEventItem("menu_event",
                                "emoji", mPosition, "emoji_" + mInfo.getNetId());
                    }
                    break;
                default:
                    break;
            }
            // Every branch, including the create-theme launch and an unknown category, ends by
            // closing the menu.
            KeyboardSwitcher.getInstance().getCommonMenu().closeCommonMenu();
        }

    }

}
