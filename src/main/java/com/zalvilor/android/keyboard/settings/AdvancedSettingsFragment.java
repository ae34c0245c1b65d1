/*
 * Loads the advanced preference screen and links its two sliders to Settings through ValueProxy
 * objects. One proxy handles the keypress vibration duration in milliseconds. The other handles
 * the keypress sound volume, shown as whole percent but stored as a fraction. Each proxy's
 * writeDefaultValue removes the stored key. Once wiring is done, each slider is enabled only while
 * its feature is switched on in prefs.
 */
package com.zalvilor.android.keyboard.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;

import com.android.inputmethod.latin.settings.Settings;
import com.zalvilor.android.keyboard.R;

/**
 * Advanced settings: key-press vibration duration and key-sound volume. Each slider gives a
 * vibration or a key sound of the chosen value when it is let go.
 */
public final class AdvancedSettingsFragment extends SubScreenFragment {

    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        addPreferencesFromResource(R.xml.prefs_screen_advanced);
        // Both proxies capture prefs and context and use them every time a slider reads, writes or
        // gives feedback.
        final SharedPreferences prefs = getSharedPreferences();
        final Context context = getActivity();
        ((SeekBarDialogPreference) findPreference(Settings.PREF_VIBRATION_DURATION_SETTINGS))
                .setInterface(new SeekBarDialogPreference.ValueProxy() {
            @Override
            public String getValueText(int value) {
                // A negative value shows the system-default text, matching readDefaultValue's -1;
                // a value of 20 is shown through the milliseconds string with 20.
                return value < 0 ? context.getString(R.string.settings_system_default)
                        : context.getString(R.string.abbreviation_unit_milliseconds, value);
            }

            @Override
            public int readValue(String key) {
                return Settings.readKeypressVibrationDuration(prefs);
            }

            @Override
            public int readDefaultValue(String key) {
                // -1 is the value that getValueText shows as the system default.
                return -1;
            }

            @Override
            public void writeValue(int value, String key) {
                Settings.writeKeypressVibrationDuration(prefs, value);
            }

            @Override
            public void writeDefaultValue(String key) {
                // Removes the stored entry instead of writing -1.
                prefs.edit().remove(key).apply();
            }

            // Vibrates for the chosen number of milliseconds so the user feels the value.
            @Override
            public void feedbackValue(int value) {
                ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(value);
            }
        });
        ((SeekBarDialogPreference) findPreference(Settings.PREF_KEYPRESS_SOUND_VOLUME))
                .setInterface(new SeekBarDialogPreference.ValueProxy() {
            @Override
            public String getValueText(int value) {
                return String.valueOf(value);
            }

            @Override
            public int readValue(String key) {
                // Scales the stored fraction to percent and truncates it, e.g. 0.257 becomes 25.
                return (int) (Settings.readKeypressSoundVolume(prefs) * 100);
            }

            @Override
            public int readDefaultValue(String key) {
                // 100 percent, which is a stored volume of 1.0.
                return 100;
            }

            @Override
            public void writeValue(int value, String key) {
                // Turns percent back into a fraction, e.g. 25 becomes 0.25; dividing by 100f keeps
                // values below 100 from being cut to 0.
                Settings.writeKeypressSoundVolume(prefs, value / 100f);
            }

            @Override
            public void writeDefaultValue(String key) {
                prefs.edit().remove(key).apply();
            }

            // Plays the standard keypress sound at the chosen volume fraction.
            @Override
            public void feedbackValue(int value) {
                ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
                        .playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, value / 100f);
            }
        });
        // The enabled state is read from prefs only once, when the screen is created.
        setPreferenceEnabled(Settings.PREF_VIBRATION_DURATION_SETTINGS,
                Settings.readVibrationEnabled(prefs, getResources()));
        setPreferenceEnabled(Settings.PREF_KEYPRESS_SOUND_VOLUME,
                Settings.readKeypressSoundEnabled(prefs, getResources()));
    }
}
