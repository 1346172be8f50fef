/*
 * Wraps a single optional UDF_CLIC_3 string under a UDF_CLIC root element.
 */
package de.fennorel.caremanorder.rest.items.coredata;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "UDF_CLIC")
public class udfclic3Item 
{
	@Element(name = "UDF_CLIC_3", required=false)
	public String UdfClic3;
}
