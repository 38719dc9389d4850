/*
 * Asks the user for a number tied to one diameter and hands it back to the hosting activity. The
 * diameter text and a list position come from the fragment arguments under "Durchmesser" and
 * "pos", so the caller must set both before showing the dialog. The OK button sends the typed text
 * unchanged, together with that diameter and position, to StammCallback.onStammChanged and then
 * dismisses. Cancelling sends nothing.
 */
package de.prirarex.fbgeichstaett;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class DiameterInputDialog extends DialogFragment {

    private StammCallback callback;
    private int position = 0;
    private String diameter;
    private android.app.AlertDialog.Builder dialogBuilder;
    private LayoutInflater inflater;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        inflater = LayoutInflater.from(getActivity().getApplicationContext());
        dialogBuilder = new android.app.AlertDialog.Builder(getActivity());
        // The hosting activity must implement StammCallback, otherwise this cast throws a
        // ClassCastException while the dialog is being built.
        callback = (StammCallback) getActivity();
        View dialogView = inflater.inflate(R.layout.anzdialog, null);
        dialogBuilder.setView(dialogView);
        TextView tv;
        tv = (TextView) dialogView.findViewById(R.id.message1);
        diameter = getArguments().getString("Durchmesser");
        String s1 = getActivity().getResources().getString(R.string.anzfuerd1);
        String s2 = getActivity().getResources().getString(R.string.anzfuerd2);
        // The prompt puts the diameter between two string resources, separated by single spaces.
        String msg = s1 + " " + diameter + " " + s2;
        tv.setText(msg);
        position = getArguments().getInt("pos");
        dialogBuilder.setCancelable(true);

        final EditText text = (EditText) dialogView.findViewById(R.id.editText1);
        Button okButton = (Button) dialogView.findViewById(R.id.posBut);
        String termText = getActivity().getResources().getString(R.string.ok);
        okButton.setText(termText);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is not parsed or checked here, so an empty field is passed on as an
                // empty string.
                String value = text.getText().toString();
                callback.onStammChanged(value, diameter, position);
                getDialog().dismiss();
            }
        });
        return dialogBuilder.create();
    }
}
