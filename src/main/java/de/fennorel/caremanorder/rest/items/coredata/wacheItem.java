/*
 * Maps one WACHE entry of the WACHEN list to an optional BEZEICHNUNG and NUMMER string.
 */
package de.fennorel.caremanorder.rest.items.coredata;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "WACHE")
public class wacheItem 
{
	@Element(name = "BEZEICHNUNG", required=false)
	public String Bezeichnung;
	
	@Element(name = "NUMMER", required=false)
	public String Nummer;
}
