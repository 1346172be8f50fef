/*
 * Holds a device name and registration id; only the id has a getter.
 */
package de.fennorel.caremanorder.rest;

public class postItem
{
    String devicename;
    String regid;

    public String getRegid() {
        return regid;
    }
}
