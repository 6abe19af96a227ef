package com.alratec.android.event;

import com.alratec.android.OctopusUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages an events' callbacks and dispatches events to them.
 * 
 */
final class EventDispatcher<T extends EventArgs> {
    private final Object callbacksLock;
	private List<EventCallback<T>> callbacks;
		
	public EventDispatcher() {
        callbacksLock = new Object();
		callbacks = new ArrayList<EventCallback<T>>();
	}
	
	/**
	 * Registers a callback for this event.
	 * 
	 * @param callback
	 *             Callback to register.
	 */
	public void registerCallback(EventCallback<T> callback) {
		if (callback == null) {
			throw new NullPointerException("callback");
		}

        synchronized (this.callbacksLock) {
            // Registering the same callback twice is ignored, so each callback runs at most once
            // per invoke.
            if (!this.callbacks.contains(callback)) {
                this.callbacks.add(callback);
            }
        }
	}
	
	/**
	 * Unregisters a callback from this event.
	 * 
	 * @param callback
	 * 			    Callback to remove.
	 */
	public void unregisterCallback(EventCallback<T> callback) {
		if (callback == null) {
            throw new NullPointerException("callback");
        }

        synchronized (this.callbacksLock) {
            this.callbacks.remove(callback);
        }
	}
	
	/**
	 * Invokes all callbacks registered to this event.
	 * 
	 * @param arg
	 * 			  Event arguments.
	 */
	public void invoke(T arg) {
        EventCallback<T>[] callbacksCopy;
        synchronized (this.callbacksLock) {
            // Snapshot the list under the lock, so callbacks run without holding it and can
            // register or unregister callbacks during dispatch without disturbing this loop.
            callbacksCopy = new EventCallback[this.callbacks.size()];
            this.callbacks.toArray(callbacksCopy);
        }

        for (int i = 0; i < callbacksCopy.length; i++) {
            // A callback that throws is logged and skipped; the remaining callbacks still run.
            try {
                callbacksCopy[i].invoke(arg);
            } catch (Exception e) {
                OctopusUtils.logException(e);
            }
        }
	}
}
