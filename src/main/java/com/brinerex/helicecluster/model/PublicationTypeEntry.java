/*
 * Plain pair of a title and a subtitle for a publication type, with no parsing or Parcel support.
 */
package com.brinerex.helicecluster.model;

public class PublicationTypeEntry
{
    private String title;
    private String subtitle;


    public PublicationTypeEntry(String title, String subtitle)
    {
        this.title = title;
        this.subtitle = subtitle;
    }

    /**
     * getName and setName read and write the title field.
     */
    public String getName()
    {
        return title;
    }
    public void setName(String title)
    {
        this.title = title;
    }
    public String getSubtitle()
    {
        return subtitle;
    }
    public void setSubtitle(String subtitle)
    {
        this.subtitle = subtitle;
    }

}
