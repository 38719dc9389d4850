/*
 * Shows an array of StammRecord items as list rows with a number and species title, a class,
 * quality and volume subtitle, and a length and diameter line. For each row, getView looks up the
 * record's stored id through EinzelstammRepository and wires the edit and delete buttons to report
 * that id to the hosting activity, which must implement ItemActionListener. Row views are recycled
 * through a ViewHolder kept in the view's tag, so findViewById runs only when a row is first
 * inflated.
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

public class HolzListAdapter extends BaseAdapter {

        private final LayoutInflater inflater;
        /**
         * Positions index straight into this array; the database id of an item is looked up
         * separately in getView.
         */
        private StammRecord[] items;
        private ItemActionListener callback;
        private EinzelstammRepository stammRepository;
        private Activity activity;

        public HolzListAdapter(Context context, StammRecord[] items, Activity activity) {
            inflater = LayoutInflater.from(context);
            this.items = items;
            stammRepository = new EinzelstammRepository(context);
            this.activity = activity;
            this.callback = (ItemActionListener) activity;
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
            // The position serves as the id; database ids are resolved per row in getView.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final StammRecord item = items[position];
            // One repository lookup per getView call, that is each time a row comes into view; the
            // id is final so both button listeners report the record they were bound with.
            final long id = stammRepository.findStammId(item);

            ViewHolder holder;
            if (convertView == null) {
                // Inflated against the parent without attaching, so the layout parameters of
                // act_liste's root are kept.
                convertView = inflater.inflate(R.layout.act_liste, parent, false);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.text1);
                holder.subtitleView = (TextView) convertView.findViewById(R.id.text22);
                holder.detailView = (TextView) convertView.findViewById(R.id.text3);
                holder.editButton = (ImageButton) convertView.findViewById(R.id.editinlist);
                holder.deleteButton = (ImageButton) convertView.findViewById(R.id.loeschdaslist);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String detailText = "Länge " + item.getLaenge() + " m Ø " + item.getDurchmesser() + " cm ";
            String slText = item.getStammnummer() + " " + item.getBaumart();
            // Every D is removed from the Stärkeklasse, so a value D2a is shown as 2a, followed by
            // Güte and the estimated volume in fm.
            String titleText = item.getStaerkeklasse().replace("D", "") + "  " + item.getGuete()
                    + "   " + item.getVolumenEst() + " fm";
            // When KlSt is set, the title switches from Stammnummer plus species to KlSt, Güte and
            // species.
            if(item.getKlSt() != null) slText = item.getKlSt() + " "+ item.getGuete()+": " + item.getBaumart();

            // Listeners are set on every bind, replacing those left from the recycled view's
            // earlier position.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onItemDelete(id);
                }

            });
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onItemOpen(id);
                }
            });
            // slText goes to titleView and titleText to subtitleView.
            holder.titleView.setText(slText);
            holder.subtitleView.setText(titleText);
            holder.detailView.setText(detailText);

            return convertView;
        }

        /**
         * Holds a row's child views so a recycled row skips the findViewById lookups.
         */
        static class ViewHolder {
            TextView titleView;
            TextView subtitleView;
            TextView detailView;
            ImageButton editButton;
            ImageButton deleteButton;
        }

    }
