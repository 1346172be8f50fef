/*
 * Describes one entry of a job's UEBER list as read by Simple XML: an ID attribute plus name,
 * address, coordinate, SORT, ZEIT and remark strings. All of these are optional, and unknown
 * children are ignored. Its root name STANDORT is the same as standortItem's, but the two are
 * separate types.
 */
package de.fennorel.caremanorder.rest.items.order;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "STANDORT", strict = false)
public class pastItem
{
	/**
	 * These four fields have no annotation, so Simple XML leaves them null. Only other code can
	 * fill them.
	 */
	public Long m_ID;
	public String ORDER;
	public String EDITED;
    public String TRANSPORTED;

    @Attribute(name = "ID", required = false)
    public String PASTID;
    
	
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
	
	@Element(name = "LAND", required = false)
    public String LAND;
	
	@Element(name = "LATITUDE", required = false)
    public String LATITUDE;
	
	@Element(name = "LONGITUDE", required = false)
    public String LONGITUDE;
	
	@Element(name = "ORTSTEIL", required = false)
    public String ORTSTEIL;
	
	@Element(name = "SORT", required = false)
    public String SORT;
	
	@Element(name = "ZEIT", required = false)
    public String ZEIT;
	
	@Element(name = "BEMERKUNG", required = false)
    public String BEMERKUNG;
}
