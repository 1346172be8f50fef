/*
 * Creates one MainThreadBus when the class loads and returns that same instance to every caller.
 */
package de.fennorel.caremanorder.bus;

public final class BusProvider
{
    private static final MainThreadBus m_Bus = new MainThreadBus(); // MainThreadBus Objekt

    public static MainThreadBus getInstance()
    {
        return m_Bus;
    }

    private BusProvider()
    {
    }
}
