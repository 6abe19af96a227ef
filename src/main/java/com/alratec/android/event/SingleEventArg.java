package com.alratec.android.event;

/**
 * Implements an event argument that only contains a single argument of
 * the requested type. This is useful to avoid the need of writing an event
 * arguments class for every callback signature you use.
 * 
 * @param <T> Argument type.
 */
public class SingleEventArg<T> extends EventArgs {
	private final T argument;
	
	/**
	 * With this constructor the argument stays null, so getArgument returns null.
	 */
	public SingleEventArg() {
		this.argument = null;
	}

	/**
	 * Initializes a new instance of the SingleEventArg class.
	 * 
	 * @param argument
	 * 				Argument value.
	 */
	public SingleEventArg(T argument) {
		this.argument = argument;
	}
	
	/**
	 * Gets the event argument.
	 * 
	 * @return Event argument.
	 */
	public T getArgument() {
		return this.argument;
	}
}
