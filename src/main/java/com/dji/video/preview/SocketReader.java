/*
 * Per-client reader for startSocketServer. It reads length-prefixed frames from a socket and
 * passes each payload to VideoDecoder.onVideoRecv. When the stream ends or fails, it closes the
 * socket and removes it from the decoder's client list.
 */
package com.dji.video.preview;

import com.dji.video.auth.ByteUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

class SocketReader implements Runnable {
    final VideoDecoder decoder;
    InputStream inputStream;
    private BufferedReader reader = null;
    private String clientInfo = "";
    private Socket socket = null;
    // Each client reads into its own buffer, so two clients never overwrite each other's packets.
    private final byte[] recvBuffer = new byte[1048576];

    public SocketReader(VideoDecoder decoder, Socket s) {
        this.decoder = decoder;
        this.socket = s;
        try {
            this.inputStream = this.socket.getInputStream();
            this.clientInfo = "user" + this.socket.getInetAddress() + "come toal:" + decoder.clients.size();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loops until size bytes arrive. It returns a shorter count at end of stream and -1 on an
     * IOException; either one makes run stop.
     */
    int readFully(byte[] paramByteBuffer, int size) {
        int i = 0;
        while (i < size) {
            try {
                int n = this.inputStream.read(paramByteBuffer, i, size - i);
                if (n < 0) {
                    return i;
                }
                i += n;
                continue;
            } catch (IOException e) {
                e.printStackTrace();
                i = -1;
            }
            break;
        }
        return i;
    }

    public void run() {
        try {
            while (true) {
                // 8-byte header with the payload length at offset 4
                if (readFully(this.recvBuffer, 8) < 8) {
                    break;
                }
                // The payload is read into the same buffer from offset 0, over the header.
                // Example: a length of 5000 fills bytes 0..4999.
                int nalSize = ByteUtils.readIntAt(this.recvBuffer, 4);
                // A negative length or one above 1 MiB ends the connection instead of being
                // skipped.
                if (nalSize < 0 || nalSize > this.recvBuffer.length) {
                    break;
                }
                if (readFully(this.recvBuffer, nalSize) < nalSize) {
                    break;
                }
                // onVideoRecv copies the bytes into a codec buffer before it returns, so the next
                // frame can reuse recvBuffer.
                this.decoder.onVideoRecv(this.recvBuffer, nalSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.print("recv thread go to end !!!!\n");
        try {
            this.inputStream.close();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        try {
            this.socket.close();
        } catch (IOException e3) {
            e3.printStackTrace();
        }
        // Cleanup happens here whether the loop ended by a short read, a bad length or an
        // exception.
        this.decoder.clients.remove(this.socket);
    }
}
