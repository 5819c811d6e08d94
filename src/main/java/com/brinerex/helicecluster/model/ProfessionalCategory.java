/*
 * Pairs a professional category's id with its display name and lets the pair pass between Android
 * components as a Parcelable. Its constructor takes the id first, but the Parcel holds the name
 * first and then the id. writeToParcel and the Parcel constructor both follow that name-then-id
 * order, so both must change together.
 */
package com.brinerex.helicecluster.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProfessionalCategory implements Parcelable
{

    private String professionalCategoryName;
    private String professionalCategoryId;

    /**
     * Arguments are in id, name order, the reverse of the field declarations and the Parcel
     * layout.
     */
    public ProfessionalCategory(String professionalCategoryId, String professionalCategoryName) {
        this.professionalCategoryId = professionalCategoryId;
        this.professionalCategoryName = professionalCategoryName;
    }

    /**
     * Name is read before id, matching the write order in writeToParcel.
     */
    protected ProfessionalCategory(Parcel in) {
        professionalCategoryName = in.readString();
        professionalCategoryId = in.readString();
    }

    public String getProfessionalCategoryId() {
        return professionalCategoryId;
    }

    public void setProfessionalCategoryId(String professionalCategoryId) {
        this.professionalCategoryId = professionalCategoryId;
    }

    public String getProfessionalCategoryName() {
        return professionalCategoryName;
    }

    public void setProfessionalCategoryName(String category) {
        this.professionalCategoryName = category;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The name goes in before the id; the Parcel constructor reads them back in this same
        // order.
        dest.writeString(professionalCategoryName);
        dest.writeString(professionalCategoryId);
    }

    public static final Creator<ProfessionalCategory> CREATOR = new Creator<ProfessionalCategory>() {
        @Override
        public ProfessionalCategory createFromParcel(Parcel in) {
            return new ProfessionalCategory(in);
        }

        @Override
        public ProfessionalCategory[] newArray(int size) {
            return new ProfessionalCategory[size];
        }
    };
}
