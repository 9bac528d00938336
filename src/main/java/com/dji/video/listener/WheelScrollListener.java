package com.dji.video.listener;

import com.dji.video.widgets.WheelView;

/**
 * Wheel scrolled listener interface.
 */
public interface WheelScrollListener {
	/**
	 * Callback method to be invoked when wheel scrolled.
	 *
	 * @param wheel
	 *            the wheel view whose state has changed
	 * @param oldValue
	 *            the old value of current item
	 * @param newValue
	 *            the new value of current item
	 */
	void onScrolled(WheelView wheel, int oldValue, int newValue);
}
