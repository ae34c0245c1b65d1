/*
 * Walks a preference tree and swaps each CheckBoxPreference for a SwitchPreference with the same
 * key, texts, order and state, descending into nested groups depth first.
 */
package com.android.inputmethod.latin.settings;

import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.SwitchPreference;

public final class TwoStatePreferenceHelper {

    private TwoStatePreferenceHelper() {
    }

    /**
     * Puts a switch with the same key, texts, place and state in place of each check box of the
     * group and of its sub-groups.
     */
    public static void replaceCheckBoxPreferencesBySwitchPreferences(final PreferenceGroup group) {
        // The count is read again on each pass because the group changes inside the loop. The
        // switch keeps the check box's order, so when orders are distinct it sorts back to index i
        // and is then skipped, since it is not a check box.
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            final Preference preference = group.getPreference(i);
            if (preference instanceof CheckBoxPreference) {
                final CheckBoxPreference checkBox = (CheckBoxPreference) preference;
                final SwitchPreference switchPreference = new SwitchPreference(checkBox.getContext());
                switchPreference.setKey(checkBox.getKey());
                switchPreference.setTitle(checkBox.getTitle());
                switchPreference.setSummary(checkBox.getSummary());
                switchPreference.setSummaryOn(checkBox.getSummaryOn());
                switchPreference.setSummaryOff(checkBox.getSummaryOff());
                switchPreference.setOrder(checkBox.getOrder());
                group.removePreference(checkBox);
                group.addPreference(switchPreference);
                // The state is set after adding, once the switch is attached to the preference
                // manager. That way the check box's state is both shown and stored under the
                // shared key.
                switchPreference.setChecked(checkBox.isChecked());
            } else if (preference instanceof PreferenceGroup) {
                // Groups such as categories and nested screens are handled by the same method, so
                // check boxes at any depth are replaced.
                replaceCheckBoxPreferencesBySwitchPreferences((PreferenceGroup) preference);
            }
        }
    }
}
