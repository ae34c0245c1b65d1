/*
 * An immutable snapshot of five settings, read once in the constructor through Settings' readers.
 * Later preference writes leave an existing instance unchanged; Settings.loadSettings builds a new
 * one. Its fields feed the haptic and sound feedback and the keyboard height.
 */
package com.android.inputmethod.latin.settings;

import android.content.SharedPreferences;
import android.content.res.Resources;

/**
 * The keyboard's settings as loaded from the default SharedPreferences.
 */
public class SettingsValues {
    public final boolean mSoundOn;
    public final boolean mVibrateOn;
    /** Milliseconds; below 0 uses the system's haptic feedback. */
    public final int mKeypressVibrationDuration;
    /**
     * Expected range 0..1; defaults to 1 when unset.
     */
    public final float mKeypressSoundVolume;
    /**
     * Multiplied by the default keyboard height in ResourceUtils.getKeyboardHeight; defaults to
     * 1.0.
     */
    public final float mKeyboardHeightScale;

    public SettingsValues(final SharedPreferences prefs, final Resources res) {
        mSoundOn = Settings.readKeypressSoundEnabled(prefs, res);
        mVibrateOn = Settings.readVibrationEnabled(prefs, res);
        mKeypressVibrationDuration = Settings.readKeypressVibrationDuration(prefs);
        mKeypressSoundVolume = Settings.readKeypressSoundVolume(prefs);
        mKeyboardHeightScale = Settings.readKeyboardHeightScale(prefs);
    }
}
