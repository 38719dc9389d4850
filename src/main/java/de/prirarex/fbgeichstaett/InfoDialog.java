/*
 * Shows a fixed information dialog built from the rpdialog layout, with its title and message
 * taken from string resources and a single OK button that only dismisses it. The activity stored
 * in onAttach supplies the inflater, so onCreateDialog relies on the fragment being attached
 * first, which the fragment lifecycle provides.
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

public class InfoDialog extends DialogFragment {

	private Activity activity;
	private AlertDialog.Builder dialogBuilder;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Get the layout inflater
		LayoutInflater inflater = activity.getLayoutInflater();
		dialogBuilder = new AlertDialog.Builder(getActivity());

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		View dview = inflater.inflate(R.layout.rpdialog,
				null);
		// The custom view carries its own button, so the builder is given no positive or negative
		// button.
		dialogBuilder.setView(dview);

		String title = getResources().getString(R.string.trineinr);

		String message = getResources().getString(R.string.rineinr);

		Button okbutton = (Button) dview.findViewById(R.id.posBut);
		okbutton.setText(getResources().getString(R.string.ok));
		TextView titleView = (TextView) dview
				.findViewById(R.id.dialogtitle);

		titleView.setText(title);
		TextView msg = (TextView) dview.findViewById(R.id.message1);
		msg.setText(message);


		okbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dismissing is the only effect; no result is sent to the activity.
				InfoDialog.this.getDialog().dismiss();

			}
		});
		return dialogBuilder.create();
	}

}
