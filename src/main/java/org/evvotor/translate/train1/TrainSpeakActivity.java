/*
 * Runs a speaking drill from the locale, intended language and numbered phrases passed in the
 * launching intent's extras, showing one phrase at a time with a progress counter. Each press of
 * the speak button limits the shared recognizer to the current phrase and starts recording. The
 * asynchronous callback moves to the next phrase only when confidence exceeds 0.7, and closes the
 * screen after the last one. canSpeak is cleared before recording and set again on every callback
 * and caught exception, so presses made while a recording is pending are ignored.
 */
package org.evvotor.translate.train1;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import org.evvotor.FreeformType;
import org.evvotor.SpeechRecognizer;
import org.evvotor.SpeechRecognizerEvent;
import org.evvotor.SpeechResult;
import org.evvotor.error.BusyException;
import org.evvotor.error.InvalidApiKeyException;
import org.evvotor.error.NoNetworkException;
import org.evvotor.translate.R;

public class TrainSpeakActivity extends Activity
{	
	/**
	 * Singleton from prepareRecognizer; its command list is replaced on every button press.
	 */
	private SpeechRecognizer recognizer;
	
	private String[] sayings;
	/**
	 * Phrases arrive as extras "saying0" up to "saying" plus count minus one; at least one is
	 * expected, since the first is shown at once.
	 */
	private int sayingsCount;
	
	private Context context;
	private int currentQuestion;
	private boolean canSpeak;
	private String locale;
	private String intendedLanguage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_main);
		context = getApplicationContext();
		canSpeak = true;
		
		locale = getIntent().getExtras().getString("locale");
		intendedLanguage = getIntent().getExtras().getString("intendedLanguage");
		
		// Runs after locale and intendedLanguage are read because prepareRecognizer sends both.
		prepareRecognizer();
		
		sayingsCount = getIntent().getExtras().getInt("sayingsCount");
		sayings = new String[sayingsCount];
		for (int i = 0; i < sayingsCount; i++) {
			sayings[i] = getIntent().getExtras().getString("saying"+i);
		}
		final TextView toSay = (TextView)findViewById(R.id.toSay);
		toSay.setText("\"" + sayings[0] + "\"");
		currentQuestion = 0;
		final TextView progress = (TextView)findViewById(R.id.progress);
		// One-based display: with 3 phrases the first screen reads "1 out of 3".
		progress.setText((currentQuestion+1) + " out of " + sayingsCount);
		Button speak = (Button)findViewById(R.id.speak);
		speak.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (canSpeak && currentQuestion < sayingsCount) {
					// Clearing first leaves the current phrase as the only command, which
					// free-form being disabled makes the sole accepted answer.
					recognizer.clearCommand();
					recognizer.addCommand(sayings[currentQuestion]);
					try {
						// Set before startRecord so a quick second tap is ignored; every exit path
						// below resets it.
						canSpeak = false;
						recognizer.startRecord(new SpeechRecognizerEvent() {
							
							@Override
							public void onRecordingCancelled() {
								canSpeak = true;
							}
							
							@Override
							public void onRecognitionComplete(SpeechResult result) {
								// A null result or confidence of 0.7 or less keeps the same
								// phrase.
								if (result != null && result.getConfidence() > 0.7) {
									currentQuestion++;
									// With 3 phrases, success on the third raises currentQuestion
									// to 3 and takes the finishing branch.
									if (currentQuestion < sayingsCount) {
										Toast.makeText(context, "Great!", Toast.LENGTH_LONG).show();
										toSay.setText("\"" + sayings[currentQuestion] + "\"");
										progress.setText((currentQuestion+1) + " out of " + sayingsCount);
									} else if (currentQuestion >= sayingsCount) {
										Toast.makeText(context, "Great! You're done!", Toast.LENGTH_LONG).show();
										toSay.setText("You're done!");
										finish();
									}
								} else {
									if (result != null) {
										Toast.makeText(context, "Please try speaking more clearly.", Toast.LENGTH_LONG).show();
									} else Toast.makeText(context, "Please try speaking more clearly.", Toast.LENGTH_LONG).show();
								}
								canSpeak = true;
							}
							
							@Override
							public void onError(Exception error) {
								Log.d("Train", "ERROR: " + error.getMessage());
								error.printStackTrace();
								canSpeak = true;
							}
						});
					} catch (BusyException e) {
						// Busy or no-network failures only log and re-enable the button; the
						// phrase is unchanged.
						Log.d("Train", "BusyException");
						e.printStackTrace();
						canSpeak = true;
					} catch (NoNetworkException e) {
						Log.d("Train", "NoNetworkException");
						e.printStackTrace();
						canSpeak = true;
					}
				}
			}
		});
		
	}
	
	private void prepareRecognizer(){
		try {
			recognizer = SpeechRecognizer.getInstance(context);
		
			// Set the locale language that you wish to work with
			recognizer.setLocale(locale);
			// Restrict recognition to the added commands
			recognizer.setSilenceDetection(true);
			recognizer.setFreeForm(FreeformType.FREEFORM_DISABLED);
			
			// Mark the request as a calibration for the intended language
			recognizer.addOptionalCommand("calibration", "android");

			// Sent separately from the recognition locale, carrying the language picked on the
			// start screen.
			recognizer.addOptionalCommand("IntendedLanguage", intendedLanguage);	
		} catch (InvalidApiKeyException e) {
			// A rejected key is only printed, and the remaining setup calls are skipped.
			e.printStackTrace();
		}
	}
}
