/*
 * Manages the downloaded emoji sets shown in one tab of the market manage screen by filling in the
 * hooks that ManageBaseFragment calls. Applying a set switches the keyboard to it, logs the use
 * and opens the keyboard preview. Deleting a set removes it from the adapter and the shared list,
 * falls back to the default emoji if it was in use, and erases its files and database row. The
 * current emoji id from preferences lets onResume mark the set in use.
 */
package com.zalvilor.android.keyboard.market.manage;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.inputmethod.latin.common.FileUtils;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.MarketTLogUtils;
import com.zalvilor.android.keyboard.base.BaseInfo;
import com.zalvilor.android.keyboard.market.theme.PreviewKeyboardActivity;
import com.zalvilor.android.keyboard.palettes.emoji.EmojiControl;
import com.zalvilor.android.keyboard.palettes.emoji.EmojiDbOperator;
import com.zalvilor.android.keyboard.palettes.emoji.EmojiInfo;
import com.zalvilor.android.keyboard.utils.AnalyticsUtils;
import com.zalvilor.android.keyboard.utils.SharedPreferencesUtils;

import java.io.File;

public class EmojiManageFragment extends ManageBaseFragment {

    /**
     * Column count for the grid built in onInitView, so cards are laid out two per row.
     */
    private static int sSpanCount = 2;
    private GridLayoutManager mLayoutManager;


    @Override
    public void onSwitchTo(BaseInfo info) {
        //Switch to the selected emoji set
        EmojiControl.getInstance().switchToSelfEmoji((EmojiInfo) info);
        //Analytics
        AnalyticsUtils.getInstance(getContext()).standardClickEvent(
                "resource_event", "emoji_use_id_" + info.getNetId());
        MarketTLogUtils.getInstance().analyticsTlogMarketDownloadAndApply("apply", "emoji_"+info.getNetId(), "fab");
        //Open keyboard preview
        startReviewKeyboard(PreviewKeyboardActivity.EMOJI_NUM);
    }

    @Override
    protected void onInitView(MarketManageAdapter adapter, RecyclerView recyclerView) {
        adapter.init(false, null);
        mLayoutManager = new GridLayoutManager(getContext(), sSpanCount);
        recyclerView.setLayoutManager(mLayoutManager);
    }

    @Override
    public void onDeleteItem(BaseInfo info, int currentIndex) {
        mAdapter.deleteItem(info);
        EmojiInfo emojiInfo = ((EmojiInfo) info);
        //Set to default Emoji if is current Emoji
        if (emojiInfo.getSelectType() == BaseInfo.SELECTED_TYPE) {
            EmojiControl.getInstance().switchToDefaultEmoji();
        }
        //Delete files
        File files = new File(emojiInfo.getFilePath());
        // Both the stored path and that path with every ".apk" removed are deleted, e.g.
        // "/data/e/pack.apk" also gives "/data/e/pack" as a second target.
        File emoji = new File(emojiInfo.getFilePath().replace(".apk", ""));
        FileUtils.deleteRecursively(files);
        FileUtils.deleteRecursively(emoji);
        EmojiDbOperator.deleteByEmojiId(getContext(), emojiInfo.getId());
        //Set flag bit of db change
        SharedPreferencesUtils.put("emoji_need_fresh", true);
        // This removal from mData works inside deleteItems because that loop walks a copy of the
        // list.
        mData.remove(info);
    }

    @Override
    protected int getDefaultId() {
        //Get default applying emoji id
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // A positive id makes onResume mark that set as selected; zero or less leaves the
        // selection unchanged.
        return Settings.readEmojiCurrentId(prefs);
    }
}
