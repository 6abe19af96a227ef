/*
 * Argument type handed to callbacks for application lifecycle events.
 */
package com.alratec.android;

import com.alratec.android.event.SingleEventArg;

public class ApplicationEventArgs extends SingleEventArg<Object>
{
}
