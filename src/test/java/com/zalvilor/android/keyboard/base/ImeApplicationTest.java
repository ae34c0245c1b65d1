/*
 * Checks what the application object, created by Robolectric from the manifest, sets up on its
 * first start. It then checks that calling onCreate again after an upgrade adds no duplicate rows.
 * The first half reads the skin directory, the scheduled alarms and the theme and sound tables
 * through the db operators. The second half selects a custom theme, stores a last_version_code of
 * 1 and calls onCreate again. It then expects the same row counts and the user's choice kept in
 * both the theme table and KeyboardTheme.
 */
package com.zalvilor.android.keyboard.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.android.inputmethod.keyboard.KeyboardTheme;
import com.zalvilor.android.keyboard.sound.SoundDbOperator;
import com.zalvilor.android.keyboard.theme.ThemeDbOperator;
import com.zalvilor.android.keyboard.theme.ThemeInfo;
import com.zalvilor.android.keyboard.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** J1: the app started from the manifest seeds its themes and sounds. */
@RunWith(RobolectricTestRunner.class)
public class ImeApplicationTest {

    @Test
    public void firstStartSeedsDefaultsAndUpgradeAddsNoDuplicates() {
        ImeApplication app = (ImeApplication) RuntimeEnvironment.getApplication();
        assertTrue(new File(app.mSkinDexPath).isDirectory());
        // The first start leaves exactly two alarms scheduled.
        assertEquals(2, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms().size());
        // the built-in default theme (5) selected and saved as the keyboard's theme, plus two custom themes
        assertEquals(5, ThemeDbOperator.querySelectedTheme(app).getId());
        assertEquals(5, KeyboardTheme.getKeyboardTheme(app).mThemeId);
        assertEquals(2, ThemeDbOperator.queryDefaultCustomTheme(app).size());
        // The three themes are the default plus the two custom ones. This count is reused after
        // the restart to detect duplicates.
        int themes = ThemeDbOperator.queryList(app).size();
        assertEquals(3, themes);
        assertEquals(1, SoundDbOperator.querySelectedSound(app).getId());

        // the user picks a custom theme, then the app starts again after an upgrade
        ThemeInfo custom = ThemeDbOperator.queryDefaultCustomTheme(app).get(0);
        ThemeDbOperator.setSelected(app, custom.getId());
        // Setting last_version_code to 1 before calling onCreate again is how the test makes the
        // restart count as an upgrade.
        SharedPreferencesUtils.put("last_version_code", 1);
        app.onCreate();

        assertEquals(themes, ThemeDbOperator.queryList(app).size());
        // Still exactly one sound row after the second start, so the sound seeding didn't run
        // twice.
        assertEquals(1, SoundDbOperator.queryList(app).size());
        assertEquals(custom.getId(), ThemeDbOperator.querySelectedTheme(app).getId());
        assertEquals(custom.getId(), KeyboardTheme.getKeyboardTheme(app).mThemeId);
    }
}
