// Stand-in for Fabric (crash-reporting service, not available here): keeps the kits it is given and sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static List<Kit> kits;

    public static void with(Context context, Kit... given) {
        kits = Arrays.asList(given);
    }
}
