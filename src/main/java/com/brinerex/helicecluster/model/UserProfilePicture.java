/*
 * Represents a profile picture, either as an id, file name and URL from the server, or as a Bitmap
 * chosen on the device. Parsing from text falls back to a default picture for null, empty or
 * unparsable input. The URL is taken from "url", else built from "uri", else pointed at the
 * bundled profile icon. Only the three strings go into a Parcel.
 */
package com.brinerex.helicecluster.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.utils.LogUtil;
import com.brinerex.helicecluster.webservice.Webservice;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfilePicture implements Parcelable {

    /**
     * Set only by the Bitmap constructor. It is not parceled, so an instance rebuilt from a Parcel
     * has a null bitmap.
     */
    private Bitmap pictureBitmap;
    private String pictureFileName;
    private String pictureUrl;
    private String pictureID;

    public static final String TAG_PICTURE_ID = "fid";

    public static final String TAG_PICTURE_FILENAME = "filename";

    public static final String TAG_PICTURE_URL = "url";

    public static final String TAG_PICTURE_URI = "uri";

    /**
     * Arguments come in the order id, file name, URL, while the fields are assigned in a different
     * order.
     */
    public UserProfilePicture(String pictureID, String pictureFileName, String pictureUrl) {

        this.pictureFileName = pictureFileName;
        this.pictureUrl = pictureUrl;
        this.pictureID = pictureID;
    }

    /**
     * The id, file name and URL stay null, so getPictureID returns null for such a picture.
     */
    public UserProfilePicture(Bitmap newProfilePictureBitmap) {

        this.pictureBitmap = newProfilePictureBitmap;

    }

    public static UserProfilePicture getDefaultUserProfilePicture() {

        return new UserProfilePicture("default", "default", "drawable://" + R.drawable.profile_icon);
    }

    /**
     * Returns the default picture for null or empty text. It does the same when parsing or the
     * JSONObject overload throws, since the error is caught here and logged with the input.
     */
    public static UserProfilePicture fromJSON(@Nullable String unparsedPicture) {

        if (unparsedPicture != null && !unparsedPicture.isEmpty()) {
            try {
                JSONObject pictureInJSON = new JSONObject(unparsedPicture);
                return fromJSON(pictureInJSON);

            } catch (JSONException e) {
                LogUtil.e("Error parsing UserProfilePicture : " + unparsedPicture, e);
            }
        }

        return getDefaultUserProfilePicture();
    }

    public static UserProfilePicture fromJSON(@NonNull JSONObject pictureInJSON) throws JSONException {

        String pictureID = pictureInJSON.getString(TAG_PICTURE_ID);
        String pictureFilename = pictureInJSON.getString(TAG_PICTURE_FILENAME);
        String pictureUrl;

        // has plus !isNull treats a JSON null the same as a missing key, so it falls through to
        // the next option.
        if (pictureInJSON.has(TAG_PICTURE_URL) && !pictureInJSON.isNull(TAG_PICTURE_URL)) {
            pictureUrl = pictureInJSON.getString(TAG_PICTURE_URL);

        } else if (pictureInJSON.has(TAG_PICTURE_URI) && !pictureInJSON.isNull(TAG_PICTURE_URI)) {
            String filePath = pictureInJSON.getString(TAG_PICTURE_URI);
            pictureUrl = filePath.replace("public://", Webservice.getUrlFiles());
        } else {
            String drawableId = String.valueOf(R.drawable.profile_icon);
            pictureUrl = "drawable://" + drawableId;
        }

        return new UserProfilePicture(pictureID, pictureFilename, pictureUrl);

    }

    public Bitmap getPictureBitmap() {
        return pictureBitmap;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    private void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getPictureID() {
        return pictureID;
    }

    public void setPictureID(String pictureID) {
        this.pictureID = pictureID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor. The bitmap is not written.
        dest.writeString(this.pictureFileName);
        dest.writeString(this.pictureUrl);
        dest.writeString(this.pictureID);
    }

    protected UserProfilePicture(Parcel in) {
        this.pictureFileName = in.readString();
        this.pictureUrl = in.readString();
        this.pictureID = in.readString();
    }

    public static final Parcelable.Creator<UserProfilePicture> CREATOR = new Parcelable.Creator<UserProfilePicture>() {
        @Override
        public UserProfilePicture createFromParcel(Parcel source) {
            return new UserProfilePicture(source);
        }

        @Override
        public UserProfilePicture[] newArray(int size) {
            return new UserProfilePicture[size];
        }
    };
}
