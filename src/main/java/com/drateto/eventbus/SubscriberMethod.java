/*
 * An immutable pair of a reflective Method and the single event type it accepts, visible only
 * inside the event bus package.
 */
package com.drateto.eventbus;

import java.lang.reflect.Method;

/**
 * A reflective handler paired with the type of its one parameter.
 */
final class SubscriberMethod {
	final Method method;
	final Class<?> eventType;

	SubscriberMethod(Method method, Class<?> eventType) {
		this.method = method;
		this.eventType = eventType;
	}
}
