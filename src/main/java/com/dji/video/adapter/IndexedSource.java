/*
 * Read-only contract: a count, string entries by position, and one index.
 */
package com.dji.video.adapter;

public interface IndexedSource {

	public int size();

	public String get(int position);

	public int getIndex();
}
