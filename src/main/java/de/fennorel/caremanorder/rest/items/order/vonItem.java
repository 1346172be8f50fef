/*
 * Wraps the STANDORT child of a VON element as a standortItem, which is left null when that child
 * is absent.
 */
package de.fennorel.caremanorder.rest.items.order;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "VON", strict = false)
public class vonItem
{
    @Element(name = "STANDORT", required = false)
    public standortItem STANDORT;
   
}
