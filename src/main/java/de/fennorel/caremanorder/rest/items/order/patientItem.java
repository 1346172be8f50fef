/*
 * Holds a job's PATIENT element as read by Simple XML. Each listed child element, from NUMMER
 * through the coordinates, is kept as its raw text in a string field. Every element is optional
 * and unlisted ones are ignored, so absent data shows up as null fields rather than a parse
 * failure.
 */
package de.fennorel.caremanorder.rest.items.order;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "PATIENT", strict = false)
public class patientItem
{
	/**
	 * Not annotated, so parsing never sets it. Any value here comes from other code.
	 */
	public Long m_ID;
	
	@Element(name="NUMMER", required = false)
	public String NUMMER;
	
	@Element(name="VORNAME", required = false)
	public String VORNAME;
	
	@Element(name="NACHNAME", required = false)
	public String NACHNAME;
	
	@Element(name="STRASSE", required = false)
	public String STRASSE;
	
	@Element(name="PLZ", required = false)
	public String PLZ;
	
	@Element(name="ORT", required = false)
	public String ORT;

	
	@Element(name="ORTSTEIL", required = false)
	public String ORTSTEIL;
	
	
	@Element(name="ZUSATZ", required = false)
	public String ZUSATZ;


	@Element(name="GEBURTSTAG", required = false)
	public String GEBURTSTAG;

	
	@Element(name="TELEFON", required = false)
	public String TELEFON;

	@Element(name="EIGENANTEIL", required = false)
	public String EIGENANTEIL;

	
	@Element(name="EIGENANTEIL_BEZAHLT", required = false)
	public String EIGENANTEIL_BEZAHLT;

	
	@Element(name="VERSSTATUS", required = false)
	public String VERSSTATUS;

	
	@Element(name="VERSNR", required = false)
	public String VERSNR;

	@Element(name="LATITUDE", required = false)
    public String LATITUDE;

    @Element(name="LONGITUDE", required = false)
    public String LONGITUDE;	
}
