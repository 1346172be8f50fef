/*
 * Holds eleven optional string fields for the ZUSATZ group inside a fieldlist block, covering
 * BSNR, a remark, Kostentraeger, VArztNr and five UDF_CLIC slots, among others. Every tag is
 * optional and no value is converted.
 */
package de.fennorel.caremanorder.rest.items.coredata;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "NACH")
public class optionsZusatzItem 
{
	@Element(name = "BSNR", required=false)
	public String BSNR;
	
	@Element(name = "Bemerkung", required=false)
	public String Bemerkung;
	
	@Element(name = "DatumVerordnung", required=false)
	public String DatumVerordnung;
	
	@Element(name = "Kostentraeger", required=false)
	public String Kostentraeger;
	
	/**
	 * Unlike coredataItem, which gives its UdfClic fields camel-case names, these fields keep the
	 * tag names UDF_CLIC_1 to UDF_CLIC_5 unchanged.
	 */
	@Element(name = "UDF_CLIC_1", required=false)
	public String UDF_CLIC_1;
	
	@Element(name = "UDF_CLIC_2", required=false)
	public String UDF_CLIC_2;

	@Element(name = "UDF_CLIC_3", required=false)
	public String UDF_CLIC_3;

	@Element(name = "UDF_CLIC_4", required=false)
	public String UDF_CLIC_4;

	@Element(name = "UDF_CLIC_5", required=false)
	public String UDF_CLIC_5;

	@Element(name = "VArztNr", required=false)
	public String VArztNr;
	
	@Element(name = "VerordnungVorhanden", required=false)
	public String VerordnungVorhanden;
	
}
