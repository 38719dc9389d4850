/*
 * Shows a fixed array of strings as rows with a checkbox, where at most one row, the one at the
 * selected position, is checked. The selection starts at -1, so no row is checked until
 * setSelection is called, and getView then derives every checkbox from that single index.
 */
package de.prirarex.fbgeichstaett;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

public class CheckListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private String[] items;
    private int selected;

    public CheckListAdapter(Context context, String[] items, Activity activity) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        // the activity must implement the listener
        ListChoiceDialogFragment.ListChoiceListener listener = (ListChoiceDialogFragment.ListChoiceListener) activity;
        this.selected = -1;
    }

    /**
     * Only stores the index; rows already drawn keep their old checkbox until the list redraws
     * them, for example after notifyDataSetChanged.
     */
    public void setSelection(int item){
        selected = item;
    }


    @Override
    public int getCount(){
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

    static class ViewHolder {
        TextView label;
        CheckBox checkBox;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if(convertView == null) {
            convertView = inflater.inflate(R.layout.dialog_listview, parent, false);
            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.text);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set the checkbox, because a recycled row may still show the check of the
        // position it displayed before.
        if(selected == position) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        holder.label.setText(items[position]);

        return convertView;
    }
}
