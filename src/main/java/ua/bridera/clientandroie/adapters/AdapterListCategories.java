/*
 * Lists categories from a cursor. newView inflates a row and caches its text and image views in a
 * ViewHolder. bindView sets the name, an icon keyed by the _id column and an alternating
 * background. The ids -2 and -1 get their own icons, and every other id shares one default.
 */
package ua.bridera.clientandroie.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ua.bridera.clientandroie.R;

public class AdapterListCategories extends CursorAdapter {

	public AdapterListCategories(Context context) {
		super(context, null, true);
	}

	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.list_item_categories, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.txtCategories = (TextView) v.findViewById(R.id.txt_category);
		holder.img = (ImageView) v.findViewById(R.id.img);
		v.setTag(holder);
		return v;
	}

	public void bindView(View v, Context context, Cursor cur) {
		ViewHolder holder = (ViewHolder) v.getTag();
		if (cur != null) {
			holder.txtCategories.setText(cur.getString(cur
					.getColumnIndex("name")));
			switch (cur.getInt(cur.getColumnIndex("_id"))) {
			case -2:
				holder.img.setImageResource(R.drawable.ic_commission);
				break;
			case -1:
				holder.img.setImageResource(R.drawable.ic_bookmark_bright);
				break;
			default:
				holder.img.setImageResource(R.drawable.ic_commission_true);
				break;
			}
			// Parity of the cursor position alternates the two selectors, with row 0 taking the
			// first.
			v.setBackgroundResource((cur.getPosition() % 2 == 0) ? R.drawable.selector_list1
					: R.drawable.selector_list2);
		}
	}

	private class ViewHolder {
		TextView txtCategories;
		ImageView img;
	}

}
