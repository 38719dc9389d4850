/*
 * Shows one entry in the rpdialog layout, with title and description from the "NAME" and "DESC"
 * arguments, and reports it when its button is pressed. The host activity must implement
 * ListDialogListener; onAttach stores it and rethrows a failed cast with a clearer message.
 */
package de.prirarex.fbgeichstaett;

import android.support.v4.app.DialogFragment;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ListSelectDialog extends DialogFragment {

	private Activity activity;
	private AlertDialog.Builder dialogBuilder;
	ListDialogListener listener;

	public interface ListDialogListener {
		public void onItemChosen(DialogFragment dialog, String chosen);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		try {
			listener = (ListDialogListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement ListDialogListener");
		}

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Get the layout inflater
		LayoutInflater inflater = activity.getLayoutInflater();
		dialogBuilder = new AlertDialog.Builder(getActivity());

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		View dview = inflater.inflate(
				R.layout.rpdialog, null);
		dialogBuilder.setView(dview);

		// The fragment must be created with an arguments bundle; a missing key yields null, which
		// is then shown and joined into the result as "null".
		final String title = getArguments().getString("NAME");
		final String msg = getArguments().getString("DESC");

		Button okbutton = (Button) dview.findViewById(R.id.posBut);
		String s = getResources().getString(R.string.auswaehl);
		okbutton.setText(s);

		((TextView) dview.findViewById(R.id.dialogtitle))
				.setText(title);
		((TextView) dview.findViewById(R.id.message1)).setText(msg);

		okbutton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// NAME "A" and DESC "B" give "A B".
				final String chosen = title + " " + msg;

				// The listener is called before the dialog is dismissed, so it runs while the
				// dialog is still showing.
				listener.onItemChosen(ListSelectDialog.this, chosen);
				ListSelectDialog.this.getDialog().dismiss();
			}
		});
		return dialogBuilder.create();
	}

}
