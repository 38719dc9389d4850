/*
 * Lists forest owners from a cursor, each row showing number and name, phone and place, with edit,
 * delete and confirm buttons whose clicks report the row's _id to the hosting activity through
 * OwnerActionListener. The row marked as the device user is drawn red without edit or delete, and
 * the readOnly flag chosen at construction switches between confirm-only rows and editable rows.
 */
package de.prirarex.fbgeichstaett;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

public class OwnerListAdapter extends CursorAdapter {

	private boolean readOnly = false;
	private Context context;
	private LayoutInflater inflater;
	private OwnerActionListener listener;
	private Cursor cursor;

	/**
	 * The activity must implement OwnerActionListener or the cast throws ClassCastException; views
	 * are inflated with the application context.
	 */
	public OwnerListAdapter(Activity activity, Cursor cursor, boolean readOnly) {
		super(activity.getApplicationContext(), cursor);
		this.readOnly = readOnly;
		context = activity.getApplicationContext();
		this.cursor = cursor;
		inflater = LayoutInflater.from(context);
		listener = (OwnerActionListener) activity;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		// Values come from the cursor kept at construction; CursorAdapter moves its cursor to the
		// row before bindView, so this reads the bound row while both are the same object. The id
		// is captured final so each button keeps reporting its own row.
		final long id = this.cursor
				.getLong(this.cursor.getColumnIndex("_id"));
		
		final TextView textView1 = (TextView) view.findViewById(R.id.text1);
		final TextView textView2 = (TextView) view.findViewById(R.id.text2);
		final TextView textView3 = (TextView) view.findViewById(R.id.text3);
		// Recycled rows may still be red, so all three texts are reset to black first.
		textView1.setTextColor(context.getResources().getColor(R.color.Black));
		textView2.setTextColor(context.getResources().getColor(R.color.Black));
		textView3.setTextColor(context.getResources().getColor(R.color.Black));
		
		String waldbesitzer = "Ich: ";
		boolean isDbUser = true;
		// Only a non-null WB_bin_ich without "1" clears the user mark: "0" gives no prefix, while
		// null or "1" keeps "Ich: ".
		if (this.cursor.getString(this.cursor
				.getColumnIndex("WB_bin_ich")) != null
				&& !this.cursor
						.getString(
								this.cursor
										.getColumnIndex("WB_bin_ich"))
						.contains("1")) {
			isDbUser = false;
			waldbesitzer = "";
		}

		if (this.cursor.getString(this.cursor
				.getColumnIndex("WbNr"))!= null) {
		// For WB_bin_ich "1", WbNr "17" and Name "N" the text is "Ich: 17 N"; without WbNr the
		// number and its space are left out.
		waldbesitzer += this.cursor.getString(this.cursor
				.getColumnIndex("WbNr"))+" ";
		}
		waldbesitzer += this.cursor.getString(this.cursor
				.getColumnIndex("Name"));
		
		textView1.setText(waldbesitzer);
		textView2.setText(this.cursor.getString(this.cursor
				.getColumnIndex("Telefon1")));
		textView3.setText(this.cursor.getString(this.cursor
				.getColumnIndex("Ort")));

		ImageButton loeschknopf = (ImageButton) view
				.findViewById(R.id.loeschdasdblist);

		loeschknopf.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				listener.onDelete(id);
			}
		});

		
		ImageButton editknopf = (ImageButton) view
				.findViewById(R.id.editindblist);
		
		

		editknopf.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onEdit(id);

			}
		});

		ImageButton confirmButton = (ImageButton) view
				.findViewById(R.id.confinList);
	
		confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onConfirm(id);
			}
		});

		Resources res = context.getResources();
		// Ich-Besitzer anders anzeigen
		if (isDbUser) {
			textView1.setTextColor(res.getColor(R.color.Red));
			editknopf.setVisibility(View.INVISIBLE);
			loeschknopf.setVisibility(View.INVISIBLE);
		} else {
			textView1.setTextColor(res.getColor(R.color.Black));
			editknopf.setVisibility(View.VISIBLE);
			loeschknopf.setVisibility(View.VISIBLE);
		}
		
		// Checked after the user mark, so readOnly hides edit and delete on every row; confirm is
		// hidden whenever readOnly is false.
		if(readOnly){
			editknopf.setVisibility(View.INVISIBLE);
			loeschknopf.setVisibility(View.INVISIBLE);
		} else {
			confirmButton.setVisibility(View.INVISIBLE);
		}
		
		

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.wbint_liste, null);
	}

	public interface OwnerActionListener {
		public void onEdit(long id);

		public void onDelete(long id);

		public void onConfirm(long id);
	}
}
