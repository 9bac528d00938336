/*
 * Turns spectrum frames into per-bin signal history: each 5-byte record is a level code and a
 * float frequency, the code mapped to a dBm value and the frequency to one of 32 SignalTrackBean
 * bins. The bin range comes from FreqPropBean when this shared instance is built.
 * computeMixedLevel blends the mean of bin averages with the average of the bin for
 * VideoStatusBean's current channel.
 */
package com.dji.video.bean;

import android.util.SparseArray;

import com.dji.video.auth.ByteUtils;
import com.dji.video.settings.ChannelSettings;

public class SpectrumBean extends BaseBean {

    private static Object lock = new Object();

    private static volatile SpectrumBean instance;

    SparseArray samples;

    float startFreq;
    float endFreq;
    float stepFreq;
    public float mixedLevel;

    private int sampleIndex;
    private float baseLevel;

    public SpectrumBean() {
        samples = new SparseArray();
        mixedLevel = 0.0f;
        sampleIndex = 0;
        baseLevel = 0.0f;
        startFreq = FreqPropBean.getInstance().getMinFreq();
        endFreq = FreqPropBean.getInstance().getMaxFreq();
        stepFreq = FreqPropBean.getInstance().getStepFreq();

        if (samples == null) {
            samples = new SparseArray();
        }

        // All 32 bins are created here, so samples.get(i) for 0 to 31 never returns null.
        for (int i = 0; i < 32; ++i) {
            SignalTrackBean bean = new SignalTrackBean(i);
            samples.put(i, bean);
        }
    }

    private double codeToDbm(int code) {
        double dbm;

        // Codes up to 128 clamp to -60 and codes of 200 or more to -100; between them, integer
        // division halves the slope below 192: code 160 gives -92 - (-32)/2 = -76, and code 195
        // gives -95.
        if (code <= 128) {
            dbm = -60;
        } else if (code >= 200) {
            dbm = -100;
        } else if (code >= 192) {
            dbm = -92 - (code - 192);
        } else {
            dbm = -92 - (code - 192) / 2;
        }

        dbm = (dbm == 0) ? -1 : dbm;

        return dbm;
    }

    public static SpectrumBean getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SpectrumBean();
                }
            }
        }

        return instance;
    }

    public int parse(byte[] buffer, int length) {
        int rc = 0;
        int index;
        int value;
        double signal;
        float frequency;
        int sampleCount = 0;

        if (startFreq <= 0.0f || stepFreq <= 0.0f) {
            startFreq = FreqPropBean.getInstance().getMinFreq();
            stepFreq = FreqPropBean.getInstance().getStepFreq();
        }

        // Trailing bytes past a multiple of 5 are ignored: 23 bytes give 4 records.
        sampleCount = length / 5;

        for (int i = 0; i < sampleCount; ++i) {
            value = ByteUtils.toUnsigned(ByteUtils.copyRange(buffer, i * 5 + 0, 1)[0]);

            signal = codeToDbm(value);
            if (signal != -1) {
                frequency = ByteUtils.readFloat(ByteUtils.copyRange(buffer, i * 5 + 1, 4));
                // The bin is the truncated offset in steps: with 2285 and 10, frequency 2307.5
                // gives index 2, and truncation toward zero also puts anything under one step
                // below startFreq into bin 0.
                index = (int) ((frequency - startFreq) / stepFreq);
                if (index >= 0 && index < 32) {
                    SignalTrackBean bean = (SignalTrackBean) samples.get(index);
                    bean.addSample(signal);
                }
            }
        }

        onParsed();

        return rc;
    }

    public void release() {
        if (instance != null) {
            instance = null;
        }
    }

    public void onParsed() {
        for (int i = 0; i < 32; ++i) {
        }
    }

    public SparseArray getSamples() {
    	return (samples.size() > 0) ? samples : null;
    }
    
    public float computeMixedLevel() {
    	float total = 0;
    	double avg = 0; 
    	int count = 0;
    	
    	// Ten-channel mode averages bins 11 to 20 only; otherwise all 32 bins count, including
    	// bins never fed, whose average stays 0.
    	if(ChannelSettings.isTenChannels) {
    		for(int i = 11; i <= 20; ++i) {
    			SignalTrackBean bean = (SignalTrackBean) samples.get(i);
	    		total += (float)bean.getAverage();
	    		++count;
	    	}

    	} else {
	    	for(int i = 0; i < 32; ++i) {
	    		SignalTrackBean bean = (SignalTrackBean) samples.get(i);
	    		total += (float)bean.getAverage();
	    		++count;
	    	}
    	}
    	
    	avg = total / count;
    	
    	// The channel number is used directly as a bin key; its initial value -1 has no bin, so get
    	// returns null and getAverage throws.
    	int lastChannel = VideoStatusBean.getInstance().getChannel();
    	SignalTrackBean bean = (SignalTrackBean) samples.get(lastChannel);
    	// The mixed level is the midpoint of that mean and the current channel's bin average: a
    	// mean of -70 and a channel average of -60 give -65.
    	double temp = (avg + bean.getAverage()) / 2;
    	mixedLevel = (float) temp;
    	
    	return mixedLevel;
    }
    
    @Override
    public String toString() {
        return null;
    }
}
