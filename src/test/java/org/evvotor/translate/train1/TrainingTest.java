/*
 * Robolectric tests of the training flow, driven as a user would drive it, from the translator's
 * Training button through TrainStartActivity to TrainSpeakActivity. Phrases come from the local
 * SpeechService. Speech comes from the recognizer, which hears the org.evvotor.heard property when
 * a recording starts and answers on the main looper, so each spoken attempt ends by idling that
 * looper.
 */
package org.evvotor.translate.train1;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Spinner;
import android.widget.TextView;

import org.evvotor.translate.R;
import org.evvotor.translate1.TranslatorActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import speechservice.SpeechService;

@RunWith(RobolectricTestRunner.class)
public class TrainingTest {

    /**
     * Starts the shared local server once; later calls from other test classes return at once.
     */
    @BeforeClass
    public static void startSpeechService() throws Exception {
        SpeechService.start();
    }

    /** From the translator's Training button: pick the language at that position, Next; what it starts. */
    private static Intent pickLanguage(int position) {
        TranslatorActivity translator = Robolectric.buildActivity(TranslatorActivity.class).setup().get();
        translator.findViewById(R.id.train).performClick();
        Intent open = shadowOf(translator).getNextStartedActivity();
        TrainStartActivity start = Robolectric.buildActivity(TrainStartActivity.class, open).setup().get();
        ((Spinner) start.findViewById(R.id.lang)).setSelection(position);
        start.findViewById(R.id.next).performClick();
        // Null when Next started nothing, which the failing languages below rely on.
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void nextFetchesThePhrases() {
        // Position 6 is Spanish: the locale and its two phrases arrive as extras, sayingsCount
        // plus saying0 and saying1.
        Bundle extras = pickLanguage(6).getExtras();
        assertEquals("es-es", extras.getString("locale"));
        assertEquals("es-es", extras.getString("intendedLanguage"));
        assertEquals(2, extras.getInt("sayingsCount"));
        assertEquals("Buenos días, ¿cómo estás?", extras.getString("saying0"));
        assertEquals("¿Dónde está la estación de tren?", extras.getString("saying1"));

        assertNull(pickLanguage(1)); // ENGLISH(Canada): the service knows it but has no phrases yet
        assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast());
        assertNull(pickLanguage(7)); // AFRIKAANS: the service has no phrases
        assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void speakingThePhrasesMovesOnToTheEnd() {
        Intent open = pickLanguage(2);
        TrainSpeakActivity speak = Robolectric.buildActivity(TrainSpeakActivity.class, open).setup().get();
        TextView toSay = (TextView) speak.findViewById(R.id.toSay);
        TextView progress = (TextView) speak.findViewById(R.id.progress);
        assertEquals("\"Could you tell me the way to the museum?\"", toSay.getText().toString());
        assertEquals("1 out of 2", progress.getText().toString());

        // Too few of the phrase's words are heard, so a toast asks again and the progress stays
        // put.
        say(speak, "the weather");
        assertEquals("Please try speaking more clearly.", ShadowToast.getTextOfLatestToast());
        assertEquals("1 out of 2", progress.getText().toString());

        // while another screen's recording is pending the recognizer is busy; the next press still works
        TrainSpeakActivity other = Robolectric.buildActivity(TrainSpeakActivity.class, open).setup().get();
        // The recognizer is one shared instance: this press leaves it pending with its result not
        // yet run, so the next startRecord on speak throws BusyException and does not advance; the
        // idle in say then delivers both results and clears pending.
        other.findViewById(R.id.speak).performClick();
        say(speak, "could you tell me the way to the museum");
        assertEquals("1 out of 2", progress.getText().toString());
        say(speak, "could you tell me the way to the museum");
        assertEquals("2 out of 2", progress.getText().toString());
        assertEquals("\"The weather is lovely today.\"", toSay.getText().toString());
        assertFalse(speak.isFinishing());

        // Case and punctuation are stripped before matching, so this counts as the last phrase,
        // and finishing it ends the screen.
        say(speak, "The weather is lovely, today!");
        assertTrue(speak.isFinishing());
    }

    private static void say(TrainSpeakActivity speak, String heard) {
        // Read by startRecord at the moment of the click, so it must be set first.
        System.setProperty("org.evvotor.heard", heard);
        speak.findViewById(R.id.speak).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void supportedLanguages() {
        assertTrue(TrainLanguage.currentlySupportLanguage("sv-se"));
        assertFalse(TrainLanguage.currentlySupportLanguage("af-af"));
    }
}
