/*
 * Builds an AlertDialog from a message and up to three parsed buttons. Each button gets an
 * OnButtonClick that either dismisses the dialog or opens the button's URL with ACTION_VIEW.
 * Buttons nest: button2 is only used when button1 exists, and button3 only when button2 exists. On
 * Ice Cream Sandwich and later, button1 takes the negative slot and button3 the positive slot;
 * earlier versions swap the two.
 */
package org.evvotor.translate1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class PushDialog extends AlertDialog.Builder {

    /**
     * Activity used to check for and start the ACTION_VIEW intent.
     */
    Activity act;

    public PushDialog(Activity a, String message, TalkzToolkit.ParsedButton button1, TalkzToolkit.ParsedButton button2, TalkzToolkit.ParsedButton button3) {
        super(a);

        act = a;

        setMessage(message);

        // A null button, for example one whose JSON failed to parse, stops setup here, so any
        // later buttons are dropped too.
        if(button1 != null) {
            if(Utils.hasIceCreamSandwich()) {
                // ICE CREAM SANDWICH AND LATER
                setNegativeButton(button1.text, new OnButtonClick(button1));
            } else {
                // HONEYCOMB AND EARLIER
                setPositiveButton(button1.text, new OnButtonClick(button1));
            }

            if(button2 != null) {
                setNeutralButton(button2.text, new OnButtonClick(button2));

                if(button3 != null) {
                    if(Utils.hasIceCreamSandwich()) {
                        // ICE CREAM SANDWICH AND LATER
                        setPositiveButton(button3.text, new OnButtonClick(button3));
                    } else {
                        // HONEYCOMB AND EARLIER
                        setNegativeButton(button3.text, new OnButtonClick(button3));
                    }
                }
            }
        }
    }

    private class OnButtonClick implements DialogInterface.OnClickListener {
        TalkzToolkit.ParsedButton data;

        public OnButtonClick(TalkzToolkit.ParsedButton btn_data) {
            data = btn_data;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // dismiss takes precedence over url; only when it is false is the URL opened.
            if(data.dismiss) {
                dialog.dismiss();
            } else {
                Uri uri = Uri.parse(data.url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                // If no installed activity handles the URI, nothing is started, which avoids
                // ActivityNotFoundException.
                if(act.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                    act.startActivity(intent);
                }
            }
        }
    }
}
