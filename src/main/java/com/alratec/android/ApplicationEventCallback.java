/*
 * Abstract base for listeners whose events carry ApplicationEventArgs.
 */
package com.alratec.android;

import com.alratec.android.event.EventCallback;

public abstract class ApplicationEventCallback extends EventCallback<ApplicationEventArgs>
{
}
