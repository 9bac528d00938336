/*
 * Holds one shared snapshot of an id, channel, time, data and receive rate, and serializes it into
 * a 9-byte record. OsdBean.parse writes the id, channel, time and data into the shared instance,
 * so toBytes reflects the latest OSD frame. release only drops the static reference, and a later
 * getInstance builds a fresh object with empty and zero fields.
 */
package com.dji.video.bean;

import com.dji.video.auth.ByteUtils;

import java.io.IOException;

public class AirInfoBean extends BaseBean {

    private String id;//端机ID
    private int channel;
    private int time;
    private int data;
    private int recvRate;

    private static Object lock = new Object();
    private static volatile AirInfoBean instance;

    public AirInfoBean() {
        setId("");
        setChannel(0);
        setTime(0);
        setData(0);
        setRecvRate(0);
    }

    /**
     * Lazily creates the shared instance; the volatile field plus the second null check inside the
     * lock keep two threads from building separate instances.
     */
    public static AirInfoBean getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AirInfoBean();
                }
            }
        }

        return instance;
    }

 
    
    public byte[] toBytes() throws IOException {
    	byte[] bytes = new byte[9];
    	// An id shorter than 5 bytes, as the empty one before any frame, leaves the rest zero.
    	byte[] id = ByteUtils.hexToBytes(getId());
    	if (id != null)
    		System.arraycopy(id, 0, bytes, 0, Math.min(id.length, 5));
    	// Bytes 5 to 8 each take only the first byte of ByteUtils.toBytes for channel, time, data
    	// and receive rate, so wider values keep just that byte.
    	System.arraycopy(ByteUtils.toBytes(getChannel()), 0, bytes, 5, 1);
    	System.arraycopy(ByteUtils.toBytes(getTime()), 0, bytes, 6, 1);
    	System.arraycopy(ByteUtils.toBytes(getData()), 0, bytes, 7, 1);
    	System.arraycopy(ByteUtils.toBytes(getRecvRate()), 0, bytes, 8, 1);
    	return bytes;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getChannel() {
        return channel;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getTime() {
        return time;
    }

    public void setData(int data) {
        this.data = data;
    }

    public int getData() {
        return data;
    }

    public void setRecvRate(int recvRate) {
        this.recvRate = recvRate;
    }

    public int getRecvRate() {
        return recvRate;
    }

    public void release() {
        if (instance != null) {
            instance = null;
        }
    }

    @Override
    public String toString() {
        return String.format("AirInfoBean: id = %s, channel %d, time = %d, data = %d recvRate = %d",
                id, channel, time, data, recvRate);
    }
}
