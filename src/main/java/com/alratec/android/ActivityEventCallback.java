/*
 * Abstract base for listeners whose events carry ActivityEventArgs.
 */
package com.alratec.android;

import com.alratec.android.event.EventCallback;

public abstract class ActivityEventCallback extends EventCallback<ActivityEventArgs>
{
}
