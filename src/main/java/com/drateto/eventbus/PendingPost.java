/*
 * Pairs a queued event with its target subscriber class, where null means every registered class.
 */
package com.drateto.eventbus;

final class PendingPost {
	public final Object event;
	final   Class<?>        subscriberClass;

	public PendingPost(Object event, Class<?> subscriberClass) {
		this.event = event;
		this.subscriberClass = subscriberClass;
	}
}
