/*
 * Shows one wallet operation per row. bindView reads date, payment_details, amount and status_id
 * from the cursor into the TextViews that newView cached in a ViewHolder tag. It splits the amount
 * into whole and fractional parts, and leaves the status display to
 * AdapterListPaymentHistory.setStatus, which the payment history list uses too.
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
 * Cursor adapter for a wallet's operations of one month (ActReportOperations): date, payment
 * details, amount and status.
 */
public class AdapterListWalletHistory extends CursorAdapter {

	public AdapterListWalletHistory(Context context) {
		super(context, null, true);
	}

	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.list_item_wallet_history, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.txtDate = (TextView) v.findViewById(R.id.txt_date);
		holder.txtName = (TextView) v.findViewById(R.id.txt_name);
		holder.txtSumm = (TextView) v.findViewById(R.id.txt_summ);
		holder.txtPenny = (TextView) v.findViewById(R.id.txt_penny);
		holder.txtStatus = (TextView) v.findViewById(R.id.txt_status);
		v.setTag(holder);
		return v;
	}

	public void bindView(View v, Context context, Cursor cur) {
		ViewHolder holder = (ViewHolder) v.getTag();
		if (cur != null) {
			holder.txtDate.setText(cur.getString(cur.getColumnIndex("date")));
			holder.txtName.setText(cur.getString(cur.getColumnIndex("payment_details")));

			// Formatted with Locale.US so the separator is always "."; for example -3.456 gives
			// "-3.46", shown as "-3" and ".46".
			String amount = String.format(Locale.US, "%.2f",
					cur.getFloat(cur.getColumnIndex("amount")));
			holder.txtSumm.setText(amount.substring(0, amount.indexOf(".")));
			holder.txtPenny.setText(amount.substring(amount.indexOf("."), amount.length()));

			// The status id is read as an int, and its text and look are decided by the shared
			// setStatus, so both history lists show statuses the same way.
			AdapterListPaymentHistory.setStatus(context, holder.txtStatus, cur.getInt(cur.getColumnIndex("status_id")));

			v.setBackgroundResource((cur.getPosition() % 2 == 0) ? R.drawable.selector_list1
					: R.drawable.selector_list2);
		}
	}

	private class ViewHolder {
		TextView txtDate;
		TextView txtName;
		TextView txtSumm;
		TextView txtPenny;
		TextView txtStatus;
	}

}
