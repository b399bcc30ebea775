// Stand-in for the speech SDK's SpeechResult (the maker's SDK, not served): see SpeechRecognizer.java.
package org.evvotor;

public class SpeechResult {
	private final String text;
	private final float confidence;

	public SpeechResult(String text, float confidence) {
		this.text = text;
		this.confidence = confidence;
	}

	public String getText() {
		return text;
	}

	public float getConfidence() {
		return confidence;
	}
}
