// Stand-in for the speech SDK's FreeformType (the maker's SDK, not served): see SpeechRecognizer.java.
package org.evvotor;

public enum FreeformType {
	FREEFORM_DISABLED
}
