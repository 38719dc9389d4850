/*
 * Displays an array of Partie number strings, one row each with edit, delete and move-down
 * buttons. The buttons report the row's position rather than a database id to the hosting
 * activity, which must implement PartieActionListener, so the activity resolves that position
 * against the same array it passed in. Entries containing -- are labelled ohne Partienr.
 */
package de.prirarex.fbgeichstaett;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

// Der Adapter für die Partienliste
public class PartienNumberAdapter extends BaseAdapter {
    private PartieActionListener callback ;

    /**
     * The positions passed to the listener index into this array.
     */
    private String[] items;

    private Activity activity;
    private final LayoutInflater inflater;



    //constructor
    public PartienNumberAdapter(Context context, String[] items, Activity activity) {
        this.items = items;
        this.activity = activity;
        inflater = LayoutInflater.from(context);
        callback = (PartieActionListener) activity;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Views are reused when given, so the detail text, all three listeners and the number
            // text are reset below on every call.
            convertView = inflater.inflate(R.layout.db_liste, null);
        }

        TextView numberView = (TextView) convertView.findViewById(R.id.text1);
        TextView detailView = (TextView) convertView.findViewById(R.id.text3);
        // The detail line is cleared every time because this list shows only the number.
        detailView.setText("");

        ImageButton deleteButton = (ImageButton) convertView.findViewById(R.id.loeschdasdblist);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is final and captured, so each listener reports the row from the view's
                // latest bind.
                callback.onDelete(position);
            }
        });

        ImageButton editButton = (ImageButton) convertView.findViewById(R.id.editindblist);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onEdit(position);
            }
        });

        ImageButton moveButton = (ImageButton) convertView.findViewById(R.id.down);
        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onMoveDown(position);
            }

        });

        numberView.setText(items[position]);
        // Any entry containing --, such as the default from getPartienNumbersWithDefault, shows
        // ohne Partienr instead of its raw value.
        if(items[position].contains("--")) {
            numberView.setText("ohne Partienr");
        }

        return convertView;
    }


    /**
     * All three callbacks receive the list position, not a database id.
     */
    public interface PartieActionListener {

        void onEdit(int position);

        void onDelete(int position);

        void onMoveDown(int position);
    }


}
