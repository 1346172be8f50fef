/*
 * Maps one KENNZEICHEN entry of the LINIE_STATUSKENNZEICHEN list to an optional NAME and NUMMER
 * string.
 */
package de.fennorel.caremanorder.rest.items.coredata;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "KENNZEICHEN")
public class kennzeichenItem 
{
	@Element(name = "NAME", required=false)
	public String Name;
	
	@Element(name = "NUMMER", required=false)
	public String Nummer;
}
