/*
 * Callback that delivers an input of any type to a listener.
 */
package com.zalvilor.android.keyboard.palettes;

public interface KeyboardInputListener {
    <T> void onTextInput(T input);
}
