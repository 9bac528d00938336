/*
 * Sets a preference's summary to its new value. For a list preference, this is the display entry
 * that matches the value; for any other preference, it is the value's string form. The change is
 * always accepted.
 */
package com.dji.video.settings;

import android.preference.ListPreference;
import android.preference.Preference;

/**
 * 设置界面Summary自动更新监听器
 *
 */
class SummaryChangeListener implements Preference.OnPreferenceChangeListener {
    /**
     * 当指定preference的值发生变化时回调
     * 
     * @param preference Preference对象
     * @param value Preference新值
     * @return 始终返回true，接受新值
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        String summary = value.toString();
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;

            // A value not found among the entry values gives index -1 and a null summary, which
            // clears the text shown.
            int index = listPreference.findIndexOfValue(summary);
            CharSequence entry;
            if (index >= 0) {
                entry = listPreference.getEntries()[index];
            } else {
                entry = null;
            }
            preference.setSummary(entry);
        } else {
            // For other kinds of preference.
            preference.setSummary(summary);
        }
        return true;
    }
}
