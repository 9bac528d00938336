package com.dji.video.settings;

import android.preference.ListPreference;
import android.preference.Preference;

class FrameRateSummaryListener implements Preference.OnPreferenceChangeListener {
    /**
     * Keeps the latest progress value and sends it only when the user releases the seek bar, so
     * dragging does not flood the device. It sends under margin id 4.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Shows the chosen entry label as the summary. A value not found in the list clears the
        // summary, and returning true always accepts the change.
        String value = newValue.toString();
        // This task has no onPostExecute. The progress dialog shown here is dismissed by the
        // registration receiver when the result broadcast arrives.
        if(preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference)preference;
            int index = listPreference.findIndexOfValue(value);
            preference.setSummary(index >= 0?listPreference.getEntries()[index]:null);
        } else {
            preference.setSummary(value);
        }

        return true;
    }
}
