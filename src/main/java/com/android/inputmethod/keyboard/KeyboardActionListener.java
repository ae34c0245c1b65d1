package com.android.inputmethod.keyboard;

/**
 * Receives the keys and texts that the keyboard and its palettes send.
 */
public interface KeyboardActionListener {
    /** Key press feedback (sound, vibration) only. */
    void onPressKey(int primaryCode, int repeatCount, boolean isSinglePointer);

    void onReleaseKey(int primaryCode, boolean withSliding);

    /** -5 deletes one character backwards, -14 leaves the palettes for the letters. */
    void onCodeInput(int primaryCode, int x, int y, boolean isKeyRepeat);

    void onTextInput(String text);

    KeyboardActionListener EMPTY_LISTENER = new KeyboardActionListener() {
        @Override
        public void onPressKey(int primaryCode, int repeatCount, boolean isSinglePointer) {}

        @Override
        public void onReleaseKey(int primaryCode, boolean withSliding) {}

        @Override
        public void onCodeInput(int primaryCode, int x, int y, boolean isKeyRepeat) {}

        @Override
        public void onTextInput(String text) {}
    };
}
