/*
 * Cursor adapter that shows each storage location row from dialog_listview as a checkbox next to
 * its name. The checkbox reflects the row's "ausgewaehlt" column. The cursor must provide the
 * Lagerorte, _id and ausgewaehlt columns.
 */
package de.prirarex.fbgeichstaett;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class StorageLocationAdapter extends CursorAdapter {
    private Activity activity;
    private LayoutInflater inflater;


    public StorageLocationAdapter(Context context, Cursor cursor,Activity activity ) {
        super(context, cursor);
        this.activity = activity;
        inflater = LayoutInflater.from(context);


    }

    @Override
    public void bindView(View v, Context mContext, final Cursor c) {

        String name = c.getString(c.getColumnIndex("Lagerorte"));
        final long id = c.getLong(c
                .getColumnIndex("_id"));
        String ausgewaehlt = c.getString(c
                .getColumnIndex("ausgewaehlt"));
        CheckBox checkBox = (CheckBox) v.findViewById(R.id.check);
        // Any value containing "1" counts as selected, e.g. "1" or "10"; the column must not be
        // null here.
        if (ausgewaehlt.contains("1")) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        TextView nameView = (TextView) v.findViewById(R.id.text);
        nameView.setText(name);

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Views are inflated without a parent, and bindView fills them for each row.
        return inflater.inflate(R.layout.dialog_listview, null);
    }



}
