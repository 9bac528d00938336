/*
 * Static settings accessors, mostly backed by PreferenceHolder's shared preferences. getUnit
 * instead returns the quality field of the StreamConfig singleton.
 */
package com.dji.video.settings;

import com.dji.video.bean.StreamConfig;

public class SettingsStore {

    public static int getUnit() {
        return StreamConfig.getInstance().quality;
    }

    public static void setTutorialShown(boolean shown) {
        PreferenceHolder.editor.putBoolean("tutorial", shown);
        // commit writes the value synchronously before it returns.
        PreferenceHolder.editor.commit();
    }
    
    public static boolean isLowBatteryWarningEnabled(){
    	// A missing key defaults to true, so the warning is on until it is saved as false.
    	return PreferenceHolder.prefs.getBoolean("low_battry_warning", true);
    }

    public static boolean isTutorialShown() {
        // Returns false if preferences are not yet initialised. Once they are, a missing key
        // defaults to true.
        return PreferenceHolder.prefs == null ? false : PreferenceHolder.prefs.getBoolean("tutorial", true);
    }
    
    public static boolean isDebugEnabled() {
    	// This is false both before init and when the key was never saved.
    	return PreferenceHolder.prefs != null ? PreferenceHolder.prefs.getBoolean("debug", false) :  false;
    }
}
