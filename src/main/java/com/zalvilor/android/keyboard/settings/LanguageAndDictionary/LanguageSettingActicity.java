/*
 * Shows a LanguagePreference fragment as the activity's whole content, under the language settings
 * title.
 */
package com.zalvilor.android.keyboard.settings.LanguageAndDictionary;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zalvilor.android.keyboard.R;

/**
 * Hosts the language list of the keyboard.
 */
public class LanguageSettingActicity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.language_setting_title);
        // After recreation the fragment manager restores the fragment already shown, so adding one
        // only when there is no saved state avoids a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new LanguagePreference()).commit();
        }
    }
}
