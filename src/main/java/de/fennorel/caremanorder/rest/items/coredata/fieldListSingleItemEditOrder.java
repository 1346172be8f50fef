/*
 * Holds the options of the five field groups in the edit block, each parsed from its own child
 * element into a dedicated options class. It has the same five elements and types as
 * fieldListSingleItemNewOrder, and a missing group stays null.
 */
package de.fennorel.caremanorder.rest.items.coredata;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "edit")
public class fieldListSingleItemEditOrder 
{
	@Element(name = "EINSATZ", required=false)
	public optionsEinsatzItem Einsatz;

	@Element(name = "NACH", required=false)
	public optionsNachItem Nach;
	
	@Element(name = "PATIENT", required=false)
	public optionsPatientItem Patient;

	@Element(name = "VON", required=false)
	public optionsVonItem Von;

	@Element(name = "ZUSATZ", required=false)
	public optionsZusatzItem Zusatz;
}
