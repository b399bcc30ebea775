/*
 * Robolectric tests of the translator screen against the local SpeechService, whose translation
 * echoes the text after the target code in brackets. start launches the screen as the launcher
 * would and prints it and its startup dialog as plain text for reading. The other tests check that
 * a translation fills the result and the history, and that blank input or an unreachable service
 * adds nothing.
 */
package org.evvotor.translate1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.evvotor.translate.R;
import org.evvotor.translate.train1.TrainStartActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import speechservice.SpeechService;

@RunWith(RobolectricTestRunner.class)
public class TranslatorActivityTest {

    @BeforeClass
    public static void startSpeechService() throws Exception {
        SpeechService.start();
    }

    /** The app's start: the launcher intent, printed as its screen shows it; History and Training open. */
    @Test
    public void start() {
        // The launch intent is looked up by the package name org.evvotor.translate, which differs
        // from this class's package.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("org.evvotor.translate");
        TranslatorActivity activity = Robolectric.buildActivity(TranslatorActivity.class, launch).setup().get();
        System.out.println(screen(activity.getWindow().getDecorView()));
        // The latest dialog is the one the activity showed on start.
        System.out.println(screen(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.history).performClick();
        assertEquals(HistoryActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.train).performClick();
        assertEquals(TrainStartActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void translateAddsToHistory() {
        TranslatorActivity.transHistory.clear();
        TranslatorActivity activity = Robolectric.buildActivity(TranslatorActivity.class).setup().get();
        ((Spinner) activity.findViewById(R.id.toLang)).setSelection(6);
        ((TextView) activity.findViewById(R.id.fromText)).setText("good morning");
        activity.findViewById(R.id.translate).performClick();

        // Position 6 sends es-es, and the echoed reply becomes the result text.
        assertEquals("[es-es] good morning", ((TextView) activity.findViewById(R.id.toText)).getText().toString());
        TransEntry entry = TranslatorActivity.transHistory.get(0);
        // The entry keeps spinner positions, with the source still at its default 0.
        assertEquals(0, entry.getFromLangPos());
        assertEquals("good morning", entry.getFromLangText());
        assertEquals(6, entry.getToLangPos());
        assertEquals("[es-es] good morning", entry.getToLangText());
    }

    @Test
    public void emptyTextOrNoServiceAddsNothing() {
        TranslatorActivity.transHistory.clear();
        TranslatorActivity activity = Robolectric.buildActivity(TranslatorActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.fromText)).setText("  ");
        // Whitespace only: refused with a toast, before any request.
        activity.findViewById(R.id.translate).performClick();
        assertEquals("Please enter some text.", ShadowToast.getTextOfLatestToast());

        String port = System.getProperty("http.proxyPort");
        // Port 1 makes the request fail to connect, since http.proxyPort is also what routes the
        // app's hosts to the local server; the finally restores it for later tests.
        System.setProperty("http.proxyPort", "1");
        try {
            ((TextView) activity.findViewById(R.id.fromText)).setText("good morning");
            activity.findViewById(R.id.translate).performClick();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast());
        assertTrue(TranslatorActivity.transHistory.isEmpty());
    }

    static String screen(View view) {
        // Walks the view tree depth first, one line per text. A spinner shows as its selected item
        // in brackets and returns before the ViewGroup walk, so its inner views are skipped;
        // buttons, being TextViews, print their labels.
        if (view instanceof Spinner) {
            return "[" + ((Spinner) view).getSelectedItem() + "]\n";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        String text = "";
        // The instanceof in the loop condition makes any other leaf view yield an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text += screen(((ViewGroup) view).getChildAt(i));
        }
        return text;
    }
}
