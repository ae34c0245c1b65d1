package com.android.inputmethod.latin.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.inputmethod.latin.HapticFeedbackManager;
import com.zalvilor.android.keyboard.settings.SettingsFragment;

/**
 * Hosts the keyboard settings; sub-screens replace the settings fragment and back returns to it.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the vibration switch is shown only when the feedback manager finds a vibrator
        HapticFeedbackManager.init(getApplicationContext());
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }
}
