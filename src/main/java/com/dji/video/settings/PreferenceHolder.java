/*
 * Holds the default SharedPreferences and one shared editor in static fields. init must run before
 * SettingsStore reads or writes without its null checks.
 */
package com.dji.video.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHolder {
    static SharedPreferences prefs;
    static SharedPreferences.Editor editor;

    public static void init(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Each call replaces both fields, so a new editor is created every time.
        editor = prefs.edit();
    }
}
