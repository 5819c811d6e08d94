/*
 * Holds one CV record (name, date, category, an experience flag and a document string) and moves
 * it between Android components as a Parcelable; it also implements Serializable. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, so the two must
 * change together. The experience flag is a nullable Boolean, so it travels as one byte with a
 * third value for null. getDefaultCurriculumVitae builds a record filled with fixed placeholder
 * values.
 */
package com.brinerex.helicecluster.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class CurriculumVitae implements Serializable, Parcelable
{

    private String name;

    private String date;

    private String category;


    /**
     * Nullable on purpose: the Parcel code keeps null apart from false instead of turning it into
     * a primitive.
     */
    private Boolean experience;
    /**
     * Set only by the five-argument constructor or setCvDocument; the four-argument constructor
     * leaves it null.
     */
    private String cvDocument;

    public CurriculumVitae() {
    }

    public CurriculumVitae(String name, String date, String category, Boolean experience) {
        this.name = name;
        this.date = date;
        this.category = category;
        this.experience = experience;
    }

    public CurriculumVitae(String curriculumName, String curriculumDate, String curriculumCategory, Boolean curriculumExperience, String document) {
        this.name = curriculumName;
        this.date = curriculumDate;
        this.category = curriculumCategory;
        this.experience = curriculumExperience;
        this.cvDocument = document;
    }

    /**
     * Read order must match writeToParcel: name, date, category, experience byte, cvDocument.
     */
    protected CurriculumVitae(Parcel in) {
        name = in.readString();
        date = in.readString();
        category = in.readString();
        byte experienceVal = in.readByte();
        // Byte 2 means null, 0 means false, and any other value means true, matching what
        // writeToParcel writes.
        experience = experienceVal == 2 ? null : experienceVal != 0;
        cvDocument = in.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Boolean getExperience() {
        return experience;
    }

    public void setExperience(Boolean experience) {
        this.experience = experience;
    }


    /**
     * Each call returns a new instance with every field set, including cvDocument, so callers may
     * change it freely.
     */
    public static CurriculumVitae getDefaultCurriculumVitae() {
        CurriculumVitae defaultCV = new CurriculumVitae();

        defaultCV.setName("Default name");
        defaultCV.setDate("16-05-2015");
        defaultCV.setCategory("Default category");
        defaultCV.setExperience(false);
        defaultCV.setCvDocument("Default Url");

        return defaultCV;
    }

    public String getCvDocument(){
        return cvDocument;
    }

    public void setCvDocument (String cvDocument) {
        this.cvDocument = cvDocument;
    }

    public static final Creator<CurriculumVitae> CREATOR = new Creator<CurriculumVitae>() {
        @Override
        public CurriculumVitae createFromParcel(Parcel in) {
            return new CurriculumVitae(in);
        }

        @Override
        public CurriculumVitae[] newArray(int size) {
            return new CurriculumVitae[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(date);
        dest.writeString(category);
        // A Parcel has no nullable boolean, so null is written as 2 and true or false as 1 or 0.
        if (experience == null) {
            dest.writeByte((byte) 2);
        } else {
            dest.writeByte((byte) (experience ? 1 : 0));
        }
        dest.writeString(cvDocument);
    }
}
