/*
 * Receives GCM broadcasts and retargets each intent to GcmIntentService in this package, starting
 * it through startWakefulService so a wake lock stays held until that service calls
 * completeWakefulIntent.
 */
package com.brinerex.helicecluster.services;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(),
                GcmIntentService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        intent.setComponent(comp);
        startWakefulService(context, intent);

        setResultCode(Activity.RESULT_OK);
    }
}
