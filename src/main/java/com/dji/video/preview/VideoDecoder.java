/*
 * Decodes H.264 payloads onto a Surface with MediaCodec. Callers, including each SocketReader,
 * feed onVideoRecv, which copies data into codec input buffers. A DecodeLoop thread drains the
 * output while running is true. setSpsPps and setVideoWidthHeight change the format, and
 * onVideoRecv, setVideoWidthHeight and resetDecoder can rebuild the codec through initCodec.
 * setRecvDataCallBack must be called before sizes, non-video data or timeouts arrive, because
 * those paths use the callback without checking it.
 */
package com.dji.video.preview;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.dji.video.CamController;
import com.dji.video.GlobalState;
import com.dji.video.listener.DecoderCallback;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoDecoder {
    /**
     * Indexed by the value dequeueInputBuffer returns, and refreshed by each initCodec.
     */
    ByteBuffer[] inputBuffers;
    ByteBuffer[] outputBuffers;
    DecoderCallback recvCallback;
    Thread decodeThread;
    Surface surface;
    private ServerSocket serverSocket = null;
    private ExecutorService clientPool = null;
    /**
     * Synchronized because the accept loop adds sockets while each SocketReader removes its own
     * from a pool thread.
     */
    List clients = Collections.synchronizedList(new ArrayList());
    MediaCodec codec = null;
    /**
     * Used until setVideoWidthHeight supplies positive values.
     */
    int videoWidth = 1280;
    int videoHeight = 720;
    /**
     * Passed as csd-0 and csd-1 on each initCodec; setSpsPps replaces both.
     */
    byte[] spsData = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 103, (byte) 100, (byte) 0, (byte) 50, (byte) -84, (byte) -76, (byte) 2, (byte) -128, (byte) 45, (byte) -56};
    byte[] ppsData = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 104, (byte) -18, (byte) 60, (byte) 48};
    private boolean ready = false;
    /**
     * Cleared by pauseVideoDecoder and stopVideoDecoder, which ends DecodeLoop; while it is false,
     * onVideoRecv rebuilds the codec.
     */
    boolean running = false;
    Queue inputQueue = new LinkedList();
    boolean rendering = false;
    /**
     * Counts decode errors across the object's lifetime and is never reset.
     */
    private int resetCount = 0;
    Queue outputQueue = new LinkedList();

    public VideoDecoder(Surface surface) {
        this.surface = surface;
        CamController.native_startStream(this);
    }

    public VideoDecoder(Surface surface, int width, int height) {
        this.surface = surface;
        this.videoWidth = width;
        this.videoHeight = height;
        CamController.native_startStream(this);
    }

    private void startDecodeThread() {
        Log.e("VideoDecoder", "startDecodeRenderThread()");
        this.decodeThread = new Thread(new DecodeLoop(this));
        this.decodeThread.start();
    }

    /**
     * Errors from stop and release are swallowed, release runs even when stop fails, and codec is
     * always set to null, so the next initCodec builds a new one.
     */
    final void releaseCodec() {
        if (this.codec != null) {
            try {
                this.codec.stop();
            } catch (Exception e) {
            }
            try {
                this.codec.release();
            } catch (Exception e) {
            } finally {
                this.codec = null;
            }
        }
    }

    public void ConnectStatus(int connectState) {
        if (this.recvCallback != null) {
            this.recvCallback.onStatusChanged(connectState);
        }
    }

    /**
     * Synchronized so concurrent callers, such as several socket readers, cannot build two codecs
     * at once. Each call discards the old codec and creates, configures and starts a new one with
     * the current size and parameter sets.
     */
    synchronized int initCodec() {
        if (this.codec != null) {
            releaseCodec();
        }
        int ret = 0;
        Log.d("VideoDecoder", "initVideoDecoder() video width = " + this.videoWidth + "  height = " + this.videoHeight);
        MediaFormat mFormat = MediaFormat.createVideoFormat("video/avc", this.videoWidth, this.videoHeight);
        mFormat.setByteBuffer("csd-0", ByteBuffer.wrap(this.spsData));
        mFormat.setByteBuffer("csd-1", ByteBuffer.wrap(this.ppsData));
        if (Build.VERSION.SDK_INT < 21) {
            System.out.println("set sps pps " + Build.VERSION.SDK_INT);
            mFormat.setInteger("color-format", 21);
        }
        try {
            this.codec = MediaCodec.createDecoderByType("video/avc");
            this.codec.configure(mFormat, this.surface, null, 0);
            if (this.codec == null) {
                Log.e("VideoDecoder", "Can't find video info!");
                ret = -1;
            } else {
                this.codec.start();
                this.inputBuffers = this.codec.getInputBuffers();
                this.outputBuffers = this.codec.getOutputBuffers();
                // Set before the thread starts so DecodeLoop's while check passes right away.
                this.running = true;
                startDecodeThread();
                // Blocks the caller for half a second while it holds this object's lock.
                Thread.sleep(500);
            }
        } catch (Exception e) {
            Log.e("VideoDecoder", "start failed, do it again");
        }
        return ret;
    }

    public void onNonVideoDataRecv(byte[] nonVideoData, int size, int type, boolean knownType) {
        this.recvCallback.onFrame(nonVideoData, size, type, knownType);
    }

    public void onVideoRecv(byte[] videoData, int length) {
        // Any of these conditions triggers a full rebuild first. While the callback is unset,
        // every packet does so.
        if (this.codec == null || this.recvCallback == null || !this.running) {
            Log.e("VideoDecoder", "decoder have not initialized yet.");
            initCodec();
        }
        int bufIndex = -1;
        try {
            // Timeout 0 means no waiting. If no input buffer is free, or the codec is still null
            // so the call throws, the index stays -1 and the packet is dropped.
            bufIndex = this.codec.dequeueInputBuffer(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bufIndex >= 0) {
            ByteBuffer buf = this.inputBuffers[bufIndex];
            buf.clear();
            buf.rewind();
            // A payload larger than the buffer is dropped, and the buffer goes back empty.
            if (length > buf.capacity()) {
                length = 0;
            }
            // The bytes are copied, so the caller may reuse videoData after this returns.
            buf.put(videoData, 0, length);
            if (this.running && this.codec != null) {
                try {
                    // Every packet is queued with presentation time 0 and no flags.
                    this.codec.queueInputBuffer(bufIndex, 0, length, 0, 0);
                } catch (Exception e2) {
                    Log.e("VideoDecoder", "queueInputBuffer error");
                    resetDecoder();
                }
            }
        }
    }

    public void pauseVideoDecoder() {
        Log.i("VideoDecoder", "pauseVideoDecoder()");
        if (this.running) {
            // DecodeLoop then exits and releases the codec; the next onVideoRecv rebuilds it.
            this.running = false;
        }
    }

    public void recvTimeout() {
        Log.i("VideoDecoder", "recvTimeout()");
        this.recvCallback.onEnd();
    }

    // recreates the codec only on every 30th error
    public void resetDecoder() {
        this.resetCount++;
        // Example: errors 1 to 29 do nothing, the 30th releases and rebuilds, and the next rebuild
        // happens at 60. releaseCodec always nulls the field, so initCodec follows each time.
        if (this.resetCount % 30 == 0) {
            releaseCodec();
            if (this.codec == null) {
                initCodec();
            }
        }
    }

    public void setRecvDataCallBack(DecoderCallback decoderCallback) {
        this.recvCallback = decoderCallback;
    }

    public void setSpsPps(byte[] sps, int spsSize, byte[] pps, int ppsSize) {
        Log.d("VideoDecoder", "in java sps length = " + spsSize + " and pps length = " + ppsSize);
        // The arrays themselves are stored; the size arguments are only logged, and the whole
        // arrays become codec config at the next initCodec.
        this.spsData = sps;
        this.ppsData = pps;
    }

    public void setVideoWidthHeight(int width, int height) {
        // a width of 10086 is a marker; the height value is only logged
        if (width == 10086 && this.recvCallback != null) {
            GlobalState.logMessage("ts " + height);
        } else if (width > 0 && height > 0) {
            this.videoWidth = width;
            this.videoHeight = height;
            this.recvCallback.onVideoSizeChanged(width, height);
            if (this.spsData != null && this.ppsData != null) {
                initCodec();
            }
        }
    }

    /**
     * Blocks the calling thread, accepting clients until accept throws, then closes the server
     * socket and shuts the pool down. Each client gets its own SocketReader on the pool. Every new
     * client resets the size to 1280x720, which rebuilds the codec.
     */
    public void startSocketServer(int port) {
        System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!server start ...");
        try {
            this.serverSocket = new ServerSocket(port);
            // The cached pool gives each concurrent client its own thread.
            this.clientPool = Executors.newCachedThreadPool();
            System.out.print("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!server start ...");
            while (true) {
                Socket client = this.serverSocket.accept();
                // The 1 MiB receive buffer matches the size of SocketReader's recvBuffer.
                client.setReceiveBufferSize(1048576);
                setVideoWidthHeight(1280, 720);
                this.clients.add(client);
                this.clientPool.execute(new SocketReader(this, client));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                this.clientPool.shutdown();
                this.serverSocket.close();
            } catch (Exception e) {
            }
        }
    }

    public void stopVideoDecoder() {
        // The native stream is stopped before decoding ends.
        CamController.native_stopStream();
        if (this.running) {
            // DecodeLoop exits on this and releases the codec on its own thread.
            this.running = false;
        }
        // Closing the server socket ends startSocketServer's accept loop.
        try {
            // If startSocketServer never ran, serverSocket is null and the resulting exception is
            // swallowed.
            this.serverSocket.close();
        } catch (Exception e) {
        }
    }
}
