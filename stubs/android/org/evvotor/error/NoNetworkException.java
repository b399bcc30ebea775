// Stand-in for the speech SDK's NoNetworkException (the maker's SDK, not served): see stubs/android/org/evvotor/SpeechRecognizer.java.
package org.evvotor.error;

public class NoNetworkException extends Exception {
}
