/*
 * Exposes the native video decoder, OpenGL drawing and control-message calls as static JNI entry
 * points, and builds small settings payloads on top of them. Each _sync setter packs filter ids
 * and values into a byte array and blocks in native_sendCtrlInfo_sync with a 4000 timeout and a
 * command type of 23 or 31, returning the native result unchanged. setBandWidth and setSmoothMode
 * instead hand payload building to CtrlInfoSender and send asynchronously. setBandWidth_sync reads
 * GlobalState.syncMode to decide how many filters it writes.
 */
package com.dji.video;

import com.dji.video.auth.Utils;

public class CamController {

	// timer functions
    public static native int native_resetRecvTimer();
	
	// decoder functions
	public static native int native_resetDecoder();
	public static native int native_DecodeMode(boolean real);
	public static native int native_pauseStream(boolean pause); 
	public static native int native_init();
	public static native int native_unInit();
	public static native int native_startStream(Object param);
	public static native int native_stopStream();
	public static native int native_setOnStreamCB(Object param1, String param2);

	// openGL function
	public static native int native_GLInit(int width, int height);
	public static native int native_GLUnInit();
	public static native int native_GLDrawFrame();
	public static native int native_setRGBBuffer(byte[] buffer, int len);

	// ctrl info sending functions
	public static native int native_sendCtrlInfo_sync(byte[] param, int len, int commandType, int timeout);
	public static native int native_sendCtrlInfo_async(byte[] param, int len, int commandType);
	public static native int native_reqCtrlInfo(byte[] params);
	
	
	public static native int native_setMSCChannel(int MSCID, int channelId, int width);
	
	// setters
	public static int setMcsAuto_sync(int value, int params) {
		// Writes filter 19 with the caller's value under command type 23.
		int[] filters = new int[] {19};
		int[] values = new int[] {value};
		
		// One filter gives 1 * 3 + 1 = 4 bytes: [seq, 19, 1, value].
		byte[] ctrlInfo = new byte[filters.length * 3 + 1];
		// Only the low 8 bits of the sequence number fit in the first byte.
		ctrlInfo[0] = (byte) Utils.nextSequence();
		for (int i = 0; i < filters.length; i++) {
			ctrlInfo[(i * 3) + 1]  = (byte) filters[i];
			// The middle byte of every triple is the constant 1, the same value CtrlInfoSender
			// gives ConfigSystemBean as its second field.
			ctrlInfo[(i * 3) + 1 + 1] = 01;
			// The cast keeps the low 8 bits, so a value of 300 (0x12C) is sent as 44 (0x2C).
			ctrlInfo[(i * 3) + 1 + 2] = (byte) values[i];
		}		
		
		// Blocks until the native side replies or the 4000 timeout expires.
		int ret = CamController.native_sendCtrlInfo_sync(ctrlInfo, ctrlInfo.length, 23, 4000);
		return ret;
	}
	
	/**
	 * Same layout as setMcsAuto_sync, but writes filter 9 under command type 31.
	 */
	public static int setUnit_sync(int value, int params) {
		int[] filters = new int[] {9};
		int[] values = new int[] {value};
		
		byte[] ctrlInfo = new byte[filters.length * 3 + 1];
		ctrlInfo[0] = (byte) Utils.nextSequence();
		for (int i = 0; i < filters.length; i++) {
			ctrlInfo[(i * 3) + 1]  = (byte) filters[i];
			ctrlInfo[(i * 3) + 1 + 1] = 01;
			ctrlInfo[(i * 3) + 1 + 2] = (byte) values[i];
		}		
		
		int ret = CamController.native_sendCtrlInfo_sync(ctrlInfo, ctrlInfo.length, 31, 4000);
		return ret;
	}

