package com.dji.video.listener;

import com.dji.video.widgets.WheelView;

/**
 * Wheel state listener interface.
 */
public interface WheelStateListener {
	/**
	 * Interface method for when wheel scrolling started.
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Interface method for when wheel scrolling stopped.
	 */
	void onScrollingStopped(WheelView wheel);
}
