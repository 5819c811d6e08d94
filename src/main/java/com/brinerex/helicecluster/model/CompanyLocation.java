/*
 * Holds a postal address and its coordinates, all as strings, built from server JSON and carried
 * between Android components as a Parcelable. The String fromJSON inspects the top-level JSON
 * value with JSONTokener: an object is used directly, only the first element of an array is used,
 * and anything else, or a parse error, falls back to an empty object. The JSONObject overload
 * reads each field with optString, so missing keys become empty strings rather than null, and it
 * composes locationPlace from the other fields once. hasFullCoordenates only checks that both
 * coordinate strings are non-empty.
 */
package com.brinerex.helicecluster.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.brinerex.helicecluster.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CompanyLocation implements Parcelable {

    private String locationName;
    private String locationStreet;
    private String locationAdditional;
    private String locationPostalCode;
    private String locationCity;
    private String locationProvinceName;
    private String locationCountryName;
    private String locationLatitude;
    private String locationLongitude;
    /**
     * Derived text set only in fromJSON; the setters do not recompute it, so changing a field
     * afterwards leaves it stale.
     */
    private String locationPlace;

    public CompanyLocation() {
    }

    /**
     * Reads ten strings in the same order writeToParcel writes them; adding a field means changing
     * both methods identically.
     */
    protected CompanyLocation(Parcel in) {
        locationName = in.readString();
        locationStreet = in.readString();
        locationAdditional = in.readString();
        locationPostalCode = in.readString();
        locationCity = in.readString();
        locationProvinceName = in.readString();
        locationCountryName = in.readString();
        locationLatitude = in.readString();
        locationLongitude = in.readString();
        locationPlace = in.readString();
    }

    public static CompanyLocation fromJSON(@NonNull String locationInJSONString){
        JSONArray locationJSONArray = new JSONArray();
        JSONObject extractedObj = new JSONObject();

        try {
            // nextValue peeks at the top-level value to pick a branch; for a bare string or number
            // neither branch runs, and an empty location results.
            Object json = new JSONTokener(locationInJSONString).nextValue();
            if (json instanceof JSONObject){
                extractedObj = new JSONObject(locationInJSONString);

                // The object case returns here; only the array case and the failure cases reach
                // the final call below.
                return  fromJSON(extractedObj);
            }else if (json instanceof  JSONArray) {
                locationJSONArray = new JSONArray(locationInJSONString);

                // Only the first location of an array is used
                if (locationJSONArray.length() > 0){
                    // Further array elements are ignored, and an empty array leaves extractedObj
                    // empty.
                    extractedObj = locationJSONArray.getJSONObject(0);
                }

            }

        }catch (JSONException e){
            // The raw input is appended to the log to show what failed to parse, and the method
            // still returns a location built from whatever extractedObj holds.
            LogUtil.e(e.getMessage() + " --> " + locationInJSONString,e);
        }

        return fromJSON(extractedObj);
    }

    /**
     * Passing null throws NullPointerException at the first optString, since this overload has no
     * null check.
     */
    public static CompanyLocation fromJSON(JSONObject locationJSONObject){
        CompanyLocation newLocation = new CompanyLocation();

        newLocation.setLocationName(locationJSONObject.optString("name"));
        newLocation.setLocationStreet(locationJSONObject.optString("street"));
        newLocation.setLocationAdditional(locationJSONObject.optString("additional"));
        newLocation.setLocationPostalCode(locationJSONObject.optString("postal_code"));
        newLocation.setLocationCity(locationJSONObject.optString("city"));
        newLocation.setLocationProvinceName(locationJSONObject.optString("province_name"));
        newLocation.setLocationCountryName(locationJSONObject.optString("country_name"));
        newLocation.setLocationLatitude(locationJSONObject.optString("latitude"));
        newLocation.setLocationLongitude(locationJSONObject.optString("longitude"));

        // For example, name "N", street "S", additional "", postal code "P", city "C", province
        // "R" and country "K" give "N<br>S<br><br>P C R<br>K"; an empty object gives "<br><br><br>
        // <br>".
        newLocation.setLocationPlace(newLocation.getLocationName() + "<br>"
                        + newLocation.getLocationStreet() + "<br>"
                        + newLocation.getLocationAdditional() + "<br>"
                        + newLocation.getLocationPostalCode() + " " + newLocation.getLocationCity() + " " + newLocation.getLocationProvinceName() + "<br>"
                        + newLocation.getLocationCountryName());

        return newLocation;
    }

    public String getLocationAdditional() {
        return locationAdditional;
    }

    public void setLocationAdditional(String locationAdditional) {
        this.locationAdditional = locationAdditional;
    }

    public String getLocationCity() {
        return locationCity;
    }

    public void setLocationCity(String locationCity) {
        this.locationCity = locationCity;
    }

    public String getLocationCountryName() {
        return locationCountryName;
    }

    public void setLocationCountryName(String locationCountryName) {
        this.locationCountryName = locationCountryName;
    }

    public String getLocationLatitude() {
        return locationLatitude;
    }

    public void setLocationLatitude(String locationLatitude) {
        this.locationLatitude = locationLatitude;
    }

    public String getLocationLongitude() {
        return locationLongitude;
    }

    public void setLocationLongitude(String locationLongitude) {
        this.locationLongitude = locationLongitude;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getLocationPlace() {
        return locationPlace;
    }

    public void setLocationPlace(String locationPlace) {
        this.locationPlace = locationPlace;
    }

    public String getLocationPostalCode() {
        return locationPostalCode;
    }

    public void setLocationPostalCode(String locationPostalCode) {
        this.locationPostalCode = locationPostalCode;
    }

    public String getLocationProvinceName() {
        return locationProvinceName;
    }

    public void setLocationProvinceName(String locationProvinceName) {
        this.locationProvinceName = locationProvinceName;
    }

    public String getLocationStreet() {
        return locationStreet;
    }

    public void setLocationStreet(String locationStreet) {
        this.locationStreet = locationStreet;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(locationName);
        dest.writeString(locationStreet);
        dest.writeString(locationAdditional);
        dest.writeString(locationPostalCode);
        dest.writeString(locationCity);
        dest.writeString(locationProvinceName);
        dest.writeString(locationCountryName);
        dest.writeString(locationLatitude);
        dest.writeString(locationLongitude);
        dest.writeString(locationPlace);
    }

    public static final Creator<CompanyLocation> CREATOR = new Creator<CompanyLocation>() {
        @Override
        public CompanyLocation createFromParcel(Parcel in) {
            return new CompanyLocation(in);
        }

        @Override
        public CompanyLocation[] newArray(int size) {
            return new CompanyLocation[size];
        }
    };

    public boolean hasFullCoordenates(){
        // Both coordinates must be non-null and non-empty, for example latitude "40.4" with
        // longitude "" gives false. The values are not parsed as numbers, so any non-empty text
        // counts.
        return  !(this.getLocationLatitude() == null || this.getLocationLatitude().isEmpty()) && !(this.getLocationLongitude() == null || this.getLocationLongitude().isEmpty());
    }
}
