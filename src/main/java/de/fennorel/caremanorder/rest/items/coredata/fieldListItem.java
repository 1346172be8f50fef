/*
 * Groups the two field-option blocks read from the fieldlist element, one under edit and one under
 * new, each optional.
 */
package de.fennorel.caremanorder.rest.items.coredata;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "fieldlist")
public class fieldListItem 
{
	@Element(name = "edit", required=false)
	public fieldListSingleItemEditOrder Edit;
	
	@Element(name = "new", required=false)
	public fieldListSingleItemNewOrder New;
}
