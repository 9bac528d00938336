/*
 * Keeps the last 20 samples for one spectrum bin in a ring keyed 0 to 19, and after each sample
 * recomputes an average and a maximum that the getters return. SpectrumBean creates 32 of these,
 * one per bin, and feeds them values from codeToDbm.
 */
package com.dji.video.bean;

import android.util.SparseArray;

public class SignalTrackBean {

    SparseArray samples;
    double latest = 0.0;
    double average = 0.0;
    double maximum = 0.0;
    int channel;
    int cursor = 0;

    public SignalTrackBean(int channel) {
        samples = new SparseArray();
        this.channel = channel;
        cursor = 0;
    }

    public double computeAverage() {
        int i;
        // summed and divided as integers
        int average = 0;
        int count = samples.size();

        if (count > 0) {
            if (count > 20) {
                count = 20;
            }

            // Each addition truncates: samples -60.0 and -75.5 sum to -135, giving an average of
            // -67.
            for (i = 0; i < count; ++i) {
                average = (int) (average + (Double) samples.get(i));
            }

            average /= count;
        }

        return average;
    }

    public void addSample(double sample) {
        setLatest(sample);

        // cursor wraps to 0 at 20 before writing, so key 20 is never used and the oldest slot is
        // overwritten once the window is full.
        if (cursor >= 20) {
            cursor = 0;
        }

        samples.put(cursor, sample);

        setAverage(computeAverage());
        setMaximum(computeMaximum());

        ++cursor;

        refresh();
    }

    public double getAverage() {
        return average;
    }

    public void setAverage(double avg) {
        average = avg;
    }

    public double computeMaximum() {
        int i;
        double maximum = 0.0;
        int count = samples.size();

        if (count > 0) {
            if (count >= 20) {
                count = 20;
            }

            maximum = (Double) samples.get(0);
            double sample;
            for (i = 0; i < count; ++i) {
                sample = ((Double) samples.get(i)).doubleValue();
                if (!(maximum > sample)) {
                    maximum = sample;
                }
            }
        }

        // The result is never below latest: a window of -80 and -70 with latest -90 returns -70.
        return !(maximum > latest) ? latest : maximum;
    }

    public void setMaximum(double max) {
        maximum = max;
    }

    public double getMaximum() {
        return maximum;
    }

    /**
     * Returns the window minimum, or 0 while the window is empty.
     */
    public double getMinimum() {
        double minimum = 0.0;
        int count = Math.min(samples.size(), 20);
        for (int i = 0; i < count; ++i) {
            double sample = (Double) samples.get(i);
            // i == 0 seeds the minimum from the first sample, so negative readings are not hidden
            // by the 0.0 start.
            if (i == 0 || sample < minimum) {
                minimum = sample;
            }
        }
        return minimum;
    }

    public void setLatest(double l) {
        latest = l;
    }

    public double getLatest() {
        return latest;
    }

    public void refresh() {
        int n;
        int count = samples.size();

        for (n = 0; n < count; ++n) {
        }

    }

    @Override
    public String toString() {
        String bufferedString = "";
        String temp = "";
        int count = samples.size();
        if (count > 0) {
            if (count >= 20) {
                count = 20;
            }

            // Lists slots in key order 0 to 19, not arrival order, each followed by a space.
            for (int i = 0; i < count; ++i) {
                temp = ((Double) samples.get(i)).toString();
                bufferedString = bufferedString + temp + " ";
            }
        }

        return bufferedString;
    }
}
