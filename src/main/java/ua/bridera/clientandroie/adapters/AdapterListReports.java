/*
 * Binds the reports list by position. Row 0 gets fixed texts and the history icon without reading
 * the cursor, and every later row is a wallet row that reads its number column. Rows alternate
 * backgrounds.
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

/**
 * Cursor adapter for the reports list (FrReports). Row 0 of v_reports is the payment history,
 * which FrReports opens by position; every other row is a wallet's operations report.
 */
public class AdapterListReports extends CursorAdapter {

	public AdapterListReports(Context context) {
		super(context, null, true);
	}

	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.list_item_reports, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.txtName = (TextView) v.findViewById(R.id.txt_name);
		holder.txtComment = (TextView) v.findViewById(R.id.txt_comment);
		holder.imgType = (ImageView) v.findViewById(R.id.img_type);
		v.setTag(holder);
		return v;
	}

	public void bindView(View v, Context context, Cursor cur) {
		ViewHolder holder = (ViewHolder) v.getTag();
		if (cur != null) {
			// Position 0 ignores its cursor columns, so row 0 of v_reports only has to exist.
			if (cur.getPosition() == 0) {
				holder.imgType.setImageResource(R.drawable.ic_action_reports);
				holder.txtName.setText("История платежей");
				holder.txtComment.setText("Все платежи по месяцам");
			} else {
				holder.imgType.setImageResource(R.drawable.ic_instrument_wallet);
				holder.txtName.setText("Операции по кошельку");
				// A wallet number of 123 shows as "№ 123".
				holder.txtComment.setText("№ " + cur.getString(cur.getColumnIndex("number")));
			}
			v.setBackgroundResource((cur.getPosition() % 2 == 0) ? R.drawable.selector_list1
					: R.drawable.selector_list2);
		}
	}

	private class ViewHolder {
		TextView txtName;
		TextView txtComment;
		ImageView imgType;
	}

}
