/*
 * Parses a frame of three floats (max, min, step) into a shared instance, and the getters fall
 * back to built-in defaults while a parsed value is zero or negative. SpectrumBean and
 * VideoStatusBean copy these getters when they are constructed to map frequencies to bins or
 * channel numbers, so their results depend on whether this frame arrived before they were created.
 */
package com.dji.video.bean;

import android.util.Log;

import com.dji.video.auth.ByteUtils;

public class FreqPropBean extends BaseBean {

	private final float defaultMax = 2595.0f;
	private final float defaultMin = 2285.0f;
	private final float defaultStep = 10.0f;
	
	private byte [] raw;
	
	private float maxFreq;
	private float minFreq;
	private float stepFreq;

	private static Object lock = new Object();
	private static volatile FreqPropBean instance = null;
	
	public FreqPropBean() {
		maxFreq = 0.0f;
		minFreq = 0.0f;
		stepFreq = 0.0f;
	}
	
	public static FreqPropBean getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new FreqPropBean();
				}
			}
		}

		return instance;
	}
	
	public int parse(byte[] buffer, int length) {
		int rc = 0;
		// Fewer than 12 bytes returns -1 and keeps the old values; raw keeps a reference to the
		// caller's buffer, not a copy.
		if(length < 12) {
			Log.e("FreqPropBean", "FreqPropBean incomplete, wrong lenght");
			rc = -1;
		}
		else
		{
			raw = buffer;
			maxFreq = ByteUtils.readFloat(ByteUtils.copyRange(buffer, 0, 4));
			minFreq = ByteUtils.readFloat(ByteUtils.copyRange(buffer, 4, 4));
			stepFreq = ByteUtils.readFloat(ByteUtils.copyRange(buffer, 8, 4));
			
			onParsed();
		}
		
		return rc;
	}	
	
	public void release() {
		if(instance != null) {
			instance = null;
		}
	}
	
	public void onParsed() {
		
	}
	
	public float getMaxFreq() {
		return this.maxFreq <= 0.0f ?  defaultMax : this.maxFreq;
	}
	
	public float getMinFreq() {
		return this.minFreq <= 0.0f ? defaultMin : this.minFreq;
	}
	
	public float getStepFreq() {
		return this.stepFreq <= 0.0f ? defaultStep : this.stepFreq;
	}
	
	
	public String toString() {
		return "frepMax = " + maxFreq + " freqMin = " + minFreq + " freqStep = " + stepFreq + "  " + ByteUtils.toSpacedHex(raw);
	}
}
