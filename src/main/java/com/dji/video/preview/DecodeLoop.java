/*
 * Output side of VideoDecoder: on its own thread it drains decoded buffers to the surface while
 * the decoder is running, then releases the codec when the loop ends.
 */
package com.dji.video.preview;

import android.media.MediaCodec;
import android.util.Log;

class DecodeLoop implements Runnable {
    final VideoDecoder decoder;

    DecodeLoop(VideoDecoder decoder) {
        this.decoder = decoder;
    }

    public void run() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // The rendering flag lets only one loop drain at a time. A second thread started by a
        // later initCodec returns at once, and this loop picks up the new codec through the shared
        // field.
        if (!this.decoder.rendering) {
            this.decoder.rendering = true;
            int index = -1;
            while (this.decoder.running) {
                if (this.decoder.codec == null) {
                    index = -1;
                } else {
                    try {
                        // The timeout is 30 microseconds. Negative indices, including format or
                        // buffer-change notices, are treated the same as no output.
                        index = this.decoder.codec.dequeueOutputBuffer(info, 30);
                    } catch (Exception e) {
                        Log.e("VideoDecoder", "dequeueOutputBuffer error");
                        index = -1;
                        // resetDecoder rebuilds the codec only on every 30th error, so most
                        // failures just try again.
                        this.decoder.resetDecoder();
                    }
                }
                if (index >= 0) {
                    this.decoder.recvCallback.onStatusChanged(3);
                    try {
                        // The buffer is rendered only when a surface exists; otherwise it is just
                        // returned to the codec.
                        this.decoder.codec.releaseOutputBuffer(index, !(this.decoder.surface == null));
                    } catch (Exception e2) {
                    }
                }
            }
            this.decoder.rendering = false;
            // Runs after pause or stop clears running, so the codec is gone and the next
            // onVideoRecv rebuilds it.
            this.decoder.releaseCodec();
        }
    }
}
