package com.zalvilor.android.keyboard.settings;

import android.app.Fragment;
import android.preference.PreferenceFragment;

/**
 * Base of the settings screens.
 */
public class BasePreferenceFragment extends PreferenceFragment {

    /**
     * Shows the fragment in this one's place in the same activity; back returns here.
     */
    public void startFragment(final Fragment fragment) {
        getFragmentManager().beginTransaction().replace(getId(), fragment)
                .addToBackStack(null).commit();
    }
}
