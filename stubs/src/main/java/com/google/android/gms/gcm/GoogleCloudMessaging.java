/*
 * Stand-in for Google Cloud Messaging (Play Services), which is not served here. It keeps the
 * registration in memory: register hands out a new id, unregister drops it. Messages arrive as
 * com.google.android.c2dm.intent.RECEIVE broadcasts, which a test or the launcher sends itself.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static GoogleCloudMessaging instance;

    /** The id handed out by the last register, null after unregister. */
    public volatile String registrationId;
    public volatile int unregisterCalls;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds.length == 0) {
            throw new IOException("MISSING_SENDER");
        }
        registrationId = "gcm-" + UUID.randomUUID();
        return registrationId;
    }

    public synchronized void unregister() throws IOException {
        registrationId = null;
        unregisterCalls++;
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}
