/*
 * Maps one MITARBEITER entry of the MITARBEITERDATEN list to the optional strings Nachname, Nummer
 * and Vorname.
 */
package de.fennorel.caremanorder.rest.items.coredata;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "MITARBEITER")
public class mitarbeiterItem 
{
	@Element(name = "NACHNAME", required = false)
	public String Nachname;

	@Element(name = "NUMMER", required = false)
	public String Nummer;

	@Element(name = "VORNAME", required = false)
	public String Vorname;
}
