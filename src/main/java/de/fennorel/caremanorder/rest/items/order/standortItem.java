/*
 * Maps a STANDORT element, the location nested under a job's VON and NACH wrappers, into strings
 * for its ID attribute, names, address, coordinates and remark. All of these are optional, and
 * unknown children are ignored.
 */
package de.fennorel.caremanorder.rest.items.order;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "STANDORT", strict = false)
public class standortItem
{
	/**
	 * This is the only field without an annotation, so Simple XML never fills it from the STANDORT
	 * element.
	 */
	public Long m_ID;
    
	 @Attribute(name = "ID", required = false)
	    public String ID;
	
	@Element(name = "BEZEICHNUNG1", required = false)
    public String BEZEICHNUNG1;
	
	@Element(name = "BEZEICHNUNG2", required = false)
    public String BEZEICHNUNG2;
    
	@Element(name = "STRASSE", required = false)
    public String STRASSE;
	
	@Element(name = "PLZ", required = false)
    public String PLZ;
	
	@Element(name = "ORT", required = false)
    public String ORT;
	
	@Element(name = "ORTSTEIL", required = false)
    public String ORTSTEIL; 
	
	@Element(name = "ZUSATZ", required = false)
    public String ZUSATZ;
	
	@Element(name = "LATITUDE", required = false)
    public String LATITUDE;
	
	@Element(name = "LONGITUDE", required = false)
    public String LONGITUDE;
	
	@Element(name = "BEMERKUNG", required = false)
    public String BEMERKUNG;
    
}
