/*
 * Models one publication category: title, plain-text description, image URL and a list of
 * ClusterPublication. fromJSON flattens the HTML description to text and runs it through
 * cleanString. It builds the image URL through Webservice and parses the nested publications array
 * via clusterPublicationsListFromJSON. In the parcel form, a marker byte comes before the list so
 * that a null list survives the round trip.
 */
package com.brinerex.helicecluster.json;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.Html;

import com.brinerex.helicecluster.utils.LogUtil;
import com.brinerex.helicecluster.utils.Util;
import com.brinerex.helicecluster.webservice.Webservice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicationCategory implements Parcelable {
	
	private static final String TAG_PUBLICATION_CATEGORY_TITLE = "title";
	private static final String TAG_PUBLICATION_CATEGORY_DESCRIPTION = "desc";
	private static final String TAG_PUBLICATION_CATEGORY_IMG = "images";
	private static final String TAG_PUBLICATION_CATEGORY_PUBLICATIONS_ARRAY = "vistaPublicaciones";
	
    private String title, desc, img;
    private List<ClusterPublication> pubs; 
    
    public PublicationCategory() {
    }
    
    /**
     * A byte of 0x01 means the list follows, and anything else restores null. The read order
     * mirrors writeToParcel.
     */
    protected PublicationCategory(Parcel in) {
        title = in.readString();
        desc = in.readString();
        img = in.readString();
        if (in.readByte() == 0x01) {
            pubs = new ArrayList<ClusterPublication>();
            in.readList(pubs, ClusterPublication.class.getClassLoader());
        } else {
            pubs = null;
        }
    }
    
    public static PublicationCategory fromJSON(JSONObject publicationEntryInJSON) {
    	PublicationCategory singleCategory = new PublicationCategory();  // Allocate memory for it
    	String auxTitle = publicationEntryInJSON.optString(TAG_PUBLICATION_CATEGORY_TITLE, "");
    	String auxDescriptionWithHTML = "";
    	// Html.fromHtml gives styled text; appending it to a String keeps only the characters and
    	// drops the markup.
    	auxDescriptionWithHTML += Html.fromHtml(publicationEntryInJSON.optString(TAG_PUBLICATION_CATEGORY_DESCRIPTION, ""));
    	String descriptionNoHtml = cleanString(auxDescriptionWithHTML);
    	List<String> listOfImages = Util.extractListOfStringsFromJSONArray(publicationEntryInJSON, TAG_PUBLICATION_CATEGORY_IMG);
    	// Without an image entry the URL names no file, so the image loader shows its fallback picture.
    	String auxImgUrl = listOfImages.isEmpty() ? "" : listOfImages.get(0);
    	String fixedUrl = Webservice.getUrlImageFromTeaser(cleanString(auxImgUrl));
    	// The array is read back as its JSON text and parsed again below. A missing key gives
    	// null, which yields an empty list.
    	String auxUnpasedPublicationsArray = publicationEntryInJSON.optString(TAG_PUBLICATION_CATEGORY_PUBLICATIONS_ARRAY, null);
    	// The cast holds because both overloads build an ArrayList.
    	ArrayList<ClusterPublication> pubsList = (auxUnpasedPublicationsArray != null) ? (ArrayList<ClusterPublication>) clusterPublicationsListFromJSON(auxUnpasedPublicationsArray) : new ArrayList<ClusterPublication>();

        singleCategory.setTitle(auxTitle);
        singleCategory.setDesc(descriptionNoHtml);
        singleCategory.setImg(fixedUrl);
        singleCategory.setPubs(pubsList);
        
        return singleCategory;
    }
    
    /**
     * If the text does not parse, the exception is logged and null goes to the overload below, so
     * callers get an empty list rather than an exception.
     */
    public static List<ClusterPublication> clusterPublicationsListFromJSON(String unparsedPublicationsList) {
    	JSONArray publicationsInJSONArray = null;
    	try {
            publicationsInJSONArray = new JSONArray(unparsedPublicationsList);
        } catch (JSONException e) {
            LogUtil.e("JSONException clusterPublicationsListFromJSON", e);
        }
    	return clusterPublicationsListFromJSON(publicationsInJSONArray);
    }
    
    private static List<ClusterPublication> clusterPublicationsListFromJSON(JSONArray publicationsListJSONArray) {
    	List<ClusterPublication> publications = new ArrayList<ClusterPublication>();  // Allocate memory for it
    	// The array is null when the text could not be parsed
    	if (publicationsListJSONArray == null) {
    		return publications;
    	}
    	// An element that is not an object throws and ends the loop, keeping only the publications
    	// parsed before it.
    	try {
            for (int i = 0; i < publicationsListJSONArray.length(); i++) {
	        
            	JSONObject singlePublication = publicationsListJSONArray.getJSONObject(i);
	            publications.add(ClusterPublication.fromJSON(singlePublication));
            }
        } catch (JSONException e) {
            LogUtil.e("JSONException clusterPublicationsListFromJSON()", e);
        }
        return publications;
    }
    
    /**
     * Removes every `["` and `"]`, turns "://" into "/", unescapes `\"` to a quote and replaces
     * each literal backslash-r backslash-n pair with a space. For example, `["a\"b"]` becomes
     * `a"b`. The argument must not be null.
     */
    public static String cleanString(@NonNull String strToClean) {
        return strToClean.replaceAll("(\\[\"|\"\\])", "").replaceAll("://", "/").replaceAll("\\\\\"","\"").replaceAll("(\\\\r\\\\n)"," ");
    }
    
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    
    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
    
    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public List<ClusterPublication> getPubs() {
        return pubs;
    }

    /**
     * Takes an ArrayList, while the getter returns it as a List.
     */
    public void setPubs(ArrayList<ClusterPublication> pubs) {
        this.pubs = pubs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(img);
        // The marker byte lets the parcel constructor tell a null list from an empty one.
        if (pubs == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(pubs);
        }
    }
    
    public static final Parcelable.Creator<PublicationCategory> CREATOR
    = new Parcelable.Creator<PublicationCategory>() {
		
    	@Override
    	public PublicationCategory createFromParcel(Parcel source) {
    		return new PublicationCategory(source);
    	}
    	
    	@Override
    	public PublicationCategory[] newArray(int size) {
    		return new PublicationCategory[size];
    	}
    };
    
}
