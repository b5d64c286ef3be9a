/*
 * Forwards every push to GcmIntentService by retargeting the same intent, so the service sees the
 * message's extras unchanged.
 */
package com.ralbedor.hirecab.Utility;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Takes GCM's push messages (com.google.android.c2dm.intent.RECEIVE) and hands each to
 * GcmIntentService, holding a wake lock until the service calls completeWakefulIntent().
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName service = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        // startWakefulService takes the wake lock before the service starts, so the device stays
        // awake until the service releases it.
        startWakefulService(context, intent.setComponent(service));
    }
}
