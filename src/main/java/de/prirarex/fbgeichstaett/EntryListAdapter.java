/*
 * Lists tally entries for a given array of ids, loading every entry from a TallyRepository up
 * front in the constructor. entries and ids share their indexes, so each row's buttons report
 * ids[position] to the hosting activity through ItemActionListener rather than the row position.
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

public class EntryListAdapter extends BaseAdapter{
    private ItemActionListener listener;
    private TallyRepository store;
    private final LayoutInflater inflater;
    private long[] ids;
    private TallyEntry[] entries;

    private Activity activity;

    /**
     * Makes one loadEntry call per id, so construction time grows with the number of ids; the cast
     * of activity throws ClassCastException unless the activity implements ItemActionListener.
     */
    public EntryListAdapter(Context context, long[] ids, Activity activity) {
        store = new TallyRepository(context);
        inflater = LayoutInflater.from(context);
        this.ids = ids;

        entries = new TallyEntry[ids.length];
        for(int i = 0; i < entries.length; i++) {
            entries[i] = store.loadEntry(ids[i]);
        }

        this.activity = activity;
        listener = (ItemActionListener) activity;
    }

    @Override
    public int getCount(){
        return entries.length;
    }

    @Override
    public Object getItem(int position) {
        return entries[position];
    }

    /**
     * Returns the row position, not the stored id; the stored id reaches callers only through the
     * listener callbacks.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    static class EntryViewHolder {
        TextView title;
        TextView subtitle;
        ImageButton editButton;
        ImageButton moveButton;
        ImageButton deleteButton;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        EntryViewHolder holder;

        if(convertView == null) {
            convertView = inflater.inflate(R.layout.db_liste, parent, false);
            holder = new EntryViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.text1);
            holder.subtitle = (TextView) convertView.findViewById(R.id.textsort);
            holder.editButton = (ImageButton) convertView.findViewById(R.id.editindblist);
            holder.moveButton = (ImageButton) convertView.findViewById(R.id.down);
            holder.deleteButton =  (ImageButton) convertView.findViewById(R.id.loeschdasdblist);
            convertView.setTag(holder);
        } else {
            holder = (EntryViewHolder) convertView.getTag();
        }


        // The title joins species, quality and length with spaces and appends " m ", and the
        // subtitle shows the count followed by " St.  " and the total volume followed by "FM".
        holder.title.setText(entries[position].getSpecies() + " " +
        entries[position].getQuality() + " " +
        entries[position].getLength() + " m " );
        String volume = entries[position].getTotalVolume();

        holder.subtitle.setText(entries[position].count() + " St.  " + volume + "FM");

        // Listeners are reassigned on every call so that a recycled row reports the id of the
        // position it now shows, not the one it was built for.
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemShow(ids[position]);
            }
        });

        holder.moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemShow(ids[position]);
            }
        });



        // delegate callbacks to activity
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemDelete(ids[position]);
            }
        });

        return convertView;
    }

}
