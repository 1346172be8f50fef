/*
 * Keeps two process-wide values in the Application object, a logged-in flag that starts false and
 * an order ID, each read and written only through its plain getter and setter.
 */
package de.fennorel.caremanorder;

import android.app.Application;

public class CareManApplication extends Application {

    private boolean m_LoggedIn = false;


    // Order ID of the currently shown SingleOrderFragment, kept application-wide
    private long m_SingleOrderFragement_OrderID;

    public long getSingleOrderFragmentOrderID() {
        return m_SingleOrderFragement_OrderID;
    }
    public void setSingleOrderFragmentOrderID(long value) {
        m_SingleOrderFragement_OrderID = value;
    }


    public boolean isLoggedIn () {
        return m_LoggedIn;
    }
    public void setLoggedIn (boolean value) {
        m_LoggedIn = value;
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }
}
