/*
 * Cursor adapter that lists surcharges. Each row's _id is used to reload the full Surcharge from
 * SurchargeRepository, and the row shows type plus description over formatSummary. The delete and
 * edit buttons call the host activity's ItemActionListener methods with that id.
 */
package de.prirarex.fbgeichstaett;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

public class SurchargeListAdapter extends CursorAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private ItemActionListener activity2;

    /**
     * The row whose id equals this value gets a light green background; it starts at 0.
     */
    private long selectedId;
    private SurchargeRepository repository;

    public SurchargeListAdapter(Context context, Cursor cursor,
                                Activity activity) {
        super(context, cursor);
        inflater = LayoutInflater.from(context);
        repository = new SurchargeRepository(context);
        this.activity = activity;


    }

    @Override
    public void bindView(View v, Context mContext, final Cursor c) {
        // The hosting activity must implement ItemActionListener or this cast throws
        // ClassCastException.
        activity2 = (ItemActionListener) activity;
        final long id = c.getLong(c
                .getColumnIndex(BaseColumns._ID));
        // Costs one extra query per bound row on top of the adapter's own cursor.
        Surcharge surcharge = repository.getSurcharge(id);
        if (selectedId == id) {
            v.setBackgroundColor(mContext.getResources().getColor(R.color.LightGreen));
        }
        TextView summaryView = (TextView) v.findViewById(R.id.text3);
        TextView titleView = (TextView) v.findViewById(R.id.text1);
        ImageButton deleteButton = (ImageButton) v.findViewById(R.id.loeschdaslist);
        // A new listener is set on every bind, so a recycled view always acts on the id of the row
        // it currently shows.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity2.onItemDelete(id);
            }
        });
        ImageButton editButton = (ImageButton) v.findViewById(R.id.editinlist);

        editButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity2.onItemOpen(id);
            }
        });
        // Null fields show as "null" because of string concatenation.
        titleView.setText(surcharge.getType() + " " + surcharge.getDescription());
        summaryView.setText(surcharge.formatSummary());
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        return inflater.inflate(R.layout.act_liste2, null);

    }


}
