/*
 * Builds a 3-byte tag-length-value record from three ints, one byte per field in that order;
 * unlike the other beans here it has no shared instance.
 */
package com.dji.video.bean;

import com.dji.video.auth.ByteUtils;

public class ConfigSystemBean extends BaseBean {

	int tag;
	int length;
	int value;

	public ConfigSystemBean(int tag, int length, int value) {
		setTag(tag);
		setLength(length);
		setValue(value);
	}

	public byte[] toBytes() {
		// Each field keeps only the first byte of ByteUtils.toBytes, and the length field is not
		// compared with the value's actual size.
		byte[] bytes = new byte[3];
		System.arraycopy(ByteUtils.toBytes(getTag()), 0, bytes, 0, 1);
		System.arraycopy(ByteUtils.toBytes(getLength()), 0, bytes, 1, 1);
		System.arraycopy(ByteUtils.toBytes(getValue()), 0, bytes, 2, 1);

		return bytes;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public int getTag() {
		return tag;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getLength() {
		return length;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
	
	@Override
	public String toString() {
		return String.format("ConfigSystemBean: tag = %d length = %d value = %d",
				tag, length, value);
	}
}
