/*
 * Stand-in for the AndroidEventBus library (not served by any registry): delivers a posted event
 * to every registered method annotated @Subcriber with the same tag whose one parameter accepts
 * the event, on the main thread.
 */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventBus {

	private static final EventBus DEFAULT = new EventBus();

	private final List<Subscription> subscriptions = new ArrayList<Subscription>();

	public static EventBus getDefault() {
		return DEFAULT;
	}

	/**
	 * Finds the @Subcriber methods of the object's class and its superclasses, private ones too.
	 */
	public void register(Object subscriber) {
		List<Subscription> found = new ArrayList<Subscription>();
		for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Method method : c.getDeclaredMethods()) {
				Subcriber annotation = method.getAnnotation(Subcriber.class);
				if (annotation != null && method.getParameterTypes().length == 1) {
					method.setAccessible(true);
					found.add(new Subscription(subscriber, method, annotation.tag()));
				}
			}
		}
		synchronized (subscriptions) {
			unregisterLocked(subscriber);
			subscriptions.addAll(found);
		}
	}

	public void unregister(Object subscriber) {
		synchronized (subscriptions) {
			unregisterLocked(subscriber);
		}
	}

	private void unregisterLocked(Object subscriber) {
		for (int i = subscriptions.size() - 1; i >= 0; i--) {
			if (subscriptions.get(i).subscriber == subscriber) {
				subscriptions.remove(i);
			}
		}
	}

	public void post(final Object event, final String tag) {
		// Every matching subscriber runs on the main thread here: at once when posting from it,
		// otherwise queued to the main looper. AndroidEventBus instead follows each @Subcriber's
		// thread mode, which can also run a subscriber on the posting thread or on a background
		// thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			deliver(event, tag);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					deliver(event, tag);
				}
			});
		}
	}

	private void deliver(Object event, String tag) {
		List<Subscription> targets;
		synchronized (subscriptions) {
			targets = new ArrayList<Subscription>(subscriptions);
		}
		for (Subscription s : targets) {
			if (s.tag.equals(tag) && s.method.getParameterTypes()[0].isAssignableFrom(event.getClass())) {
				try {
					s.method.invoke(s.subscriber, event);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				} catch (InvocationTargetException e) {
					Throwable cause = e.getCause();
					if (cause instanceof RuntimeException) {
						throw (RuntimeException) cause;
					}
					if (cause instanceof Error) {
						throw (Error) cause;
					}
					throw new RuntimeException(cause);
				}
			}
		}
	}

	private static class Subscription {
		final Object subscriber;
		final Method method;
		final String tag;

		Subscription(Object subscriber, Method method, String tag) {
			this.subscriber = subscriber;
			this.method = method;
			this.tag = tag;
		}
	}
}
