/*
 * Static helpers: unit conversion, number and version formatting, preference writes, power and OS
 * checks, a rolling sequence counter, and thin wrappers that forward control data and channel
 * settings to CamController.
 */
package com.dji.video.auth;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;

import com.dji.video.CamController;
import com.dji.video.bean.StreamConfig;

import java.text.DecimalFormat;

public class Utils {
    /**
     * Shared by every formatOneDecimal call.
     */
    static DecimalFormat decimalFormat = new DecimalFormat("####0.0");
    private static int sequence = 0;

    public static double toDegrees(double radians) {
        // Example: Math.PI gives 180.0.
        return (180.0d * radians) / Math.PI;
    }

    // packs two digits into one byte, the first into the high nibble
    public static int packNibbles(int nibble1, int nibble2) {
        // Returns -1 only when both values are outside 0..9, or when their sum exceeds 10.
        // Example: (3, 5) gives 0x35 = 53, and (7, 6) gives -1 because 13 > 10.
        if (((nibble1 < 0 || nibble1 > 9) && (nibble2 < 0 || nibble2 > 9))
                || nibble1 + nibble2 > 10) {
            return -1;
        }
        return ((nibble1 << 4) & 0xff) | nibble2;
    }

    public static int sendControlInfo(byte[] data, int offset, int length) {
        return CamController.native_sendCtrlInfo_async(data, offset, length);
    }

    public static int setMscChannel(int channelType, int priority, int weight) {
        System.out.println("STR MCS " + 0);
        return CamController.native_setMSCChannel(0, priority, weight);
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static String formatOneDecimal(Object value) {
        // Example: 3.14159 formats as "3.1".
        return decimalFormat.format(value);
    }

    public static String formatInteger(Object value) {
        // A new formatter is built on each call; 7.8 formats as "8".
        return new DecimalFormat("####").format(value);
    }

    // expects a zero byte followed by the four version numbers in reverse order
    public static String parseVersion(byte[] data) {
        if (data.length != 5 || ByteUtils.toUnsigned(ByteUtils.copyRange(data, 0, 1)[0]) != 0) {
            return "N/A";
        }
        int[] parts = new int[4];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = ByteUtils.toUnsigned(ByteUtils.copyRange(data, i + 1, 1)[0]);
            if (i + 1 == parts.length) {
                return String.format("%d.%d.%d.%d", parts[3], parts[2], parts[1], parts[0]);
            }
        }
        return "N/A";
    }

    public static void putStringAndCommit(SharedPreferences.Editor editor, String key, String value) {
        editor.putString(key, value);
        // commit writes synchronously on the calling thread, and its boolean result is not
        // checked.
        editor.commit();
    }

    public static boolean isPluggedIn(Context context) {
        // Registering a null receiver returns the sticky battery intent; -1 stands in when the
        // plugged extra is absent.
        int plugged = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)).getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        // Only AC and USB count, so any other plugged value returns false.
        if (plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB) {
            return true;
        }
        return false;
    }

    public static boolean isSlaveMode() {
        return StreamConfig.getInstance().getWorkMode() == 2;
    }

    public static int nextSequence() {
        // Taken modulo 127, so the values cycle 1, 2, …, 126, 0, 1 and never reach 127.
        sequence++;
        sequence %= 127;
        return sequence;
    }

    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
