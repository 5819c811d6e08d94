/*
 * Static helpers used across the app: locale codes for the UI and the backend, bitmap scaling and
 * Base64 JPEG encoding, extraction of values from JSON fields, network and app-version checks,
 * dialogs, view ID generation, screen-orientation locking and GCM token retrieval. Most JSON
 * extractors read a field with getString and parse that text again, so a field can carry a nested
 * object or array. The overloads that take a defaultValue return it when parsing fails, or throw
 * NullPointerException when it is null; the shorter overloads pass null. The only mutable state is
 * the atomic counter behind generateViewId.
 */
package com.brinerex.helicecluster.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Patterns;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.dialogs.BackendErrorDialogFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Util {

    /**
     * Key of the inner array read when the field given to the four-argument
     * extractStringFromUndJSONArray parses as an object.
     */
    public static final String TAG_UND = "und";
    public static final int MAX_IMAGE_WIDTH = 300;
    public static final int MAX_IMAGE_HEIGHT = 300;
    /**
     * Next ID handed out by generateViewId below API 17; it starts at 1 and wraps back to 1 after
     * 0x00FFFFFF, so returned IDs stay within 1..0x00FFFFFF.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    public static boolean isValidEmail(String email) {
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        // A null email throws NullPointerException; an empty one returns false without running the
        // matcher.
        return !email.isEmpty() && pattern.matcher(email).matches();
    }

    /**
     * Two-letter UI code: "es" only when the default locale's language is Spanish, and "en" for
     * every other language, so a French locale also gives "en".
     */
    public static String getLanguage() {
        String language = "en";
        if (Locale.getDefault().getLanguage().equals("es")) {
            language = "es";
        }
        return language;
    }

    /**
     * Three-letter code sent to the backend, chosen the same way as getLanguage: "esp" for Spanish
     * and "eng" for anything else.
     */
    public static String getLanguageNameForBackend() {
        String language = "eng";
        if (Locale.getDefault().getLanguage().equals("es")) {
            language = "esp";
        }
        return language;
    }

    public static String encodeBitmapInBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG has no alpha channel, so transparent pixels are lost; quality 100 keeps compression
        // loss as low as the encoder allows.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bytes = baos.toByteArray();

        // Base64.DEFAULT wraps the output into lines with newline terminators rather than
        // producing one unbroken string.
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * Resizes a Bitmap according to the maximum height and width. If the image has
     * a smaller resolution, it wont be resized
     */
    public static Bitmap compressBitmapToResolution(String filePath, int maxWidth, int maxHeight) {
        // decodeFile yields null when the path cannot be decoded, and the overload below then
        // throws NullPointerException on getWidth.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);

        return compressBitmapToResolution(bitmap, maxWidth, maxHeight);
    }

    /**
     * Resizes a Bitmap according to the maximum height and width. If the image has
     * a smaller resolution, it wont be resized
     */
    public static Bitmap compressBitmapToResolution(Bitmap bitmap, int maxWidth, int maxHeight) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        // Resizes when either side exceeds its limit and both limits are positive; otherwise
        // the same bitmap is returned. Example: 600x400 with 300x300 gives ratioBitmap 1.5 and
        // ratioMax 1, so the height becomes 300 / 1.5 = 200, giving 300x200; 400x600 gives 200x300.
        if ((bitmapWidth > maxWidth || bitmapHeight > maxHeight) && maxHeight > 0 && maxWidth > 0) {
            float ratioBitmap = (float) bitmapWidth / (float) bitmapHeight;
            float ratioMax = (float) maxWidth / (float) maxHeight;

            int finalWidth = maxWidth;
            int finalHeight = maxHeight;
            // A larger ratioMax means the height limit binds first, so width is derived from it;
            // otherwise the width limit binds. Example: 200x600 into 300x300 gives ratioBitmap
            // 0.333, less than 1, so width becomes 300 * 0.333 = 100, giving 100x300. The int
            // casts truncate toward zero.
            if (ratioMax > ratioBitmap) {
                finalWidth = (int) ((float) maxHeight * ratioBitmap);
            } else {
                finalHeight = (int) ((float) maxWidth / ratioBitmap);
            }

            // Filtering is on for smoother downscaling; when no resize happens, the caller gets
            // back the same Bitmap instance it passed in.
            bitmap = Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, true);
        }

        return bitmap;
    }

    /**
     * Returns the searched property as a String, or "" if it cannot be read
     */
    public static String extractStringFromUndJSONArray(JSONObject jsonObj, String searchedTag) {
        // A missing key ends in the catch below, which logs and leaves this empty string as the
        // result.
        String propertyValue = "";

        try {
            String unparsedProperty = jsonObj.getString(searchedTag);
            if (unparsedProperty != null) {
                propertyValue = unparsedProperty;
            } else {
                propertyValue = "-";
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }

        return propertyValue;
    }

    /**
     * Extracts the ending JSON object from an und JSON array and returns the
     * searched property as a String
     */
    public static String extractStringFromUndJSONArray(@NonNull JSONObject jsonObj,
                                                       @NonNull String outerPropertyHavingUnd,
                                                       @NonNull String innerProperty,
                                                       @Nullable String defaultValue) {
        // Returns the innerProperty of the last array element that has it, so
        // [{"value":"5"},{"value":"7"}] yields "7". If no element has it, or the field text is
        // neither an object nor an array, the result is "".
        String propertyValue = "";
        JSONObject unparsedObjProperty = new JSONObject();
        JSONArray unparsedArrayProperty = new JSONArray();

        try {
            String unparsedProperty = jsonObj.getString(outerPropertyHavingUnd);
            // The tokener only inspects the first value to choose between object and array
            // handling; the text is then parsed in full by the constructor in the chosen branch.
            Object json = new JSONTokener(unparsedProperty).nextValue();

            if (json instanceof JSONObject) {
                unparsedObjProperty = new JSONObject(unparsedProperty);
                // In the object shape, the entries sit under the "und" key; a missing "und" key
                // throws and ends in the catch.
                unparsedArrayProperty = new JSONArray(unparsedObjProperty.getString(TAG_UND));
                for (int i = 0; i < unparsedArrayProperty.length(); i++) {
                    JSONObject propertyObjHavingProperty =
                            unparsedArrayProperty.getJSONObject(i);

                    // Example JSONObject contained here:
                    // {\"status\": \"0\",\"value\": \"5\"}
                    // or
                    // {\"status\": \"1\",\"value\": \"42,260000\"}
                    // or
                    // {\"status\": 1,\"value\":\"3,400000\"}]};
                    if (propertyObjHavingProperty.has(innerProperty)) {
                        propertyValue = propertyObjHavingProperty.getString(innerProperty);
                    }
                }
            } else if (json instanceof JSONArray) {
                unparsedArrayProperty = new JSONArray(unparsedProperty);
                for (int i = 0; i < unparsedArrayProperty.length(); i++) {
                    JSONObject propertyObjHavingProperty =
                            unparsedArrayProperty.getJSONObject(i);

                    // Example JSONObject contained here:
                    // {\"status\": \"0\",\"value\": \"5\"}
                    // or
                    // {\"status\": \"1\",\"value\": \"42,260000\"}
                    // or
                    // {\"status\": 1,\"value\":\"3,400000\"}]};
                    if (propertyObjHavingProperty.has(innerProperty)) {
                        propertyValue = propertyObjHavingProperty.getString(innerProperty);
                    }
                }
            }
        } catch (JSONException e) {
            LogUtil.e("Error Parsing JSON", e);
            // A null defaultValue makes every parse failure, including a missing outer field,
            // surface as NullPointerException to the caller.
            if (defaultValue == null) {
                throw new NullPointerException();
            } else {
                return defaultValue;
            }
        }

        return propertyValue;
    }

    /**
     * Extracts the ending JSON object from an und JSON array and returns the
     * searched property as a String. If it cannot be extracted, a NullPointerException
     * is thrown
     */
    public static String extractStringFromUndJSONArray(JSONObject jsonObj,
                                                       String outerPropertyHavingUnd,
                                                       String innerProperty)
            throws NullPointerException {
        // No default is passed, so a missing field or malformed JSON throws NullPointerException
        // instead of returning a value.
        return extractStringFromUndJSONArray(jsonObj, outerPropertyHavingUnd,
                innerProperty, null);
    }

    /**
     * Unlike the und variant, a missing outer field returns "" without throwing, and an
     * object-shaped field is read directly for innerProperty with no inner "und" array. In the
     * array shape the last element that has innerProperty wins.
     */
    public static String extractStringFromJSONArray(@NonNull JSONObject jsonObj,
                                                    @NonNull String outerPropertyHavingInnerProperty,
                                                    @NonNull String innerProperty,
                                                    @Nullable String defaultValue) {
        String propertyValue = "";
        JSONArray unparsedArrayProperty = new JSONArray();
        JSONObject unparsedObjProperty = new JSONObject();

        // Example JSON object to be passed has to have a field such as this:
        // "getField": "[{\"value\":\"true\"}]"
        if (jsonObj.has(outerPropertyHavingInnerProperty)) {
            try {
                String unparsedProperty = jsonObj.getString(outerPropertyHavingInnerProperty);
                Object json = new JSONTokener(unparsedProperty).nextValue();

                if (json instanceof JSONObject) {
                    unparsedObjProperty = new JSONObject(unparsedProperty);
                    // Here getString throws when the object lacks innerProperty, so that case goes
                    // to the catch and returns the default or throws.
                    propertyValue = unparsedObjProperty.getString(innerProperty);
                } else if (json instanceof JSONArray) {
                    unparsedArrayProperty = new JSONArray(unparsedProperty);
                    for (int i = 0; i < unparsedArrayProperty.length(); i++) {
                        JSONObject propertyObjHavingProperty =
                                unparsedArrayProperty.getJSONObject(i);

                        // Example JSONObject contained here:
                        // {\"status\": \"0\",\"value\": \"5\"}
                        // or
                        // {\"status\": \"1\",\"value\": \"42,260000\"}
                        // or
                        // {\"status\": 1,\"value\":\"3,400000\"}]};
                        if (propertyObjHavingProperty.has(innerProperty)) {
                            // This runs only after has() succeeded, so the "" fallback comes into
                            // play only for values optString cannot turn into text.
                            propertyValue = propertyObjHavingProperty.optString(innerProperty, "");
                        }
                    }
                }
            } catch (JSONException e) {
                LogUtil.e("Error Parsing JSON", e);
                if (defaultValue == null) {
                    throw new NullPointerException();
                } else {
                    return defaultValue;
                }
            }
        }

        return propertyValue;
    }

    /**
     * Extracts the searched inner property from a JSON object or array and returns
     * it as a String. If it cannot be extracted, a NullPointerException
     * is thrown
     */
    public static String extractStringFromJSONArray(@NonNull JSONObject jsonObj,
                                                    @NonNull String outerPropertyHavingInnerProperty,
                                                    @Nullable String innerProperty)
            throws NullPointerException {
        return extractStringFromJSONArray(jsonObj, outerPropertyHavingInnerProperty, innerProperty,
                null);
    }

    /**
     * Example JSON object to be passed has to have a field such as this:
     * "getField": "[\"sports\",\"travel\"]"
     */
    public static List<String> extractListOfStringsFromJSONArray(@NonNull JSONObject jsonObj,
                                                                 @NonNull String outerPropertyThatIsAnArray) {
        // Returns every array element as text, in order, so "[\"sports\",\"travel\"]" gives
        // [sports, travel]. A missing field or text that is not an array is logged and gives an
        // empty list; this method never throws.
        JSONArray unparsedArrayProperty = new JSONArray();
        List<String> values = new ArrayList<String>();

        try {
            String unparsedProperty = jsonObj.getString(outerPropertyThatIsAnArray);
            unparsedArrayProperty = new JSONArray(unparsedProperty);

            for (int i = 0; i < unparsedArrayProperty.length(); i++) {
                Object arrayObj = unparsedArrayProperty.get(i);
                if (arrayObj != null) {
                    values.add(arrayObj.toString());
                }
            }
        } catch (JSONException e) {
            LogUtil.e("Error Parsing JSON", e);
            // The partly filled list is replaced, so the result holds either every element or
            // none.
            values = new ArrayList<String>();
        }

        return values;
    }

    /**
     * Example JSON object to be passed has to have a field such as this:
     * "getField": "[{\"value\":\"true\"}]"
     */
    public static List<String> extractListOfStringsFromJSONArray(@NonNull JSONObject jsonObj,
                                                                 @NonNull String outerPropertyThatIsAnArray,
                                                                 @NonNull String innerProperty) {
        JSONArray unparsedArrayProperty = new JSONArray();
        List<String> values = new ArrayList<String>();
        JSONObject arrayObj;

        // A missing field gives an empty list without logging, unlike the two-argument overload,
        // which logs the failed getString.
        if (jsonObj.has(outerPropertyThatIsAnArray)) {
            try {
                String unparsedProperty = jsonObj.getString(outerPropertyThatIsAnArray);
                unparsedArrayProperty = new JSONArray(unparsedProperty);

                for (int i = 0; i < unparsedArrayProperty.length(); i++) {
                    // One element that is not an object, as in [{"value":"a"},"b"], throws here
                    // and empties the whole result through the catch.
                    arrayObj = unparsedArrayProperty.getJSONObject(i);
                    if (arrayObj != null) {
                        // Elements lacking innerProperty add "", so the list keeps the array's
                        // length: [{"value":"a"},{}] gives [a, ""].
                        values.add(arrayObj.optString(innerProperty, ""));
                    }
                }
            } catch (JSONException e) {
                LogUtil.e("Error Parsing JSON", e);
                values = new ArrayList<String>();
            }
        }

        return values;
    }

    /**
     * Returns the first element of the field's array as text. A missing field or an empty array
     * returns ""; malformed text returns defaultValue, or throws NullPointerException when it is
     * null.
     */
    public static String extractFirstStringFromJSONArray(@NonNull JSONObject jsonObj,
                                                         @NonNull String outerPropertyThatIsAnArray,
                                                         @Nullable String defaultValue) {
        String propertyValue = "";
        JSONArray unparsedArrayProperty = new JSONArray();

        if (jsonObj.has(outerPropertyThatIsAnArray)) {
            try {
                String unparsedProperty = jsonObj.getString(outerPropertyThatIsAnArray);
                unparsedArrayProperty = new JSONArray(unparsedProperty);

                for (int i = 0; i < unparsedArrayProperty.length(); i++) {
                    Object arrayObj = unparsedArrayProperty.get(i);
                    if (arrayObj != null) {
                        propertyValue = arrayObj.toString();
                        // Stops at the first element converted, so "[\"sports\",\"travel\"]"
                        // returns "sports".
                        break;
                    }
                }
            } catch (JSONException e) {
                LogUtil.e("Error Parsing JSON", e);
                if (defaultValue == null) {
                    throw new NullPointerException();
                } else {
                    return defaultValue;
                }
            }
        }

        return propertyValue;
    }

    /**
     * Example JSON object to be passed has to have a field such as this:
     * "getField": "[\"sports\",\"travel\"]"
     */
    public static String extractFirstStringFromJSONArray(@NonNull JSONObject jsonObj,
                                                         @NonNull String outerPropertyThatIsAnArray)
            throws NullPointerException {
        // No default is passed, so a field whose text is not an array throws NullPointerException.
        return extractFirstStringFromJSONArray(jsonObj, outerPropertyThatIsAnArray, null);
    }

    /**
     * Example JSON object to be passed has to have a field such as this:
     * "getField": "[\"sports\",\"travel\"]"
     */
    public static String extractOnlyFirstStringFromJSONArray(@NonNull JSONObject jsonObj,
                                                             @NonNull String outerPropertyThatIsAnArray) {
        // Looks only at index 0 and never throws: a missing field, an empty array or malformed
        // text all give "".
        String propertyValue = "";
        JSONArray unparsedArrayProperty = new JSONArray();

        if (jsonObj.has(outerPropertyThatIsAnArray)) {
            try {
                String unparsedProperty = jsonObj.getString(outerPropertyThatIsAnArray);
                unparsedArrayProperty = new JSONArray(unparsedProperty);
                if (unparsedArrayProperty.length() > 0) {
                    Object arrayObj = unparsedArrayProperty.get(0);
                    if (arrayObj != null) {
                        propertyValue = unparsedArrayProperty.get(0).toString();
                    }
                }
            } catch (JSONException e) {
                LogUtil.e("Error Parsing JSON", e);
                propertyValue = "";
            }
        }

        return propertyValue;
    }

    /**
     * False when there is no active network, since getActiveNetworkInfo returns null, or when the
     * active one is not connected yet.
     */
    public static Boolean checkIfNetworkIsAvailable(Context context) {
        Boolean isNetworkAvailable = false;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            isNetworkAvailable = true;
        }

        return isNetworkAvailable;
    }

    public static void showNoInternetConnectionAvailableDialog(@NonNull final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_generic);
        // Not cancelable, so back and outside taps do nothing and the button is the only way out.
        dialog.setCancelable(false);

        TextView title = (TextView) dialog.findViewById(R.id.dialog_generic_title);
        title.setText(context.getString(R.string.no_internet_title));
        TextView message = (TextView) dialog.findViewById(R.id.dialog_generic_message);
        message.setText(context.getString(R.string.no_internet_text));
        Button button = (Button) dialog.findViewById(R.id.dialog_generic_button);
        button.setText(context.getString(R.string.close_session_button));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button finishes the context only when it is an Activity; with any other
                // context the click does nothing and the dialog stays open.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });

        dialog.show();
    }

    public static String getAppVersionName(@NonNull Context context) {
        String versionName = "";

        try {
            // Looks up this app's own package, so NameNotFoundException is not expected; if it
            // happens it is logged and "" is returned.
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (pinfo != null) {
                versionName = pinfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(e);
        }

        return versionName;
    }

    public static String getAppVersionCode(@NonNull Context context) {
        String versionCode = "";

        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (pinfo != null) {
                // The integer version code as decimal text, so version code 12 becomes "12".
                versionCode = String.valueOf(pinfo.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(e);
        }

        return versionCode;
    }

    /**
     * Generate a value suitable for use in View.setId(int). This value will not
     * collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    public static int generateViewId() {
        int viewId;

        // API 17 and later use the platform generator; older versions use the shared counter in
        // the loop below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Code ID generation for Android versions below API level 17
            for (; ; ) {
                final int result = sNextGeneratedId.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                // compareAndSet retries when another thread moved the counter between get and set,
                // so two callers never receive the same ID. Example: with the counter at
                // 0x00FFFFFF, the caller gets 0x00FFFFFF and the counter becomes 1.
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    viewId = result;
                    break;
                }
            }
        } else {
            // Android of API level 17 or higher
            viewId = View.generateViewId();
        }

        return viewId;
    }

    public static void fixLagLoadingImagesOnListView(@NonNull ListView listView) {
        boolean pauseOnScroll = false;
        // Image loading pauses only during flings and continues during slow scrolls. Setting this
        // listener replaces any scroll listener already on the ListView.
        boolean pauseOnFling = true;
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(),
                pauseOnScroll, pauseOnFling);
        listView.setOnScrollListener(listener);
    }

    public static void lockScreenOrientation(Activity activity) {
        // Pins the activity to the orientation it is showing now; unlockScreenOrientation releases
        // the lock.
        int orientationToBeLocked = getDeviceOrientation(activity);
        activity.setRequestedOrientation(orientationToBeLocked);
    }

    public static int getDeviceOrientation(Activity activity) {
        int orientation;
        // Combines the configuration orientation with the display rotation to pick a concrete,
        // possibly reversed, screen orientation; an orientation that is neither portrait nor
        // landscape maps to FULL_SENSOR, so locking then fixes nothing.
        switch (activity.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                // Below Froyo only the plain portrait and landscape constants are used, and the
                // display rotation is not read.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                    // In portrait, rotation 90 or 180 selects reverse portrait, and 0 or 270 plain
                    // portrait.
                    if (rotation == Surface.ROTATION_90 ||
                            rotation == Surface.ROTATION_180) {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    } else {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    }
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else {
                    int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                    // In landscape, rotation 0 or 90 selects plain landscape, and 180 or 270
                    // reverse landscape.
                    if (rotation == Surface.ROTATION_0 ||
                            rotation == Surface.ROTATION_90) {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    } else {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    }
                }
                break;
            default:
                orientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
        }

        return orientation;
    }

    /**
     * Unlocks the previously locked screen orientation
     */
    public static void unlockScreenOrientation(Activity activity) {
        // Hands orientation to the sensor rather than restoring whatever orientation the activity
        // requested before it was locked.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    public static void showErrorDialog(@NonNull Activity activity, List<String> errorMessageList) {
        BackendErrorDialogFragment errorDialog = new BackendErrorDialogFragment();
        errorDialog.setCallerActivity(activity);
        errorDialog.setErrorList(errorMessageList);
        // Shown through the framework FragmentManager, not the support one, under the tag
        // "BackendErrorDialog".
        errorDialog.show(activity.getFragmentManager(), "BackendErrorDialog");
    }

    /**
     * Registers with GCM and returns the push token, or null if it could not be obtained
     */
    public static String getTokenPushGCM(@NonNull Context context) {
        String tokenId = null;

        try {
            LogUtil.d("Request push token to GCM");
            GoogleCloudMessaging gcmObj = GoogleCloudMessaging.getInstance(context);

            // register performs network I/O and blocks until GCM answers, so this method should
            // run off the main thread; an IOException leaves tokenId null.
            tokenId = gcmObj.register("YOUR_GCM_SENDER_ID");
            LogUtil.d("Token push received");
        } catch (IOException e) {
            LogUtil.e("Error getting push token: " + e.getMessage(), e);
        }

        return tokenId;
    }

    /**
     * "uri": "public://sports/foto_7.jpg  to  "uri": "foto_7.jpg
     */
    public static String extractFileNameWithExtensionFrom(@NonNull String uri) {
        return uri.replaceFirst("(public:\\/\\/)((\\w+\\/)+)?", "");
    }
}
