/*
 * Deserializes one JOB element with Simple XML. Scalar children become String fields, while nested
 * elements go to beifahrerItem, patientItem, vonItem and nachItem, and the last two each wrap a
 * standortItem. The UEBER list becomes pastItem entries. Because the root is non-strict and every
 * mapping is optional, undeclared elements are ignored and a sparse job still parses, with its
 * missing fields left null.
 */
package de.fennorel.caremanorder.rest.items.order;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "JOB", strict = false)
public class orderItem
{
    @Element(name = "ABHOLTERMIN", required = false)
    public String ABHOLTERMIN;
   
    @Element(name = "ALARM", required = false)
    public String ALARM;
   
    @Element(name = "ANKUNFT", required = false)
    public String ANKUNFT;
    
    @Element(name = "AUSR", required = false)
    public String AUSR;
    
    @Element(name = "AUSRUECKEN", required = false)
    public String AUSRUECKEN;
   
    @Element(name = "BEARBEITEN", required = false)
    public String BEARBEITEN; 
   
    /**
     * BEIFAHRER keeps only the element's raw text. The structured BEIFAHRER_DATEN element below is
     * mapped separately, so both, either or neither may be present.
     */
    @Element(name = "BEIFAHRER", required = false)
    public String BEIFAHRER;
   
    
    @Element(name = "BEIFAHRER_DATEN", required = false)
    public beifahrerItem BEIFAHRERDATEN;
   
    @Element(name = "BELEGART", required = false)
    public String BELEGART;
   
    @Element(name = "BEMERKUNG", required = false)
    public String BEMERKUNG;
    
    @Element(name = "BSNR", required = false)
    public String BSNR;
   
    @Element(name = "DATUM", required = false)
    public String DATUM;
    
    @Element(name = "DATUMVERORDNUNG", required = false)
    public String DATUMVERORDNUNG;
    
    @Element(name = "EINSATZNR", required = false)
    public String EINSATZNR;
    
    @Element(name = "FAHRER", required = false)
    public String FAHRER;
    
    @Element(name = "FAHRZEUG", required = false)
    public String FAHRZEUG;
    
    @Element(name = "HINFAHRT", required = false)
    public String HINFAHRT;
    /**
     * STATUS has no annotation, so parsing never fills it. It stays null until other code assigns
     * it.
     */
    public Integer STATUS;
    
    @Element(name = "INFEKTION", required = false)
    public String INFEKTION;
    
    @Element(name = "INFEKTION_BEMERKUNG", required = false)
    public String INFEKTION_BEMERKUNG;
    
    @Element(name = "KOSTENTRAEGER", required = false)
    public String KOSTENTRAEGER;
    
    @Element(name = "LINIE", required = false)
    public String LINIE;
    
    
    @Element(name = "NACH", required = false)
    public nachItem NACH;
    
    @Element(name = "PATIENT", required = false)
    public patientItem PATIENT;
    
    @Element(name = "REHA", required = false)
    public String REHA;
    
    @Element(name = "TARIFZONE", required = false)
    public String TARIFZONE;
    
    @Element(name = "TERMINART", required = false)
    public String TERMINART;
    
    @Element(name = "TRANSPORTART", required = false)
    public String TRANSPORTART;
    
    @Element(name = "UDF_CLIC_1", required = false)
    public String UDF_CLIC_1;
    
    @Element(name = "UDF_CLIC_2", required = false)
    public String UDF_CLIC_2;
    
    @Element(name = "UDF_CLIC_3", required = false)
    public String UDF_CLIC_3;
    
    @Element(name = "UDF_CLIC_4", required = false)
    public String UDF_CLIC_4;
    
    @Element(name = "UDF_CLIC_5", required = false)
    public String UDF_CLIC_5;
    
    @Element(name = "UEBERGABE", required = false)
    public String UEBERGABE;
    
    
    @Element(name = "VON", required = false)
    public vonItem VON;
    
    @Element(name = "WACHE", required = false)
    public String WACHE;
    
    @Element(name = "WUNSCHZEIT", required = false)
    public String WUNSCHZEIT;
    
    @Element(name = "AUFTRAGNR", required = false)
    public String AUFTRAGNR;
    
    @Element(name = "VARZTNR", required = false)
    public String VARZTNR;
    
    @Element(name = "VERORDNUNGVORHANDEN", required = false)
    public String VERORDNUNGVORHANDEN;
    
    /**
     * This list is not inline, so its entries are read from inside a wrapping UEBER element, each
     * as a pastItem. Without a UEBER element the list stays null rather than empty.
     */
    @ElementList(name = "UEBER", required = false)
    public List<pastItem> UEBER;
    
    /**
     * Read from the lower-case id attribute on JOB itself, whereas STANDORT uses an upper-case ID
     * attribute. The field is package-private, so only classes in this package can see it.
     */
    @Attribute(name = "id", required = false)
    String ID;
   
}
