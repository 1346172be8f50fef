/*
 * Maps a BEIFAHRER_DATEN element onto public string fields through Simple XML, and orderItem uses
 * it for its BEIFAHRERDATEN field. The root is non-strict, so child elements not listed here are
 * skipped, and any listed element that is absent leaves its field null.
 */
package de.fennorel.caremanorder.rest.items.order;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "BEIFAHRER_DATEN", strict = false)
public class beifahrerItem
{
	/**
	 * This field and the four strings below have no annotation, so Simple XML neither reads nor
	 * writes them. They stay null after parsing unless other code sets them.
	 */
	public Long m_ID;
	
	public String m_Abgeholt;
	public String m_Abgeliefert;
	public String m_Show_Get;
	public String m_Show_Bring;
    
    @Element(name = "VORNAME", required = false)
    public String VORNAME;
    
    @Element(name = "NACHNAME", required = false)
    public String NACHNAME;
    
    @Element(name = "STRASSE", required = false)
    public String STRASSE;
    
    @Element(name = "PLZ", required = false)
    public String PLZ;
    
    @Element(name = "ORT", required = false)
    public String ORT;
    
    @Element(name = "ORTSTEIL", required = false)
    public String ORTSTEIL;
       
    @Element(name = "LATITUDE", required = false)
    public String LATITUDE;
    
    @Element(name = "LONGITUDE", required = false)
    public String LONGITUDE;
    
    @Element(name = "ABHOLEN", required = false)
    public String ABHOLEN;
    
    @Element(name = "ABLIEFERN", required = false)
    public String ABLIEFERN;
   
}
