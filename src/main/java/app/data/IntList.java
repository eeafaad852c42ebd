/*
 * Keeps int values in an array that doubles when full; for example, a list made with capacity 4
 * grows to 8 slots on its fifth add.
 */
package app.data;

import java.util.Arrays;

/**
 * A growing list of int values.
 */
public final class IntList {
	private int[] values;
	private int size = 0;

	public IntList(int capacity) {
		// The array gets at least one slot even for a capacity of zero or less, so that doubling
		// in add always makes it bigger.
		values = new int[Math.max(1, capacity)];
	}

	public final void add(int value) {
		if (size == values.length)
			values = Arrays.copyOf(values, size * 2);
		values[size++] = value;
	}

	public final int size() {
		return size;
	}

	public final void clear() {
		size = 0;
	}
}
