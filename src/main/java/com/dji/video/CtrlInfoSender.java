/*
 * Singleton that builds control payloads and sends them to the device. sendCommand packs a
 * sequence byte plus one 3-byte ConfigSystemBean entry per filter, and sends it asynchronously
 * through CamController. The startup, display, version and antenna requests instead send a payload
 * of one id byte per requested item through Utils.sendControlInfo, together with a command code.
 */
package com.dji.video;

import com.dji.video.auth.Utils;
import com.dji.video.auth.ByteUtils;
import com.dji.video.bean.ConfigSystemBean;

public class CtrlInfoSender {
    
    private static Object lock = new Object();
    int sequence = 0;
    int retryCount = 0;
    private static CtrlInfoSender instance;
    
    /**
     * The second null check inside the lock stops a thread that waited on the lock from replacing
     * an instance another thread just created.
     */
    public static CtrlInfoSender getInstance() {
        if (null == instance){
            synchronized(lock) {
                if (null == instance) {
                    instance = new CtrlInfoSender();
                }
            }
        }
       
        return instance;
    }
    
    public int sendCommand(int[] filters, int[] values, int command){
        byte[] ctrlInfo = buildCommandPayload(filters, values);
        int ret = CamController.native_sendCtrlInfo_async(ctrlInfo, ctrlInfo.length, command);
        return ret;        
    }
    
    /**
     * Copies byte 0 of ByteUtils.toBytes(id) for each id, so the payload length equals the number
     * of ids.
     */
    public byte[] buildPayload(int[] filters) {
        byte[] ctrlInfo = new byte[filters.length];
        for (int i  = 0; i < ctrlInfo.length; i++) {
            byte[] v = ByteUtils.toBytes(filters[i]);
            System.arraycopy(v, 0, ctrlInfo, i, 1);
        }
        return ctrlInfo;
    }
    
    /**
     * Gives the same [sequence, id, 1, value, ...] layout as CamController's sync setters; values
     * needs at least as many entries as filters, or the loop goes out of bounds.
     */
    public byte[] buildCommandPayload(int[] filters, int[] values) {
        byte[] ctrlInfo = new byte[filters.length * 3 + 1];
        byte[] seqbytes = ByteUtils.toBytes(Utils.nextSequence());
        System.arraycopy(seqbytes, 0, ctrlInfo, 0, 1);

        for (int i = 0; i < filters.length; i++) {
            ConfigSystemBean config = new ConfigSystemBean(filters[i], 1, values[i]);
            byte[] cc = config.toBytes();
            System.arraycopy(cc, 0, ctrlInfo, (i * 3) + 1, 3);

        }
        
        return ctrlInfo;
    }
    
    public void sendStartupConfig() {
        int[] types = new int[] {1, 2, 3, 4, 5, 6, 10, 9, 8, 7, 18, 16, 17, 19};
        
        byte[] buf = buildPayload(types);
        // Passes types.length as the length, which equals buf.length because buildPayload emits
        // one byte per id.
        Utils.sendControlInfo(buf, types.length, 24);
    }
    
    public void sendDisplayConfig() {
        int[] types = new int[] {1, 3, 2, 4, 5, 6, 7, 8, 9, 10};
        
        byte[] buf = buildPayload(types);
        Utils.sendControlInfo(buf, types.length, 32);

    }
    
    /**
     * Sends five separate one-byte requests, and each id byte matches its command code.
     */
    public void requestVersions() {
        byte[] buf = null;
            
        buf = ByteUtils.toBytes(8);
        Utils.sendControlInfo(buf, 1, 8);
        
        buf = ByteUtils.toBytes(25);
        Utils.sendControlInfo(buf, 1, 25); 
        
        buf = ByteUtils.toBytes(26);
        Utils.sendControlInfo(buf, 1, 26);
        
        buf = ByteUtils.toBytes(27);
        Utils.sendControlInfo(buf, 1, 27);

        buf = ByteUtils.toBytes(29);
        Utils.sendControlInfo(buf, 1, 29);        
    }
    
    public void requestAntenna() {
        byte[] buf = ByteUtils.toBytes(30);       
        Utils.sendControlInfo(buf, 1, 30);       
    }
}
