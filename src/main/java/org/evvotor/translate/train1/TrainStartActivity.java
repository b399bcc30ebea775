/*
 * Lets the user pick a language, then on Next posts it as a form-encoded "locale" field and scans
 * the line-based reply for locale and phonetic tags. Each phonetic line becomes a numbered
 * "saying" extra, the locale line becomes "locale", and the selected entry becomes
 * "intendedLanguage", the keys TrainSpeakActivity reads. The speak screen opens and this one
 * closes only if no error line appeared and at least one phrase was found; otherwise, and on any
 * I/O failure, a toast reports the problem.
 */
package org.evvotor.translate.train1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.evvotor.translate.R;

public class TrainStartActivity extends Activity
{	
	private String postUrl = "http://calibrate.example/calibrate/calibrate.php";
	private Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_intro);
		context = getApplicationContext();
		
		final Spinner language = (Spinner) findViewById(R.id.lang);
		// Spinner positions index TrainLanguage.iSpeechParameterASR, so the trainLangs resource
		// must keep the same order.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.trainLangs, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		language.setAdapter(adapter);
		
		Button next = (Button)findViewById(R.id.next);
		next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					Intent trainIntent = new Intent(context,TrainSpeakActivity.class);
					
					URL url = new URL(postUrl);
					URLConnection connection = url.openConnection();
					// Enables a request body, which makes the connection send a POST.
					connection.setDoOutput(true);
					
					OutputStreamWriter outWrite = new OutputStreamWriter(connection.getOutputStream());
					
					String data = URLEncoder.encode("locale", "UTF-8") 
		            + "=" + URLEncoder.encode(TrainLanguage.iSpeechParameterASR[language.getSelectedItemPosition()], "UTF-8");
					
					trainIntent.putExtra("intendedLanguage", TrainLanguage.iSpeechParameterASR[language.getSelectedItemPosition()]);
					
					outWrite.write(data);
					outWrite.flush();
					
					// Reading the response sends the request, so the body is flushed beforehand.
					BufferedReader buffReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
					
					String line = buffReader.readLine();
					
					int count = 0;
					boolean isError = false;
					while (line != null) {
						// Determine what information is contained in the line that was read
						if (line.contains("error") && !line.contains("<phonetic>")) {
							isError = true;
							break;
						} else if (line.contains("<locale>")) {	
							// Found the locale tag
							trainIntent.putExtra("locale", line.substring(line.indexOf(">")+1, line.indexOf("</locale>")));	
						} else if (line.contains("<phonetic>")) {		
							// Found the phonetic tag
							trainIntent.putExtra(("saying" + count), line.substring(line.indexOf(">")+1, line.indexOf("</phonetic>")));	
							// count is also the next saying index, so phrases are numbered from 0
							// in reply order.
							count++;
						}
						
						line = buffReader.readLine();
					}
					
					outWrite.close();
					buffReader.close();
					
					// Zero phrases counts as failure because the drill displays the first phrase
					// immediately.
					if (!isError && count > 0) {
						trainIntent.putExtra("sayingsCount",count);
						
						startActivity(trainIntent);
						// Closing this screen keeps Back from the drill from returning here.
						finish();
					} else Toast.makeText(context, "Something went wrong!", Toast.LENGTH_LONG).show();
				} catch (MalformedURLException e) {
					Log.d("Main","MalformedURLException");
					Toast.makeText(context, "Something went wrong!", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				} catch (IOException e) {
					Log.d("Main","IOException");
					Toast.makeText(context, "Something went wrong!", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		});
		
	}
}
