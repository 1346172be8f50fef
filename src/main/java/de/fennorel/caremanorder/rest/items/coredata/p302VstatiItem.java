/*
 * Maps one P302_VSTATUS entry of the P302_VSTATI list to an optional BEZEICHNUNG and NUMMER
 * string.
 */
package de.fennorel.caremanorder.rest.items.coredata;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "P302_VSTATUS")
public class p302VstatiItem 
{
	@Element(name = "BEZEICHNUNG", required=false)
	public String Bezeichnung;
	
	@Element(name = "NUMMER", required=false)
	public String Nummer;
}
