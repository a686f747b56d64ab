/*
 * Shows one text per region row and alternates backgrounds. The fixed rows and the real regions
 * read the same column, so the cursor must supply regions_selected for every row.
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
 * Cursor adapter for the regions (DialogRegions). The cursor also holds the two fixed rows 0 and
 * 1 (all Ukraine, Kyiv) that the dialog answers by position, so every row shows regions_selected.
 */
public class AdapterListRegions extends CursorAdapter {

	public AdapterListRegions(Context context) {
		super(context, null, true);
	}

	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.list_item_regions, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.txtName = (TextView) v.findViewById(R.id.txt_name);
		v.setTag(holder);
		return v;
	}

	public void bindView(View v, Context context, Cursor cur) {
		ViewHolder holder = (ViewHolder) v.getTag();
		if (cur != null) {
			// Every row, the fixed ones included, reads regions_selected, so the query must fill
			// that column for rows 0 and 1 too.
			holder.txtName.setText(cur.getString(cur.getColumnIndex("regions_selected")));
			v.setBackgroundResource((cur.getPosition() % 2 == 0) ? R.drawable.selector_list1
					: R.drawable.selector_list2);
		}
	}

	private class ViewHolder {
		TextView txtName;
	}

}
