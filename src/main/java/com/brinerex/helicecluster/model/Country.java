package com.brinerex.helicecluster.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A country as the portal names it: its ISO code and its name. Two countries are equal when their
 * codes are. A country known only by its code takes its name from the countries list the portal
 * gave, or from the device's country names before that list was loaded.
 */
public class Country implements Parcelable {

    private static final String DEFAULT_COUNTRY_CODE = "ES";
    private static final Map<String, String> KNOWN_NAMES = new HashMap<String, String>();

    private final String countryCode;
    private final String countryName;

    public static final Parcelable.Creator<Country> CREATOR = new Parcelable.Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            return new Country(in.readString(), in.readString());
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };

    public Country(String countryCode) {
        this(countryCode, KNOWN_NAMES.containsKey(countryCode) ? KNOWN_NAMES.get(countryCode)
                : new Locale("", countryCode).getDisplayCountry());
    }

    public Country(String countryCode, String countryName) {
        this.countryCode = countryCode;
        this.countryName = countryName;
        KNOWN_NAMES.put(countryCode, countryName);
    }

    public static Country getDefaultCountry() {
        return new Country(DEFAULT_COUNTRY_CODE);
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Country && countryCode.equals(((Country) other).countryCode);
    }

    @Override
    public int hashCode() {
        return countryCode.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(countryCode);
        dest.writeString(countryName);
    }
}
