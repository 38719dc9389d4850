/*
 * Binds rows of a pile cursor into list items that show the number and species, the assortment,
 * and a line with volume, unit and pieces. The number is red when the row's Polter_versand
 * contains "neu" and green otherwise. Column indexes are looked up once in the constructor, and
 * bindView reuses them for every row. Each item's three buttons forward the row's _id to the
 * activity.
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

/**
 * Lists Holzliste rows with their number, species, assortment, volume, unit and pieces. Its three
 * buttons pass the row _id to the activity, which must implement ItemActionListener.
 */
public class PolterListAdapter extends CursorAdapter {

    private LayoutInflater inflater;
    private ItemActionListener callback;
    /**
     * Compared with each row's _id in bindView; a matching row gets a light green background.
     */
    private long selectedId;
    private int baumartColumn;
    private int sortimentColumn;
    private int volumenColumn;
    private int volumeUnitColumn;
    private int stueckColumn;
    private int polterNrColumn;
    private Activity activity;


    /**
     * Indexes are cached from this first cursor, so any cursor bound later must have the same
     * column layout.
     */
    public PolterListAdapter(Context context, Cursor c, Activity a) {
        super(context, c);
        inflater= LayoutInflater.from(context);
        polterNrColumn  = c.getColumnIndex("Polternummer");
        baumartColumn  = c.getColumnIndex("Baumart");
        sortimentColumn = c.getColumnIndex("Sortiment");
        volumenColumn = c.getColumnIndex("Volumen");
        volumeUnitColumn = c.getColumnIndex("Volumeneinheit");
        stueckColumn = c.getColumnIndex("Stueck");
        activity= a;
    }

    /**
     * A null unit becomes "FM"; for example, volume "3.2" with no unit shows "3.2 FM".
     */
    private String unitOrFm (String x) {
        if(x==null) x="FM";
        return(x);
    }
    /**
     * Substitutes "0" for a null volume or piece count.
     */
    private String valueOrZero (String x) {
        if(x==null) x="0";
        return(x);
    }


    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The cast runs on every bind and throws ClassCastException if the activity does not
        // implement ItemActionListener.
        callback = (ItemActionListener) activity;

        String polternummerString ;
        String volumenString;
        String stueckString ;
        String baumartString ;
        String sortimentString;

        // Final so that the click listeners below capture this row's id and not the cursor's later
        // position.
        final long id= cursor.getLong(cursor.getColumnIndex("_id"));

        if (selectedId==id) {
            view.setBackgroundColor(context.getResources().getColor(R.color.LightGreen));
        }


        // Null, or any text without "neu", leaves the row green.
        boolean neu = false;
        if (cursor.getString(cursor.getColumnIndex("Polter_versand")) != null) {
            if (cursor.getString(cursor.getColumnIndex("Polter_versand")).contains("neu") ) neu = true;
        }
        // A null assortment or species becomes a single space, so the views never show "null" for
        // them.
        sortimentString = " ";
        if (cursor.getString(sortimentColumn) != null) {
            sortimentString =  cursor.getString(sortimentColumn);
        }
        baumartString = " ";
        if (cursor.getString(baumartColumn) != null) {
            baumartString = cursor.getString(baumartColumn);
        }

        // The pile number has no null check; for example, number "17" with a null species gives
        // "17   ".
        polternummerString = cursor.getString(polterNrColumn) + " " + baumartString + " ";

        // Example: Volumen "3.2", a null unit and a null Stueck give "3.2 FM 0 Stk".
        volumenString = valueOrZero(cursor.getString(volumenColumn)) + " " +
                unitOrFm(cursor.getString(volumeUnitColumn)) + " " + valueOrZero(cursor.getString(stueckColumn)) +
                " Stk";

        TextView volume = (TextView) view.findViewById(R.id.text3);
        TextView sort = (TextView) view.findViewById(R.id.textsort);
        TextView poltnummer = (TextView) view.findViewById(R.id.text1);

        ImageButton einzelstammbutton = (ImageButton) view.findViewById(R.id.down);
        // Listeners are set on every bind because a recycled view may have belonged to another
        // row.
        einzelstammbutton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                callback.onItemShow(id);
            }
        });

        ImageButton deletebutton = (ImageButton) view.findViewById(R.id.loeschdasdblist);
        deletebutton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                callback.onItemDelete(id);
            }
        });

        ImageButton editbutton = (ImageButton) view.findViewById(R.id.editindblist);
        editbutton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                callback.onItemOpen(id);
            }
        });

        poltnummer.setText(polternummerString);
        sort.setText(sortimentString);
        volume.setText(volumenString);
        if (neu) {
            poltnummer.setTextColor(context.getResources().getColor(R.color.Red));
        } else {
            poltnummer.setTextColor(context.getResources().getColor(R.color.Green));
        }

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent, so the root layout parameters from the XML are not applied by
        // the list.
        return inflater.inflate(R.layout.db_liste, null);
    }
}
