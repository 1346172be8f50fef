/*
 * Public-field holder for one chat message's From, Text, At and Id values.
 */
package de.fennorel.caremanorder.datamodel;

public class ChatMessage
{
    public String From;
    public String Text;
    public String At;
    public int Id;
}
