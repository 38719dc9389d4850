/*
 * Shows a one-button notice from the rpdialog layout, with the notusable string as the title and
 * the nosms string as the message. Its OK button does nothing but close the dialog. The activity
 * stored in onAttach supplies the layout inflater that onCreateDialog uses.
 */
package de.prirarex.fbgeichstaett;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class NoSmsDialog extends DialogFragment
    {

    /**
     * Assigned in onAttach, which the fragment lifecycle calls before onCreateDialog needs the
     * inflater.
     */
    private Activity activity;
    private android.app.AlertDialog.Builder dialogBuilder;


    @Override
    public void onAttach(Activity activity)
        {
        super.onAttach(activity);
        this.activity = activity;
        }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
        {
        LayoutInflater inflater = activity.getLayoutInflater();
        dialogBuilder = new android.app.AlertDialog.Builder(getActivity());
        // No parent is given here, and setView then places the inflated view into the dialog.
        View dialogView = inflater.inflate(R.layout.rpdialog, null);

        dialogBuilder.setView(dialogView);

        String title = getResources().getString(R.string.notusable);
        String message = getResources().getString(R.string.nosms);
        Button okButton = (Button) dialogView.findViewById(R.id.posBut);
        String positiveButton = getResources().getString(R.string.ok);
        okButton.setText(positiveButton);
        TextView header = (TextView) dialogView.findViewById(R.id.dialogtitle);
        TextView messageView = (TextView) dialogView.findViewById(R.id.message1);
        header.setText(title);
        messageView.setText(message);

        okButton.setOnClickListener(new View.OnClickListener()
            {
            @Override
            public void onClick(View v)
                {
                // This is a plain layout button rather than a builder button, so dismissing has to
                // be done by hand.
                getDialog().dismiss();
                }
            });


        return dialogBuilder.create();

        }
    }
