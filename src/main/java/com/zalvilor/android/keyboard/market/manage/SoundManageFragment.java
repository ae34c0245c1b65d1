/*
 * Manages installed keyboard sounds in a two-column grid with dragging turned off. Applying a
 * sound switches the keyboard sound by its local id, logs a click with its net id, plays the sound
 * file and opens the preview keyboard. Deleting a sound removes its row, its files and its
 * database record, marks sounds for refresh and drops it from the fragment's own list.
 */
package com.zalvilor.android.keyboard.market.manage;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.inputmethod.latin.common.FileUtils;
import com.zalvilor.android.keyboard.base.BaseInfo;
import com.zalvilor.android.keyboard.sound.CustomSoundManager;
import com.zalvilor.android.keyboard.sound.SoundDbOperator;
import com.zalvilor.android.keyboard.sound.SoundInfo;
import com.zalvilor.android.keyboard.utils.AnalyticsUtils;
import com.zalvilor.android.keyboard.utils.SharedPreferencesUtils;

import java.io.File;

public class SoundManageFragment extends ManageBaseFragment {
    private GridLayoutManager mLayoutManager;
    private static int sSpanCount = 2;

    @Override
    protected void onInitView(MarketManageAdapter adapter, RecyclerView recyclerView) {
        // Sounds cannot be reordered, so no drag listener is set.
        adapter.init(false, null);
        mLayoutManager = new GridLayoutManager(getContext(), sSpanCount);
        recyclerView.setLayoutManager(mLayoutManager);
    }

    @Override
    public void onSwitchTo(BaseInfo baseInfo) {
        // Switches by the local database id, while the analytics label uses the net id.
        CustomSoundManager.getVoiceManagerInstances(getActivity()).switchSoundById(baseInfo.getId());
        AnalyticsUtils.getInstance(mContext).standardClickEvent("resource_event", "sound_use_id_" + baseInfo.getNetId());
        CustomSoundManager.getVoiceManagerInstances(mContext).playText(baseInfo.getFilePath());
        startReviewKeyboard(0);
    }

    @Override
    public void onDeleteItem(BaseInfo baseInfo, int currentIndex) {
        mAdapter.deleteItem(baseInfo);
        SoundInfo soundInfo = (SoundInfo) baseInfo;
        // If the deleted sound is the applied one, the keyboard falls back to the default sound.
        if (soundInfo.getSelectType() == BaseInfo.SELECTED_TYPE) {
            CustomSoundManager.getVoiceManagerInstances(getContext()).switchSoundById(CustomSoundManager.SOUND_ID_COLORKEY_DEFAULT);
        }
        File file = new File(soundInfo.getFilePath());
        // Both the sound path and the same path with ".apk" appended are deleted.
        File zip = new File(soundInfo.getFilePath() + ".apk");
        FileUtils.deleteRecursively(file);
        FileUtils.deleteRecursively(zip);
        SoundDbOperator.deleteByVoiceId(getContext(), soundInfo.getId());
        // Flags that the sound list changed, for code that reads this preference.
        SharedPreferencesUtils.put("sound_need_fresh", true);
        // The fragment's list is separate from the adapter's copy, so the item is removed from
        // both.
        mData.remove(baseInfo);
    }

    @Override
    protected int getDefaultId() {
        // The applied sound from the database gives the default id; without one, the base class's
        // default is used.
        SoundInfo info = SoundDbOperator.querySelectedSound(mContext);
        return info != null ? info.getId() : super.getDefaultId();
    }
}
