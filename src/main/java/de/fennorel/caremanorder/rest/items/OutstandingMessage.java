/*
 * Plain holder pairing a numeric ID with text content, exposed through getter and setter pairs.
 */
package de.fennorel.caremanorder.rest.items;

public class OutstandingMessage 
{
	private int m_ID = 0;
	private String  m_Content = null;

	public int getID() 
	{ return m_ID; }
	
	public void setID(int m_ID) 
	{ this.m_ID = m_ID; }
	
	public String getContent() 
	{ return m_Content; }

	public void setContent(String m_Content) 
	{ this.m_Content = m_Content; }

	public OutstandingMessage()
	{

	}
	
	/**
	 * Sets only the content; the ID keeps its default of 0.
	 */
	public OutstandingMessage(String content)
	{
		m_Content = content;
	}
}
