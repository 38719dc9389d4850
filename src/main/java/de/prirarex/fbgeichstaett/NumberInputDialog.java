/*
 * Dialog fragment with a single text field under the changeLaeng title. OK passes the raw text to
 * the hosting activity through onNumberEntered. The activity must implement NumberDialogListener,
 * which onAttach checks by casting. The dialog neither validates the text nor dismisses itself, so
 * the listener also receives empty text and decides when to close the dialog.
 */
package de.prirarex.fbgeichstaett;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class NumberInputDialog extends DialogFragment {
    private static final String TAG = NumberInputDialog.class.getSimpleName();

    private String previousValue;
    private String enteredValue;
    private Activity activity;
    private AlertDialog.Builder dialogBuilder;
    private EditText inputField;
    private Context context;
    /**
     * Assigned in onAttach, so it is set before onCreateDialog wires the button.
     */
    NumberDialogListener listener;


    public interface NumberDialogListener {
        void onNumberEntered(DialogFragment dialog, String result);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // Resource strings for the title are read through the application context.
        context = activity.getApplicationContext();
        try {
            listener = (NumberDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement NumberDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final LayoutInflater inflater = activity.getLayoutInflater();
        dialogBuilder = new AlertDialog.Builder(getActivity());
        View dialogView = inflater.inflate(R.layout.laengdialog, null);
        dialogBuilder.setView(dialogView);
        Button posButton = (Button) dialogView.findViewById(R.id.posBut);
        TextView titleView = (TextView) dialogView.findViewById(R.id.dialogtitle);
        titleView.setText(context.getResources().getString(R.string.changeLaeng));
        TextView messageView = (TextView) dialogView.findViewById(R.id.message1);
        // The message and the field are cleared each time the dialog is built, so no earlier input
        // is shown.
        messageView.setText("");
        inputField = (EditText) dialogView.findViewById(R.id.editText1);
        inputField.setText("");
        posButton.setText(R.string.ok);
        posButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "alte Menge = " + previousValue);
                enteredValue = inputField.getText().toString();
                // The text goes out unchecked and the dialog stays open after the callback.
                listener.onNumberEntered(NumberInputDialog.this, enteredValue);

            }
        });
        return (dialogBuilder.create());
    }

}
