/*
 * Seeds theme and sound rows, with their files, under the application's skin and sound folders. It
 * then opens the manage screen for a market type and checks the tabs, the list contents, and what
 * apply, edit mode, delete and the update broadcast do. The helpers are public static and usable
 * from other tests. addTheme writes a row plus its apk and folder, open starts the activity and
 * drains the main looper, and fragment finds a tab by class. list and click reach RecyclerView
 * rows after idling. After each test the database helper and theme factory singletons are closed
 * and cleared by reflection.
 */
package com.zalvilor.android.keyboard.market.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.latin.settings.Settings;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.db.DataBaseHelper;
import com.zalvilor.android.keyboard.market.manage.custom.ThemeFactoryManager;
import com.zalvilor.android.keyboard.market.theme.PreviewKeyboardActivity;
import com.zalvilor.android.keyboard.sound.CustomSoundManager;
import com.zalvilor.android.keyboard.sound.SoundDbOperator;
import com.zalvilor.android.keyboard.sound.SoundInfo;
import com.zalvilor.android.keyboard.theme.ThemeDbOperator;
import com.zalvilor.android.keyboard.theme.ThemeInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** J14: the manage screen's tabs, apply (a theme; a sound before the keyboard has run), edit and delete, and reload on the update broadcast. */
@RunWith(RobolectricTestRunner.class)
public class MarketManageActivityTest {
    /**
     * The test application, passed as context to the database operators.
     */
    private final ImeApplication app = (ImeApplication) RuntimeEnvironment.getApplication();

    /** The database and theme settings are singletons: the next test's app gets its own. */
    @After
    public void resetSingletons() {
        closeStores();
    }

    public static void closeStores() {
        // Closes the current connection before the static reference is dropped, so the next
        // getInstance opens a new helper bound to the next test's app.
        DataBaseHelper.getInstance(ImeApplication.getInstance()).close();
        ReflectionHelpers.setStaticField(DataBaseHelper.class, "sSingleton", null);
        ReflectionHelpers.setStaticField(ThemeFactoryManager.class, "sThemeFactoryManager", null);
    }

    /** A theme row as a download (netId > 0) or an installed package (install type 3) leaves it. */
    public static ThemeInfo addTheme(int id, int netId, int installType) throws Exception {
        // Looked up through getInstance because this static helper cannot use the instance field.
        ImeApplication app = ImeApplication.getInstance();
        File apk = new File(app.mSkinDexPath, id + ".apk");
        // An empty apk file so the row's file path exists; delete tests check it disappears with
        // the row.
        apk.createNewFile();
        // A folder named by the id next to the apk, which the preview path below points into.
        new File(app.mSkinDexPath, String.valueOf(id)).mkdirs();
        ThemeInfo theme = new ThemeInfo();
        theme.setId(id);
        theme.setNetId(netId);
        theme.setName("Theme " + id);
        theme.setInstallType(installType);
        theme.setFilePath(apk.getPath());
        theme.setPreviewFilePath(new File(app.mSkinDexPath, id + "/preview.png").getPath());
        ThemeDbOperator.insert(app, theme);
        Thread.sleep(5); // rows are listed newest first
        return theme;
    }

    public static MarketManageActivity open(String type) {
        // The market_type extra chooses the tab the screen opens on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarketManageActivity.class)
                .putExtra("market_type", type);
        MarketManageActivity activity = Robolectric.buildActivity(MarketManageActivity.class, intent).setup().get();
        // Drains work posted during setup so the lists are filled before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static <F extends Fragment> F fragment(MarketManageActivity activity, Class<F> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        // Fails the test with the simple name of the fragment class that was not found.
        throw new AssertionError("no " + type.getSimpleName());
    }

    public static RecyclerView list(Fragment fragment) {
        // Idles first so posted adapter updates are applied before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) fragment.getView().findViewById(R.id.rcv_market);
    }

