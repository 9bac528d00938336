package com.dji.video.bean;

import com.dji.video.auth.ByteUtils;

/**
 * The ControlValueBean class is used to define the control value (5 & 6).
 */
public class ControlValueBean extends BaseBean {

	private static Object lock = new Object();
	private static volatile ControlValueBean instance;

	/**
	 * The control channel 5 value.
	 */
	private int value5;
	/**
	 * The control channel 6 value.
	 */
	private int value6;

	ControlValueListener listener;

	/**
	 * Constructor of ControlValueBean.
	 */
	public ControlValueBean() {
		setValue5(0);
		setValue6(0);
	}

	/**
	 * Gets the instance of ControlValueBean.
	 * 
	 * @return The instance of ControlValueBean.
	 */
	public static ControlValueBean getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new ControlValueBean();
				}
			}
		}

		return instance;
	}

	/**
	 * Only frames whose first byte is 0 are applied; other commands are ignored and still return
	 * 0.
	 */
	public int parse(byte[] buffer, int length) {
		int rc = 0;
		int cmd;
		// The buffer must hold at least 3 bytes; length is not checked.
		cmd = ByteUtils.toUnsigned(ByteUtils.copyRange(buffer, 0, 1)[0]);

		if (cmd == 0) {

			// On the wire, channel 6 comes before channel 5.
			setValue6(ByteUtils.toUnsigned(ByteUtils.copyRange(buffer, 1, 1)[0]));
			setValue5(ByteUtils.toUnsigned(ByteUtils.copyRange(buffer, 2, 1)[0]));

			// The listener sees the stored values, which are negated; for example, a raw byte of
			// 200 is reported as -200.
			if (listener != null) {
				listener.onValuesChanged(getValue5(), getValue6());
			}
		}
		
		return rc;
	}

	/**
	 * Sets control channel 5 value; the value is stored negated.
	 * 
	 * @param value5 the control channel 5 value.
	 */
	public void setValue5(int value5) {
		this.value5 = -value5;
	}

	public void setListener(ControlValueListener listener) {
		this.listener = listener;
	}

	public void clearListener(ControlValueListener listener) {
		if (this.listener == listener)
			this.listener = null;
	}

	/**
	 * Sets control channel 6 value; the value is stored negated.
	 * 
	 * @param value6 the control channel 6 value.
	 */
	public void setValue6(int value6) {
		this.value6 = -value6;
	}

	/**
	 * @return the value5
	 */
	public int getValue5() {
		return value5;
	}

	/**
	 * @return the value6
	 */
	public int getValue6() {
		return value6;
	}

	@Override
	public String toString() {
		return String.format("C5 = %d, C6 = %d", getValue5(), getValue6());
	}
}
