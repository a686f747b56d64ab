/*
 * Binds each notification row from the columns title, date_post and is_new. The views are cached
 * in a holder, and rows alternate backgrounds by position.
 */
package ua.bridera.clientandroie.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ua.bridera.clientandroie.R;

/**
 * Cursor adapter for the notifications list (FrNotifications): title and date. An unread
 * notification (is_new "true") has a bold title.
 */
public class AdapterListNotifications extends CursorAdapter {

	public AdapterListNotifications(Context context) {
		super(context, null, true);
	}

	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.list_item_notifications, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.txtName = (TextView) v.findViewById(R.id.txt_name);
		holder.txtDate = (TextView) v.findViewById(R.id.txt_date);
		v.setTag(holder);
		return v;
	}

	public void bindView(View v, Context context, Cursor cur) {
		ViewHolder holder = (ViewHolder) v.getTag();
		if (cur != null) {
			holder.txtName.setText(cur.getString(cur.getColumnIndex("title")));
			holder.txtDate.setText(cur.getString(cur.getColumnIndex("date_post")));
			// is_new is stored as text: only exactly "true" counts as unread, while null, "false"
			// or "TRUE" give a normal title.
			String isNew = cur.getString(cur.getColumnIndex("is_new"));
			// The typeface is set on every bind, because a recycled row would otherwise keep the
			// bold from an earlier unread item.
			holder.txtName.setTypeface(null, (isNew != null && isNew.equals("true")) ? Typeface.BOLD
					: Typeface.NORMAL);
			v.setBackgroundResource((cur.getPosition() % 2 == 0) ? R.drawable.selector_list1
					: R.drawable.selector_list2);
		}
	}

	private class ViewHolder {
		TextView txtName;
		TextView txtDate;
	}

}
