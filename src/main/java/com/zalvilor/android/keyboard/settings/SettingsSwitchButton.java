/*
 * A Switch subclass with no added behaviour; its two constructors let it be made in code or
 * inflated from layout XML.
 */
package com.zalvilor.android.keyboard.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The switch of a settings_custom_preference row.
 */
public class SettingsSwitchButton extends Switch {

    public SettingsSwitchButton(Context context) {
        super(context);
    }

    public SettingsSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
