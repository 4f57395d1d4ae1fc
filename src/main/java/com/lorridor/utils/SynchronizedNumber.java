package com.lorridor.utils;

/**
 * Mutable number holder that is also meant to be used as a monitor: callers change the value
 * while holding the lock of this object and wake waiting threads with <code>notifyAll()</code>.
 * Reading and writing the value are synchronized on this object as well.
 *
 * @param <T> type of the number held
 */
public class SynchronizedNumber<T extends Number> {

	private T value;

	/**
	 * Creates the holder.
	 * @param value initial value
	 */
	public SynchronizedNumber(T value) {
		this.value = value;
	}

	/**
	 * @return the value held now
	 */
	public synchronized T getValue() {
		return value;
	}

	/**
	 * Stores a new value. Waiting threads are not woken here; the caller does that with
	 * <code>notifyAll()</code> while it holds the lock.
	 * @param value the new value
	 */
	public synchronized void setValue(T value) {
		this.value = value;
	}

	@Override
	public synchronized String toString() {
		return String.valueOf(value);
	}
}
