package com.alratec.android.event;

/**
 * Base class of all event arguments.
 *
 */
public abstract class EventArgs {
}
