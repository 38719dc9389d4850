/*
 * Shows a dialog with one text field under a fixed title and passes the typed text to the host
 * activity when OK is pressed. The activity is bound as the listener in onAttach, which runs
 * before onCreateDialog builds the view. Only an OK button is wired up.
 */
package de.prirarex.fbgeichstaett;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class NameInputDialogFragment extends android.support.v4.app.DialogFragment {


    NameInputDialogFragment.NameInputListener listener;

    private Activity activity;
    private Context context;

    private EditText inputField;
    private AlertDialog.Builder dialogBuilder;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        context = activity.getApplicationContext();
        try {
            // Casting here makes a host without NameInputListener fail when it attaches instead of
            // at the OK click.
            listener = (NameInputDialogFragment.NameInputListener) activity;
        } catch(ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SontDialogListener");

        }
    }



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = activity.getLayoutInflater();

        dialogBuilder = new AlertDialog.Builder(getActivity());

        View view = inflater.inflate(R.layout.poltnumdialog, null, false);
        dialogBuilder.setView(view);
        Button okay = (Button) view.findViewById(R.id.posBut);
        TextView title = (TextView)view.findViewById(R.id.dialogtitle);
        title.setText(context.getResources().getString(R.string.nameZuschlag));

        TextView message1 = (TextView) view.findViewById(R.id.message1);
        message1.setText("");
        inputField = (EditText) view.findViewById(R.id.editText1);
        inputField.setHint("");
        // Single-line text input with the autocomplete flag; the field starts empty and shows no
        // hint.
        inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);


        okay.setText(R.string.ok);
        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is sent as typed, with no trimming or empty check, so an empty string
                // can reach the listener.
                listener.onNameEntered(NameInputDialogFragment.this, inputField.getText().toString());
                getDialog().dismiss();
            }
        });

        AlertDialog dialog = dialogBuilder.create();
        return dialog;
    }


    public interface NameInputListener {
        /**
         * Receives the calling fragment and the entered text.
         */
        void onNameEntered(android.support.v4.app.DialogFragment Dialogfragment, String eingabe);

    }
}
