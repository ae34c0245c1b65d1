/*
 * Robolectric tests that drive the settings activity through its preference list as a user would,
 * then read the stored values back through Settings' read methods. The @Before method resets the
 * sound manager singleton, takes the default shared preferences and starts the activity. Each
 * lookup goes through shown(), which settles pending fragment and looper work first. row() finds a
 * list row by its title, clickRow() clicks that row, and slide() uses clickRow() to open a
 * slider's dialog. All slider interactions therefore go through the same list lookup.
 */
package com.android.inputmethod.latin.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.colorkey.ColorKeyAboutActivity;
import com.zalvilor.android.keyboard.colorkey.FeedbackActivity;
import com.zalvilor.android.keyboard.settings.AdvancedSettingsFragment;
import com.zalvilor.android.keyboard.sound.CustomSoundManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** J32: the settings screen, its advanced sub-screen and its options menu (J11's start). */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private SettingsActivity mActivity;
    private SharedPreferences mPrefs;

    @Before
    public void open() {
        // Clearing the static singleton makes each test get a fresh CustomSoundManager for its own
        // activity, not one left over from an earlier test in the same JVM.
        ReflectionHelpers.setStaticField(CustomSoundManager.class, "sCustomSoundManager", null);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        mActivity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private PreferenceFragment shown() {
        // A click that swaps the fragment, such as opening the advanced sub-screen, only takes
        // effect after pending transactions run and the main looper idles. Without these steps the
        // old fragment would be returned.
        mActivity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) mActivity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The row of the shown screen that has the title. */
    private View row(String title) {
        ListView list = (ListView) shown().getView().findViewById(android.R.id.list);
        // The list is measured and laid out by hand at 480 by 2000 px so that it creates its child
        // rows. Only rows that fit in those 2000 px exist as children and can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(android.R.id.title);
            if (text != null && title.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // Throwing instead of returning null makes a missing title fail the test at the lookup
        // itself.
        throw new AssertionError("no row " + title);
    }

    private void clickRow(String title) {
        ListView list = (ListView) shown().getView().findViewById(android.R.id.list);
        View row = row(title);
        // The click goes through the list with the row's adapter position, which is how the
        // preference screen learns which entry was chosen.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /** Opens a slider's dialog, sets the bar, lets it go and presses a button. */
    private void slide(String key, int progress, int button) {
        Preference slider = shown().findPreference(key);
        clickRow(slider.getTitle().toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar bar = (SeekBar) dialog.findViewById(R.id.seek_bar_dialog_bar);
        // Setting the progress alone doesn't tell the preference. onStopTrackingTouch is called
        // directly on the preference, which the cast shows is the bar's listener.
        bar.setProgress(progress);
        ((SeekBar.OnSeekBarChangeListener) slider).onStopTrackingTouch(bar);
        dialog.findViewById(button).performClick();
    }

    @Test
    public void switchesAreStoredAndTheKeyboardFollowsThem() {
        // The IME service is created before the switch is toggled, so the keyboard side is running
        // when the preference changes.
        Robolectric.buildService(LatinIME.class).create();
        assertEquals(mActivity.getString(R.string.english_ime_settings), shown().getPreferenceScreen().getTitle());
        CustomSoundManager sound = CustomSoundManager.getVoiceManagerInstances(mActivity);
        boolean on = Settings.readKeypressSoundEnabled(mPrefs, null);
        // Toggling twice checks both directions whatever the starting value: from off, the first
        // pass expects on and the second expects off, both in the preferences and in the sound
        // manager.
        for (int i = 0; i < 2; i++) {
            row(mActivity.getString(R.string.settings_sound_on)).findViewById(R.id.switchbutton).performClick();
            on = !on;
            assertEquals(on, Settings.readKeypressSoundEnabled(mPrefs, null));
            assertEquals(on, sound.isSoundOn());
        }
    }

    @Test
    public void advancedSlidersStoreDefaultRestoresAndCancelKeeps() {
        Settings.writeKeypressSoundEnabled(mPrefs, true);
        clickRow(mActivity.getString(R.string.settings_screen_advanced));
        assertTrue(shown() instanceof AdvancedSettingsFragment);
        String vibration = Settings.PREF_VIBRATION_DURATION_SETTINGS;
        // A bar position of 15, confirmed, is stored as a 20 ms duration. The same 20 ms is what
        // the vibrator was driven with.
        slide(vibration, 15, R.id.custom_dialog_positive);
        assertEquals(20, Settings.readKeypressVibrationDuration(mPrefs));
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(20, shadowOf(vibrator).getMilliseconds());
        // The negative button discards the new position of 50, so the stored 20 stays.
        slide(vibration, 50, R.id.custom_dialog_negative);
        assertEquals(20, Settings.readKeypressVibrationDuration(mPrefs));
        // The neutral button restores the default, which reads back as -1.
        slide(vibration, 50, R.id.custom_dialog_neutral);
        assertEquals(-1, Settings.readKeypressVibrationDuration(mPrefs));
        slide(Settings.PREF_KEYPRESS_SOUND_VOLUME, 40, R.id.custom_dialog_positive);
        // A volume bar position of 40 reads back as 0.4f, within 0.001.
        assertEquals(0.4f, Settings.readKeypressSoundVolume(mPrefs), 0.001f);
    }

    @Test
    public void optionsMenuOpensFeedbackAndAboutOnlyOnceSetupIsComplete() {
        // Before the Secure setting user_setup_complete is 1, the Menu.FIRST + 1 item starts no
        // activity.
        shadowOf(mActivity).clickMenuItem(Menu.FIRST + 1);
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        android.provider.Settings.Secure.putInt(mActivity.getContentResolver(), "user_setup_complete", 1);
        shadowOf(mActivity).clickMenuItem(Menu.FIRST + 1);
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
        // Once setup is complete, Menu.FIRST opens About.
        shadowOf(mActivity).clickMenuItem(Menu.FIRST);
        assertEquals(ColorKeyAboutActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }
}
