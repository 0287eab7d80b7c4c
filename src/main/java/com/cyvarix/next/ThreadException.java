/*
 * A checked exception with a fixed message and no cause, used to signal that an interrupted thread
 * has stopped its work.
 */
package com.cyvarix.next;

/**
 * Thrown by a loader thread that finds itself interrupted, so the work it was cancelled for
 * stops before it goes on.
 */
public class ThreadException extends Exception {
	private static final long serialVersionUID = 1L;

	public ThreadException() {
		super("Thread interrupted");
	}
}
