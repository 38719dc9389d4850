/*
 * Turns each cursor row of harvest data into one line of text with a delete button, and pressing
 * the button passes that row's _id to the hosting activity through IdCallback. The host activity
 * must implement IdCallback, since bindView casts it on every bind.
 */
package de.prirarex.fbgeichstaett;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

public class HarvestListAdapter extends CursorAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private IdCallback listener;
	private long currentId = -1;

	public HarvestListAdapter(Context context, Cursor c, Activity activity) {
		super(context, c);
		this.activity = activity;
		this.inflater = LayoutInflater.from(context);

	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		listener = (IdCallback) activity;

		String species = cursor.getString(cursor.getColumnIndex("Baumart"));
		String assortment = cursor.getString(cursor.getColumnIndex("Sortiment"));
		currentId = cursor.getLong(cursor.getColumnIndex("_id"));

		// Assortments containing "Papier" are shown in "rm" and any other in "fm"; Sortiment must
		// not be null here.
		String qty = assortment.contains("Papier") ? "rm" : "fm";

		// For species "Fi", assortment "Papierholz" and HM_Menge_fm "12" the line ends in "Fi
		// Papierholz 12 rm".
		final String str = cursor.getString(cursor.getColumnIndex("HM_Monat"))
				+ " "
				+ cursor.getString(cursor.getColumnIndex("HM_Jahr"))
				+ " "
				+ species
				+ " "
				+ assortment
				+ " "
				+ cursor.getString(cursor.getColumnIndex("HM_Menge_fm"))
				+ " "
				+ qty;

		TextView textView = (TextView) view.findViewById(R.id.text1);

		ImageButton loeschknopf = (ImageButton) view.findViewById(R.id.loesch);

		loeschknopf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onIdChosen(currentId);

			}
		});

		final long nr = cursor.getLong(cursor.getColumnIndex("_id"));

		// This listener replaces the one set above, so a click reports nr, the _id captured for
		// this row, rather than currentId, which each bind overwrites.
		loeschknopf.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v2) {

				listener.onIdChosen(nr);

			}

		});


		textView.setText(str);

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		

		return inflater.inflate(R.layout.check_liste, null);
	}
}
