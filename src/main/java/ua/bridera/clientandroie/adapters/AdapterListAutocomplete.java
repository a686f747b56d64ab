/*
 * Binds each autocomplete row from a cursor that must have the columns name and value. newView
 * inflates the row once and keeps its views in a holder, and bindView fills them on every reuse. A
 * value equal to its name is hidden, so that case shows only one line.
 */
package ua.bridera.clientandroie.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ua.bridera.clientandroie.R;

/**
 * Cursor adapter for the autocomplete values (DialogAutocomplete): the name and the value it puts
 * into the field.
 */
public class AdapterListAutocomplete extends CursorAdapter {

	public AdapterListAutocomplete(Context context) {
		// Starts with no cursor; rows appear once the caller swaps one in.
		super(context, null, true);
	}

	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.list_item_autocomplete, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.txtName = (TextView) v.findViewById(R.id.txt_name);
		holder.txtComment = (TextView) v.findViewById(R.id.txt_comment);
		v.setTag(holder);
		return v;
	}

	public void bindView(View v, Context context, Cursor cur) {
		// The holder set in newView spares a findViewById on each rebind of a recycled row.
		ViewHolder holder = (ViewHolder) v.getTag();
		if (cur != null) {
			String name = cur.getString(cur.getColumnIndex("name"));
			String value = cur.getString(cur.getColumnIndex("value"));
			holder.txtName.setText(name);
			// The value is shown only when it differs from the name.
			if (value != null && !value.equals(name)) {
				holder.txtComment.setVisibility(View.VISIBLE);
				holder.txtComment.setText(value);
			} else {
				holder.txtComment.setVisibility(View.GONE);
			}
			// Rows alternate backgrounds: even positions use selector_list1, odd positions use
			// selector_list2 (rows 0, 2, 4 against 1, 3).
			v.setBackgroundResource((cur.getPosition() % 2 == 0) ? R.drawable.selector_list1
					: R.drawable.selector_list2);
		}
	}

	private class ViewHolder {
		TextView txtName;
		TextView txtComment;
	}

}
