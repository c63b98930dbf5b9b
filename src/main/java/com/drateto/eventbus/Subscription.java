/*
 * Binds one subscriber instance to one of its handler methods for reflective invocation.
 */
package com.drateto.eventbus;

final class Subscription {
	Object subscriber;
	SubscriberMethod subscriberMethod;

	public Subscription(Object subscriber, SubscriberMethod subscriberMethod) {
		this.subscriber = subscriber;
		this.subscriberMethod = subscriberMethod;
	}
}
