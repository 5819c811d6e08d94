package com.brinerex.helicecluster.json;

/**
 * A news item as the news adapters show it: its title, its date as text and its image field, whose
 * last whitespace-separated token is the image URL.
 */
public class RssEntryJSON {

    private String title;
    private String date;
    private String image;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
