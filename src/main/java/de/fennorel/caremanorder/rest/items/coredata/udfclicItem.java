/*
 * Its bare @Element takes the tag UdfClic and makes it required.
 */
package de.fennorel.caremanorder.rest.items.coredata;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "UDF_CLIC")
public class udfclicItem 
{
	@Element
	public String UdfClic;
}
