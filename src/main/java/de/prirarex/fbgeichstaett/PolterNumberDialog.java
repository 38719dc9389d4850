/*
 * Asks for a new Polter number in a custom AlertDialog and hands it to the hosting activity only
 * when PolterRepository reports no existing Polter with that number. onAttach stores the activity
 * and its NumberDialogListener, and onCreateDialog uses both, so the fragment has to be attached
 * before its dialog is built. A taken number keeps the dialog open with a message; a free one is
 * passed on as typed, and then the dialog is dismissed.
 */
package de.prirarex.fbgeichstaett;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

    // Hier wird die Polternummer geändert
public class PolterNumberDialog extends android.support.v4.app.DialogFragment {
    private static final String TAG = PolterNumberDialog.class.getSimpleName();

    private String oldValue;
    private String newValue;
    private Activity activity;
    private Context appContext;
    private PolterRepository polterRepository;
    /**
     * Set in onAttach from the hosting activity.
     */
    NumberDialogListener listener;
    private AlertDialog.Builder builder;
    private EditText numberInput;

    public interface NumberDialogListener {
        void onNumberChanged(android.support.v4.app.DialogFragment dialog, String text);
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity =activity;
        this.appContext = activity.getApplicationContext();

        try {
            // A host without the interface fails here at attach time, with a message naming the
            // activity, rather than on the first click.
            this.listener = (NumberDialogListener) activity;
        } catch (ClassCastException e) {
            // The hosting activity does not implement listener.
            throw new ClassCastException(activity.toString()
                    + " must implement NumberDialogListener");
        }
    }
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

      LayoutInflater inflater = activity.getLayoutInflater();

      // A new repository on the application context each time the dialog is built.
      polterRepository = new PolterRepository(appContext);
      // 1. Instantiate an AlertDialog.Builder with its constructor
      builder = new AlertDialog.Builder(getActivity());

      // 2. Chain together various setter methods to set the dialog characteristics
      View v = inflater.inflate(R.layout.poltnumdialog , null);
      builder.setView(v);
      // This button belongs to the custom layout, not to the builder, so tapping it does not close
      // the dialog by itself; the click handler dismisses it explicitly.
      Button posAction = (Button) v.findViewById(R.id.posBut);

      TextView titleView = (TextView)v.findViewById(R.id.dialogtitle);
      titleView.setText(appContext.getResources().getString(R.string.changePnum));
      final TextView messageView = (TextView) v.findViewById(R.id.message1);
      messageView.setText("");

      numberInput = (EditText) v.findViewById(R.id.editText1);


        posAction.setText(R.string.ok);


        posAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "alte Menge = "+oldValue);
                newValue = numberInput.getText().toString();
                // The existence check uses the trimmed text while the listener receives the raw
                // input, so " 17 " is checked as 17 but delivered as " 17 ".
                String trimmed = newValue.trim();

                if (polterRepository.exists(trimmed, getResources().getString(R.string.ohnePartie))) {
                    messageView.setText(appContext.getResources().getString(R.string.polterschonda) + " " + newValue);

                } else {

                    // The listener runs first, while the dialog is still showing, and the dismiss
                    // follows.
                    listener.onNumberChanged(PolterNumberDialog.this, newValue);
                    PolterNumberDialog.this.getDialog().dismiss();
                }

            }


        });


        return builder.create();
    }
}
