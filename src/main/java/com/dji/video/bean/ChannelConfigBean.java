/*
 * Decodes a channel-configuration frame into a shared instance: frequency, mode and command bytes,
 * a 5-byte id as spaced hex, and the whole buffer as hex for toString. cmd starts at -1, a value
 * no parsed byte can produce, so it shows that no frame has been parsed yet.
 */
package com.dji.video.bean;

import com.dji.video.auth.ByteUtils;

public class ChannelConfigBean extends BaseBean {

	private static Object lock = new Object();
	private static volatile ChannelConfigBean instance;
	

	public String id;
	public int frequency;
	public int mode;
	public int cmd;
	public String buf;
	
	public ChannelConfigBean() {
		frequency = 0;
		id = "";
		mode = 0;
		cmd = -1;
	}
	
	public static ChannelConfigBean getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new ChannelConfigBean();
				}
			}
		}
		return instance;
	}
	
	public int parse(byte[] buffer, int length) {
		int rc = 0;
		// Frames shorter than 8 bytes return -1 and leave every field unchanged; otherwise offsets
		// 0 to 7 are all read.
		if(length < 8) {
			rc = -1;
		}
		else
		{
			frequency = ByteUtils.toUnsigned(ByteUtils.copyRange(buffer, 0, 1)[0]);
			mode = ByteUtils.toUnsigned(ByteUtils.copyRange(buffer, 1, 1)[0]);
			cmd = ByteUtils.toUnsigned(ByteUtils.copyRange(buffer, 2, 1)[0]);
			id = ByteUtils.toSpacedHex(ByteUtils.copyRange(buffer, 3, 5));
			buf = ByteUtils.toSpacedHex(buffer);
			
			onParsed();
		}
		
		return rc;
	}	
	
	public void release() {
		if(instance != null) {
			instance = null;
		}
	}
		
	public void onParsed() {
		
	}
	
	public int getCmd() {
		return this.cmd;
	}
	
	@Override
	public String toString() {
		return String.format("id = %s, frequency = %d, mode = %d, cmd = %d \n buf = %s",
				id, frequency, mode, cmd, buf);
	}
}
