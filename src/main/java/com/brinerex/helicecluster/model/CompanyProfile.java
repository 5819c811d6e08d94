/*
 * Turns a company record from a web service's JSON into a Parcelable profile that Android
 * components can pass to each other. fromJSON(String) parses the text and hands the object to
 * fromJSON(JSONObject), which fills every field. The three list fields arrive as JSON array text
 * and go through private helpers that parse them and strip HTML from each entry. JSON syntax
 * errors in those helpers are logged, not thrown, so a caller can get back a partly filled
 * profile. The Parcel constructor and writeToParcel must read and write fields in the same order.
 */
package com.brinerex.helicecluster.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.utils.LogUtil;
import com.brinerex.helicecluster.utils.Util;
import com.brinerex.helicecluster.webservice.Webservice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyProfile implements Parcelable {

    //Parcelable boilerplate
    public static final Parcelable.Creator<CompanyProfile> CREATOR = new Parcelable.Creator<CompanyProfile>() {
        @Override
        public CompanyProfile createFromParcel(Parcel source) {
            return new CompanyProfile(source);
        }

        @Override
        public CompanyProfile[] newArray(int size) {
            return new CompanyProfile[size];
        }
    };

    public static final String TAG_COMPANY_PROFILE = "arg_full_company_profile";
    public static final String TAG_COMPANY_NAME = "title";
    public static final String TAG_COMPANY_TARGET_ID = "tnid";
    public static final String TAG_COMPANY_ACTIVITIES = "activities";
    public static final String TAG_COMPANY_ACTIVITIES_NAME = "activities";
    public static final String TAG_COMPANY_PROG_AREO = "progAero";
    public static final String TAG_COMPANY_LOGO_ARRAY = "logo";
    public static final String TAG_COMPANY_LOGO_IMAGE = "image";
    public static final String TAG_COMPANY_WEBSITE = "web";
    public static final String TAG_COMPANY_SERVICES = "services";
    public static final String TAG_COMPANY_SINGLE_SERVICE_NAME = "name";
    public static final String TAG_COMPANY_DESCRIPTION = "desciption";
    public static final String TAG_COMPANY_CONTACT = "contact";
    public static final String TAG_COMPANY_KEYPRODUCT = "keyproduct";
    public static final String TAG_COMPANY_LOCATION = "location";
    public static final String TAG_COMPANY_IMAGE_ARRAY = "image";
    public static final String TAG_COMPANY_HEADER_IMAGE = "filename";
    public static final String TAG_COMPANY_SINGLE_ACTIVITY_NAME = "name";

    private String companyName;
    private String companyLogoUrl;
    /**
     * Starts as an empty list, but fromJSON sets it to null when the "progAero" key is absent, so
     * readers must allow null; the services and activities lists behave the same way.
     */
    private List<CompanyProgramAero> companyPrograms;
    private List<String> companyServicesList;
    private List<String> companyActivitiesList;
    private List<String> companyWebsitesList;
    private String companyDescription;
    private String companyContactInfo;
    private String companyKeyProducts;
    private String companyHeaderImageUrl;
    /**
     * Stays null when the JSON has no location value or the value is empty.
     */
    private CompanyLocation companyLocation;
    private String companyTargetId;

    /**
     * The lists start empty, so a profile built only through this constructor has no null lists;
     * the strings and the location stay null.
     */
    public CompanyProfile() {
        this.companyPrograms = new ArrayList<CompanyProgramAero>();
        this.companyServicesList = new ArrayList<String>();
        this.companyActivitiesList = new ArrayList<String>();
        this.companyWebsitesList = new ArrayList<String>();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later field. Lists written as null come back as null.
     */
    protected CompanyProfile(Parcel in) {
        this.companyTargetId = in.readString();
        this.companyName = in.readString();
        this.companyLogoUrl = in.readString();
        this.companyHeaderImageUrl = in.readString();
        this.companyDescription = in.readString();
        this.companyKeyProducts = in.readString();
        this.companyContactInfo = in.readString();
        this.companyPrograms = in.createTypedArrayList(CompanyProgramAero.CREATOR);
        this.companyServicesList = in.createStringArrayList();
        this.companyActivitiesList = in.createStringArrayList();
        this.companyWebsitesList = in.createStringArrayList();
        // The class loader lets Parcel instantiate CompanyLocation; a null location written by
        // writeParcelable is read back as null.
        this.companyLocation = in.readParcelable(CompanyLocation.class.getClassLoader());
    }

    /**
     * If the text is not valid JSON, the error is logged and parsing continues on an empty
     * JSONObject, so the caller gets a profile with default values instead of an exception.
     */
    public static CompanyProfile fromJSON(String companyInJSONString) {
        JSONObject companyInJSON = new JSONObject();
        try {
            companyInJSON = new JSONObject(companyInJSONString);
        } catch (JSONException e) {
            LogUtil.e("JSONException fromJSON", e);
        }
        return fromJSON(companyInJSON);
    }

    public static String getDefaultCompanyProfilePictureURl() {
        return "drawable://" + R.drawable.bg_categories_header_of_list;
    }

    public static CompanyProfile fromJSON(JSONObject companyInJSON) {
        CompanyProfile company = new CompanyProfile();

        company.setCompanyTargetId(Util.extractStringFromUndJSONArray(companyInJSON, TAG_COMPANY_TARGET_ID));
        company.setCompanyName(Util.extractStringFromUndJSONArray(companyInJSON, TAG_COMPANY_NAME));
        company.setCompanyLogoUrl(Util.extractStringFromJSONArray(companyInJSON, TAG_COMPANY_LOGO_ARRAY, TAG_COMPANY_LOGO_IMAGE, ""));

        // TAG_COMPANY_IMAGE_ARRAY and TAG_COMPANY_LOGO_IMAGE both equal "image", so "image" is
        // passed here as both the array key and the per-entry field name.
        List<String> availableImages = Util.extractListOfStringsFromJSONArray(companyInJSON, TAG_COMPANY_IMAGE_ARRAY, TAG_COMPANY_LOGO_IMAGE);
        String auxCompanyHeaderImageUrl;
        if (availableImages.isEmpty()) { //no company header image url considering the default company header image
            auxCompanyHeaderImageUrl = getDefaultCompanyProfilePictureURl();
        } else {
            auxCompanyHeaderImageUrl = Webservice.buildImageUrlForCompanyHeaderFrom(availableImages.get(0).replace("public://", "/"));
        }
        company.setCompanyHeaderImageUrl(auxCompanyHeaderImageUrl);

        // optString(key, null) returns null only when the key is missing; when the value is a JSON
        // array it returns the array's JSON text, which the helper then parses again.
        String unparsedProgram = companyInJSON.optString(TAG_COMPANY_PROG_AREO, null);
        // A missing key stores null, replacing the constructor's empty list; text that is present
        // but cannot be parsed yields an empty list instead.
        company.setCompanyPrograms(unparsedProgram != null ? programAeroListFromJSON(unparsedProgram) : null);
        String unparsedActivities = companyInJSON.optString(TAG_COMPANY_ACTIVITIES, null);
        company.setCompanyActivitiesList(unparsedActivities != null ? companyActivitiesListFromJSON(unparsedActivities) : null);
        String unparsedServices = companyInJSON.optString(TAG_COMPANY_SERVICES, null);
        company.setCompanyServicesList(unparsedServices != null ? companyServicesListFromJSON(unparsedServices) : null);
        company.setCompanyContactInfo(Util.extractFirstStringFromJSONArray(companyInJSON, TAG_COMPANY_CONTACT, ""));
        company.setCompanyKeyProducts(Util.extractFirstStringFromJSONArray(companyInJSON, TAG_COMPANY_KEYPRODUCT, ""));
        company.setCompanyWebsitesList(Util.extractListOfStringsFromJSONArray(companyInJSON, TAG_COMPANY_WEBSITE));
        // Html.fromHtml drops markup and decodes entities, so "Foo &amp; <b>bar</b>" is stored as
        // "Foo & bar".
        company.setCompanyDescription(Html.fromHtml(Util.extractFirstStringFromJSONArray(companyInJSON, TAG_COMPANY_DESCRIPTION, "")).toString());
        // Without a fallback, optString returns "" for a missing key, so the isEmpty test is what
        // leaves the location null in that case.
        String unparsedLocation = companyInJSON.optString(TAG_COMPANY_LOCATION);
        company.setCompanyLocation((unparsedLocation != null && !unparsedLocation.isEmpty()) ? CompanyLocation.fromJSON(unparsedLocation) : null);

        return company;
    }

    /**
     * Public entry point for program text: invalid JSON is logged and a null array is passed on,
     * which the overload below turns into an empty list.
     */
    public static List<CompanyProgramAero> programAeroListFromJSON(String unparsedPrograms) {
        JSONArray programsInJSONArray = null;
        try {
            programsInJSONArray = new JSONArray(unparsedPrograms);
        } catch (JSONException e) {
            LogUtil.e("JSONException programAeroListFromJSON", e);
        }
        return programAeroListFromJSON(programsInJSONArray);
    }

    /**
     * Null input gives an empty list. The loop stops at the first element that is not a JSON
     * object and keeps what it has built so far, so for [{...}, "x", {...}] the result holds one
     * program.
     */
    private static List<CompanyProgramAero> programAeroListFromJSON(JSONArray aeroProgramsJSONArray) {
        List<CompanyProgramAero> programs = new ArrayList<CompanyProgramAero>();
        if (aeroProgramsJSONArray == null) {
            return programs;
        }
        try {
            for (int i = 0; i < aeroProgramsJSONArray.length(); i++) {
                JSONObject singleProgram = aeroProgramsJSONArray.getJSONObject(i);
                programs.add(CompanyProgramAero.fromJSON(singleProgram));
            }
        } catch (JSONException e) {
            LogUtil.e("JSONException programAeroListFromJSON()", e);
        }
        return programs;
    }

    /**
     * Same pattern as the program wrapper: text that cannot be parsed becomes a null array and
     * then an empty list.
     */
    private static List<String> companyServicesListFromJSON(String unparsedServices) {
        JSONArray companyServicesInJSONArray = null;
        try {
            companyServicesInJSONArray = new JSONArray(unparsedServices);
        } catch (JSONException e) {
            LogUtil.e("JSONException companyServicesListFromJSON()", e);
        }
        return companyServicesListFromJSON(companyServicesInJSONArray);
    }

    private static List<String> companyActivitiesListFromJSON(String unparsedActivities) {
        JSONArray companyActivitiesInJSONArray = null;
        try {
            companyActivitiesInJSONArray = new JSONArray(unparsedActivities);
        } catch (JSONException e) {
            LogUtil.e("JSONException companyActivitiesListFromJSON()", e);
        }
        return companyActivitiesListFromJSON(companyActivitiesInJSONArray);
    }

    /**
     * Each element must be an object; its "name" value is read, or "" when absent, and cleaned of
     * HTML. An element that is not an object ends the loop, and the names read before it are kept.
     */
    private static List<String> companyActivitiesListFromJSON(JSONArray activitiesInJSONArray) {
        List<String> activitiesList = new ArrayList<>();
        if (activitiesInJSONArray == null) {
            return activitiesList;
        }
        try {
            for (int i = 0; i < activitiesInJSONArray.length(); i++) {
                activitiesList.add(
                        Html.fromHtml(
                                activitiesInJSONArray.getJSONObject(i).optString(TAG_COMPANY_SINGLE_ACTIVITY_NAME))
                                .toString());
            }
        } catch (JSONException e) {
            LogUtil.e("JSONException companyServicesListFromJSON()", e);
        }
        return activitiesList;
    }

    /**
     * Elements here are plain values rather than objects; optString(i) turns each one into text,
     * so no JSONException can arise and no try block is needed.
     */
    private static List<String> companyServicesListFromJSON(JSONArray servicesInJSONArray) {
        List<String> servicesList = new ArrayList<>();
        if (servicesInJSONArray == null) {
            return servicesList;
        }
        for (int i = 0; i < servicesInJSONArray.length(); i++) {
            servicesList.add(Html.fromHtml(servicesInJSONArray.optString(i)).toString());
        }
        return servicesList;
    }

    /**
     * Fills the text fields with fixed placeholder strings and gives the program, service and
     * website lists new empty lists. Activities keeps the constructor's empty list, and the target
     * id and location stay null.
     */
    public static CompanyProfile getDefaultCompany() {
        CompanyProfile defaultCompany = new CompanyProfile();
        defaultCompany.companyName = "defaultCompanyName";
        defaultCompany.companyLogoUrl = "defaultcompanyLogoUrl";
        defaultCompany.companyPrograms = new ArrayList<>();
        defaultCompany.companyServicesList = new ArrayList<>();
        defaultCompany.companyWebsitesList = new ArrayList<>();
        defaultCompany.companyDescription = "defaultCompanyDescription";
        defaultCompany.companyKeyProducts = "defaultCompanyKeyProducts";
        defaultCompany.companyContactInfo = "defaultCompanyContactInfo";
        defaultCompany.companyHeaderImageUrl = "defaultCompanyHeaderImageUrl";
        return defaultCompany;
    }

    /**
     * Only the id is set; the lists are empty and every other field is null.
     */
    public static CompanyProfile getEmptyCompanyWithNid(String nid) {
        CompanyProfile emptyCompanyProfileWithNid = new CompanyProfile();
        emptyCompanyProfileWithNid.setCompanyTargetId(nid);
        return emptyCompanyProfileWithNid;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyLogoUrl() {
        return companyLogoUrl;
    }

    public void setCompanyLogoUrl(String companyLogoUrl) {
        this.companyLogoUrl = companyLogoUrl;
    }

    public List<CompanyProgramAero> getCompanyPrograms() {
        return companyPrograms;
    }

    public void setCompanyPrograms(List<CompanyProgramAero> companyPrograms) {
        this.companyPrograms = companyPrograms;
    }

    public String getCompanyTargetId() {
        return companyTargetId;
    }

    public void setCompanyTargetId(String companyTargetId) {
        this.companyTargetId = companyTargetId;
    }

    public List<String> getCompanyServicesList() {
        return companyServicesList;
    }

    public void setCompanyServicesList(List<String> companyServicesList) {
        this.companyServicesList = companyServicesList;
    }

    public List<String> getCompanyActivitiesList() {
        return companyActivitiesList;
    }

    public void setCompanyActivitiesList(List<String> companyActivitiesList) {
        this.companyActivitiesList = companyActivitiesList;
    }

    public List<String> getCompanyWebsitesList() {
        return companyWebsitesList;
    }

    public void setCompanyWebsitesList(List<String> companyWebsitesList) {
        this.companyWebsitesList = companyWebsitesList;
    }

    public String getCompanyDescription() {
        return companyDescription;
    }

    public void setCompanyDescription(String companyDescription) {
        this.companyDescription = companyDescription;
    }

    public String getCompanyContactInfo() {
        return companyContactInfo;
    }

    public void setCompanyContactInfo(String companyContactInfo) {
        this.companyContactInfo = companyContactInfo;
    }

    public String getCompanyKeyProducts() {
        return companyKeyProducts;
    }

    public void setCompanyKeyProducts(String companyKeyProducts) {
        this.companyKeyProducts = companyKeyProducts;
    }

    public String getCompanyHeaderImageUrl() {
        return companyHeaderImageUrl;
    }

    public void setCompanyHeaderImageUrl(String companyHeaderImageUrl) {
        this.companyHeaderImageUrl = companyHeaderImageUrl;
    }

    public CompanyLocation getCompanyLocation() {
        return companyLocation;
    }

    public void setCompanyLocation(CompanyLocation companyLocation) {
        this.companyLocation = companyLocation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match the Parcel constructor. writeTypedList and writeStringList accept null
     * lists and mark them so that the reader returns null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.companyTargetId);
        dest.writeString(this.companyName);
        dest.writeString(this.companyLogoUrl);
        dest.writeString(this.companyHeaderImageUrl);
        dest.writeString(this.companyDescription);
        dest.writeString(this.companyKeyProducts);
        dest.writeString(this.companyContactInfo);
        dest.writeTypedList(this.companyPrograms);
        dest.writeStringList(this.companyServicesList);
        dest.writeStringList(this.companyActivitiesList);
        dest.writeStringList(this.companyWebsitesList);
        dest.writeParcelable(this.companyLocation, flags);
    }
}
