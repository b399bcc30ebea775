// Stand-in for the speech SDK's InvalidApiKeyException (the maker's SDK, not served): see stubs/android/org/evvotor/SpeechRecognizer.java.
package org.evvotor.error;

public class InvalidApiKeyException extends Exception {
}
