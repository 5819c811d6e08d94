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

    public String getName()
    {
        return title;
    }
    public void setName(String title)
    {
        this.title = title;
    }
    /**
     * Returns the subtitle given to the constructor, while getName returns the title.
     */
    public String getIconId()
    {
        return subtitle;
    }
    public void setIconId(String subtitle)
    {
        this.subtitle = subtitle;
    }

}
