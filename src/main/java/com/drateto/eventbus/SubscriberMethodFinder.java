/*
 * Finds a class's handler methods by reflection and caches each non-empty result under the class
 * name.
 */
package com.drateto.eventbus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SubscriberMethodFinder {
	private static final Map<String, List<SubscriberMethod>> METHOD_CACHE = new HashMap<>();

	public static List<SubscriberMethod> findSubscriberMethods(Class clazz) {
		List<SubscriberMethod> list;
		// The lock covers only map access, so two threads that miss at the same time may both
		// scan; the later put then replaces an equal list.
		synchronized (METHOD_CACHE) {
			list = METHOD_CACHE.get(clazz.getName());
		}
		if (list == null) {
			list = new ArrayList<SubscriberMethod>();
			// getDeclaredMethods covers only this class, not inherited handlers, and includes
			// private methods, which is why setAccessible is called.
			Method[] methods = clazz.getDeclaredMethods();
			for (Method method : methods) {
				method.setAccessible(true);
				if (method.isAnnotationPresent(Subscribe.class)) {
					Class<?>[] parameterTypes = method.getParameterTypes();
					if (parameterTypes != null && parameterTypes.length == 1) {
						list.add(new SubscriberMethod(method, parameterTypes[0]));
					}
				}
			}
			// Empty results are never cached, so a class with no handlers is rescanned and throws
			// again on every lookup.
			if (list.isEmpty()) {
				throw new EventBusException("Subscriber " + clazz + " has no public methods called onDrateto");
			} else {
				synchronized (METHOD_CACHE) {
					METHOD_CACHE.put(clazz.getName(), list);
				}
			}
		}
		return list;
	}
}
