package com.alratec.android.event;

/**
 * Same as EventArgs, but used when there is no relevant data to send
 * as event arguments.
 * 
 */
public class NoEventArg extends EventArgs {
	
}
