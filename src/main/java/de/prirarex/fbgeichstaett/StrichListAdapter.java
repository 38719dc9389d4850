/*
 * Shows one row per diameter key 13 to 65, with the key on a button and its stored value decoded
 * from a StrichCodec string. Clicking a key button reports position, key and value through
 * SelectionListener.onEdited, a long click on the value reports position and key through
 * onSelected, and selected marks one row with a visible highlight button.
 */
package de.prirarex.fbgeichstaett;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

public class StrichListAdapter extends BaseAdapter {
    private SelectionListener listener;
    private final LayoutInflater inflater;
    private String[] labels;
    private String[] values;
    private int selected = -1;

    private Activity activity;

    /**
     * values has 53 entries because decode fills missing keys with "0"; the cast throws
     * ClassCastException unless the activity implements SelectionListener.
     */
    public StrichListAdapter(Context context, String encodedValues, Activity activity) {
        inflater = LayoutInflater.from(context);
        StrichCodec coder = new StrichCodec();
        this.labels = coder.diameterKeys();
        this.values = coder.decode(encodedValues);
        this.activity = activity;
        listener = (SelectionListener) activity;
    }

    /**
     * Only stores the position, with -1 meaning none; the highlight changes only when rows are
     * redrawn.
     */
    public void setSelected(int selected) {
        this.selected = selected;
    }


    @Override
    public int getCount() {
        return values.length;
    }

    @Override
    public Object getItem(int position) {
        return values[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class StrichViewHolder {
        TextView label;
        Button diameterButton;
        Button highlightButton;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        StrichViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.strich_liste, parent, false);
            holder = new StrichViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.anzanz);
            holder.diameterButton = (Button) convertView.findViewById(R.id.durchmbutton);
            holder.highlightButton = (Button) convertView.findViewById(R.id.highlightB);
            convertView.setTag(holder);
        } else {
            holder = (StrichViewHolder) convertView.getTag();
        }

        // Hiding first resets a recycled row that was highlighted for another position.
        holder.highlightButton.setVisibility(View.INVISIBLE);
        if (selected == position) {
            holder.highlightButton.setVisibility(View.VISIBLE);
        }
        holder.highlightButton.setText(labels[position]);

        holder.diameterButton.setText(labels[position]);
        // The listener captures the final position, so key and value come from the arrays for the
        // row this view currently shows.
        holder.diameterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                listener.onEdited(position, labels[position], values[position]);
            }
        });

        holder.label.setText(values[position]);
        // Returning true consumes the long click, so the view does not go on to handle it as an
        // ordinary click.
        holder.label.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                listener.onSelected(position, labels[position]);
                return true;
            }
        });

        return convertView;
    }
}
