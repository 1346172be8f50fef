/*
 * Maps one BELEGART element onto two optional text fields and an optional list of tarifzoneItem
 * entries, using the Simple XML framework.
 */
package de.fennorel.caremanorder.rest.items.coredata;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "BELEGART")
public class belegartItem 
{
	@Element(name = "BEZEICHNUNG", required=false)
	public String Bezeichnung;
	@Element(name = "NUMMER", required=false)
	public String Nummer;

	/**
	 * Stays null when the TARIFZONEN wrapper element is absent from the input.
	 */
	@ElementList(name = "TARIFZONEN", required=false)
	public List<tarifzoneItem> Tarifzonen;
}
