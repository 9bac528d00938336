/*
 * Shows a preference's new value as its summary. For a ListPreference it uses the readable entry
 * instead of the stored value.
 */
package com.dji.video.settings;

import android.preference.ListPreference;
import android.preference.Preference;

class AllChannelSummaryListener implements Preference.OnPreferenceChangeListener {

    public boolean onPreferenceChange(Preference preference, Object value) {
        String stringValue = value.toString();
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            // For example, a value equal to the third entry value gives index 2, so the summary
            // becomes getEntries()[2]. A value that is not in the list gives -1, and the summary
            // is cleared to null.
            int prefIndex = listPreference.findIndexOfValue(stringValue);
            CharSequence summary = null;
            if (prefIndex >= 0) {
                summary = listPreference.getEntries()[prefIndex];
            }
            preference.setSummary(summary);
        } else {
            preference.setSummary(stringValue);
        }
        // Returning true accepts the change, so the preference stores the new value.
        return true;
    }
}
