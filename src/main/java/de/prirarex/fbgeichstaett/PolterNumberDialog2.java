/*
 * Asks for a polter number and a party: the number is typed in, the party picked from a spinner
 * filled with PartieRepository's party numbers. On OK the trimmed number is checked against
 * PolterRepository for that party; a taken number shows a message and keeps the dialog open,
 * otherwise the host activity gets number and party through PolterNumberDialogListener and the
 * dialog closes. onAttach must run before onCreateDialog, since it supplies the activity and the
 * application context that the inflater and repositories use.
 */
package de.prirarex.fbgeichstaett;

import android.support.v4.app.DialogFragment;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class PolterNumberDialog2 extends DialogFragment {

	// Use this instance of the interface to deliver action events
	PolterNumberDialogListener listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		context = activity.getApplicationContext();
		try {
			listener = (PolterNumberDialogListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement PolterNumberDialogListener");
		}
	}
	// Activity implements this interface
	public interface PolterNumberDialogListener {
		public void onPolterNumberEntered(DialogFragment dialog, String number, String party);
	}
	private String party;

	private Activity activity;
	private Context context;
	private AlertDialog.Builder dialogBuilder;
	private String polterNumber;
	private EditText numberField;
	private WFSpinner partySpinner;
	private PolterRepository polterRepository;
	private PartieRepository partieRepository;
	/**
	 * Tracks the spinner position; it starts at 0, so the first party is used if no selection
	 * event arrives.
	 */
	private int selectedIndex = 0;
	
	

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Get the layout inflater
		LayoutInflater inflater = activity.getLayoutInflater();
		polterRepository = new PolterRepository(context);
		partieRepository = new PartieRepository(context);
		dialogBuilder = new AlertDialog.Builder(getActivity());
		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		View dview = inflater.inflate(R.layout.partiepoltnumdialog,
				null);

		dialogBuilder.setView(dview);
		
		Button okbutton = (Button) dview.findViewById(R.id.posBut);
		final TextView message = (TextView) dview
				.findViewById(R.id.message1);
		message.setText("");
		numberField = (EditText) dview.findViewById(R.id.poltnumeing);
		// The "PNUM" argument is shown as a hint, not as entered text.
		numberField.setHint(getArguments().getString("PNUM"));
		partySpinner = (WFSpinner) dview.findViewById(R.id.partiespin);
		partySpinner.setupItems(partieRepository.getPartienNumbers());
		partySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				selectedIndex = position;

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		okbutton.setText(R.string.ok);
		
	
			okbutton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					polterNumber = numberField.getText().toString();
					party = partySpinner.getSpinnerwerte()[selectedIndex];
					// Send the positive button event back to the host
							String s = polterNumber.trim();
							// The check uses the trimmed input while the message shows the input
							// as typed; for "  12 " exists is asked about "12".
							if (polterRepository.exists(s,party)) {
								message.setText(context.getResources().getString(
										R.string.polterschonda)
										+ " " + polterNumber);
							} else {
								// Blank input reaches the listener as null, but only after exists
								// has been asked about the empty string.
								if (s.length() == 0) {
									s = null;
								}
								listener.onPolterNumberEntered(
										PolterNumberDialog2.this, s,party);
								PolterNumberDialog2.this.getDialog().dismiss();
							}

					}
	
			});
		
		
		
		return dialogBuilder.create();
	}

}
