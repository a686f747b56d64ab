/*
 * Turns each row of a templates cursor into a list item. newView inflates the row once and stores
 * its views in a ViewHolder tag. bindView is called for fresh and recycled rows alike and reuses
 * that holder. It reads the name, notify, next_notify_date, amount and icon columns by name, so
 * every one of them must exist in the cursor.
 */
package ua.bridera.clientandroie.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Locale;

import ua.bridera.clientandroie.R;

/**
 * Cursor adapter for the templates list (FrTemplates): logo, name, the next reminder date of a
 * template with notify "true", and the amount.
 */
public class AdapterListTemplates extends CursorAdapter {

	public AdapterListTemplates(Context context) {
		super(context, null, true);
	}

	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.list_item_templates, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.txtName = (TextView) v.findViewById(R.id.txt_name);
		holder.txtComment = (TextView) v.findViewById(R.id.txt_comment);
		holder.txtSumm = (TextView) v.findViewById(R.id.txt_summ);
		holder.txtPenny = (TextView) v.findViewById(R.id.txt_penny);
		holder.imgLogo = (ImageView) v.findViewById(R.id.img_logo);
		v.setTag(holder);
		return v;
	}

	public void bindView(View v, Context context, Cursor cur) {
		ViewHolder holder = (ViewHolder) v.getTag();
		if (cur != null) {
			holder.txtName.setText(cur.getString(cur.getColumnIndex("name")));

			String notify = cur.getString(cur.getColumnIndex("notify"));
			// Only the exact text "true" shows the reminder; any other value or null hides the
			// line. Hiding is needed because a recycled row may still show the previous template's
			// reminder.
			if (notify != null && notify.equals("true")) {
				holder.txtComment.setVisibility(View.VISIBLE);
				holder.txtComment.setText("Напоминание: "
						+ cur.getString(cur.getColumnIndex("next_notify_date")));
			} else {
				holder.txtComment.setVisibility(View.GONE);
			}

			// The amount is stored as text; an empty one reads as 0.
			String amount = String.format(Locale.US, "%.2f",
					cur.getFloat(cur.getColumnIndex("amount")));
			// Locale.US keeps the decimal point as ".", which indexOf relies on: 1234.5 becomes
			// "1234.50", shown as "1234" and ".50".
			holder.txtSumm.setText(amount.substring(0, amount.indexOf(".")));
			holder.txtPenny.setText(amount.substring(amount.indexOf("."), amount.length()));

			// The logo is a PNG named by the icon column in the app's images folder; when that
			// file is absent the placeholder is shown instead.
			File imgFile = new File("/data/data/ua.bridera.clientandroie/images/"
					+ cur.getString(cur.getColumnIndex("icon")) + ".png");
			if (imgFile.exists()) {
				holder.imgLogo.setImageBitmap(BitmapFactory.decodeFile(imgFile.getAbsolutePath()));
			} else {
				holder.imgLogo.setImageResource(R.drawable.ic_logo_empty);
			}

			v.setBackgroundResource((cur.getPosition() % 2 == 0) ? R.drawable.selector_list1
					: R.drawable.selector_list2);
		}
	}

	private class ViewHolder {
		TextView txtName;
		TextView txtComment;
		TextView txtSumm;
		TextView txtPenny;
		ImageView imgLogo;
	}

}
