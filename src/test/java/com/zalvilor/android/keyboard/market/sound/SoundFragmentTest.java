/*
 * Robolectric test of the market's sound tab and of the "more sounds" screen, run against
 * ReplacementServer. openSounds stores a key-press volume of 0.5, opens the market on tab 3, and
 * waits for the list. Clicking the first sound shows its loading mark, downloads it, opens the
 * preview, marks it selected in the sound database, and plays its sample at the stored volume. The
 * last cell opens "more sounds", which lists one sound fewer. Downloading one there selects it and
 * clears the first.
 */
package com.zalvilor.android.keyboard.market.sound;

import static com.zalvilor.android.keyboard.market.MarketTestSupport.cell;
import static com.zalvilor.android.keyboard.market.MarketTestSupport.enableIme;
import static com.zalvilor.android.keyboard.market.MarketTestSupport.itemCount;
import static com.zalvilor.android.keyboard.market.MarketTestSupport.openMarket;
import static com.zalvilor.android.keyboard.market.MarketTestSupport.tab;
import static com.zalvilor.android.keyboard.market.MarketTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.android.inputmethod.latin.settings.Settings;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.colorkey.ColorKeyCenterActivity;
import com.zalvilor.android.keyboard.market.MarketFontAndSoundAdapter;
import com.zalvilor.android.keyboard.market.MoreSoundFontActivity;
import com.zalvilor.android.keyboard.market.theme.PreviewKeyboardActivity;
import com.zalvilor.android.keyboard.sound.CustomSoundManager;
import com.zalvilor.android.keyboard.sound.SoundDbOperator;
import com.zalvilor.android.keyboard.sound.SoundInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.List;

import replacementserver.ReplacementServer;

/** J8: the sound tab and "more sounds". */
@RunWith(RobolectricTestRunner.class)
public class SoundFragmentTest {

    private ActivityController<ColorKeyCenterActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ReplacementServer.stop();
    }

    /**
     * Starts the server and enables the keyboard before opening the market, stores the volume that
     * played checks for, then waits until the tab lists at least one sound.
     */
    private ListView openSounds() throws Exception {
        ReplacementServer.start();
        enableIme(true);
        // the keyboard's service has not run: the sample plays at the stored volume
        PreferenceManager.getDefaultSharedPreferences(ImeApplication.getInstance()).edit()
                .putFloat(Settings.PREF_KEYPRESS_SOUND_VOLUME, 0.5f).commit();
        controller = openMarket(ColorKeyCenterActivity.TYPE_SOUND);
        ListView list = (ListView) tab(controller.get(), 3).getView().findViewById(R.id.lv_theme);
        waitFor(() -> itemCount(list) >= 1);
        return list;
    }

    @Test
    public void downloadsAppliesPlaysAndMoreSoundsListsTheRest() throws Exception {
        ListView list = openSounds();
        ColorKeyCenterActivity activity = controller.get();
        int count = itemCount(list);
        // The ListView wraps its adapter in a HeaderViewListAdapter, so the sound list is read
        // from the wrapped adapter before any click.
        SoundInfo clicks = (SoundInfo) ((MarketFontAndSoundAdapter) ((HeaderViewListAdapter) list.getAdapter())
                .getWrappedAdapter()).getSoundList().get(0);
        // The loading mark must show right after the click, and a preview start then signals that
        // the download was applied.
        cell(list, 0, R.id.single_market_item).performClick();
        assertEquals(View.VISIBLE, cell(list, 0, R.id.iv_loading).getVisibility());
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(PreviewKeyboardActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A select type of 1 marks the sound in use.
        assertEquals(1, SoundDbOperator.querySoundByPackageName(activity, clicks.getPackageName()).getSelectType());
        assertTrue(played(clicks.getFileName()));

        // "More sounds" lists the sounds not in use.
        cell(list, list.getCount() - 1, R.id.more_sound_tv).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoreSoundFontActivity.class.getName(), more.getComponent().getClassName());
        MoreSoundFontActivity moreActivity = Robolectric.buildActivity(MoreSoundFontActivity.class, more).setup().get();
        ListView moreList = (ListView) moreActivity.findViewById(R.id.lv_theme);
        // "More sounds" shows every sound but the one in use, so count - 1 items.
        assertEquals(count - 1, itemCount(moreList));

        // and downloads and applies there too
        SoundInfo other = (SoundInfo) ((MarketFontAndSoundAdapter) moreList.getAdapter()).getSoundList().get(0);
        cell(moreList, 0, R.id.single_market_item).performClick();
        // The query returns null until the sound is stored, so null is checked before the select
        // type is read.
        waitFor(() -> SoundDbOperator.querySoundByPackageName(moreActivity, other.getPackageName()) != null
                && SoundDbOperator.querySoundByPackageName(moreActivity, other.getPackageName()).getSelectType() == 1);
        // Applying the second sound sets the first one's select type back to 0.
        assertEquals(0, SoundDbOperator.querySoundByPackageName(activity, clicks.getPackageName()).getSelectType());
    }

    /** Whether the key-sound manager played the downloaded sample at the stored volume (its pool is private). */
    private static boolean played(String fileName) throws Exception {
        // Reads the private field by name, so renaming it makes getDeclaredField throw
        // NoSuchFieldException.
        Field field = CustomSoundManager.class.getDeclaredField("mTextSoundPool");
        field.setAccessible(true);
        SoundPool pool = (SoundPool) field.get(CustomSoundManager.getVoiceManagerInstances(ImeApplication.getInstance()));
        // Playbacks are looked up by file path, built as the sound directory, then the file name,
        // then voice_writer.ogg.
        List<ShadowSoundPool.Playback> plays = shadowOf(pool).getPathPlaybacks(
                ImeApplication.getInstance().mSoundDexPath + "/" + fileName + "/voice_writer.ogg");
        // Only the first playback is checked; 0.5 is the volume openSounds stored.
        return !plays.isEmpty() && plays.get(0).leftVolume == 0.5f;
    }
}
