/*
 * Decodes the video link status frame into a shared instance: sync, quality, working frequency,
 * two voltages and two image bytes, then an optional extension with a frequency index, a 5-byte
 * label and id, and a flag byte. The channel is first estimated from the working frequency and,
 * when the extension is present, replaced by the frequency index plus one; only then is the
 * UpdateListener notified. SpectrumBean reads getChannel to choose a bin.
 */
package com.dji.video.bean;

import com.dji.video.auth.ByteUtils;
import com.dji.video.listener.UpdateListener;

/**
 * Video link status; channel is the channel number derived from the frequency, starting at 1.
 */
public class VideoStatusBean extends BaseBean {

    private static volatile VideoStatusBean instance;

    private static Object lock = new Object();

    private int sync;
    private int commQuality;
    private float workFrequency;
    private float batteryVol;
    private float inputVol;
    private int imageData1;
    private int imageData2;

    private int frequency;//频点

    private String label;//标签
    private String id;//端机ID
    private int channel;

    UpdateListener listener;

    float minFreq;
    float maxFreq;
    float stepFreq;

    private int flags;
    private int[] bits = new int[2];

    private static int reserved1 = 0;
    private static int reserved2 = 0;

    public static VideoStatusBean getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new VideoStatusBean();
                }
            }
        }

        return instance;
    }

    public VideoStatusBean() {
        sync = -1;
        commQuality = -1;
        workFrequency = -1f;
        batteryVol = -1f;
        inputVol = -1f;
        imageData1 = -1;
        imageData2 = -1;

        frequency = 0;
        label = null;
        id = null;
        channel = -1;

        minFreq = FreqPropBean.getInstance().getMinFreq();
        maxFreq = FreqPropBean.getInstance().getMaxFreq();
        stepFreq = FreqPropBean.getInstance().getStepFreq();
        flags = -1;
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    public int parse(byte[] buffer, int length) {
        int rc = 0;

        if (minFreq <= 0.0f || stepFreq <= 0.0f) {
            minFreq = FreqPropBean.getInstance().getMinFreq();
            stepFreq = FreqPropBean.getInstance().getStepFreq();
        }

        // The first 16 bytes are read without checking length, so callers must pass at least that
        // many.
        sync = ByteUtils.toUnsigned(ByteUtils.copyRange(buffer, 0, 1)[0]);

        commQuality = ByteUtils.toUnsigned(ByteUtils.copyRange(
                buffer, 1, 1)[0]);

        workFrequency = ByteUtils.readFloat(ByteUtils.copyRange(
                buffer, 2, 4));

        batteryVol = ByteUtils.readFloat(ByteUtils.copyRange(
                buffer, 6, 4));

        inputVol = ByteUtils.readFloat(ByteUtils.copyRange(
                buffer, 10, 4));

        imageData1 = ByteUtils.toUnsigned(ByteUtils.copyRange(
                buffer, 14, 1)[0]);

        imageData2 = ByteUtils.toUnsigned(ByteUtils.copyRange(
                buffer, 15, 1)[0]);

        //通过工作频率推算频道
        channel = (int) ((workFrequency - minFreq) / stepFreq) + 1;

        // Only frames longer than 16 bytes carry the extension; shorter ones keep the previous
        // frequency, label, id and flags and do not call the listener.
        if (length > 16) {
            //频点字段
            frequency = ByteUtils.toUnsigned(ByteUtils.copyRange(buffer,
                    16, 1)[0]);

            //标签字段
            label = ByteUtils.toSpacedHex(ByteUtils.copyRange(buffer,
                    17, 5));

            //端机ID字段
            id = ByteUtils.toHex(ByteUtils.copyRange(buffer,
                    17, 5));

            // The flag byte at offset 22 needs at least 23 bytes; otherwise flags keeps its last
            // value, -1 before any.
            if (length > 22) {
                //标志位字段
                flags = ByteUtils.toUnsigned(ByteUtils.copyRange(buffer, 22, 1)[0]);
            }

            //频点从0开始
            channel = frequency + 1;

            if (listener != null) {
                listener.onChanged();
            }
        }

        onParsed();

        return rc;
    }

    public void clearListener() {
        listener = null;
    }

    public void release() {
        if (instance != null) {
            instance = null;
        }
    }

    public void onParsed() {

    }

    public int getCommQuality() {
        return commQuality;
    }

    public int getFrequency() {
        return frequency;
    }

    public String getLabel() {
        return label;
    }

    public String getDisplayName() {
        // Appends the frequency index as a hex byte to the label and trims; null until an extended
        // frame has set the label.
        return getLabel() == null ? null : (getLabel() + " "
                + ByteUtils.toHexByte(getFrequency())).trim();
    }

    public int getChannel() {
        return channel;
    }

    public int getFlags() {
        return flags;
    }

    public int[] getFlagBits() {
        // bits[0] mirrors bit 3 and bits[1] mirrors bit 2, but only when at least one of them is
        // set; otherwise the array keeps its previous values, starting as 0 and 0. Flags of -1
        // have every bit set and yield 1, 1. The same array is returned on each call, so callers
        // see later updates.
        int flags = this.getFlags();

        //0b1100
        if ((flags & 0xC) != 0) {
            if ((flags & 0x8) != 0) {
                bits[0] = 1;
            } else {
                bits[0] = 0;
            }

            if ((flags & 0x4) != 0) {
                bits[1] = 1;
            } else {
                bits[1] = 0;
            }

        }

        return bits;
    }

    @Override
    public String toString() {
        return "sync = " + sync + " commQuality = " + commQuality + " workFrequency = "
                + workFrequency + "\n batteryVol = " + batteryVol + " inputVol = " + inputVol
                + " imageData1 = " + imageData1 + " imageData2 = " + imageData2
                + "\n frequency " + frequency + " id " + id;
    }
}
