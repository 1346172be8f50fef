package de.fennorel.caremanorder.datamodel;

import de.fennorel.caremanorder.rest.items.order.patientItem;

/**
 * Wraps a patientItem together with a numeric ID.
 */
public class Patient {

    private long m_ID; // Patienten-ID
    private patientItem m_patientItem; // Patient

    public Patient(){
    }

    // Konstruktor der Klasse:
    public Patient(int ID, patientItem Patient)
    {
        this.m_ID = ID;
        this.m_patientItem = Patient;
    }

    // Konstruktor der Klasse:
    public Patient(patientItem Patient)
    {
        this.m_patientItem = Patient;
    }

    // Methode, um Patienten-ID abzufragen:
    public long getID() {
        return m_ID;
    }

    // Methode, um Patienten-ID zu setzen:
    public void setID(long m_ID) {
        this.m_ID = m_ID;
    }

    // Methode, um Patient abzufragen:
    public patientItem getPatientItem() {
        return m_patientItem;
    }

    // Methode, um Patient zu setzen:
    public void setPatientItem(patientItem m_PatientItem) {
        this.m_patientItem = m_PatientItem;
    }


}
