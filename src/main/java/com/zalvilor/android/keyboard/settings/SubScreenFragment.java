/*
 * Gives settings sub-screens shared helpers for enabling entries, showing a list entry's current
 * choice as its summary, removing entries and reading the shared preferences. Loading XML through
 * addPreferencesFromResource also converts the screen's check boxes through
 * TwoStatePreferenceHelper. Between onCreate and onDestroy a wrapped listener watches the shared
 * preferences and, only while the fragment has an activity and a screen, requests a backup and
 * calls onSharedPreferenceChanged, which subclasses override.
 */
package com.zalvilor.android.keyboard.settings;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.android.inputmethod.latin.settings.TwoStatePreferenceHelper;

/**
 * Base class for settings sub screens.
 */
public abstract class SubScreenFragment extends BasePreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Static so that callers holding only a screen can use it; a missing key is ignored.
     */
    static void setPreferenceEnabled(final String prefKey, final boolean enabled,
                                     final PreferenceScreen screen) {
        final Preference pref = screen.findPreference(prefKey);
        if (pref != null) {
            pref.setEnabled(enabled);
        }
    }

    static void updateListPreferenceSummaryToCurrentValue(final String prefKey,
                                                          final PreferenceScreen screen) {
        // The key must name a CustomListPreference or the cast throws; a missing key returns
        // quietly.
        final CustomListPreference pref = (CustomListPreference) screen.findPreference(prefKey);
        if (pref == null) {
            return;
        }
        final CharSequence[] entries = pref.getEntries();
        final int index = pref.findIndexOfValue(pref.getValue());
        // An index of -1, which means the current value matches no entry, clears the summary
        // instead of indexing the array.
        pref.setSummary(index < 0 ? null : entries[index]);
    }

    final void setPreferenceEnabled(final String prefKey, final boolean enabled) {
        setPreferenceEnabled(prefKey, enabled, getPreferenceScreen());
    }

    /**
     * Both keys must exist here, because a missing group would throw on removePreference.
     */
    final void removePreference(final String prefGroupKey, final String prefKey) {
        final PreferenceGroup group = (PreferenceGroup)findPreference(prefGroupKey);
        final Preference pref = findPreference(prefKey);
        group.removePreference(pref);
    }

    final void updateListPreferenceSummaryToCurrentValue(final String prefKey) {
        updateListPreferenceSummaryToCurrentValue(prefKey, getPreferenceScreen());
    }

    final SharedPreferences getSharedPreferences() {
        return getPreferenceManager().getSharedPreferences();
    }

    /**
     * Looks up the label by its resource id, so the application label has to be declared as a
     * string resource.
     */
    final String getApplicationName() {
        final Context context = getActivity();
        final Resources resources = getResources();
        final int applicationLabelRes = context.getApplicationInfo().labelRes;
        return resources.getString(applicationLabelRes);
    }

    @Override
    public void addPreferencesFromResource(final int preferencesResId) {
        super.addPreferencesFromResource(preferencesResId);
        // Runs after the XML is inflated, so the helper sees every loaded entry.
        TwoStatePreferenceHelper.replaceCheckBoxPreferencesBySwitchPreferences(getPreferenceScreen());
    }

    private SharedPreferences.OnSharedPreferenceChangeListener mSharedPreferenceChangeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // {@link SharedPreferences.OnSharedPreferenceChangeListener} is wrapped here to check if
        // the fragment is attached to an activity before the call is propagated.
        mSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                SubScreenFragment fragment = SubScreenFragment.this;
                Context context = fragment.getActivity();
                if (context != null && fragment.getPreferenceScreen() != null) {
                    // Each change that gets through marks the app data as changed, so the backup
                    // service can pick it up.
                    new BackupManager(context).dataChanged();
                    fragment.onSharedPreferenceChanged(prefs, key);
                } else {
                    Log.w(fragment.getClass().getSimpleName(),
                            "onSharedPreferenceChanged called before activity starts.");
                }
            }
        };
        getSharedPreferences().registerOnSharedPreferenceChangeListener(
                mSharedPreferenceChangeListener);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, using the same wrapper instance.
        getSharedPreferences().unregisterOnSharedPreferenceChangeListener(
                mSharedPreferenceChangeListener);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {
    }
}
