package com.drateto.eventbus;

final class PendingPost {
	public final Object event;
	/**
	 * Holds the target subscriber class passed to post; null means all classes.
	 */
	final   Class<?>        eventType;

	public PendingPost(Object event, Class<?> eventType) {
		this.event = event;
		this.eventType = eventType;
	}
}
