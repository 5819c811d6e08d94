/*
 * Builds news entries from JSON objects or JSON text and falls back to a placeholder entry when
 * parsing fails instead of throwing. The String overload parses the text and hands the result to
 * the JSONObject overload, which reads title, body, main image, publish date and date. The date is
 * parsed through DayEvent with the "yyyy-MM-dd" pattern, so a bad date gives the current date, not
 * a default entry. Parsed entries get an empty link.
 */
package com.brinerex.helicecluster.model;

import com.brinerex.helicecluster.utils.LogUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RssEntry
{

    private static final String TAG_TITLE             =  "title";
    private static final String TAG_NID               =  "nid";
    private static final String TAG_DATE              =  "date";
    private static final String TAG_IMAGE             =  "main-image";
    private static final String TAG_LANG              =  "lang";
    private static final String TAG_CATEGORY          =  "category";
    private static final String TAG_PUBLISH_DATE      =  "publish-date";
    private static final String TAG_BODY              =  "body";

    private String title;
    private String link;
    private String body;
    private String publishDate;

    private String urlImage;
    /**
     * A parsed entry gets this from DayEvent, so only the day survives; for the placeholder entry
     * it is the current date and time.
     */
    private Date date;

    public RssEntry(String title, Date date, String publishDate, String urlImage, String link, String body)
    {
        this.title = title;
        this.date = date;
        this.publishDate = publishDate;
        this.urlImage = urlImage;
        this.link = link;
        this.body = body;
    }

    /**
     * Text that is not valid JSON is logged and gives the placeholder entry.
     */
    public static RssEntry fromJSON(String rssEntryInJSON)
    {
        JSONObject parsedObject;
        try {
            parsedObject = new JSONObject(rssEntryInJSON);
        } catch (JSONException e) {
            LogUtil.d("fromJSON() JSONException", e.toString());
            return getDefaultRssEntry();
        }

        return fromJSON(parsedObject);
    }

    /**
     * If any one of the five required keys is missing, the whole entry is replaced by the
     * placeholder entry, with no partial result.
     */
    public static RssEntry fromJSON(JSONObject rssEntryJSONObject)
    {
        String title, body, image, publishDate, dateInString;
        try {
            title = rssEntryJSONObject.getString(TAG_TITLE);
            body = rssEntryJSONObject.getString(TAG_BODY);
            image = rssEntryJSONObject.getString(TAG_IMAGE);
            publishDate = rssEntryJSONObject.getString(TAG_PUBLISH_DATE);
            dateInString = rssEntryJSONObject.getString(TAG_DATE);


        } catch (JSONException e)
        {
            LogUtil.d("fromJSON() JSONException", e.toString());
            return getDefaultRssEntry();
        }

        // A date like "2015-05-16" gives midnight of that day in the default time zone; a string
        // that does not parse gives the current date.
        DayEvent dayEvent = new DayEvent(DayEvent.DATE_REVERSE_SIMPLE_PATTERN, dateInString);

        // The link is set to an empty string, unlike the placeholder entry, which has
        // "defaultLink".
        return new RssEntry(title, dayEvent.getAsDate(), publishDate, image, "", body);
    }

    private static RssEntry getDefaultRssEntry()
    {
        // Placeholder strings for every text field and the current date and time.
        return new RssEntry("defaultTitle", new Date(), "defaultPublishDate", "defaultUrlImage", "defaultLink", "defaultBody");
    }

    public String getTitle()
    {
        return title;
    }
    public void setDate(Date date)
    {
        this.date = date;
    }
    public Date getDate()
    {
        return date;
    }
    public String getUrlImage()
    {
        return urlImage;
    }
    public String getLink()
    {
        return link;
    }
    public void setLink(String link)
    {
        this.link = link;
    }
    public String getBody() {
        return body;
    }
    public void setBody(String body) {
        this.body = body;
    }
    public String getPublishDate() {
        return publishDate;
    }
    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }
}
