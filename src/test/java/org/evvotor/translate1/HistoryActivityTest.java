/*
 * Robolectric tests of the history screen. Before each test the shared transHistory is emptied,
 * since static state outlives one test. The translator then makes two French translations through
 * the local SpeechService and opens the history from its own button. The tests check the listing,
 * reopening a row in the translator, the confirmed clear and the context-menu delete.
 */
package org.evvotor.translate1;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.evvotor.translate.R;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import speechservice.SpeechService;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    private HistoryActivity history;
    private ListView list;

    @BeforeClass
    public static void startSpeechService() throws Exception {
        SpeechService.start();
    }

    /** Two translations made at the translator's start, then its History button. */
    @Before
    public void translateTwiceAndOpenHistory() {
        TranslatorActivity.transHistory.clear();
        TranslatorActivity translator = Robolectric.buildActivity(TranslatorActivity.class).setup().get();
        ((Spinner) translator.findViewById(R.id.toLang)).setSelection(22);
        for (String text : new String[] {"good morning", "thank you"}) {
            ((TextView) translator.findViewById(R.id.fromText)).setText(text);
            translator.findViewById(R.id.translate).performClick();
        }
        translator.findViewById(R.id.history).performClick();
        Intent open = shadowOf(translator).getNextStartedActivity();
        history = Robolectric.buildActivity(HistoryActivity.class, open).setup().get();
        list = (ListView) history.findViewById(R.id.historyList);
    }

    @Test
    public void listsEveryEntry() {
        assertEquals("History", ((TextView) history.findViewById(R.id.historyTitle)).getText().toString());
        // Both rows are laid out, in the order the translations were made.
        assertEquals(2, list.getChildCount());
        assertEquals("thank you", ((TextView) list.getChildAt(1).findViewById(R.id.fromText)).getText().toString());
        assertEquals("[fr-fr] thank you", ((TextView) list.getChildAt(1).findViewById(R.id.toText)).getText().toString());
    }

    @Test
    public void tapReopensInTranslator() {
        // Tapping a row starts the translator with that entry's texts and spinner positions.
        list.getChildAt(1).performClick();
        Intent reopen = shadowOf(history).getNextStartedActivity();
        TranslatorActivity translator = Robolectric.buildActivity(TranslatorActivity.class, reopen).setup().get();

        assertEquals("thank you", ((TextView) translator.findViewById(R.id.fromText)).getText().toString());
        assertEquals("[fr-fr] thank you", ((TextView) translator.findViewById(R.id.toText)).getText().toString());
        // The source spinner kept its default position 0, and both positions come back from the
        // entry.
        assertEquals(0, ((Spinner) translator.findViewById(R.id.fromLang)).getSelectedItemPosition());
        assertEquals(22, ((Spinner) translator.findViewById(R.id.toLang)).getSelectedItemPosition());
    }

    @Test
    public void clearAsksFirst() {
        history.findViewById(R.id.clearFav).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt text is localText element 1, which the translator loaded when it was created.
        assertEquals(TranslatorActivity.localText[1], shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling lets the dialog's click handling finish before the list is checked; cancelling
        // keeps both entries.
        shadowOf(getMainLooper()).idle();
        assertEquals(2, TranslatorActivity.transHistory.size());

        history.findViewById(R.id.clearFav).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, TranslatorActivity.transHistory.size());
        // The list's adapter follows the emptied history.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void deleteRemovesTheLongPressedEntry() {
        list.getChildAt(0).performLongClick();
        // Menu item id 1 acts as delete for the row last long-pressed, here row 0, leaving only
        // the second translation.
        history.onContextItemSelected(new RoboMenuItem(1));

        assertEquals(1, TranslatorActivity.transHistory.size());
        assertEquals("thank you", TranslatorActivity.transHistory.get(0).getFromLangText());
    }
}
