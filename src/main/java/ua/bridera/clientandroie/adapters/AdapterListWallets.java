/*
 * Binds each wallet row of a cursor. newView inflates the row and caches six views in a ViewHolder
 * tag. bindView sets the wallet icon, the name, the number with an optional limit, the blocked
 * line and the balance, split into whole and fractional parts.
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

import java.util.Locale;

import ua.bridera.clientandroie.R;

/**
 * Cursor adapter for the wallets list (FrWalletsCards): name, number with the limit, the blocked
 * amount when there is one, and the balance. The list is sized from its measured rows.
 */
public class AdapterListWallets extends CursorAdapter {

	public AdapterListWallets(Context context) {
		super(context, null, true);
	}

	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.list_item_wallets, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.txtName = (TextView) v.findViewById(R.id.txt_name);
		holder.txtComment = (TextView) v.findViewById(R.id.txt_comment);
		holder.txtBlocked = (TextView) v.findViewById(R.id.txt_blocked);
		holder.txtSumm = (TextView) v.findViewById(R.id.txt_summ);
		holder.txtPenny = (TextView) v.findViewById(R.id.txt_penny);
		holder.imgType = (ImageView) v.findViewById(R.id.img_type);
		v.setTag(holder);
		return v;
	}

	public void bindView(View v, Context context, Cursor cur) {
		ViewHolder holder = (ViewHolder) v.getTag();
		if (cur != null) {
			// Every row gets the same wallet icon, whatever the cursor holds.
			holder.imgType.setImageResource(R.drawable.ic_instrument_wallet);
			holder.txtName.setText(cur.getString(cur.getColumnIndex("name")));

			// As in AdapterListInstruments, a zero limit leaves the limit suffix out.
			float limitFloat = cur.getFloat(cur.getColumnIndex("wallet_limit"));
			String valueLimit = "";
			// For example a limit of 500 gives "№ <number> (в т.ч. лимит: 500.00)"; with 0 the
			// line holds only the number.
			if (limitFloat != 0) {
				valueLimit = " (в т.ч. лимит: " + String.format(Locale.US, "%.2f", limitFloat) + ")";
			}
			holder.txtComment.setText("№ " + cur.getString(cur.getColumnIndex("number")) + valueLimit);

			float blocked = cur.getFloat(cur.getColumnIndex("BlockedAmount"));
			// The blocked line is hidden again when the amount is 0, because a recycled row may
			// still show another wallet's blocked amount.
			if (blocked != 0) {
				holder.txtBlocked.setVisibility(View.VISIBLE);
				holder.txtBlocked.setText("Заблокировано: " + String.format(Locale.US, "%.2f", blocked));
			} else {
				holder.txtBlocked.setVisibility(View.GONE);
			}

			String balance = String.format(Locale.US, "%.2f",
					cur.getFloat(cur.getColumnIndex("balance")));
			// Locale.US fixes "." as the separator that indexOf looks for; a balance of 0 shows as
			// "0" and ".00".
			holder.txtSumm.setText(balance.substring(0, balance.indexOf(".")));
			holder.txtPenny.setText(balance.substring(balance.indexOf("."), balance.length()));

			v.setBackgroundResource((cur.getPosition() % 2 == 0) ? R.drawable.selector_list1
					: R.drawable.selector_list2);
		}
	}

	private class ViewHolder {
		TextView txtName;
		TextView txtComment;
		TextView txtBlocked;
		TextView txtSumm;
		TextView txtPenny;
		ImageView imgType;
	}

}
