/*
 * Root object for reading a STAMMDATEN XML document with the Simple XML framework. Scalar settings
 * arrive as strings, repeated records are gathered into lists of the sibling item classes, and
 * nested blocks such as the GPS options and the field list become single objects. Every mapping is
 * optional, so any element missing from the input leaves its field null. No value is validated or
 * converted here, so callers must parse these strings themselves.
 */
package de.fennorel.caremanorder.rest.items.coredata;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * strict = false makes the parser skip elements it has no field for instead of failing, so input
 * carrying additional tags still loads.
 */
@Root(name = "STAMMDATEN", strict = false)
public class coredataItem 
{
	@Element(name = "AUTHDAYS", required=false)
	public String AuthDays;

	@Element(name = "AUTHSERVER", required=false)
	public String AuthServer;
	
	@Element(name = "BEARBEITEN", required=false)
	public String Bearbeiten;
	
	/**
	 * Each ElementList expects a wrapper element with this name whose children are the list
	 * entries; when the wrapper is missing the list stays null rather than empty.
	 */
	@ElementList(name = "BELEGARTEN", required=false)
	public List<belegartItem> Belegarten;
	
	/**
	 * The tag is lower-case, unlike its neighbours; tag matching is case-sensitive, so the input
	 * must spell it exactly as fieldlist.
	 */
	@Element(name = "fieldlist", required=false)
	public fieldListItem FieldList;
	
	@ElementList(name = "FAHRZEUGE", required=false)
	public List<fahrzeugeItem> Fahrzeuge;

	@ElementList(name = "FMSDATEN", required=false)
	public List<fmsItem> FMSDaten;

	@Element(name = "GPS", required=false)
	public gpsItem GPS;
	
	@Element(name = "KMABFRAGE", required=false)
	public String KMAbfrage;
	
	@ElementList(name = "KOSTENTRAEGER", required=false)
	public List<kostentraegerItem> Kostentraeger;
	
	@ElementList(name = "LINIE_STATUSKENNZEICHEN", required=false)
	public List<kennzeichenItem> LinieStatuskennzeichen;

	@Element(name = "LIZENZ", required=false)
	public String Lizenz;

	@Element(name = "LOGIN_REQUIRED", required=false)
	public String  LoginRequired;

	@ElementList(name = "MITARBEITERDATEN", required=false)
	public List<mitarbeiterItem> Mitarbeiterdaten;

	@ElementList(name = "P302_AUSPRGGEN", required=false)
	public List<p302AusprggItem> P302Ausprggen;

	@ElementList(name = "P302_TARTEN", required=false)
	public List<p302TartItem> P302Tarten;

	@ElementList(name = "P302_GENEHM_ARTEN", required=false)
	public List<p302GenehmArtItem> P302GenehmArten;

	@ElementList(name = "P302_VSTATI", required=false)
	public List<p302VstatiItem> P302Vstati;
	
	@Element(name = "PASSWORT", required=false)
	public String Passwort;
	
	@ElementList(name = "PATIENTEN", required=false)
	public List<patientItem> Patienten;
	
	@Element(name = "SATZART", required=false)
	public String Satzart;
	
	@Element(name = "SCHICHT", required=false)
	public String Schicht;
	
	/**
	 * The field name omits the 26 that appears in the tag SCHICHT26SENDEN, so search by tag rather
	 * than by field name.
	 */
	@Element(name = "SCHICHT26SENDEN", required=false)
	public String SchichtSenden;
	
	@Element(name = "SIGNATURE_INFO", required=false)
	public String SignatureInfo;
	
	@Element(name = "STATUSFRAGE", required=false)
	public String Statusfrage;
	
	@Element(name = "STATUSQUITTUNG", required=false)
	public String Statusquittung;
	
	@Element(name = "STDFAHRER", required=false)
	public String  StdFahrer;
	
	@Element(name = "STDFAHRZEUG", required=false)
	public String StdFahrzeug;
	
	@ElementList(name = "TRANSPORTARTEN", required=false)
	public List<transportartItem> Transportarten;
	
	@Element(name = "URL", required=false)
	public String URL;
	
	/**
	 * These five values arrive as separate scalar elements directly under the root, not through
	 * the udfclic item classes.
	 */
	@Element(name = "UDF_CLIC_1", required=false)
	public String UdfClic1;
	
	@Element(name = "UDF_CLIC_2", required=false)
	public String UdfClic2;
	
	@Element(name = "UDF_CLIC_3", required=false)
	public String UdfClic3;
	
	@Element(name = "UDF_CLIC_4", required=false)
	public String UdfClic4;
	
	@Element(name = "UDF_CLIC_5", required=false)
	public String UdfClic5;
	
	@ElementList(name = "WACHEN", required=false)
	public List<wacheItem> Wachen;
	
	@ElementList(name = "ZUSATZADRESSEN", required=false)
	public List<zusatzadresseItem> Zusatzadressen;
}
