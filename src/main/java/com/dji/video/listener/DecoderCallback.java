/*
 * Declares callbacks for size changes, status codes, frame bytes with a type and rotation flag,
 * end and error.
 */
package com.dji.video.listener;

public interface DecoderCallback {
	public void onVideoSizeChanged(float width, float height);

	public void onStatusChanged(int status);

	public void onFrame(byte[] frame, int frameSize, int frameType,
			boolean rotated);

	void onEnd();

	void onError();
}
