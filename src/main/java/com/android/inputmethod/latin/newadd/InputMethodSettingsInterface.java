/*
 * Setters for a settings screen's input-method category title and its subtype-enabler icon and
 * title, each taking a resource id or a direct value.
 */
package com.android.inputmethod.latin.newadd;

import android.graphics.drawable.Drawable;

public interface InputMethodSettingsInterface {
    void setInputMethodSettingsCategoryTitle(int resId);

    void setInputMethodSettingsCategoryTitle(CharSequence title);

    void setSubtypeEnablerIcon(int resId);

    void setSubtypeEnablerIcon(Drawable drawable);

    void setSubtypeEnablerTitle(int resId);

    void setSubtypeEnablerTitle(CharSequence title);
}