	public static int setRefreshRate_sync(int commandId, int params, int region) {
		// The caller's commandId becomes the filter id and params its value, so the caller picks
		// which setting this writes.
		int[] filters = new int[] {commandId};
		int[] values = new int[] {params};
		
		byte[] ctrlInfo = new byte[filters.length * 3 + 1];
		ctrlInfo[0] = (byte) Utils.nextSequence();
		for (int i = 0; i < filters.length; i++) {
			ctrlInfo[(i * 3) + 1]  = (byte) filters[i];
			ctrlInfo[(i * 3) + 1 + 1] = 01;
			ctrlInfo[(i * 3) + 1 + 2] = (byte) values[i];
		}		
		
		int ret = CamController.native_sendCtrlInfo_sync(ctrlInfo, ctrlInfo.length, 31, 4000);
		return ret;
	}

	/**
	 * Writes filter 1 with the show value under command type 31.
	 */
	public static int setOSD_show_sync(int show, int address) {
		int[] filters = new int[] {1};
		int[] values = new int[] {show};
		
		byte[] ctrlInfo = new byte[filters.length * 3 + 1];
		ctrlInfo[0] = (byte) Utils.nextSequence();
		for (int i = 0; i < filters.length; i++) {
			ctrlInfo[(i * 3) + 1]  = (byte) filters[i];
			ctrlInfo[(i * 3) + 1 + 1] = 01;
			ctrlInfo[(i * 3) + 1 + 2] = (byte) values[i];
		}		
		
		int ret = CamController.native_sendCtrlInfo_sync(ctrlInfo, ctrlInfo.length, 31, 4000);
		return ret;
	}

	/**
	 * Writes filter 10 with on_off under command type 31.
	 */
	public static int set_sync_display(int on_off, int address) {
		int[] filters = new int[] {10};
		int[] values = new int[] {on_off};
		
		byte[] ctrlInfo = new byte[filters.length * 3 + 1];
		ctrlInfo[0] = (byte) Utils.nextSequence();
		for (int i = 0; i < filters.length; i++) {
			ctrlInfo[(i * 3) + 1]  = (byte) filters[i];
			ctrlInfo[(i * 3) + 1 + 1] = 01;
			ctrlInfo[(i * 3) + 1 + 2] = (byte) values[i];
		}		
		
		int ret = CamController.native_sendCtrlInfo_sync(ctrlInfo, ctrlInfo.length, 31, 4000);
		return ret;
	}
	
	public static int setBandWidth_sync(int video, int caption, int audio) {
		int[] filters = null;
		// With syncMode on, three filters give a 10-byte payload [127, 10, 1, video, 6, 1,
		// caption, 19, 1, 0]; with it off, two filters give 7 bytes and the third value is never
		// read.
		if(GlobalState.syncMode){
		    filters = new int[] {10, 6, 19};
		}else{
		    filters = new int[] {10, 6};     
		}
		// The third value is fixed at 0, so filter 19 is written as 0 whenever syncMode is on.
		int[] values = new int[] {video, caption, 0};
		
		byte[] ctrlInfo = new byte[filters.length * 3 + 1];
		// Fixed sequence byte 127 rather than Utils.nextSequence().
		ctrlInfo[0] = 127;
		for (int i = 0; i < filters.length; i++) {
			ctrlInfo[(i * 3) + 1]  = (byte) filters[i];
			ctrlInfo[(i * 3) + 1 + 1] = 01;
			ctrlInfo[(i * 3) + 1 + 2] = (byte) values[i];
		}		
		
		int ret = CamController.native_sendCtrlInfo_sync(ctrlInfo, ctrlInfo.length, 23, 4000);
		return ret;
	}
	
	/**
	 * Asynchronous form of the bandwidth write: always filters 10 and 6 under command type 23,
	 * never the syncMode filter 19.
	 */
	public static int setBandWidth(int video, int caption) {
		int[] filters = new int[] {10, 6};
		int[] values = new int[] {video, caption};
		int ret = CtrlInfoSender.getInstance().sendCommand(filters, values, 23);
		return ret;
	}
	
	public static int setSmoothMode(int mode) {
		int[] filters = new int[] {8};
		int[] values = new int[] {mode};
		int ret = CtrlInfoSender.getInstance().sendCommand(filters, values, 31);
		// The decoder mode changes only if the send returns a non-negative result; mode 1 passes
		// true, and any other mode passes false.
		if(ret >= 0){
		    CamController.native_DecodeMode(mode == 1);		    
		}
		return ret;
	}

}
