/*
 * Decodes a status frame into a shared instance: home and current positions, GPS count,
 * control-mode and rc fields, battery, error and signal values, and two flag bytes. Each
 * successful parse then recomputes the distance from home to the current position and a bearing
 * angle, both through Location.distanceBetween, and caches them for the getters. Distance is kept
 * both in meters and in the unit chosen by SettingsStore.
 */
package com.dji.video.bean;

import android.location.Location;
import android.util.Log;

import com.dji.video.auth.Utils;
import com.dji.video.auth.ByteUtils;
import com.dji.video.listener.OsdStatusListener;
import com.dji.video.settings.SettingsStore;

public class OsdStatusBean extends BaseBean {


    public double homeLon;
    public double homeLat;

    public double posLon;
    public double posLat;
    protected int gpsNum;
    protected int ctrlMode;
    protected int rcState;
    protected int errCompassOutRange;
    protected float batteryVal;
    protected int gsCase;
    protected int globalError;
    protected int rcSignalQuality;
    /**
     * The two flag bytes start at -1 and hold 0 to 255 after the first full frame.
     */
    protected int statusFlagA;
    protected int statusFlagB;

    public double distanceMeters;
    double distance;
    float heading;

    private static Object lock = new Object();
    private static volatile OsdStatusBean instance;

    OsdStatusListener listener;

    public OsdStatusBean() {
        distance = 0.0;
        distanceMeters = 0.0;
        heading = 0.0f;

        homeLon = 0;
        homeLat = 0;

        posLon = 0;
        posLat = 0;

        gpsNum = 0;
        ctrlMode = 0;
        rcState = 0;
        errCompassOutRange = 0;
        batteryVal = 0.0f;
        // gsCase starts at -1, a value no parsed byte can produce, so it shows that no frame has
        // been read.
        gsCase = -1;
        globalError = 0;
        rcSignalQuality = 0;
        statusFlagA = -1;
        statusFlagB = -1;
    }

