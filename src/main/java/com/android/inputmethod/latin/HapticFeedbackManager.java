package com.android.inputmethod.latin;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

import com.android.inputmethod.latin.settings.SettingsValues;
import com.zalvilor.android.keyboard.sound.CustomSoundManager;

/**
 * Process-wide singleton; init must run before vibrate, performHapticFeedback, onSettingsChanged,
 * onRingerModeChanged or getSettingsVolume, since those dereference mVoiceManager without a null
 * check.
 */
public final class HapticFeedbackManager {
    /**
     * The private static variable.
     */
    private static final HapticFeedbackManager sInstance = new HapticFeedbackManager();

    private CustomSoundManager mVoiceManager;

    public static HapticFeedbackManager getInstance() {
        return sInstance;
    }

    private Vibrator mVibrator;

    /**
     * Private constructor.
     */
    private HapticFeedbackManager() {
    }

    /**
     * Perform any initialization needed.
     *
     * @param context The context to use to access system services.
     */
    public static void init(final Context context) {
        sInstance.initInternal(context);
    }

    /**
     * Calling init again replaces both the vibrator and the sound manager with ones taken from the
     * new context.
     */
    private void initInternal(final Context context) {
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        mVoiceManager = CustomSoundManager.getVoiceManagerInstances(context);
    }

    /**
     * Perform haptic feedback on the given view, then audio feedback for the given code.
     *
     * @param code The code that's the target of the keypress.
     * @param viewToPerformHapticFeedbackOn The view to perform on.
     */
    public void performHapticAndAudioFeedback(final int code,
            final View viewToPerformHapticFeedbackOn) {
        // Haptic feedback runs before audio, so a missing sound manager throws here before any
        // sound is attempted.
        performHapticFeedback(viewToPerformHapticFeedbackOn);
        performAudioFeedback(code);
    }

    /**
     * False before init or on devices whose vibrator service is absent or reports no hardware.
     */
    public boolean hasVibrator() {
        return mVibrator != null && mVibrator.hasVibrator();
    }

    public void vibrate(long milliseconds) {
        mVoiceManager.vibrate(milliseconds, mVibrator);
    }

    /**
     * The only call that tolerates a missing sound manager; it plays nothing when sound is off.
     */
    public void performAudioFeedback(final int code) {
        if (mVoiceManager != null && mVoiceManager.isSoundOn()) {
            mVoiceManager.playSound(code);
        }
    }

    public void performHapticFeedback(final View viewToPerformHapticFeedbackOn) {
        mVoiceManager.performHapticFeedback(viewToPerformHapticFeedbackOn, mVibrator);
    }

    public void onSettingsChanged(final SettingsValues settingsValues) {
        mVoiceManager.onSettingsChanged(settingsValues);
    }

    public void onRingerModeChanged() {
        mVoiceManager.onRingerModeChanged();
    }

    public float getSettingsVolume() {
        return mVoiceManager.getSettingsVolume();
    }
}
