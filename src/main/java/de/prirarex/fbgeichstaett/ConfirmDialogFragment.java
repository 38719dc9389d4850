/*
 * Builds a confirmation AlertDialog from fragment arguments and sends each button press to the
 * hosting activity. onAttach binds the activity as the DialogActionListener before onCreateDialog
 * runs. onCreateDialog reads the title, the message, up to three button labels, an id and an
 * action string from the arguments. It packs the id and the action string into one result bundle,
 * and each button hands that bundle back with the fragment, so the activity can tell which dialog
 * and which action the answer belongs to.
 */
package de.prirarex.fbgeichstaett;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ConfirmDialogFragment extends DialogFragment {

    private AlertDialog.Builder builder;
    private int dialogId;
    private String title;
    private String message;
    private String positiveLabel;
    private String negativeLabel;
    private String neutralLabel;
    private String intentAction;
    /**
     * Holds only DID and intent, copied from the arguments; the same instance is passed to
     * whichever button is pressed.
     */
    private Bundle resultBundle;
    // Use this instance of the interface to deliver action events
    DialogActionListener listener;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time, so a host that cannot receive the callbacks is caught before
            // any button exists.
            listener = (DialogActionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement DialogActionListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Arguments must be set before the dialog is shown. A missing DID reads as 0, and a
        // missing string reads as null.
        dialogId = getArguments().getInt("DID");
        title = getArguments().getString("title");
        message = getArguments().getString("message");
        positiveLabel = getArguments().getString("posbut");
        negativeLabel = getArguments().getString("negbut");
        neutralLabel = getArguments().getString("neutbut");
        intentAction = getArguments().getString("intent");

        builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(title);
        // Cancelling by back press or outside touch dismisses the dialog without calling any
        // listener method.
        builder.setCancelable(true);
        builder.setMessage(message);

        resultBundle = new Bundle();
        resultBundle.putInt("DID", dialogId);
        resultBundle.putString("intent", intentAction);

        // A button is added only when its label argument is present; with all three absent the
        // dialog can only be cancelled.
        if(positiveLabel != null) {
            builder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    listener.onPositive(ConfirmDialogFragment.this, resultBundle);
                }
            });
        }

        if(negativeLabel != null) {
            builder.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    listener.onNegative(ConfirmDialogFragment.this, resultBundle);
                }
            });
        }

        if(neutralLabel != null) {
            builder.setNeutralButton(neutralLabel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    listener.onNeutral(ConfirmDialogFragment.this, resultBundle);
                }
            });
        }

        return builder.create();

    }
}
