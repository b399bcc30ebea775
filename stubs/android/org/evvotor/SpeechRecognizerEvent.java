// Stand-in for the speech SDK's SpeechRecognizerEvent (the maker's SDK, not served): see SpeechRecognizer.java.
package org.evvotor;

public interface SpeechRecognizerEvent {
	void onRecordingCancelled();

	void onRecognitionComplete(SpeechResult result);

	void onError(Exception error);
}
