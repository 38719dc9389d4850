/*
 * Binds each contact row of a cursor to an inflated list item that shows the full name, the first
 * phone number and the first e-mail, all in black. Every item gets an edit button that reports the
 * row's _id to the hosting activity through ContactEditListener, so the activity given to the
 * constructor must implement that interface or the cast fails with ClassCastException. The
 * activity's application context serves both the base adapter and the inflater.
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

// Liste der Kontakte mit Name, Telefon und E-Mail
public class ContactCursorAdapter extends CursorAdapter {

    /**
     * Same cursor object the base class moves to each row before it calls bindView, so reads from
     * this field see the row being bound.
     */
    private Cursor cursor;

    /**
     * The hosting activity, cast once at construction; it receives the _id of the row whose edit
     * button was tapped.
     */
    private ContactEditListener listener;

    private Context context;
    private LayoutInflater inflater;



    public ContactCursorAdapter(Activity a, Cursor c, boolean meldung) {
        super(a.getApplicationContext(), c);

        context = a.getApplicationContext();
        cursor = c;
        inflater = LayoutInflater.from(context);
        listener = (ContactEditListener) a;



    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // liest aus dem im Konstruktor übergebenen Cursor
        final long id = this.cursor.getLong(this.cursor.getColumnIndex("_id"));

        TextView tvName1 = (TextView) view.findViewById(R.id.text1);
        TextView tvTelefon2 = (TextView) view.findViewById(R.id.text2);
        TextView tvEmail3 = (TextView) view.findViewById(R.id.text3);

        tvName1.setTextColor(context.getResources().getColor(R.color.Black));
        tvTelefon2.setTextColor(context.getResources().getColor(R.color.Black));
        tvEmail3.setTextColor(context.getResources().getColor(R.color.Black));



        // The id is captured as a final local, so each button reports the row it was last bound
        // with; a recycled view gets its listener replaced on the next bind.
        ImageButton editButton = (ImageButton) view.findViewById(R.id.editindblist);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEdit(id);
            }
        });

        String vorname = this.cursor.getString(this.cursor.getColumnIndex("Vorname"));
        String nachname = this.cursor.getString(this.cursor.getColumnIndex("Name"));
        String tel = this.cursor.getString(this.cursor.getColumnIndex("Telefon1"));
        String email = this.cursor.getString(this.cursor.getColumnIndex("email1"));
        // A null column becomes an empty string, so the labels show blank instead of the word
        // null; a non-null column is read again and gives the same value.
        vorname = vorname != null ? this.cursor.getString(this.cursor.getColumnIndex("Vorname")) : "";
        nachname = nachname != null ? this.cursor.getString(this.cursor.getColumnIndex("Name")) : "";
        tel = tel != null ? this.cursor.getString(this.cursor.getColumnIndex("Telefon1")) : "";
        email = email != null ? this.cursor.getString(this.cursor.getColumnIndex("email1")) : "";


        // With Vorname null and Name Maier the text is " Maier", starting with a space.
        tvName1.setText(vorname + " " + nachname);
        tvTelefon2.setText(context.getResources().getString(R.string.wbtel1) + " "+ tel);

        tvEmail3.setText(context.getResources().getString(R.string.wbmail) + " " + email);


    }

    @Override
    public View newView(Context context, Cursor arg1, ViewGroup parent) {
        // Inflated without a parent, so the inflater applies no layout parameters from the parent;
        // bindView fills the view afterwards.
        View v = inflater.inflate(R.layout.vpint_liste, null);
        return v;

    }

    /**
     * Implemented by the activity passed to the constructor, which gets the contact's _id.
     */
    public interface ContactEditListener {

        void onEdit(long id);
    }







}
