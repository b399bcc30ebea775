/*
 * Stand-in for the GCM client library (com.google.android.gcm, not served). register() plays the push
 * service: it makes a registration id, stores it and hands it to the app the way the service does, as a
 * com.google.android.c2dm.intent.REGISTRATION broadcast to the app's package.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {
    private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    private static final String REG_ID = "registration_id";

    /**
     * Only the API level is checked; GCM's checkDevice also requires the Google Services Framework
     * package.
     */
    public static void checkDevice(Context context) {
        if (Build.VERSION.SDK_INT < 8) {
            throw new UnsupportedOperationException("Push needs API level 8 or later");
        }
    }

    public static void checkManifest(Context context) {
        Intent intent = new Intent(REGISTRATION).setPackage(context.getPackageName());
        if (context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
            throw new IllegalStateException("No receiver for " + REGISTRATION + " in the manifest");
        }
    }

    /**
     * Unlike GCM's, this ignores app version changes, after which the library clears the id.
     */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        String regId = UUID.randomUUID().toString();
        prefs(context).edit().putString(REG_ID, regId).commit();
        context.sendBroadcast(new Intent(REGISTRATION).setPackage(context.getPackageName()).putExtra(REG_ID, regId));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("gcm_registrar", Context.MODE_PRIVATE);
    }
}
