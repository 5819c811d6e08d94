/*
 * Holds one company's display name, its tnid and the value under the "nid esp" key, all read from
 * JSON, and carries them between Android components as a Parcelable. Parsing can start from a
 * string or from a JSONObject. The string form falls back to an empty object when the text is
 * malformed, so both paths end in the same field-by-field read. Parceling writes name, tnid and
 * then that value, and the Parcel constructor reads them back in the same order.
 */
package com.brinerex.helicecluster.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

import com.brinerex.helicecluster.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Class to store data related to an available company
 *
 */
public class AvailableCompany implements Parcelable {
    //Tags for parsing data
    private static final String TAG_TNID = "tnid";
    private static final String TAG_NID_ESP = "nid esp";
    private static final String TAG_TITLE = "title";

    String companyName;
    String companyNidInLanguage;
    String companyTnid;

    public AvailableCompany() {
    }


    /**
     * Parse a JSON string to company format
     */
    public static AvailableCompany fromJSON(String companyInJSONString) {

        // Starts as an empty object so that a parse failure still hands a non-null object on,
        // which then yields a company whose fields all stay null.
        JSONObject companyInJSON = new JSONObject();

        try {
            companyInJSON = new JSONObject(companyInJSONString);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return fromJSON(companyInJSON);
    }

    public static AvailableCompany fromJSON(JSONObject companyInJSON) {

        AvailableCompany company = new AvailableCompany();

        try {
            // Html.fromHtml turns markup and entities in the title into plain text, e.g. "A &amp;
            // B" becomes "A & B". The three reads share one try, so the first missing key stops
            // the rest: if "nid esp" alone is absent, name and tnid are still set.
            company.setCompanyName(Html.fromHtml(companyInJSON.getString(TAG_TITLE)).toString());
            company.setCompanyTnid(companyInJSON.getString(TAG_TNID));
            company.setCompanyNidInLanguage(companyInJSON.getString(TAG_NID_ESP));

        } catch (JSONException e) {
            LogUtil.e(e.getMessage(),e);
        }

        return company;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyNidInLanguage() {
        return companyNidInLanguage;
    }

    public void setCompanyNidInLanguage(String companyNidInLanguage) {
        this.companyNidInLanguage = companyNidInLanguage;
    }

    public String getCompanyTnid() {
        return companyTnid;
    }

    public void setCompanyTnid(String companyTnid) {
        this.companyTnid = companyTnid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in the Parcel constructor, or values land in the wrong
        // fields, e.g. the tnid in the name.
        dest.writeString(this.companyName);
        dest.writeString(this.companyTnid);
        dest.writeString(this.companyNidInLanguage);
    }

    protected AvailableCompany(Parcel in) {
        this.companyName = in.readString();
        this.companyTnid = in.readString();
        this.companyNidInLanguage = in.readString();
    }

    /**
     * Android looks up this static CREATOR when unparceling, and it rebuilds each object through
     * the protected Parcel constructor.
     */
    public static final Parcelable.Creator<AvailableCompany> CREATOR = new Parcelable.Creator<AvailableCompany>() {
        @Override
        public AvailableCompany createFromParcel(Parcel source) {
            return new AvailableCompany(source);
        }

        @Override
        public AvailableCompany[] newArray(int size) {
            return new AvailableCompany[size];
        }
    };
}
