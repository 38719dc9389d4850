package de.prirarex.fbgeichstaett;

import android.support.v4.app.DialogFragment;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

/**
 * Dialog with one check box. It reports every toggle through onCheckChanged and reports the result
 * through onConfirmed when OK is pressed.
 */
public class RettfunkDialog extends DialogFragment {
	
	// Use this instance of the interface to deliver action events
	RettfunkDialogListener listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
			// There is no catch here, so a host without RettfunkDialogListener gets a plain
			// ClassCastException.
			listener = (RettfunkDialogListener) activity;
		
	}

	// Activity implements this interface
	public interface RettfunkDialogListener {
		public void onConfirmed(boolean accept);

		public void onCheckChanged(boolean checked);
	}

	private Activity activity;
	private boolean rettfunkChecked = false;
	private AlertDialog.Builder dialogBuilder;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Get the layout inflater
		LayoutInflater inflater = activity.getLayoutInflater();
		dialogBuilder = new AlertDialog.Builder(getActivity());

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		View dview = inflater.inflate(R.layout.hadialog,
				null);
		dialogBuilder.setView(dview);

		Button okbutton = (Button) dview.findViewById(R.id.posBut);
		String s = getResources().getString(R.string.rettfunk);
		okbutton.setText(getResources().getString(R.string.ok));
		TextView titleView = (TextView) dview
				.findViewById(R.id.dialogtitle);
		titleView.setText(s);

		CheckBox checkBox = (CheckBox) dview
				.findViewById(R.id.checkBox);
		
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				// The listener hears each toggle at once, before OK is pressed.
				if (isChecked) {
					listener.onCheckChanged(true);
					rettfunkChecked = true;
				} else {
					listener.onCheckChanged(false);
					rettfunkChecked = false;
				}

				
			}
		});

		okbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Send the positive button event back to the host

				listener.onConfirmed(rettfunkChecked);

				// onConfirmed has always run before the dialog closes.
				RettfunkDialog.this.getDialog().dismiss();

			}
		});
		return dialogBuilder.create();
	}
}
