/*
 * Maps one TARIFZONE entry of a TARIFZONEN list to an optional BEZEICHNUNG and NUMMER string.
 */
package de.fennorel.caremanorder.rest.items.coredata;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "TARIFZONE")
public class tarifzoneItem {

	/**
	 * Unannotated, so parsing leaves it null until code sets it.
	 */
	public String Belegart;
	
	@Element(name = "BEZEICHNUNG", required=false)
	public String Bezeichnung;
	
	@Element(name = "NUMMER", required=false)
	public String Nummer;
}
