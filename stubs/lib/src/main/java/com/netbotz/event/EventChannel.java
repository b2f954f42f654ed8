/* Replacement for the outside event library: written from its callers in this project. */
package com.netbotz.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers each event to every subscriber that has a handleEventChannel method, of any visibility,
 * whose parameter type the event is an instance of.
 */
public final class EventChannel {

	private static final String							HANDLER		= "handleEventChannel";
	private static final EventChannel					INSTANCE	= new EventChannel();

	private final CopyOnWriteArrayList<EventChannelListener>	listeners	= new CopyOnWriteArrayList<EventChannelListener>();

	private EventChannel() {
	}

	public static EventChannel getInstance() {
		return INSTANCE;
	}

	public void subscribe(EventChannelListener listener) {
		listeners.addIfAbsent(listener);
	}

	/**
	 * Same as subscribe(listener): every event is delivered on the sending thread, to the handlers of
	 * the listener's class and its superclasses, whatever the flag says.
	 */
	public void subscribe(EventChannelListener listener, boolean flag) {
		subscribe(listener);
	}

	public void unsubscribe(EventChannelListener listener) {
		listeners.remove(listener);
	}

	public void send(Object event) {
		for (EventChannelListener listener : listeners) {
			for (Class<?> type = listener.getClass(); type != null; type = type.getSuperclass()) {
				for (Method method : type.getDeclaredMethods()) {
					if (method.getName().equals(HANDLER) && method.getParameterCount() == 1
							&& method.getParameterTypes()[0].isInstance(event)) {
						invoke(listener, method, event);
					}
				}
			}
		}
	}

	private void invoke(EventChannelListener listener, Method method, Object event) {
		try {
			method.setAccessible(true);
			method.invoke(listener, event);
		} catch (InvocationTargetException e) {
			e.getCause().printStackTrace();
		} catch (IllegalAccessException | RuntimeException e) {
			e.printStackTrace();
		}
	}
}
