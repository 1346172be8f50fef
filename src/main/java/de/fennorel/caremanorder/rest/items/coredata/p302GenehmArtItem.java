/*
 * Maps one P302_GENEHM_ART entry of the P302_GENEHM_ARTEN list to an optional BEZEICHNUNG and
 * NUMMER string.
 */
package de.fennorel.caremanorder.rest.items.coredata;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "P302_GENEHM_ART")
public class p302GenehmArtItem 
{
	@Element(name = "BEZEICHNUNG", required=false)
	public String Bezeichnung;
	
	@Element(name = "NUMMER", required=false)
	public String Nummer;
}
