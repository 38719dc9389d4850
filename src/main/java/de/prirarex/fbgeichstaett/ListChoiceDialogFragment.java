/*
 * Shows a list-choice dialog whose title, message, options, old quantity, new quantity and date
 * all come from the fragment arguments. The host activity is bound as the listener in onAttach,
 * which the framework calls before onCreateDialog, so the fields used while building the dialog
 * are already set. Tapping an option marks it in the CheckListAdapter and reports its position at
 * once. OK hands the three stored strings back unchanged and closes the dialog, while cancel
 * closes it with no callback.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

public class ListChoiceDialogFragment extends android.support.v4.app.DialogFragment {

    private static final String              TAG           = ListChoiceDialogFragment.class
            .getSimpleName();
    /**
     * Host activity cast to the callback interface; it receives every row tap and the OK
     * confirmation.
     */
    ListChoiceListener                                      listener;
    private Activity                                        activity;
    private Context context;
    private String                                          message;
    private String                                          oldQuantity;
    private String                                          newQuantity;
    private String date;

    private AlertDialog.Builder        dialogBuilder;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // The application context, not the activity, is what the list adapter receives as its
        // context.
        context = activity.getApplicationContext();
        try {
            // A host that does not implement the interface fails here, when it attaches, rather
            // than later at the first callback.
            listener       = (ListChoiceDialogFragment.ListChoiceListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ListDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = activity.getLayoutInflater();
        // The fragment must be created with an arguments bundle holding these keys; the quantities
        // and the date are only stored here so they can be passed back on OK.
        message    = getArguments().getString("message");
        oldQuantity = getArguments().getString("alteMenge");
        newQuantity = getArguments().getString("neueMenge");
        date = getArguments().getString("datum");

        dialogBuilder = new AlertDialog.Builder(getActivity());
        View view = inflater.inflate(R.layout.dialog_lay, null, false);
        dialogBuilder.setView(view);
        Button okay = (Button) view.findViewById(R.id.posBut);
        Button cancel = (Button) view.findViewById(R.id.negBut);
        TextView title = (TextView)view.findViewById(R.id.dialogtitle);
        title.setText(getArguments().getString("title"));
        TextView message1 = (TextView) view.findViewById(R.id.message1);

        final ListView listView = (ListView) view.findViewById(R.id.dialoglist);
        String[]       optionen      = getArguments().getStringArray("optionen");




        final CheckListAdapter adapter  = new CheckListAdapter(context, optionen, activity);


        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG,"clicked");
                // Selection state lives in the adapter, so it is set and the list redrawn before
                // the listener is told the position.
                adapter.setSelection(position);
                adapter.notifyDataSetChanged();
                listener.onItemSelected3(position);

            }

        });


        message1.setText(message);
        dialogBuilder.setCancelable(true);

        okay.setText(R.string.ok);
        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(TAG, "alte Menge = " + oldQuantity);
                // The list selection is not read here; the listener gets the values passed in as
                // arguments, and it is called before the dialog is dismissed.
                listener.onQuantityConfirmed(ListChoiceDialogFragment.this, oldQuantity, newQuantity, date);
                getDialog().dismiss();
            }
        });

        cancel.setText(R.string.abbrechen);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });


        return dialogBuilder.create();
    }

    /**
     * Interface ListChoiceListener
     * Aufgabe: Meldet die Auswahl eines Listeneintrags sowie die Bestätigung mit alter Menge,
     * neuer Menge und Datum an die Activity
     *
     * */


    public interface ListChoiceListener {
        void onItemSelected3(int position);

        void onQuantityConfirmed(android.support.v4.app.DialogFragment ListDialogFragment, String oldQuantity, String newQuantity,
                                 String date);
    }
}
