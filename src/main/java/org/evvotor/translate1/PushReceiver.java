/*
 * Handles push broadcasts by action: a registration id is saved and then sent on through
 * TalkzToolkit, and a received message with its button count and three button extras goes to
 * setPushDialog; other actions are ignored.
 */
package org.evvotor.translate1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives the push service's broadcasts: the registration id, and the messages
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = intent.getStringExtra("registration_id");
            if (regId != null) {
                TalkzToolkit.savePushToken(context, regId);
                TalkzToolkit.sendPushToken(context);
            }
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            // A missing or non-numeric buttons extra makes parseInt throw out of onReceive.
            TalkzToolkit.setPushDialog(context,
                    intent.getStringExtra("message"),
                    Integer.parseInt(intent.getStringExtra("buttons")),
                    intent.getStringExtra("button1"),
                    intent.getStringExtra("button2"),
                    intent.getStringExtra("button3"));
        }
    }
}
