package com.alratec.android.event;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides means to raise and dispatch events.
 * 
 */
public class EventManager {
    private final Object eventDispatcherLock;
	/**
	 * Keyed by event name only. The dispatcher's type argument is not kept, so each name must
	 * always be used with one EventArgs type.
	 */
	private final Map<String, EventDispatcher<? extends EventArgs>> eventDispatchers;
	
	public EventManager() {
        this.eventDispatcherLock = new Object();
		this.eventDispatchers = new HashMap<String, EventDispatcher<? extends EventArgs>>();
	}
		
	/**
	 * Registers a callback for a per-invocation event.
	 * 
	 * @param event
	 *             Description of the event to register the callback to.
	 *             Events are globally identified with strings, so make
	 *             sure to not use two strings that represent different
	 *             event types, otherwise events will be dispatched to callbacks
     *             that expect different event arguments, causing errors.
	 * @param callback
	 *             Callback to register.
	 * @param <T>
	 *            EventArg subclass to pass as event args.
	 */
	public <T extends EventArgs> void registerEventCallback(String event, EventCallback<T> callback) {
		if (event == null) {
			throw new NullPointerException("event");
        }
		if (callback == null) {
			throw new NullPointerException("callback");
        }

        EventDispatcher<? extends EventArgs> eventDispatcher;
        // Lookup and creation share one lock, so two concurrent first registrations for the same
        // name end up on the same dispatcher.
        synchronized (this.eventDispatcherLock) {
            eventDispatcher = this.eventDispatchers.get(event);
            if (eventDispatcher == null) {
                eventDispatcher = new EventDispatcher<T>();
                this.eventDispatchers.put(event, eventDispatcher);
            }
        }

        // This cast is unchecked and always succeeds. A type mismatch shows up only as a
        // ClassCastException inside a callback, which the dispatcher logs and skips.
        @SuppressWarnings("unchecked")
        EventDispatcher<T> typedEventDispatcher = (EventDispatcher<T>)eventDispatcher;
        typedEventDispatcher.registerCallback(callback);
	}
	
	/**
	 * Unregisters a callback from a per-invocation event.
	 * 
	 * @param event
	 *             Description of the event to remove the callback from.
     * @param callback
	 * 			   Callback to remove.
     * @param <T>
	 * 			  EventArg subclass to pass as event args.
	 */
	public <T extends EventArgs> void unregisterEventCallback(String event, EventCallback<T> callback) {
		if (event == null) {
            throw new NullPointerException("event");
        }
		if (callback == null) {
            throw new NullPointerException("callback");
        }

        EventDispatcher<? extends EventArgs> eventDispatcher;
        synchronized (this.eventDispatcherLock) {
            // Unregistering never creates a dispatcher, and dispatchers stay in the map even after
            // their last callback is removed.
            eventDispatcher = this.eventDispatchers.get(event);
        }

        if (eventDispatcher != null) {
            @SuppressWarnings("unchecked")
            EventDispatcher<T> typedEventDispatcher = (EventDispatcher<T>)eventDispatcher;
            typedEventDispatcher.unregisterCallback(callback);
        }
	}
	
	/**
	 * Raises an event for which there can be several native callbacks to be invoked.
	 * 
	 * @param event
     * 		       Description of the event to invoke.
	 * @param eventArgs
	 * 			   Event argument to pass to registered callbacks.
	 * @param <T>
	 * 			  EventArg subclass to pass as event args.
	 */
	public <T extends EventArgs> void fireEvent(String event, T eventArgs) {
		if (event == null) {
            throw new NullPointerException("event");
        }
		if (eventArgs == null) {
            throw new NullPointerException("eventArgs");
        }

        EventDispatcher<? extends EventArgs> eventDispatcher;
        // Only the lookup is locked. Callbacks run outside this lock, so they may register or fire
        // other events.
        synchronized (this.eventDispatcherLock) {
            eventDispatcher = this.eventDispatchers.get(event);
        }

        // Firing a name with no registrations does nothing.
        if (eventDispatcher != null) {
            @SuppressWarnings("unchecked")
            EventDispatcher<T> typedEventDispatcher = (EventDispatcher<T>)eventDispatcher;
            typedEventDispatcher.invoke(eventArgs);
        }
	}
}
