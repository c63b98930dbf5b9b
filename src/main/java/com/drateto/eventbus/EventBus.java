/*
 * Delivers posted objects to annotated methods of registered subscriber objects, keeping one
 * subscription list per subscriber class in a process-wide singleton. register scans a class once
 * through SubscriberMethodFinder and stores a list bound to that one instance. post queues the
 * event for the calling thread and drains the queue, sending each entry either to one class's list
 * or to every list. A post made from inside a handler is only queued and is delivered after the
 * current event by the same outer loop, so delivery on one thread never nests.
 */
package com.drateto.eventbus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
	/**
	 * Volatile so that the double-checked creation in getDefault publishes a fully built instance
	 * to other threads.
	 */
	private static volatile EventBus instance;
	SubscriberMethodFinder subscriberMethodFinder;
	/**
	 * Keyed by the subscriber's runtime class, so each class holds at most one registered instance
	 * at a time.
	 */
	ConcurrentHashMap<Class<?>, CopyOnWriteArrayList<Subscription>> subscriptionsByClass;
	/**
	 * Each thread gets its own queue and posting flag, so posts from different threads run
	 * separate drain loops.
	 */
	private final ThreadLocal<PostingThreadState> postingState = new ThreadLocal<PostingThreadState>() {
		@Override
		protected final PostingThreadState initialValue() {
			return new PostingThreadState();
		}
	};

	private EventBus() {
		this.subscriberMethodFinder = new SubscriberMethodFinder();
		this.subscriptionsByClass = new ConcurrentHashMap<>();
	}

	public static EventBus getDefault() {
		if (instance == null) {
			synchronized (EventBus.class) {
				if (instance == null) {
					instance = new EventBus();
				}
			}
		}
		return instance;
	}


	public final void register(Object o) {
		Class<?> subscriber = o.getClass();
		CopyOnWriteArrayList<Subscription> subscriptions = this.subscriptionsByClass.get(subscriber);
		// A new instance of a registered class takes the old one's place.
		if (subscriptions == null || subscriptions.isEmpty() || subscriptions.get(0).subscriber != o) {
			subscriptions = new CopyOnWriteArrayList<>();
			// Throws EventBusException when the class declares no usable handler; the map is then
			// left unchanged because the put below is never reached.
			List<SubscriberMethod> subscriberMethods = SubscriberMethodFinder.findSubscriberMethods(subscriber);
			for (SubscriberMethod subscriberMethod : subscriberMethods) {
				subscriptions.add(new Subscription(o, subscriberMethod));
			}
			this.subscriptionsByClass.put(subscriber, subscriptions);
		}
	}

	public final void post(Object o, Class<?> subscriber) {
		try {
			PostingThreadState state = postingState.get();
			PendingPost pendingPost = new PendingPost(o, subscriber);
			state.eventQueue.add(pendingPost);
			if (!state.isPosting) {
				state.isPosting = true;
				try {
					while (!state.eventQueue.isEmpty()) {
						PendingPost pendingPost1 = state.eventQueue.remove(0);
						// A null target class broadcasts to the lists of every registered class,
						// in the map's unspecified iteration order.
						if (pendingPost1.subscriberClass == null) {
							for (Map.Entry<Class<?>, CopyOnWriteArrayList<Subscription>> entry : subscriptionsByClass.entrySet()) {
								CopyOnWriteArrayList<Subscription> subscriptions = entry.getValue();
								if (subscriptions != null) {
									postToSubscription(pendingPost1, subscriptions);
								} else {
									break;
								}
							}
						} else {
							CopyOnWriteArrayList<Subscription> subscriptions = this.subscriptionsByClass.get(pendingPost1.subscriberClass);
							if (subscriptions != null) {
								postToSubscription(pendingPost1, subscriptions);
							}
						}
					}
				} finally {
					// Reset in finally so that an escaping exception does not leave this thread
					// stuck in queue-only mode; entries still queued are drained by the thread's
					// next post.
					state.isPosting = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A method receives the event when its parameter type is the event's class or a supertype of
	 * it. Handler exceptions are printed and do not stop other subscribers.
	 */
	private static void postToSubscription(PendingPost pendingPost, CopyOnWriteArrayList<Subscription> subscriptions) {
		for (Subscription subscription : subscriptions) {
			// For example, a handler taking Object receives every event, while one taking
			// HttpMessage skips a DataMessage.
			if (subscription.subscriberMethod.eventType.isAssignableFrom(pendingPost.event.getClass())) {
				try {
					subscription.subscriberMethod.method.invoke(subscription.subscriber, pendingPost.event);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Per-thread posting state, touched only by its owning thread through the ThreadLocal, so it
	 * needs no locking.
	 */
	static final class PostingThreadState {
		final List<PendingPost> eventQueue;
		boolean isPosting;

		PostingThreadState() {
			this.eventQueue = new ArrayList<>();
		}
	}
}
