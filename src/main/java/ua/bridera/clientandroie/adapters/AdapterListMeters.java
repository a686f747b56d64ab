/*
 * Renders each meter row from the columns name, old_value, current_value, difference, unit, tariff
 * and amount. Empty or null parts are left out of the text, so a meter not yet filled in still
 * shows its name, its old reading and its tariff. The amount is split into whole and fraction
 * views, as in the other money rows.
 */
package ua.bridera.clientandroie.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

import ua.bridera.clientandroie.R;

/**
 * Cursor adapter for the meters of a product being paid (ActPayment1InsertCommunal): name,
 * readings, consumption with unit and tariff, amount. The list is sized from its measured rows.
 */
public class AdapterListMeters extends CursorAdapter {

	public AdapterListMeters(Context context) {
		super(context, null, true);
	}

	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.list_item_meters, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.txtName = (TextView) v.findViewById(R.id.txt_name);
		holder.txtComment = (TextView) v.findViewById(R.id.txt_comment);
		holder.txtDifference = (TextView) v.findViewById(R.id.txt_difference);
		holder.txtSumm = (TextView) v.findViewById(R.id.txt_summ);
		holder.txtPenny = (TextView) v.findViewById(R.id.txt_penny);
		v.setTag(holder);
		return v;
	}

	public void bindView(View v, Context context, Cursor cur) {
		ViewHolder holder = (ViewHolder) v.getTag();
		if (cur != null) {
			holder.txtName.setText(cur.getString(cur.getColumnIndex("name")));

			// A meter not yet filled in has no current value, difference or amount.
			String oldValue = cur.getString(cur.getColumnIndex("old_value"));
			String currentValue = cur.getString(cur.getColumnIndex("current_value"));
			// With old 120 and current 135 the line reads "Показания: 120 → 135"; with the current
			// value empty it reads "Показания: 120".
			holder.txtComment.setText("Показания: " + (oldValue == null ? "" : oldValue)
					+ (currentValue == null || currentValue.equals("") ? "" : " → " + currentValue));

			String difference = cur.getString(cur.getColumnIndex("difference"));
			String unit = cur.getString(cur.getColumnIndex("unit"));
			String tariff = cur.getString(cur.getColumnIndex("tariff"));
			// A difference of 15 with unit м³ and tariff 1.68 gives "Расход: 15 м³, тариф: 1.68";
			// with no difference it gives only "тариф: 1.68".
			holder.txtDifference.setText(
					(difference == null || difference.equals("") ? "" : "Расход: " + difference
							+ (unit == null ? "" : " " + unit) + ", ")
					+ "тариф: " + (tariff == null ? "" : tariff));

			// Locale.US makes the separator a dot, which the split below needs: 123.4 becomes
			// "123.40", shown as "123" and ".40"; -5.5 becomes "-5" and ".50".
			String amount = String.format(Locale.US, "%.2f",
					cur.getFloat(cur.getColumnIndex("amount")));
			holder.txtSumm.setText(amount.substring(0, amount.indexOf(".")));
			holder.txtPenny.setText(amount.substring(amount.indexOf("."), amount.length()));

			v.setBackgroundResource((cur.getPosition() % 2 == 0) ? R.drawable.selector_list1
					: R.drawable.selector_list2);
		}
	}

	private class ViewHolder {
		TextView txtName;
		TextView txtComment;
		TextView txtDifference;
		TextView txtSumm;
		TextView txtPenny;
	}

}
