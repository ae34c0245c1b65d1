/*
 * Shows the main keyboard settings screen from an XML resource, removes entries the device cannot
 * use, and enables dependent entries from the stored values. onCreate registers a wrapped
 * shared-preference listener that, while the fragment is attached, requests a backup and forwards
 * to onSharedPreferenceChanged, which re-evaluates the enabled states; onDestroy unregisters that
 * same wrapper. The options menu offers About and Help entries when FeedbackUtils supports them,
 * and clicking the advanced entry opens AdvancedSettingsFragment.
 */
package com.zalvilor.android.keyboard.settings;

import android.app.Activity;
import android.app.Fragment;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.inputmethod.latin.HapticFeedbackManager;
import com.android.inputmethod.latin.RichInputMethodManager;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.settings.SettingsActivity;
import com.android.inputmethod.latin.utils.ApplicationUtils;
import com.android.inputmethod.latin.utils.FeedbackUtils;
import com.zalvilor.android.keyboard.R;

/**
 * Input method settings.
 */
public final class SettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
    private static final int MENU_ABOUT = Menu.FIRST;
    private static final int MENU_HELP_AND_FEEDBACK = Menu.FIRST + 1;
    private static final int NO_MENU_GROUP = Menu.NONE;


    // Wraps this fragment's listener so changes are only propagated while it is attached.
    private SharedPreferences.OnSharedPreferenceChangeListener mSharedPreferenceChangeListener;


    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);

        setHasOptionsMenu(true);

        // Must run before the lookups below, which find preferences by key in this screen.
        addPreferencesFromResource(R.xml.preference);

        final PreferenceScreen preferenceScreen = getPreferenceScreen();
        preferenceScreen.setTitle(ApplicationUtils.getActivityTitleResId(getActivity(),
                SettingsActivity.class));

        RichInputMethodManager.init(getActivity());
        // Unusable entries are removed rather than disabled, so later lookups of these keys return
        // null.
        if (!HapticFeedbackManager.getInstance().hasVibrator()) {
            Preference preference = findPreference("vibrate_on");
            if (preference != null) {
                preferenceScreen.removePreference(preference);
            }
        }
        if (!Settings.readFromBuildConfigIfToShowKeyPreviewPopupOption(getResources())) {
            Preference preference = findPreference("popup_on");
            if (preference != null) {
                preferenceScreen.removePreference(preference);
            }
        }
        // Sets the first enabled state; after this, only preference changes refresh it.
        refreshEnablingsOfKeypressSoundAndVibrationSettings();

        mSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                SettingsFragment fragment = SettingsFragment.this;
                Context context = fragment.getActivity();
                if (context != null && fragment.getPreferenceScreen() != null) {
                    new BackupManager(context).dataChanged();
                    fragment.onSharedPreferenceChanged(prefs, key);
                } else {
                    Log.w(fragment.getClass().getSimpleName(),
                            "onSharedPreferenceChanged called before activity starts.");
                }
            }
        };
        // The wrapper, not this fragment, is registered, and the field keeps it so onDestroy can
        // unregister the same instance.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(
                mSharedPreferenceChangeListener);
        // No null check here: the XML must contain this key, or onCreate throws.
        final Preference advancedPreference = findPreference("screen_advanced");
        advancedPreference.setOnPreferenceClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ListView listview = (ListView) view.findViewById(android.R.id.list);
        // A divider height of zero hides the list's separators.
        listview.setDividerHeight(0);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        if (FeedbackUtils.isHelpAndFeedbackFormSupported()) {
            // The order values put About (1) before Help (2), whatever the order of the add calls.
            menu.add(NO_MENU_GROUP, MENU_HELP_AND_FEEDBACK, 2, R.string.help_and_feedback);
        }
        final int titleResId = FeedbackUtils.getAboutKeyboardTitleResId();
        if (titleResId != 0) {
            menu.add(NO_MENU_GROUP, MENU_ABOUT, 1, titleResId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final Activity activity = getActivity();
        // While setup is unfinished, the item is consumed with no action.
        if (!isUserSetupComplete(activity)) {
            return true;
        }

        final int itemId = item.getItemId();
        switch (itemId) {
            case MENU_HELP_AND_FEEDBACK:
                FeedbackUtils.showHelpAndFeedbackForm(activity);
                return true;
            case MENU_ABOUT:
                // With a null intent, the About case falls through to the superclass.
                final Intent intent = FeedbackUtils.getAboutKeyboardIntent(activity);
                if (intent != null) {
                    startActivity(intent);
                    return true;
                }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Always returns true on devices that run Android versions below 5.0 (API level 21)
     */
    private static boolean isUserSetupComplete(final Activity activity) {
        // Reads the secure setting user_setup_complete with a default of 0, so a missing value
        // counts as not complete on Lollipop and later.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                || android.provider.Settings.Secure.getInt(activity.getContentResolver(), "user_setup_complete", 0)
                != 0;
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroy() {
        // Uses the field, so the exact wrapper registered in onCreate is removed; after this, no
        // further changes reach the fragment.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(
                mSharedPreferenceChangeListener);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {
        final Resources res = getResources();
        // Only popup_on drives the dismiss-delay entry; every key, this one included, still
        // refreshes the sound and vibration entries.
        if (key.equals("popup_on")) {
            setPreferenceEnabled("pref_key_preview_popup_dismiss_delay", Settings.readKeyPreviewPopupEnabled(prefs, res));
        }
        refreshEnablingsOfKeypressSoundAndVibrationSettings();
    }

    private void refreshEnablingsOfKeypressSoundAndVibrationSettings() {
        // Reads the current stored values, so the result does not depend on which key changed.
        final SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        final Resources res = getResources();
        setPreferenceEnabled("pref_vibration_duration_settings", Settings.readVibrationEnabled(prefs, res));
        setPreferenceEnabled("pref_keypress_sound_volume", Settings.readKeypressSoundEnabled(prefs, res));
    }

    /**
     * Returns quietly when the key is absent from this screen, for example after its entry was
     * removed in onCreate.
     */
    private void setPreferenceEnabled(final String prefKey, final boolean enabled) {
        final Preference pref = findPreference(prefKey);
        if (pref != null) {
            pref.setEnabled(enabled);
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (preference.getKey()) {
            case "screen_advanced": {
                Fragment newFragment = new AdvancedSettingsFragment();
                startFragment(newFragment);
                break;
            }
            default:
                break;
        }

        // Returning false leaves the click to default handling after the new fragment has been
        // started.
        return false;
    }
}
