/*
 * Turns each key event into either an edit on the focused editor's input connection or a switch
 * between views. The letters keyboard reaches it through onPress, onKey and onText, which forward
 * to onPressKey, onCodeInput and onTextInput, the same entry points other key sources call.
 * onCreate must set up the input method manager, the haptic manager and the settings before the
 * keyboard switcher. Every preference change rebuilds the settings, so the next feedback uses the
 * new values. Shift is a one-shot state kept in mShifted and mirrored on the keyboard view.
 */
package com.android.inputmethod.latin;

import android.content.SharedPreferences;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodSubtype;

import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.latin.common.LocaleUtils;
import com.android.inputmethod.latin.settings.Settings;
import com.zalvilor.android.keyboard.font.CoolFont;
import com.zalvilor.android.keyboard.theme.SelfDefineTheme;
import com.zalvilor.android.keyboard.utils.SharedPreferencesUtils;

import java.util.Locale;

/**
 * The input method service: the letters keyboard, the palettes and the menu send their keys here.
 */
public class LatinIME extends InputMethodService implements KeyboardActionListener,
        KeyboardView.OnKeyboardActionListener, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Function keys use negative codes, and characters arrive as positive char values, which is
     * how onCodeInput's switch tells them apart. The framework gives shift -1 and delete -5, so
     * the custom codes below must not reuse those values or each other.
     */
    public static final int CODE_SHIFT = Keyboard.KEYCODE_SHIFT;
    public static final int CODE_DELETE = Keyboard.KEYCODE_DELETE;
    public static final int CODE_SETTINGS = -6;
    public static final int CODE_EMOJI = -11;
    public static final int CODE_ALPHA_FROM_EMOJI = -14;

    /**
     * Process-wide switcher that owns the input view and decides which keyboard is shown.
     */
    private final KeyboardSwitcher mKeyboardSwitcher = KeyboardSwitcher.getInstance();
    /**
     * True while the next letter is to be upper-cased; a second shift press or one typed letter
     * clears it.
     */
    private boolean mShifted;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both managers are initialised before loadSettings, because loadSettings pushes the new
        // values into HapticFeedbackManager's instance.
        RichInputMethodManager.init(this);
        HapticFeedbackManager.init(this);
        loadSettings();
        // Any key change, including unrelated ones, triggers onSharedPreferenceChanged below.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        mKeyboardSwitcher.init(this);
        SelfDefineTheme.getInstance().init(this);
    }

    @Override
    public void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    private void loadSettings() {
        Settings.getInstance().loadSettings(this);
        HapticFeedbackManager.getInstance().onSettingsChanged(Settings.getInstance().getCurrent());
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {
        // The key is ignored, so every change rebuilds the whole SettingsValues snapshot, which
        // reads only five entries.
        loadSettings();
    }

    @Override
    public View onCreateInputView() {
        return mKeyboardSwitcher.onCreateInputView();
    }

    @Override
    public void onStartInputView(final EditorInfo editorInfo, final boolean restarting) {
        super.onStartInputView(editorInfo, restarting);
        // Each new editor starts on letters, and the preview flag can then override that.
        mKeyboardSwitcher.showLetters();
        // Set by the market's keyboard preview to open on the palettes.
        if ((boolean) SharedPreferencesUtils.get(SharedPreferencesUtils.PREVIEW_KEYBOARD_TYPE, false)) {
            mKeyboardSwitcher.showPalettes();
        }
    }

    @Override
    public void onPressKey(final int primaryCode, final int repeatCount, final boolean isSinglePointer) {
        // Feedback fires on press for every key, including ones that insert nothing, such as shift
        // or emoji.
        HapticFeedbackManager.getInstance().performHapticAndAudioFeedback(primaryCode,
                mKeyboardSwitcher.getKeyboardView());
    }

    @Override
    public void onReleaseKey(final int primaryCode, final boolean withSliding) {
    }

    @Override
    public void onCodeInput(final int primaryCode, final int x, final int y, final boolean isKeyRepeat) {
        // This may be null when no editor is bound. Delete checks it here, and text goes through
        // onTextInput, which checks it again.
        final InputConnection ic = getCurrentInputConnection();
        switch (primaryCode) {
            case CODE_DELETE:
                if (ic != null) {
                    // one character: an emoji or a cool-font letter is a surrogate pair
                    final CharSequence before = ic.getTextBeforeCursor(2, 0);
                    // Only the last two chars are fetched. If the text ends in "a" followed by an
                    // emoji, the two chars are the emoji's surrogate pair, codePointBefore returns
                    // the full code point, charCount is 2, and two chars are deleted. For "ab",
                    // one char is deleted. If the fetch is null or empty, one char is deleted
                    // anyway.
                    ic.deleteSurroundingText(TextUtils.isEmpty(before) ? 1
                            : Character.charCount(Character.codePointBefore(before, before.length())), 0);
                }
                break;
            case CODE_ALPHA_FROM_EMOJI:
                mKeyboardSwitcher.showLetters();
                break;
            case CODE_EMOJI:
                mKeyboardSwitcher.showPalettes();
                break;
            case CODE_SETTINGS:
                mKeyboardSwitcher.showCommonMenu();
                break;
            case '\n':
                // the editor's action (go, search, send...) or a new line
                sendKeyChar('\n');
                break;
            case CODE_SHIFT:
                mShifted = !mShifted;
                mKeyboardSwitcher.getKeyboardView().setShifted(mShifted);
                break;
            default:
                // The cast keeps the low 16 bits of the code, so the code is treated as a single
                // UTF-16 unit.
                String text = String.valueOf((char) primaryCode);
                if (mShifted) {
                    // shift holds for one letter
                    text = text.toUpperCase(Locale.getDefault());
                    mShifted = false;
                    mKeyboardSwitcher.getKeyboardView().setShifted(false);
                }
                // Shift is applied first, so the font styling sees the upper-case letter.
                onTextInput(CoolFont.getInstance().styleText(text));
                break;
        }
    }

    @Override
    public void onTextInput(final String text) {
        final InputConnection ic = getCurrentInputConnection();
        // Null or empty text is dropped. A cursor position of 1 places the cursor after the
        // committed text.
        if (ic != null && !TextUtils.isEmpty(text)) {
            ic.commitText(text, 1);
        }
    }

    public boolean isRtlSubtype() {
        // Uses the system's current subtype, or this keyboard's subtype for the system language
        // when the system reports none.
        return LocaleUtils.isRtlLanguage(RichInputMethodManager.getInstance().getCurrentSubtypeLocale());
    }

    /** Switches this keyboard to the subtype; null keeps the current one. */
    public void onLanguageChanged(final InputMethodSubtype subtype) {
        if (subtype != null) {
            // switchInputMethod needs this keyboard's id, which is built from the package and the
            // LatinIME class.
            switchInputMethod(RichInputMethodManager.getInstance().getInputMethodIdOfThisIme(), subtype);
        }
    }

    /** There is no suggestion engine, so a new dictionary needs no reload. */
    public void resetDictionaryFacilitator(final Locale locale) {
    }

    // KeyboardView.OnKeyboardActionListener: the letters keyboard.
    @Override
    public void onPress(final int primaryCode) {
        // The letters keyboard gives no repeat count or pointer information, so fixed values are
        // passed and onPressKey reads only the code.
        onPressKey(primaryCode, 0, true);
    }

    @Override
    public void onRelease(final int primaryCode) {
        onReleaseKey(primaryCode, false);
    }

    @Override
    public void onKey(final int primaryCode, final int[] keyCodes) {
        // onCodeInput does not read the coordinates or the repeat flag, so -1 and false are
        // passed.
        onCodeInput(primaryCode, -1, -1, false);
    }

    @Override
    public void onText(final CharSequence text) {
        // Converted so that text from the letters keyboard takes the same commit path as palette
        // text.
        onTextInput(text.toString());
    }

    /**
     * Swipes on the letters keyboard have no effect.
     */
    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
