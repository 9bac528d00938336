/*
 * Decodes an OSD frame into a shared instance: pitch, roll and yaw, three velocity components and
 * a float height, plus a 5-byte id and three status bytes that it forwards into AirInfoBean's
 * shared instance. After each successful parse it derives horizontal speed, vertical speed and
 * height, converting them according to SettingsStore.getUnit(). These are cached, so the getters
 * reflect the unit setting as of the last frame, not the current one.
 */
package com.dji.video.bean;

import android.util.Log;

import com.dji.video.auth.ByteUtils;
import com.dji.video.settings.SettingsStore;

public class OsdBean extends BaseBean {

    public short pitch;//俯仰角
    public short roll;//滚角
    public short yaw;//偏角
    public short vx;
    public short vy;
    public short vz;
    double verticalSpeed;
    double horizontalSpeed;
    public float rawHeight;
    float height;
    private static volatile OsdBean instance;

    private static Object lock = new Object();

    public OsdBean() {
        pitch = 0;
        roll = 180;
        yaw = 0;
        vx = 0;
        vy = 0;
        vz = 0;
        rawHeight = 0.0f;
    }

    public static OsdBean getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new OsdBean();
                }
            }
        }
        return instance;
    }

    public int parse(byte[] buffer, int length) {
        int rc = 0;
        // Frames under 30 bytes return -1 and change nothing; bytes 0 to 3 and 28 to 29 are not
        // read.
        if (length < 30) {
            Log.e("OsdBean", "OsdBean incomplete, wrong lenght");
            rc = -1;
        } else {
            pitch = ByteUtils.readShort(ByteUtils.copyRange(buffer,
                    4, 2));
            roll = ByteUtils.readShort(ByteUtils.copyRange(buffer,
                    6, 2));
            yaw = ByteUtils.readShort(ByteUtils.copyRange(buffer,
                    8, 2));
            vx = ByteUtils.readShort(ByteUtils.copyRange(buffer,
                    10, 2));
            vy = ByteUtils.readShort(ByteUtils.copyRange(buffer,
                    12, 2));
            vz = ByteUtils.readShort(ByteUtils.copyRange(buffer,
                    14, 2));
            rawHeight = ByteUtils.readFloat(ByteUtils.copyRange(buffer,
                    16, 4));

            // The id at bytes 20 to 24 is stored as unspaced hex, which AirInfoBean.toBytes passes
            // back through ByteUtils.hexToBytes.
            AirInfoBean.getInstance().setId(ByteUtils.toHex(ByteUtils.copyRange(
                    buffer, 20, 5)));
            AirInfoBean.getInstance().setChannel(ByteUtils.toUnsigned(
                    ByteUtils.copyRange(buffer, 25, 1)[0]));
            AirInfoBean.getInstance().setTime(ByteUtils.toUnsigned(
                    ByteUtils.copyRange(buffer, 26, 1)[0]));
            AirInfoBean.getInstance().setData(ByteUtils.toUnsigned(
                    ByteUtils.copyRange(buffer, 27, 1)[0]));

            // Derived values are computed after all raw fields are set, since each compute method
            // reads the fields just assigned.
            horizontalSpeed = computeHorizontalSpeed();
            verticalSpeed = computeVerticalSpeed();
            height = computeHeight();

            onParsed();
        }

        return rc;
    }

    public void release() {
        if (instance != null) {
            instance = null;
        }
    }

    public void onParsed() {
    }

    public float getHeight() {
        return height;
    }

    public float computeHeight() {
        // Unit setting 0 scales the raw height by 3.28; any other setting returns it unchanged.
        if (SettingsStore.getUnit() == 0) {
            return (float) (rawHeight * 3.28);
        }

        return rawHeight;
    }

    public double getHorizontalSpeed() {
        return horizontalSpeed;
    }

    public double computeHorizontalSpeed() {
        // Speed is the magnitude of vx and vy in tenths: vx=30, vy=40 gives sqrt(2500)/10 = 5.0,
        // then 11.15 under unit setting 0.
        double speed = 1.0 * Math.sqrt(vx * vx + vy * vy) / 10.0;

        if (SettingsStore.getUnit() == 0) {
            speed *= 2.23;
        }

        return speed;
    }

    public double getVerticalSpeed() {
        return verticalSpeed;
    }

    public double computeVerticalSpeed() {
        // The sign is flipped, so a negative vz gives a positive speed: vz=-25 gives 2.5.
        double speed = -1.0 * vz / 10.0;

        if (SettingsStore.getUnit() == 0) {
            speed *= 2.23;
        }

        return speed;
    }

    public String toString() {
        return "pitch = " + pitch + " roll = " + roll + " yaw = " + yaw + " \n vx = "
                + vx + " vy = " + vy + " vz = " + vz + " height = " + rawHeight;
    }
}
