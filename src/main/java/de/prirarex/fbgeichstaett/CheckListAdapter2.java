/*
 * Shows a list of ListEntry items as rows of a text and a checkbox, reusing row views through a
 * holder kept in each view's tag. getView fills the checkbox from isLizensiert and the text from
 * toString, reading the list passed to the constructor on every call.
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

import java.util.ArrayList;

public class CheckListAdapter2 extends BaseAdapter {
	static class ViewHolder {
		TextView text;
		CheckBox checkBox;
	}

	private ArrayList<ListEntry> items;

	private final LayoutInflater inflater;

	private Activity activity;

	public CheckListAdapter2(Context context, ArrayList<ListEntry> items,
			Activity activity) {
		this.inflater = LayoutInflater.from(context);

		this.items = items;

		this.activity = activity;
		// The constructor needs the activity to implement
		// ListChoiceDialogFragment.ListChoiceListener, or this cast throws ClassCastException.
		ListChoiceDialogFragment.ListChoiceListener listener = (ListChoiceDialogFragment.ListChoiceListener) activity;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.dialog_listview,
					parent, false);
			holder = new ViewHolder();

			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both branches are needed because a recycled row keeps the check state of the entry it
		// showed before.
		if (items.get(position).isLizensiert()) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}

		holder.text.setText(items.get(position).toString());
		return convertView;
	}
}
