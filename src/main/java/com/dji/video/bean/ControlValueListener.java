package com.dji.video.bean;

/**
 * Receives control channel 5 and 6 values after ControlValueBean parses a frame.
 */
public interface ControlValueListener {
	/**
	 * Called back to notify the values change of control channel 5 and 6.
	 * @param value5 the value of control channel 5.
	 * @param value6 the value of control channel 6.
	 */
	public void onValuesChanged(int value5, int value6);
}
