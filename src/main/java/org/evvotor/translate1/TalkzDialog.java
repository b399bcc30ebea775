/*
 * Builds a promotional dialog whose text comes from string resources. The positive button calls
 * TalkzToolkit.pushToTalkz, and the negative button just dismisses. show() attaches a dismiss
 * listener that calls TalkzToolkit.setTryLater, so however the dialog closes, shouldShowDialog
 * returns false for the next 24 hours.
 */
package org.evvotor.translate1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.evvotor.translate.R;

public class TalkzDialog extends AlertDialog.Builder {

    private DialogInterface.OnClickListener tryLater = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    private DialogInterface.OnClickListener showTalkz = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            // act is assigned in the constructor after field initializers run, but it is read only
            // on click, by which time it is set.
            TalkzToolkit.pushToTalkz(act);
        }
    };

    private Activity act;

    public TalkzDialog(Activity a) {
        super(a);

        act = a;

        setTitle(act.getResources().getString(R.string.try_celeb));
        setMessage(act.getResources().getString(R.string.get_talkz));
        setPositiveButton(act.getResources().getString(R.string.get_talkz_short), showTalkz);
        setNegativeButton(act.getResources().getString(R.string.later), tryLater);
    }

    @Override
    public AlertDialog show() {
        // Builder.show() would create a dialog without the dismiss listener, so the dialog is
        // created here and the listener attached before showing.
        AlertDialog dialog = create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                TalkzToolkit.setTryLater(act);
            }
        });
        dialog.show();
        return dialog;
    }
}
