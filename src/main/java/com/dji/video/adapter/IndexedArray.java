/*
 * Adapts an object array to IndexedSource, with an index fixed at construction that defaults to
 * -1.
 */
package com.dji.video.adapter;

public class IndexedArray implements IndexedSource {

	private Object[] array;

	private int index;

	public IndexedArray(Object[] array) {
		this(array, -1);
	}

	public IndexedArray(Object[] array, int index) {

		this.array = array;
		this.index = index;
	}

	@Override
	public int size() {

		return array.length;
	}

	@Override
	public String get(int position) {

		// Positions outside the array give null rather than an exception.
		if (position >= 0 && position < array.length) {

			return array[position].toString();
		}

		return null;
	}

	@Override
	public int getIndex() {

		return index;

	}
}
