package com.alratec.android.event;

/**
 * Represents a method that can be registered with an event dispatcher
 * instance. Event dispatchers can use delegates to store a list of callback methods
 * and invoke them whenever an event arrives.
 *
 * @param <T> Event arguments type (must be derived from EventArgs)
 */
public abstract class EventCallback<T extends EventArgs> {
    /**
     * Invokes the callback.
     *
     * @param arg
     * 			 Arguments to pass as event arguments.
     */
    public abstract void invoke(T arg);
}
