package de.fennorel.caremanorder.datamodel;

import de.fennorel.caremanorder.rest.items.order.pastItem;

/**
 * Wraps a pastItem together with a numeric ID.
 */
public class Past {
    private long m_ID; // Fahrt-ID
    private pastItem m_pastItem; // Fahrt

    public Past(){
    }

    // Konstruktor der Klasse:
    public Past(int ID, pastItem Fahrt)
    {
        this.m_ID = ID;
        this.m_pastItem = Fahrt;
    }

    // Konstruktor der Klasse:
    public Past(pastItem Fahrt)
    {
        this.m_pastItem = Fahrt;
    }

    // Methode, um Fahrt-ID abzufragen:
    public long getID() {
        return m_ID;
    }

    // Methode, um Fahrt-ID zu setzen:
    public void setID(long m_ID) {
        this.m_ID = m_ID;
    }

    // Methode, um Fahrt abzufragen:
    public pastItem getPastItem() {
        return m_pastItem;
    }

    // Methode, um Fahrt zu setzen:
    public void setPastItem(pastItem m_pastItem) {
        this.m_pastItem = m_pastItem;
    }

}
