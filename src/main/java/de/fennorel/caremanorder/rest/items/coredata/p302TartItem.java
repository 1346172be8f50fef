/*
 * Maps one P302_TART entry of the P302_TARTEN list to an optional BEZEICHNUNG and NUMMER string.
 */
package de.fennorel.caremanorder.rest.items.coredata;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "P302_TART")
public class p302TartItem 
{
	@Element(name = "BEZEICHNUNG", required=false)
	public String Bezeichnung;
	
	@Element(name = "NUMMER", required=false)
	public String Nummer;
}
