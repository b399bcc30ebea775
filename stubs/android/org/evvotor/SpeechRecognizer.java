/*
 * Stand-in for the speech SDK's recognizer (the maker's SDK, not served). The microphone is a device:
 * what it hears is the text of the system property org.evvotor.heard when startRecord is called
 * (unset or empty: silence, a null result). With freeform disabled the result is the added command
 * closest to what was heard, its confidence the share of that command's words that were heard.
 * The result comes back on the main thread.
 */
package org.evvotor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.evvotor.error.BusyException;
import org.evvotor.error.InvalidApiKeyException;
import org.evvotor.error.NoNetworkException;

public class SpeechRecognizer {
	private static SpeechRecognizer instance;

	private final ArrayList<String> commands = new ArrayList<String>();
	private final HashMap<String, String> optionalCommands = new HashMap<String, String>();
	private String locale;
	private boolean silenceDetection;
	private FreeformType freeForm;
	private boolean pending;

	public static synchronized SpeechRecognizer getInstance(Context context) throws InvalidApiKeyException {
		if (instance == null) {
			instance = new SpeechRecognizer();
		}
		return instance;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public void setSilenceDetection(boolean silenceDetection) {
		this.silenceDetection = silenceDetection;
	}

	public void setFreeForm(FreeformType freeForm) {
		this.freeForm = freeForm;
	}

	public void addOptionalCommand(String name, String value) {
		optionalCommands.put(name, value);
	}

	public void clearCommand() {
		commands.clear();
	}

	public void addCommand(String command) {
		commands.add(command);
	}

	public void startRecord(final SpeechRecognizerEvent event) throws BusyException, NoNetworkException {
		if (pending) {
			throw new BusyException();
		}
		pending = true;
		final String heard = System.getProperty("org.evvotor.heard", "");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				pending = false;
				event.onRecognitionComplete(recognize(heard));
			}
		});
	}

	private SpeechResult recognize(String heard) {
		List<String> heardWords = words(heard);
		if (heardWords.isEmpty()) {
			return null;
		}
		if (freeForm != FreeformType.FREEFORM_DISABLED) {
			return new SpeechResult(heard, 1f);
		}
		SpeechResult best = null;
		for (String command : commands) {
			List<String> commandWords = words(command);
			int hits = 0;
			for (String word : commandWords) {
				if (heardWords.contains(word)) {
					hits++;
				}
			}
			float confidence = commandWords.isEmpty() ? 0f : (float) hits / commandWords.size();
			if (best == null || confidence > best.getConfidence()) {
				best = new SpeechResult(command, confidence);
			}
		}
		return best;
	}

	// lower case, punctuation aside
	private static List<String> words(String text) {
		String clean = text.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
		return clean.isEmpty() ? new ArrayList<String>() : Arrays.asList(clean.split(" "));
	}
}
