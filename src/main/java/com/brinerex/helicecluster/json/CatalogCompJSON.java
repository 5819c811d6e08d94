/*
 * Holds one catalogue company as three strings and lets it travel between Android components as a
 * Parcelable. writeToParcel writes title, nid and logo in that order. CREATOR reads them back in
 * the same order into a new instance, so any added field must be written and read at the same
 * place in both. Setters do no checks, and null fields parcel as null.
 */
package com.brinerex.helicecluster.json;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A company as the catalogue lists it inside a category: its title, its node id and its logo URL.
 */
public class CatalogCompJSON implements Parcelable {

    private String title;
    private String nid;
    private String logo;

    /**
     * The reads must follow writeToParcel's order. If two reads were swapped, the nid would land
     * in title, for example, with no error raised.
     */
    public static final Parcelable.Creator<CatalogCompJSON> CREATOR = new Parcelable.Creator<CatalogCompJSON>() {
        @Override
        public CatalogCompJSON createFromParcel(Parcel in) {
            CatalogCompJSON company = new CatalogCompJSON();
            company.title = in.readString();
            company.nid = in.readString();
            company.logo = in.readString();
            return company;
        }

        @Override
        public CatalogCompJSON[] newArray(int size) {
            return new CatalogCompJSON[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(nid);
        dest.writeString(logo);
    }
}
