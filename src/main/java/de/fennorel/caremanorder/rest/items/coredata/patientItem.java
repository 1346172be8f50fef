/*
 * Maps one PATIENT entry of the PATIENTEN list onto thirteen optional string fields read from
 * upper-case tags. A missing tag leaves its field null.
 */
package de.fennorel.caremanorder.rest.items.coredata;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "PATIENT")
public class patientItem 
{
	@Element(name = "EA_BEFREIT_BIS_ZUM", required=false)
	public String EABefreitBisZum;

	@Element(name = "EA_VERPFL", required=false)
	public String EAVerpfl;

	@Element(name = "GEBTAG", required=false)
	public String Gebtag;
	
	@Element(name = "GESCHLECHT", required=false)
	public String Geschlecht;
	
	/**
	 * Carries no annotation, so the parser never fills it. After reading it holds 0 until
	 * application code assigns it, and it is not written out when the object is serialized.
	 */
	public int id;
	
	@Element(name = "NACHNAME", required=false)
	public String Nachname;
	
	@Element(name = "NUMMER", required=false)
	public String Nummer;
	
	@Element(name = "ORT", required=false)
	public String Ort;
	
	@Element(name = "ORTSTEIL", required=false)
	public String Ortsteil;
	
	@Element(name = "PLZ", required=false)
	public String PLZ;
	
	@Element(name = "STRASSE", required=false)
	public String Strasse;
	
	@Element(name = "VERSNR", required=false)
	public String  VersNr;
	
	@Element(name = "VORNAME", required=false)
	public String Vorname;
	
	@Element(name = "VSTATUS", required=false)
	public String Vstatus;
}
