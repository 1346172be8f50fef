/*
 * Holds one string for each field of the EINSATZ group inside a fieldlist block. It reads
 * mixed-case tags such as AuftragNr, unlike the upper-case tags of the core data lists. Each value
 * is taken verbatim and is null when its tag is absent; nothing interprets it here.
 */
package de.fennorel.caremanorder.rest.items.coredata;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EINSATZ")
public class optionsEinsatzItem 
{
	@Element(name = "Alarm", required=false)
	public String Alarm;

	@Element(name = "AuftragNr", required=false)
	public String AuftragNr;
	
	@Element(name = "Beifahrer", required=false)
	public String Beifahrer;
	
	@Element(name = "Belegart", required=false)
	public String Belegart;
	
	@Element(name = "Datum", required=false)
	public String Datum;
	
	@Element(name = "Fahrer", required=false)
	public String Fahrer;
	
	@Element(name = "Fahrzeug", required=false)
	public String Fahrzeug;
	
	@Element(name = "Tarifzone", required=false)
	public String Tarifzone;
	
	@Element(name = "Transportart", required=false)
	public String Transportart;
	
	@Element(name = "Wache", required=false)
	public String Wache;
	
	@Element(name = "Wunschzeit", required=false)
	public String Wunschzeit;
}
