/*
 * Fills terminal rows from a cursor. newView inflates the row and caches its three TextViews in a
 * ViewHolder tag. bindView writes the adress, city and region, describtion and nomber columns into
 * them and stripes the row backgrounds.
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
 * Cursor adapter for the terminals list (FrTerminals): address, city with region, and the
 * terminal's name with its number.
 */
public class AdapterListTerminals extends CursorAdapter {

	public AdapterListTerminals(Context context) {
		// Starts with no cursor; rows appear only once a cursor is given to the adapter.
		super(context, null, true);
	}

	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.list_item_terminals, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.txtName = (TextView) v.findViewById(R.id.txt_name);
		holder.txtComment = (TextView) v.findViewById(R.id.txt_comment);
		holder.txtDescribtion = (TextView) v.findViewById(R.id.txt_describtion);
		v.setTag(holder);
		return v;
	}

	public void bindView(View v, Context context, Cursor cur) {
		ViewHolder holder = (ViewHolder) v.getTag();
		if (cur != null) {
			// Columns are looked up by name on every bind, so the cursor must carry adress, city,
			// region, describtion and nomber spelled exactly as here.
			holder.txtName.setText(cur.getString(cur.getColumnIndex("adress")));
			holder.txtComment.setText(cur.getString(cur.getColumnIndex("city")) + " ("
					+ cur.getString(cur.getColumnIndex("region")) + ")");
			holder.txtDescribtion.setText(cur.getString(cur.getColumnIndex("describtion"))
					+ ", № " + cur.getString(cur.getColumnIndex("nomber")));
			// Even positions get selector_list1 and odd ones selector_list2, which gives striped
			// rows.
			v.setBackgroundResource((cur.getPosition() % 2 == 0) ? R.drawable.selector_list1
					: R.drawable.selector_list2);
		}
	}

	private class ViewHolder {
		TextView txtName;
		TextView txtComment;
		TextView txtDescribtion;
	}

}
