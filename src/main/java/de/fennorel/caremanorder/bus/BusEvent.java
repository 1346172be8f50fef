/*
 * Mutable event holder for an ID, a server address and path, and trip fields.
 */
package de.fennorel.caremanorder.bus;

public class BusEvent
{
    public int m_ID;

    public String m_ServerUrl;

    public String m_Serverpath;
    public String m_pastID;
    public String m_pastKM;
    public String m_pastTransported;
}
