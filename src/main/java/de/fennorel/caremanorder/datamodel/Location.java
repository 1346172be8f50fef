package de.fennorel.caremanorder.datamodel;

import de.fennorel.caremanorder.rest.items.order.standortItem;

/**
 * Wraps a standortItem together with a numeric ID.
 */
public class Location
{

    private long m_ID; // Standort-ID
    private standortItem m_standortItem; // Standort

    /**
     * Leaves the ID at 0 and the item at null.
     */
    public Location() {
    }

    // Konstruktor der Klasse:
    public Location(int ID, standortItem Standort)
    {
        // The int ID is widened to the long field.
        this.m_ID = ID;
        this.m_standortItem = Standort;
    }

    // Konstruktor der Klasse:
    public Location(standortItem Standort)
    {
        this.m_standortItem = Standort;
    }

    // Methode, um Standort-ID abzufragen
    public long getID() {
        return m_ID;
    }

    // Methode, um Standort-ID zu setzen
    public void setID(long m_ID) {
        this.m_ID = m_ID;
    }

    // Methode, um Standort abzufragen
    public standortItem getStandortItem() {
        return m_standortItem;
    }

    // Methode, um Standort zu setzen
    public void setStandortItem(standortItem m_standortItem) {
        this.m_standortItem = m_standortItem;
    }

}
