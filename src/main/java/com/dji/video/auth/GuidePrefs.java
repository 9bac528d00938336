/*
 * Records which guide screens have been seen as one '|'-separated string in the private "dji_pref"
 * preferences. addGuide appends to that string, hasGuide splits it and matches ignoring case, and
 * clearGuides empties it. With a null context each method does nothing, and hasGuide returns
 * false.
 */
package com.dji.video.auth;

import android.content.Context;
import android.content.SharedPreferences;

public class GuidePrefs {

	public static void clearGuides(Context context) {
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences(
					"dji_pref", Context.MODE_PRIVATE);
			pref.edit()
					.putString("guide_activity", "")
					.commit();
		}
	}

	public static boolean hasGuide(Context context, String guideActivityName) {
		if (context != null && guideActivityName != null
				&& !"".equalsIgnoreCase(guideActivityName)) {
			SharedPreferences pref = context.getSharedPreferences(
					"dji_pref", Context.MODE_PRIVATE);
			String visitedLogs = pref.getString(
					"guide_activity", "");
			// Appending always adds a leading '|', so "|Main|Setup" splits into "", "Main" and
			// "Setup". The empty entry never matches because empty names are rejected above.
			String s[] = visitedLogs.split("\\|");
			for (String string : s) {
				if (guideActivityName.equalsIgnoreCase(string)) {
					return true;
				}
			}
		}
		return false;
	}

	public static void addGuide(Context context, String guideActivityName) {
		if (context != null && guideActivityName != null
				&& !"".equalsIgnoreCase(guideActivityName)) {
			SharedPreferences pref = context.getSharedPreferences(
					"dji_pref", Context.MODE_PRIVATE);
			String visitedLogs = pref.getString(
					"guide_activity", "");
			// There is no duplicate check, so a name added twice is stored twice.
			StringBuilder sb = new StringBuilder(visitedLogs);
			sb.append("|").append(guideActivityName);
			pref.edit()
					.putString("guide_activity",
							sb.toString()).commit();
		}
	}
}
