package de.prirarex.fbgeichstaett;

import a.b.d.a.h;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows a fixed title and message from string resources with a single OK button. The host needs no
 * listener.
 */
public class InfoDialog extends h {

	private Activity activity;
	private AlertDialog.Builder dialogBuilder;

	@Override
	public void O(Activity activity) {
		super.O(activity);
		this.activity = activity;
		activity.getApplicationContext();

	}

	@Override
	public Dialog e1(Bundle savedInstanceState) {
		// Get the layout inflater
		LayoutInflater inflater = activity.getLayoutInflater();
		dialogBuilder = new AlertDialog.Builder(g());

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		View dview = inflater.inflate(R.layout.rpdialog,
				null);
		dialogBuilder.setView(dview);

		String title = x().getString(R.string.trineinr);

		String message = x().getString(R.string.rineinr);

		Button okbutton = (Button) dview.findViewById(R.id.posBut);
		okbutton.setText(x().getString(R.string.ok));
		TextView ptitle = (TextView) dview
				.findViewById(R.id.dialogtitle);

		ptitle.setText(title);
		TextView msg = (TextView) dview.findViewById(R.id.message1);
		msg.setText(message);


		okbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// OK only closes the dialog, and nothing is reported back.
				InfoDialog.this.d1().dismiss();

			}
		});
		return dialogBuilder.create();
	}

}
