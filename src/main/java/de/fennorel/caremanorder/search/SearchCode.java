/*
 * Holds a key string and six distinct integer codes that pick which search runs, and has only
 * static constants.
 */
package de.fennorel.caremanorder.search;

public abstract class SearchCode 
{
	/**
	 * The key paired with one of the codes below; since the codes differ, each value names exactly
	 * one search.
	 */
	public static final String IDENTIFYER = "RequestCode";

	public static final int REQUEST_CODE_SEARCH_EINSATZORT = 0;
	public static final int REQUEST_CODE_SEARCH_ZIELORT = 1;
	public static final int REQUEST_CODE_SEARCH_PATIENT = 2;
	public static final int REQUEST_CODE_SEARCH_KOSTENTRAEGER = 3;
	public static final int REQUEST_CODE__SEARCH_DRIVER = 10;
	public static final int REQUEST_CODE__SEARCH_CODRIVER = 11;
}