    public static OsdStatusBean getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new OsdStatusBean();
                }
            }
        }

        return instance;
    }

    public int parse(byte[] buffer, int length) {
        int rc = 0;
        // Frames under 82 bytes return -1 and keep every field; otherwise only bytes 4 to 49 are
        // read.
        if (length < 82) {
            Log.e("OsdStatusBean", "OsdStatusBean incomplete, wrong lenght");
            rc = -1;
        } else {
            // Each coordinate is a double passed through Utils.toDegrees, in the order
            // home lon, home lat, pos lon, pos lat.
            homeLon = Utils.toDegrees(ByteUtils.readDouble(ByteUtils
                    .copyRange(buffer, 4, 8)));
            homeLat = Utils.toDegrees(ByteUtils.readDouble(ByteUtils
                    .copyRange(buffer, 12, 8)));
            posLon = Utils.toDegrees(ByteUtils.readDouble(ByteUtils
                    .copyRange(buffer, 20, 8)));
            posLat = Utils.toDegrees(ByteUtils.readDouble(ByteUtils
                    .copyRange(buffer, 28, 8)));

            gpsNum = ByteUtils.toUnsigned(ByteUtils.copyRange(buffer, 36, 1)[0]);

            ctrlMode = ByteUtils.toUnsigned(ByteUtils.copyRange(buffer, 37, 1)[0]);
            rcState = ByteUtils.toUnsigned(ByteUtils.copyRange(buffer, 38, 1)[0]);
            errCompassOutRange = ByteUtils.toUnsigned(ByteUtils.copyRange(buffer, 39, 1)[0]);
            // batteryVal comes from a signed 16-bit read and is stored as a float without scaling.
            batteryVal = ByteUtils.readShort(ByteUtils.copyRange(buffer, 40, 2));
            gsCase = ByteUtils.toUnsigned(ByteUtils.copyRange(buffer, 42, 1)[0]);

            // globalError is a 4-byte int at offset 43; getGlobalError widens it to float.
            globalError = ByteUtils.readInt(ByteUtils.copyRange(buffer, 43, 4));

            rcSignalQuality = ByteUtils.toUnsigned(ByteUtils
                    .copyRange(buffer, 47, 1)[0]);

            //标志位A
            statusFlagA = ByteUtils.toUnsigned(ByteUtils
                    .copyRange(buffer, 48, 1)[0]);

            //标志位B
            statusFlagB = ByteUtils.toUnsigned(ByteUtils
                    .copyRange(buffer, 49, 1)[0]);

            //计算距离
            computeDistance();

            //计算方位角
            computeHeading();
        }

        return rc;
    }

    public void setListener(OsdStatusListener listener) {
        this.listener = listener;
    }

    public double getDistance() {
        return distance;
    }

    public double computeDistance() {
        double distance = 0;
        // Both home coordinates exactly 0 mean no home is set, giving -1; under unit setting 0
        // that becomes -3.28 in distance while distanceMeters stays -1.
        if (homeLat == 0 && homeLon == 0) {
            distance = -1;
        } else {
            float results[] = new float[1];
            // distanceBetween writes the meters into results[0]; one slot is enough because only
            // the distance is requested.
            Location.distanceBetween(homeLat,
                    homeLon, posLat, posLon, results);
            distance = results[0];
        }

        // distanceMeters is captured before the unit conversion, so it stays in meters whatever
        // the setting.
        distanceMeters = distance;
        if (SettingsStore.getUnit() == 0) {
            distance *= 3.28;
        }

        this.distance = distance;
        return distance;
    }

    public float getHeading() {
        return heading;
    }

    public float computeHeading() {
        double homeLat = this.homeLat;
        double homeLon = this.homeLon;

        double posLat = this.posLat;
        double posLon = this.posLon;

        float results[] = new float[1];
        Location.distanceBetween(homeLat, homeLon, posLat, posLon, results);
        // A zero distance returns 0 without updating heading, so the previous heading is kept.
        if (results[0] <= 0.0f) {
            return 0.0f;
        } else {
            float total = results[0];
            // side is the east-west distance along the current latitude from home's longitude to
            // the position.
            Location.distanceBetween(posLat, homeLon, posLat, posLon, results);
            float side = results[0];
            // side over total is the sine of the offset from the north-south axis: equal east and
            // north displacement gives about 45 degrees.
            double angle = Math.toDegrees(Math.asin(side / total));

            // widen the angle according to where the position lies relative to home
            if (posLon > homeLon) {
                if (posLat > homeLat) {
                    angle = 90 + 90 + angle;
                } else {
                    angle = 360 - angle;
                }
            } else
            {
                if (posLat > homeLat) {
                    angle = 90 + 90 - angle;
                }
            }

            // A ratio above 1 makes asin return NaN; that case is stored as 0.
            if (Double.isNaN(angle)) {
                angle = 0.0;
            }

            heading = (float) angle;

            return (float) angle;
        }
    }

    public float getBatteryVal() {
        return batteryVal;
    }

    public int getGpsNum() {
        return gpsNum;
    }

    public int getCtrlMode() {
        return ctrlMode;
    }

    public float getGlobalError() {
        return globalError;
    }

    public int getRcSignalQuality() {
        return rcSignalQuality;
    }

    public int getStatusFlagA() {
        return statusFlagA;
    }

    public int getStatusFlagB() {
        return statusFlagB;
    }

    public int getRcState() {
        return rcState;
    }

    public void release() {
        if (instance != null) {
            instance = null;
        }
    }

    @Override
    public String toString() {
        return String.format("OsdStatusBean: home_lon = %f, home_lat = %f, pos_lon = %f, home_lat = %f, \n"
                        + "gps_num = %d, ctrl_mode = %d, rc_state %d, err_compass_out_rage = %d, \n"
                        + "bat_val = %f, gs_case %d, global_error = %d, rc_signal_quality = %d",
                homeLon, homeLat, posLon, posLat, gpsNum, ctrlMode, rcState, errCompassOutRange, batteryVal, gsCase,
                globalError, rcSignalQuality);
    }
}
