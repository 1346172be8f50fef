/*
 * Maps one KTR entry of the KOSTENTRAEGER list to two name lines, a number and four address parts,
 * all optional strings. The root tag KTR differs from the class name, and list entries must use
 * that tag.
 */
package de.fennorel.caremanorder.rest.items.coredata;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "KTR")
public class kostentraegerItem {

	@Element(name = "NAME1", required=false)
	public String Name1;
	
	@Element(name = "NAME2", required=false)
	public String Name2;
	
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
}
