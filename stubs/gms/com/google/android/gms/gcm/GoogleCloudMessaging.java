// Stand-in for Google Play services' GoogleCloudMessaging.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    private final String packageName;

    private GoogleCloudMessaging(String packageName) {
        this.packageName = packageName;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getPackageName());
    }

    /** The intent's "message_type" extra, or a plain message when it has none. */
    public String getMessageType(Intent intent) {
        // The intent's action is not checked here; Play services gives null for anything but a GCM
        // receive.
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }

    /**
     * GCM's servers can't be had: the registration id is made here, for this app and these
     * senders, and new at each call, as a new registration would be.
     */
    public String register(String... senderIds) throws IOException {
        return packageName + ":" + String.join(",", senderIds) + ":" + UUID.randomUUID();
    }
}
