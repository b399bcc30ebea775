/*
 * Robolectric tests of what each translator start shows and sends: the Talkz dialog, the push
 * token and a pushed message. The package manager is shaped per test, marking packages installed
 * or URLs resolvable. The toolkit's state is read from its talk_toolkit preferences, and what
 * reached the server is read from SpeechService.tokens.
 */
package org.evvotor.translate1;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import speechservice.SpeechService;

@RunWith(RobolectricTestRunner.class)
public class TalkzAndPushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("talk_toolkit", Context.MODE_PRIVATE);

    @BeforeClass
    public static void startSpeechService() throws Exception {
        SpeechService.start();
    }

    private static TranslatorActivity start() {
        return Robolectric.buildActivity(TranslatorActivity.class).setup().get();
    }

    /**
     * Registers a handler for a view intent on the URL so starting it can succeed, and returns the
     * Uri to compare.
     */
    private Uri resolvable(String url) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, new ResolveInfo());
        return view.getData();
    }

    @Test
    public void talkzDialogOnFirstStartThenNotFor24Hours() {
        Uri market = resolvable("market://details?id=com.talkz.talkz");
        TranslatorActivity activity = start();
        AlertDialog talkz = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Try Talkz", shadowOf(talkz).getTitle().toString());
        talkz.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(market, shadowOf(activity).getNextStartedActivity().getData());

        // A second start in the same test shows no new dialog: the latest one is still the first.
        start();
        assertSame(talkz, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void noTalkzDialogWhenInstalled() {
        PackageInfo talkz = new PackageInfo();
        talkz.packageName = "com.talkz.talkz";
        shadowOf(app.getPackageManager()).installPackage(talkz);
        // With the Talkz package installed, no dialog appears at all.
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void registrationSendsTheTokenOnce() throws Exception {
        // tokens is static and survives earlier tests, so counts are taken from its current size.
        int sent = SpeechService.tokens.size();
        start();
        // The token reaches the server in the background, so the test polls the sent flag.
        waitFor(() -> prefs.getBoolean("push_token_sent", false));
        assertEquals(prefs.getString("push_token", null), SpeechService.tokens.get(sent));
        start();
        assertEquals(sent + 1, SpeechService.tokens.size());

        // the service answers ERROR to an empty token: it stays unsent
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .setPackage(app.getPackageName()).putExtra("registration_id", ""));
        shadowOf(getMainLooper()).idle();
        waitFor(() -> SpeechService.tokens.size() == sent + 2);
        // The empty id is still saved and sent, as only null is skipped; the pause lets the ERROR
        // reply be handled, and default true shows the flag is stored false.
        Thread.sleep(300);
        assertFalse(prefs.getBoolean("push_token_sent", true));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 250 times at 20 ms, about five seconds, then asserts the condition once more
        // so a timeout fails the test.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void pushedMessageShowsOnceOnNextStart() {
        // Two buttons, each a JSON string: one with text and a url, one with text and dismiss.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("message", "New voices are here")
                .putExtra("buttons", "2")
                .putExtra("button1", "{\"text\":\"Listen\",\"url\":\"http://voices.example/new\"}")
                .putExtra("button2", "{\"text\":\"Close\",\"dismiss\":\"1\"}"));
        shadowOf(getMainLooper()).idle();
        Uri voices = resolvable("http://voices.example/new");

        TranslatorActivity activity = start();
        AlertDialog push = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New voices are here", shadowOf(push).getMessage().toString());
        assertEquals("Close", push.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        // button1 sits on the negative button and button2 on the neutral one; pressing the first
        // opens its url.
        push.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(voices, shadowOf(activity).getNextStartedActivity().getData());

        start();
        // The message is shown only once: the next start's latest dialog carries other text.
        assertNotEquals("New voices are here", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
