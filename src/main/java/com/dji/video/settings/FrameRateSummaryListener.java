/*
 * Change listener that shows the new value as the preference's summary, using the readable entry
 * label when the preference is a list.
 */
package com.dji.video.settings;

import android.preference.ListPreference;
import android.preference.Preference;

class FrameRateSummaryListener implements Preference.OnPreferenceChangeListener {
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String value = newValue.toString();
        if(preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference)preference;
            int index = listPreference.findIndexOfValue(value);
            // findIndexOfValue gives -1 for a value not in the list, which clears the summary; a
            // value at index 2 shows entries[2].
            preference.setSummary(index >= 0?listPreference.getEntries()[index]:null);
        } else {
            preference.setSummary(value);
        }

        return true;
    }
}
