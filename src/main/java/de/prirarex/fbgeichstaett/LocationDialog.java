/*
 * Dialog fragment that asks for a storage location as a spinner choice plus free text, and reports
 * both joined as "location-text". The hosting activity must implement LagerSelectListener;
 * onAttach stores it as the listener and throws if it does not. OK reports through
 * onLocationConfirmed only when the text field is not blank. Otherwise OK shows a hint and leaves
 * the dialog open. GPS reports through onLocationGps without any check and always dismisses.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class LocationDialog extends DialogFragment {
    private static final String TAG = LocationDialog.class.getSimpleName();

    /**
     * selectedLocation holds the spinner's current value and stays null until the spinner reports
     * a selection.
     */
    private String previousValue,selectedLocation;
    private String enteredValue;
    private Activity activity;
    private AlertDialog.Builder dialogBuilder;
    private EditText inputField;
    private WFSpinner locationSpinner;
    private Context context;
    LagerSelectListener listener;


    /**
     * Both callbacks receive this dialog and the joined "location-text" string.
     */
    public interface LagerSelectListener {
        void onLocationConfirmed(DialogFragment dialog, String result);
        void onLocationGps(DialogFragment dialog, String result);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // The application context is kept for reading resource strings in onCreateDialog.
        context = activity.getApplicationContext();
        try {
            // The cast makes implementing the interface a precondition for showing this dialog.
            listener = (LagerSelectListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement LagerSelectListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final LayoutInflater inflater = activity.getLayoutInflater();
        dialogBuilder = new AlertDialog.Builder(getActivity());
        View dialogView = inflater.inflate(R.layout.lodialog_lay, null);
        dialogBuilder.setView(dialogView);
        Button posButton = (Button) dialogView.findViewById(R.id.posBut);
        Button gpsButton = (Button) dialogView.findViewById(R.id.gps);
        TextView titleView = (TextView) dialogView.findViewById(R.id.dialogtitle);
        titleView.setText(context.getResources().getString(R.string.lagerort1));
        final TextView messageView = (TextView) dialogView.findViewById(R.id.message1);
        messageView.setText(context.getResources().getString(R.string.lagerort2));
        StorageLocationStore locationStore = new StorageLocationStore(context);
        locationSpinner = (WFSpinner) dialogView.findViewById(R.id.spinner1);
        // Spinner items are the names StorageLocationStore reports as selected.
        locationSpinner.setupItems(locationStore.getSelectedNames());
        locationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // position indexes getSpinnerwerte, so that array must be in the same order as the
                // items passed to setupItems.
                String[] werte = locationSpinner.getSpinnerwerte();

                selectedLocation = werte[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        inputField = (EditText) dialogView.findViewById(R.id.editText1);
        posButton.setText(R.string.ok);
        posButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "alte Menge = " + previousValue);
                enteredValue = inputField.getText().toString();
                // Whitespace-only input counts as empty: the message is replaced by a hint and the
                // dialog stays open for another try.
                if (enteredValue.trim().length() < 1) {
                    messageView.setText(context.getResources().getString(R.string.lagerort3));
                } else {
                    // Example: location "Hof" and text "12" give "Hof-12".
                    String lagerOrtEinfügen = selectedLocation + "-" + enteredValue;
                    listener.onLocationConfirmed(LocationDialog.this, lagerOrtEinfügen);

                    getDialog().dismiss();

                }
            }
        });
        gpsButton.setText(R.string.gps);
        gpsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There is no emptiness check here, so an empty field gives a result such as
                // "Hof-".
                enteredValue = inputField.getText().toString();
                String lagerOrtEinfügen = selectedLocation + "-" + enteredValue;

                listener.onLocationGps(LocationDialog.this, lagerOrtEinfügen);
                getDialog().dismiss();

            }
        });
        return (dialogBuilder.create());
    }

}
