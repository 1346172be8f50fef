/*
 * Holds one string for each address field of the VON group inside a fieldlist block. It has the
 * same seven tags as optionsNachItem, and a missing tag leaves its field null.
 */
package de.fennorel.caremanorder.rest.items.coredata;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "VON")
public class optionsVonItem 
{
	@Element(name = "Bemerkung", required=false)
	public String Bemerkung;

	@Element(name = "Bezeichnung1", required=false)
	public String Bezeichnung1;

	@Element(name = "Bezeichnung2", required=false)
	public String Bezeichnung2;
	
	@Element(name = "Ort", required=false)
	public String Ort;
	
	@Element(name = "Ortsteil", required=false)
	public String Ortsteil;
	
	@Element(name = "PLZ", required=false)
	public String PLZ;
	
	@Element(name = "Strasse", required=false)
	public String Strasse;
}
