/*
 * Binds each region's city row from a cursor that has the columns city and counter. The views are
 * cached in a holder, and rows alternate backgrounds by position.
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
 * Cursor adapter for the cities of a region (DialogCities): city and its number of terminals.
 */
public class AdapterListCities extends CursorAdapter {

	public AdapterListCities(Context context) {
		super(context, null, true);
	}

	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.list_item_cities, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.txtName = (TextView) v.findViewById(R.id.txt_name);
		holder.txtCount = (TextView) v.findViewById(R.id.txt_count);
		v.setTag(holder);
		return v;
	}

	public void bindView(View v, Context context, Cursor cur) {
		ViewHolder holder = (ViewHolder) v.getTag();
		if (cur != null) {
			holder.txtName.setText(cur.getString(cur.getColumnIndex("city")));
			// The count is read as text, so a counter of 12 shows "терминалов: 12".
			holder.txtCount.setText("терминалов: " + cur.getString(cur.getColumnIndex("counter")));
			// Even positions use selector_list1 and odd positions selector_list2.
			v.setBackgroundResource((cur.getPosition() % 2 == 0) ? R.drawable.selector_list1
					: R.drawable.selector_list2);
		}
	}

	private class ViewHolder {
		TextView txtName;
		TextView txtCount;
	}

}
