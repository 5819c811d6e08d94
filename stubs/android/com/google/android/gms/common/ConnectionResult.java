// Stand-in for Google Play Services (a device service, not available here): the result code the app compares with.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
