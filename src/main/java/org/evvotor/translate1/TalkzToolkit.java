/*
 * Static helpers that all share one SharedPreferences file named by TALKZ_TOOLKIT. The promo flow
 * uses talkzInstalled and the last-seen time to decide whether to show the dialog, and pushToTalkz
 * opens the store page. The push-dialog flow saves a message and button JSON with a PUSH_TIME
 * stamp; shouldShowPushDialog compares that stamp with the last-shown time, and showPushDialog
 * parses the buttons and records when it was shown. Push registration goes through GCMRegistrar.
 * savePushToken stores the token and clears the sent flag, and sendPushToken reports the token on
 * a background thread until the server replies OK.
 */
package org.evvotor.translate1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.google.android.gcm.GCMRegistrar;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkzToolkit {
    private static final String TALKZ_TOOLKIT = "talk_toolkit";
    private static final String DIALOG_LAST_SEEN = "dialog_last_seen";
    private static final String PUSH_DIALOG_LAST_SEEN = "push_dialog_last_seen";
    private static final String TALKZ_PACKAGE_NAME = "com.talkz.talkz";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds.
     */
    private static final long DIALOG_TIMEOUT = 86400000L; // 24 hours

    public static void pushToTalkz(Context ctx) {
        Uri uri = Uri.parse("market://details?id=" + TALKZ_PACKAGE_NAME);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);

        // Starts the store intent only if some activity can resolve it, avoiding
        // ActivityNotFoundException.
        if(ctx.getPackageManager().queryIntentActivities(marketIntent, 0).size() > 0) {
            ctx.startActivity(marketIntent);
        }
    }

    public static boolean talkzInstalled(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        boolean installed = true;

        try {
            // Used only as an existence check; NameNotFoundException means the package is not
            // installed.
            pm.getPackageInfo(TALKZ_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }

    public static void setTryLater(Context ctx) {
        SharedPreferences sharedPref = ctx.getSharedPreferences(TALKZ_TOOLKIT, Context.MODE_PRIVATE);

        // commit() writes synchronously, so shouldShowDialog sees the new time at once.
        sharedPref.edit().putLong(DIALOG_LAST_SEEN, System.currentTimeMillis()).commit();
    }

    // returns true if the promotional dialog should be shown
    public static boolean shouldShowDialog(Context ctx) {
        SharedPreferences sharedPref = ctx.getSharedPreferences(TALKZ_TOOLKIT, Context.MODE_PRIVATE);

        // Example: dismissed at time T, this returns false until the current time passes T +
        // 86,400,000. If no time was ever stored, the default 0 makes it true unless the package
        // is installed.
        return !talkzInstalled(ctx) && (sharedPref.getLong(DIALOG_LAST_SEEN, 0) + DIALOG_TIMEOUT < System.currentTimeMillis());
    }

    private static final String PUSH_TOKEN = "push_token";
    private static final String PUSH_TOKEN_SENT = "push_token_sent";

    private static final String PUSH_TIME = "push_time";
    private static final String MESSAGE = "message";
    private static final String BUTTONS = "buttons";
    private static final String BUTTON1 = "button1";
    private static final String BUTTON2 = "button2";
    private static final String BUTTON3 = "button3";

    /**
     * buttons holds how many of the three JSON strings are used. Stamping PUSH_TIME makes
     * shouldShowPushDialog true until showPushDialog records a later last-seen time.
     */
    public static void setPushDialog(Context ctx,
                                     String message,
                                     int buttons,
                                     String button1,
                                     String button2,
                                     String button3) {
        SharedPreferences sharedPref = ctx.getSharedPreferences(TALKZ_TOOLKIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();

        edit.putString(MESSAGE, message);
        edit.putInt(BUTTONS, buttons);
        edit.putString(BUTTON1, button1);
        edit.putString(BUTTON2, button2);
        edit.putString(BUTTON3, button3);
        edit.putLong(PUSH_TIME, System.currentTimeMillis());

        edit.commit();
    }

    public static boolean shouldShowPushDialog(Context ctx) {
        SharedPreferences sharedPref = ctx.getSharedPreferences(TALKZ_TOOLKIT, Context.MODE_PRIVATE);
        // Both keys default to 0, so with no stored push the check is 0 < 0, which is false. After
        // a push saved at P and shown at S > P, it stays false until the next push.
        return sharedPref.getLong(PUSH_DIALOG_LAST_SEEN, 0L) < sharedPref.getLong(PUSH_TIME, 0L);
    }

    public static void showPushDialog(Activity act) {
        SharedPreferences sharedPref = act.getSharedPreferences(TALKZ_TOOLKIT, Context.MODE_PRIVATE);

        String message = sharedPref.getString(MESSAGE, "");
        int buttons = sharedPref.getInt(BUTTONS, 0);
        String button1 = sharedPref.getString(BUTTON1, "");
        String button2 = sharedPref.getString(BUTTON2, "");
        String button3 = sharedPref.getString(BUTTON3, "");

        ParsedButton button1_parsed = null;
        ParsedButton button2_parsed = null;
        ParsedButton button3_parsed = null;

        // Example: with buttons = 2, only button1 and button2 are parsed. A parse failure leaves
        // that button null, which in PushDialog also drops the buttons after it.
        if(buttons >= 1) {
            try {
                button1_parsed = parseButton(button1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(buttons >= 2) {
            try {
                button2_parsed = parseButton(button2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(buttons >= 3) {
            try {
                button3_parsed = parseButton(button3);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Marked as seen before the dialog is built, so this push is not shown again even if the
        // dialog is closed without a choice.
        sharedPref.edit().putLong(PUSH_DIALOG_LAST_SEEN, System.currentTimeMillis()).commit();

        PushDialog dialog = new PushDialog(act, message, button1_parsed, button2_parsed, button3_parsed);
        dialog.show();
    }

    public static class ParsedButton {
        public String	text;
        public String	url;
        /**
         * Defaults to false, so a button without a dismiss key opens its url.
         */
        public boolean dismiss = false;

        /**
         * The private constructor lets only TalkzToolkit, through parseButton, create instances.
         */
        private ParsedButton() {}
    }

    private static ParsedButton parseButton(String str) throws JSONException {
        // An empty or malformed string throws JSONException here, which showPushDialog catches,
        // leaving that button null.
        JSONObject json = new JSONObject(str);
        ParsedButton ret = new ParsedButton();

        // text is required; getString throws JSONException if it is missing.
        ret.text = json.getString("text");

        if(json.has("url")) {
            ret.url = json.getString("url");
        }

        if(json.has("dismiss")) {
            // dismiss is true only when the value, read as a string, equals "1".
            ret.dismiss = json.getString("dismiss").equals("1");
        }

        return ret;
    }

    public static void registerForPush(final Context context) {
        // The catch covers every Throwable, so an unsupported device or manifest, which
        // GCMRegistrar reports by throwing, only prints a stack trace.
        try {
                // make sure device can support push notifications
                GCMRegistrar.checkDevice(context);
                // check if we can enable push notifications
                GCMRegistrar.checkManifest(context);

                final String regId = GCMRegistrar.getRegistrationId(context);

                // An empty id means the device is not registered. register() starts registration
                // asynchronously and returns without an id.
                if (regId.equals("")) {
                        // We are not registered, so we do so now...
                    GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
                } else {
                    // Already registered: sends the stored token, which sendPushToken skips if it
                    // was already accepted.
                    sendPushToken(context);
                }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    // Sends the push notification token to the server
    public static void sendPushToken(final Context context) {
        final SharedPreferences sharedPref = context.getSharedPreferences(TALKZ_TOOLKIT, Context.MODE_PRIVATE);

        // only send the push token if we haven't sent it already
        if(!sharedPref.getBoolean(PUSH_TOKEN_SENT, false)) {

            final String token = sharedPref.getString(PUSH_TOKEN, "");

            // The request runs on its own thread because Android forbids network access on the
            // main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String url = "http://www.speechservice.example/services/token/send?appid=" + context.getPackageName() + "&token="
                            + token + "&platform=2&platformversion=" + android.os.Build.VERSION.SDK_INT;

                    try {
                        URLConnection conn = new URL(url).openConnection();
                        conn.connect();

                        InputStream stream = (InputStream)conn.getContent();

                        // Only the first two bytes of the reply are compared with "OK". Any other
                        // reply, or an exception, leaves the flag false, so a later call tries
                        // again.
                        byte[] data = new byte[2];
                        stream.read(data);
                        String result = new String(data);

                        if (result.equals("OK")) {
                            sharedPref.edit().putBoolean(PUSH_TOKEN_SENT, true).commit();
                        }

                        stream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    // Stores the push token for later use
    public static void savePushToken(Context context, String token) {
        SharedPreferences sharedPref = context.getSharedPreferences(TALKZ_TOOLKIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();

        edit.putString(PUSH_TOKEN, token);
        edit.putBoolean(PUSH_TOKEN_SENT, false); // need to reset this when we set the token, so it knows to send again
        edit.commit();
    }
}
