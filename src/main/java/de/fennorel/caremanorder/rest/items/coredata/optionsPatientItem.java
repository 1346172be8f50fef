/*
 * Holds one string for each field of the PATIENT group inside a fieldlist block. Its mixed-case
 * tags differ from those of patientItem, which parses PATIENTEN list entries, so the two classes
 * cannot read each other's XML.
 */
package de.fennorel.caremanorder.rest.items.coredata;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "PATIENT")
public class optionsPatientItem 
{
	/**
	 * The two eigenanteil tags are lower-case, unlike the rest; tag matching is case-sensitive, so
	 * the input must spell them exactly this way.
	 */
	@Element(name = "eigenanteil", required=false)
	public String Eigenanteil;
	
	@Element(name = "eigenanteil_bezahlt", required=false)
	public String Eigenanteil_bezahlt;
	
	@Element(name = "Geburtstag", required=false)
	public String Geburtstag;
	
	@Element(name = "Nachname", required=false)
	public String Nachname;
	
	@Element(name = "Nummer", required=false)
	public String Nummer;
	
	@Element(name = "Ort", required=false)
	public String Ort;

	@Element(name = "Ortsteil", required=false)
	public String Ortsteil;
	
	@Element(name = "PLZ", required=false)
	public String PLZ;

	@Element(name = "Strasse", required=false)
	public String Strasse;
	
	@Element(name = "VersNr", required=false)
	public String VersNr;
	
	@Element(name = "VersStatus", required=false)
	public String VersStatus;
	
	@Element(name = "Vorname", required=false)
	public String Vorname;
}
