/*
 * Argument type handed to callbacks for activity lifecycle and screen events.
 */
package com.alratec.android;

import com.alratec.android.event.SingleEventArg;

public class ActivityEventArgs extends SingleEventArg<Object>
{
}
