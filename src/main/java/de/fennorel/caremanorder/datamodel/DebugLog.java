package de.fennorel.caremanorder.datamodel;

/**
 * A single debug log entry as read back for display in DebugAdapter.
 */
public class DebugLog
{

    private int m_ID; // Log-ID
    private String m_Message; // Log-Meldung

    // Log-ID abfragen
    public int getID()
    {
        return m_ID;
    }

    // Log-ID setzen
    public void setID(int m_ID)
    {
        this.m_ID = m_ID;
    }

    // Methode, um Nachrichtentext abzufragen
    public String getMessage()
    {
        return m_Message;
    }

    // Methode, um Nachrichtentext zu setzen
    public void setMessage(String m_Message)
    {
        this.m_Message = m_Message;
    }

}
