/*
 * Unchecked exception thrown when a subscriber class declares no handler methods.
 */
package com.drateto.eventbus;

public final class EventBusException extends RuntimeException {
	public EventBusException(String message) {
		super(message);
	}
}
