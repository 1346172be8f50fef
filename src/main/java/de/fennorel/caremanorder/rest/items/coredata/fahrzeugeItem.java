/*
 * Maps one FAHRZEUG entry onto three optional strings; strict mode keeps its default, so
 * unexpected child elements make parsing fail.
 */
package de.fennorel.caremanorder.rest.items.coredata;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "FAHRZEUG")
public class fahrzeugeItem 
{
	@Element(name = "BEZEICHNUNG", required=false)
	public String Bezeichnung;
	
	@Element(name = "KENNZEICHEN", required=false)
	public String Kennzeichen;
	
	@Element(name = "NUMMER", required=false)
	public String Nummer;
}
