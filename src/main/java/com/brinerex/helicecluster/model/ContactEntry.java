/*
 * Holds a contact in one of several shapes: a numeric id with a message and an image resource, or
 * a uid with an image URL and an email. It can be passed through a Parcel or through Java
 * serialization, and toJSON exports only the uid. The nullable Boolean state survives parceling as
 * a byte with three values.
 */
package com.brinerex.helicecluster.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.brinerex.helicecluster.utils.LogUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactEntry implements Serializable, Parcelable {

    //ATTRIBUTES OF ENTRY-CONTACT CLASS
    private int id;
    private String name;
    private String lastName;
    private String message;
    private int imageId;
    /**
     * Null, true or false; the null case is kept through parceling.
     */
    private Boolean state;

    private String image;
    private String uid;
    private String email;

    //JSON TAG TO PARSE CONTACT
    private static final String TAG_JSON_CONTACT_UID = "uid_contact";

    //Parcelable boilerplate
    public static final Parcelable.Creator<ContactEntry> CREATOR = new Parcelable.Creator<ContactEntry>() {
        @Override
        public ContactEntry createFromParcel(Parcel in) {
            return new ContactEntry(in);
        }

        @Override
        public ContactEntry[] newArray(int size) {
            return new ContactEntry[size];
        }
    };

    /**
     * Starts with state false rather than null.
     */
    public ContactEntry(int id, String name, String lastname, String message, int imageId) {

        this.id = id;
        this.name = name;
        this.lastName = lastname;
        this.message = message;
        this.imageId = imageId;
        this.state = false;
    }

    public ContactEntry(int id, String name, String lastname, String message, int imageId, Boolean state) {

        this.id = id;
        this.name = name;
        this.lastName = lastname;
        this.message = message;
        this.imageId = imageId;
        this.state = state;

    }

    /**
     * id and imageId stay 0 and message stays null.
     */
    public ContactEntry(String uid, String name, String lastname, String image, String email, Boolean state) {

        this.uid = uid;
        this.name = name;
        this.lastName = lastname;
        this.image = image;
        this.email = email;
        this.state = state;

    }

    /**
     * State is left null here, unlike in the first constructor. All five values, the email
     * included, are written to the debug log.
     */
    public ContactEntry(@NonNull String name, @NonNull String lastname, @NonNull String uid, @NonNull String image, @NonNull String email) {

        this.name = name;
        this.lastName = lastname;
        this.uid = uid;
        this.image = image;
        this.email = email;

        LogUtil.d("New user created:\n Name: " + name + " " + lastname + "\n uid: "
                + uid + "\n email: " + email + "\n imageUrl: " + image);

    }

    /**
     * Must read in writeToParcel's order, with the state byte between uid and email.
     */
    protected ContactEntry(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.lastName = in.readString();
        this.message = in.readString();
        this.imageId = in.readInt();
        this.image = in.readString();
        this.uid = in.readString();
        // Any byte other than 0 or 2 reads as true, though writeToParcel only emits 0, 1 or 2.
        byte tmpState = in.readByte();
        // 2 marks a null state
        this.state = tmpState == 2 ? null : tmpState != 0;
        this.email = in.readString();
    }

    // GETTERS AND SETTERS
    public int getId() {
        return id;
    }

    /**
     * Returns the name field.
     */
    public String getFirstName() {
        return name;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMessage() {
        return message;
    }

    public int getImageId() {
        return imageId;
    }

    public Boolean getState() {
        return state;
    }

    public void setState(Boolean state) {
        this.state = state;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.lastName);
        dest.writeString(this.message);
        dest.writeInt(this.imageId);
        dest.writeString(this.image);
        dest.writeString(this.uid);
        // Null becomes 2, true becomes 1 and false becomes 0, matching the decoding in the Parcel
        // constructor.
        dest.writeByte(this.state == null ? (byte) 2 : (byte) (this.state ? 1 : 0));
        dest.writeString(this.email);
    }

    /**
     * Only the uid goes out, under "uid_contact". With a null uid, JSONObject.put removes the key,
     * so the result is an empty object.
     */
    public JSONObject toJSON() {
        JSONObject contactJSON = new JSONObject();
        try {
            contactJSON.put(TAG_JSON_CONTACT_UID, getUid());
        } catch (JSONException e) {
            LogUtil.e("Error generating contact in JSON", e);
        }
        return contactJSON;
    }
}