    public static void click(RecyclerView list, int position, int id) {
        // The row must already be laid out, as findViewHolderForAdapterPosition returns null
        // otherwise.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        // Lets work posted by the click, such as a list refresh or a started activity, run before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTabForEachKindWithItemsAndAppliesTheme() throws Exception {
        // netId 7, above 0, makes this a downloaded theme, with install type 1.
        ThemeInfo theme = addTheme(901, 7, 1);
        MarketManageActivity activity = open("sticker");
        // no stickers, emoji or sounds: only the theme tab, which is shown instead
        assertEquals(1, ((MarketMangeViewPager) activity.findViewById(R.id.manage_viewpager)).getAdapter().getCount());

        RecyclerView list = list(fragment(activity, ThemeManageFragment.class));
        // two headers (custom themes, create button) before the downloaded theme
        assertEquals(3, list.getAdapter().getItemCount());
        // Position 2 is the downloaded theme, after the two header rows.
        click(list, 2, R.id.market_item);

        assertEquals(theme.getId(), ThemeDbOperator.querySelectedTheme(app).getId());
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewKeyboardActivity.class.getName(), preview.getComponent().getClassName());
        // Applying a theme opens the preview with type 0, where the emoji tab uses 2.
        assertEquals(0, preview.getIntExtra("type", -1));
    }

    @Test
    public void appliesAndPlaysSoundBeforeTheKeyboardHasRun() throws Exception {
        // The stored keypress volume, which the playback check at the end expects to be used.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putFloat(Settings.PREF_KEYPRESS_SOUND_VOLUME, 0.5f).commit();
        File folder = new File(app.mSoundDexPath, "clicks");
        // The sound's folder is named after its package under the sound folder; its path is the
        // row's file path.
        folder.mkdirs();
        SoundInfo sound = new SoundInfo();
        sound.setId(901);
        sound.setNetId(3);
        sound.setName("Clicks");
        sound.setPackageName("clicks");
        sound.setFilePath(folder.getPath());
        sound.setUseType(1);
        SoundDbOperator.insert(app, sound);
        MarketManageActivity activity = open("sound");

        // The sound list has no header rows, so position 0 is the one sound.
        click(list(fragment(activity, SoundManageFragment.class)), 0, R.id.market_item);
        assertEquals(901, SoundDbOperator.querySelectedSound(app).getId());
        // The manager's SoundPool is private, so it is read by reflection to inspect its shadow's
        // playbacks.
        SoundPool pool = ReflectionHelpers.getField(CustomSoundManager.getVoiceManagerInstances(app), "mTextSoundPool");
        // played at the stored volume
        assertEquals(0.5f, shadowOf(pool).getPathPlaybacks(folder.getPath() + "/voice_writer.ogg").get(0).leftVolume, 0f);
    }

    @Test
    public void deletesMarkedThemesInEditModeAndFallsBackToDefault() throws Exception {
        // Newest first, the list order is 904, 903, 902, 901; 903 has no net id and install type
        // 3, an installed package.
        ThemeInfo kept = addTheme(901, 6, 1);
        ThemeInfo older = addTheme(902, 8, 1);
        ThemeInfo installed = addTheme(903, -1, 3);
        ThemeInfo current = addTheme(904, 9, 1);
        // Making 904 current means deleting it must move the selection elsewhere.
        KeyboardSwitcher.getInstance().switchThemeById(current.getId());
        MarketManageActivity activity = open("theme");
        RecyclerView list = list(fragment(activity, ThemeManageFragment.class));
        // Two header rows plus the four seeded themes.
        assertEquals(2 + 4, list.getAdapter().getItemCount());

        View editButton = activity.findViewById(R.id.btn_layout_right);
        // The right button enters edit mode. There it stays disabled until a row is marked, and a
        // second click deletes the marked rows.
        editButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the installed package's theme is hidden in edit mode: current, older, kept
        assertEquals(2 + 3, list.getAdapter().getItemCount());
        assertFalse(editButton.isEnabled());
        // With 903 hidden, positions 2 and 3 are 904 and 902, which are marked for deletion.
        click(list, 2, R.id.market_item);
        click(list, 3, R.id.market_item);
        assertTrue(editButton.isEnabled());
        // Taken before deleting, to show the kept row keeps its view holder rather than the list
        // being rebuilt.
        RecyclerView.ViewHolder keptRow = list.findViewHolderForAdapterPosition(4);
        editButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        for (ThemeInfo gone : new ThemeInfo[]{older, current}) {
            assertNull(ThemeDbOperator.querySelectedThemeById(app, gone.getId()));
            // Deleting a theme removes its apk file as well as its row.
            assertFalse(new File(gone.getFilePath()).exists());
        }
        // With the current theme gone, the selection falls back to theme id 5.
        assertEquals(5, ThemeDbOperator.querySelectedTheme(app).getId());
        // Still in edit mode: the headers plus 901, with 903 hidden.
        assertEquals(2 + 1, list.getAdapter().getItemCount());
        // only the marked rows go: the kept row's view moves up
        assertSame(keptRow, list.findViewHolderForAdapterPosition(2));
        assertEquals(kept.getName(), title(list, 2));

        // leaving edit mode shows the installed theme again
        activity.findViewById(R.id.btn_layout_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(installed.getName(), title(list, 2));
        assertEquals(kept.getName(), title(list, 3));
    }

    private static String title(RecyclerView list, int position) {
        // Reads the title of a row that is already laid out.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void updateBroadcastReloadsItsTab() throws Exception {
        MarketManageActivity activity = open("theme");
        RecyclerView list = list(fragment(activity, ThemeManageFragment.class));
        // No themes were seeded, so only the two header rows are listed.
        assertEquals(2, list.getAdapter().getItemCount());

        // Added after the list is built; the list does not change until the broadcast below.
        addTheme(905, 10, 1);
        // The type extra picks which tab reloads, here the theme tab.
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("com.zalvilor.market.db.UPDATE").putExtra("type", "theme"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getItemCount());
        // The new row is also laid out at position 2, not only counted by the adapter.
        assertTrue(list.findViewHolderForAdapterPosition(2) != null);
    }

    @Test
    public void rebuiltScreenKeepsItsListsAndANewKindGetsItsTab() throws Exception {
        addTheme(901, 7, 1);
        ActivityController<MarketManageActivity> controller = Robolectric.buildActivity(MarketManageActivity.class,
                new Intent(app, MarketManageActivity.class).putExtra("market_type", "theme")).setup();
        // recreate builds a new activity instance, so the fragment and list are looked up again
        // through controller.get().
        controller.recreate(); // a rotation
        // The rebuilt theme list still holds the headers plus the one seeded theme.
        assertEquals(3, list(fragment(controller.get(), ThemeManageFragment.class)).getAdapter().getItemCount());

        // a sound downloaded while the screen is open, which had no sound tab
        SoundInfo sound = new SoundInfo();
        sound.setId(902);
        sound.setNetId(4);
        sound.setName("Drums");
        sound.setFilePath(new File(app.mSoundDexPath, "drums").getPath());
        sound.setUseType(1);
        SoundDbOperator.insert(app, sound);
        // A broadcast for sounds while only the theme tab exists must add a sound tab.
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("com.zalvilor.market.db.UPDATE").putExtra("type", "sound"));
        shadowOf(Looper.getMainLooper()).idle();
        // The theme tab plus the new sound tab.
        assertEquals(2, ((MarketMangeViewPager) controller.get().findViewById(R.id.manage_viewpager)).getAdapter().getCount());
        // One sound row, as the sound list has no header rows.
        assertEquals(1, list(fragment(controller.get(), SoundManageFragment.class)).getAdapter().getItemCount());
    }
}
