/*
 * Keeps preference summaries in step with their values through one change listener shared by all
 * bound preferences.
 */
package com.prinetec.androidanimator.ui.pfragment;

import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

/**
 * Shows a preference's value as its summary, now and whenever it changes; a list shows the label of
 * the chosen entry.
 */
public class PreferenceSummaryBinder {
    /**
     * Returning true lets each change be saved once the summary has been updated.
     */
    private static final Preference.OnPreferenceChangeListener LISTENER = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            updateSummary(preference, value);
            return true;
        }
    };

    public static void bind(Preference preference) {
        preference.setOnPreferenceChangeListener(LISTENER);
        // The current value is read as a string from the default preferences, with "" when unset.
        // A stored value that is not a string makes getString throw.
        updateSummary(preference, PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                .getString(preference.getKey(), ""));
    }

    public static void updateSummary(Preference preference, Object value) {
        String text = value == null ? "" : value.toString();
        if (preference instanceof ListPreference) {
            ListPreference list = (ListPreference) preference;
            int index = list.findIndexOfValue(text);
            // A value not among the list's values clears the summary. For example, value "2" found
            // at index 1 shows the label of the second entry.
            preference.setSummary(index >= 0 ? list.getEntries()[index] : null);
        } else {
            preference.setSummary(text);
        }
    }
}
