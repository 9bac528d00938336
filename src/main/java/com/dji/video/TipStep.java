/*
 * Describes one tip image: its raw resource id and the top and left margins that place it on the
 * overlay.
 */
package com.dji.video;

public class TipStep {
	final TipsOverlayActivity activity;
	int resId;
	int topMargin;
	int leftMargin;
	
	public TipStep(TipsOverlayActivity activity, int id, int topMargin, int leftMargin) {
		this.activity = activity;
		this.resId = id;
		this.topMargin = topMargin;
		this.leftMargin = leftMargin;
	}
}
