package de.fennorel.caremanorder.bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * Otto bus whose post delivers on the main thread, whichever thread posts (the app server's HTTP
 * thread, the push thread, retrofit callbacks).
 */
public class MainThreadBus extends Bus
{
    private final Handler m_Handler = new Handler(Looper.getMainLooper());

    @Override
    public void post(final Object event)
    {
        // On the main thread the event is delivered at once, inside post. From any other thread it
        // is queued, and post returns before any subscriber runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            m_Handler.post(new Runnable() {
                @Override
                public void run() {
                    MainThreadBus.super.post(event);
                }
            });
        }
    }
}
