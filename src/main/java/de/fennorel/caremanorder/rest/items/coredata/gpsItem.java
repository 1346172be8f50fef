/*
 * Collects the GPS settings block of the core data: timing, distance, accuracy, orientation and
 * HTTP timeout values plus a few flags. Each one is stored as an unconverted string, so callers
 * must parse it before use. Because every element is optional, any field may be null.
 */
package de.fennorel.caremanorder.rest.items.coredata;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * strict = false lets the block carry extra elements this class has no field for without failing
 * the parse.
 */
@Root(name = "GPS", strict = false)
public class gpsItem 
{
	@Element(name = "ABSOLUTETIMEINMILLIS", required=false)
	public String AbsoluteTimeInMillis;
	
	@Element(name = "DATENSCHUTZOPTION", required=false)
	public String Datenschutzoption;
	
	@Element(name = "DISTANCEACCURACYFACTOR", required=false)
	public String DistanceAccuracyFactor;

	@Element(name = "DISTANCEACCURACYMETERS", required=false)
	public String DistanceAccuracyMeters;
	
	@Element(name = "HTTPCONNECTIONTIMEOUT", required=false)
	public String HttpConnectionTimeout;

	@Element(name = "HTTPDATATIMEOUT", required=false)
	public String HttpDataTimeout;

	@Element(name = "LOCATIONPROVIDERCRITERIA", required=false)
	public String LocationProviderCriteria;

	@Element(name = "LOCATIONPROVIDERINTERVAL", required=false)
	public String LocationProviderInterval;

	/**
	 * The MIN and MAX pairs for distance, orientation and time are read independently, so nothing
	 * here checks that a minimum stays below its maximum.
	 */
	@Element(name = "MAXACCURACYMETERS", required=false)
	public String MaxAccuracyMeters;

	@Element(name = "MAXDISTANCE", required=false)
	public String MaxDistance;

	@Element(name = "MAXORIENTATION", required=false)
	public String MaxOrientation;

	@Element(name = "MAXTIMEINMILLIS", required=false)
	public String MaxTimeInMillis;

	@Element(name = "MINDISTANCE", required=false)
	public String MinDistance;
	
	@Element(name = "MINORIENTATION", required=false)
	public String MinOrientation;

	@Element(name = "MINTIMEINMILLIS", required=false)
	public String MinTimeInMillis;

	@Element(name = "SENDEN", required=false)
	public String Senden;

	@Element(name = "WAP", required=false)
	public String WAP;
}
