/*
 * Maps one FMS entry of the FMSDATEN list onto six optional strings. Values such as FOLGE, STARTWZ
 * and ENDEWZ are kept as raw text with no conversion, and an absent tag leaves its field null.
 */
package de.fennorel.caremanorder.rest.items.coredata;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "FMS")
public class fmsItem 
{
	@Element(name = "BEZEICHNUNG", required=false)
	public String Bezeichnung;
	
	@Element(name = "ENDEWZ", required=false)
	public String EndeWz;
	
	@Element(name = "ERLEDIGUNG", required=false)
	public String Erledigung;
	
	@Element(name = "FOLGE", required=false)
	public String Folge;
	
	@Element(name = "NUMMER", required=false)
	public String Nummer;
	
	@Element(name = "STARTWZ", required=false)
	public String StartWz;
}
