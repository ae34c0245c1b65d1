/*
 * A ListPreference that adds nothing; its only constructor takes attributes, so it is created
 * through preference XML inflation.
 */
package com.zalvilor.android.keyboard.settings;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class CustomListPreference extends ListPreference {

    public CustomListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
