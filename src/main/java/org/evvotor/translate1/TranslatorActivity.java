/*
 * Runs the main translation screen. onCreate fills both language spinners, restores an entry
 * passed from the history, and wires three buttons: Translate posts the text with both language
 * codes and records a successful reply in transHistory, while History and Training open those
 * screens. It ends by registering for push and choosing a startup dialog.
 */
package org.evvotor.translate1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.evvotor.translate.R;
import org.evvotor.translate.train1.TrainLanguage;
import org.evvotor.translate.train1.TrainStartActivity;

public class TranslatorActivity extends Activity
{
	/**
	 * Shared across the app for the life of the process: each successful translation is appended
	 * here in order, and the history screen lists, reopens and removes its entries.
	 */
	public static ArrayList<TransEntry> transHistory = new ArrayList<TransEntry>();
	/**
	 * Refilled in every onCreate, so it is null until a TranslatorActivity exists; the history's
	 * clear prompt uses element 1.
	 */
	public static String[] localText;

	private String postUrl = "http://www.speechservice.example/services/translate/translate.php";
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		context = getApplicationContext();
		localText = getResources().getStringArray(R.array.localText);

		final Spinner fromLang = (Spinner) findViewById(R.id.fromLang);
		final Spinner toLang = (Spinner) findViewById(R.id.toLang);
		// Both spinners share this adapter, so a position names the same language in each and also
		// indexes TrainLanguage.iSpeechParameterASR when translating.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.trainLangs, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		fromLang.setAdapter(adapter);
		toLang.setAdapter(adapter);

		final EditText fromText = (EditText) findViewById(R.id.fromText);
		final TextView toText = (TextView) findViewById(R.id.toText);

		// Reopened from the history: show that entry again
		Bundle extras = getIntent().getExtras();
		// The history screen supplies these extras; spinner positions, not language codes, are
		// restored.
		if (extras != null && extras.getBoolean("fromHistory")) {
			fromText.setText(extras.getString("fromText"));
			toText.setText(extras.getString("toText"));
			fromLang.setSelection(extras.getInt("fromLangPos"));
			toLang.setSelection(extras.getInt("toLangPos"));
		}

		Button translate = (Button) findViewById(R.id.translate);
		translate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = fromText.getText().toString();
				if (text.trim().length() == 0) {
					Toast.makeText(context, "Please enter some text.", Toast.LENGTH_SHORT).show();
					return;
				}
				int fromPos = fromLang.getSelectedItemPosition();
				int toPos = toLang.getSelectedItemPosition();
				try {
					URLConnection connection = new URL(postUrl).openConnection();
					connection.setDoOutput(true);

					OutputStreamWriter outWrite = new OutputStreamWriter(connection.getOutputStream());
					// Only the text is URL-encoded; the codes go as stored, e.g. target position 6
					// sends to=es-es.
					outWrite.write("text=" + URLEncoder.encode(text, "UTF-8")
							+ "&from=" + TrainLanguage.iSpeechParameterASR[fromPos]
							+ "&to=" + TrainLanguage.iSpeechParameterASR[toPos]);
					outWrite.flush();

					BufferedReader buffReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
					// Only the first line of the reply is used; an empty body gives null, which
					// counts as failure just like the literal error and leaves the history
					// unchanged.
					String result = buffReader.readLine();
					outWrite.close();
					buffReader.close();

					if (result == null || result.equals("error")) {
						Toast.makeText(context, "Something went wrong!", Toast.LENGTH_LONG).show();
					} else {
						toText.setText(result);
						transHistory.add(new TransEntry(fromPos, text, toPos, result));
					}
				} catch (IOException e) {
					Log.d("Main","IOException");
					Toast.makeText(context, "Something went wrong!", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		});

		findViewById(R.id.history).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, HistoryActivity.class));
			}
		});

		findViewById(R.id.train).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, TrainStartActivity.class));
			}
		});

		TalkzToolkit.registerForPush(this);
		// Runs after registration on each start; a pending push message takes precedence, so at
		// most one of the two dialogs appears.
		if (TalkzToolkit.shouldShowPushDialog(this)) {
			TalkzToolkit.showPushDialog(this);
		} else if (TalkzToolkit.shouldShowDialog(this)) {
			new TalkzDialog(this).show();
		}
	}
}
