/*
 * Wraps the STANDORT child of a NACH element as a standortItem, which is left null when that child
 * is absent.
 */
package de.fennorel.caremanorder.rest.items.order;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "NACH", strict = false)
public class nachItem
{
    @Element(name = "STANDORT", required = false)
    public  standortItem STANDORT;
   
}
