/*
 * Renders one history row per cursor row: the description, an account chosen by shortName, the
 * date, the total split at the decimal dot, a coloured status and a logo read from the images
 * directory. setStatus is static and package-visible, so other adapters can show statuses in the
 * same words. The logo file is decoded from disk on every bind, and a placeholder is shown when
 * the file is missing.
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
 * Cursor adapter for the payment history of one month (ActReportHistory): logo, description,
 * account (the recipient's account for a bank transfer), date, total and status.
 */
public class AdapterListPaymentHistory extends CursorAdapter {

	public AdapterListPaymentHistory(Context context) {
		super(context, null, true);
	}

	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.list_item_payment_history, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.txtName = (TextView) v.findViewById(R.id.txt_name);
		holder.txtComment = (TextView) v.findViewById(R.id.txt_comment);
		holder.txtDate = (TextView) v.findViewById(R.id.txt_date);
		holder.txtSumm = (TextView) v.findViewById(R.id.txt_summ);
		holder.txtPenny = (TextView) v.findViewById(R.id.txt_penny);
		holder.txtStatus = (TextView) v.findViewById(R.id.txt_status);
		holder.imgLogo = (ImageView) v.findViewById(R.id.img_logo);
		v.setTag(holder);
		return v;
	}

	public void bindView(View v, Context context, Cursor cur) {
		ViewHolder holder = (ViewHolder) v.getTag();
		if (cur != null) {
			holder.txtName.setText(cur.getString(cur.getColumnIndex("description")));

			// Like ActReportHistory's details, a bank transfer shows the recipient's account.
			String shortName = cur.getString(cur.getColumnIndex("shortName"));
			// Only the exact shortName "bank-transfer" switches to recipientAccount; null or any
			// other value shows account.
			if (shortName != null && shortName.equals("bank-transfer")) {
				holder.txtComment.setText(cur.getString(cur.getColumnIndex("recipientAccount")));
			} else {
				holder.txtComment.setText(cur.getString(cur.getColumnIndex("account")));
			}
			holder.txtDate.setText(cur.getString(cur.getColumnIndex("date")));

			// The format uses Locale.US so that the dot is always there for the split: 250.5
			// becomes "250" and ".50".
			String total = String.format(Locale.US, "%.2f",
					cur.getFloat(cur.getColumnIndex("total")));
			holder.txtSumm.setText(total.substring(0, total.indexOf(".")));
			holder.txtPenny.setText(total.substring(total.indexOf("."), total.length()));

			// status_id must be an integer column; its number picks the text and colour in
			// setStatus.
			setStatus(context, holder.txtStatus, cur.getInt(cur.getColumnIndex("status_id")));

			// The icon column names the file without its extension: an icon "abc" loads
			// images/abc.png.
			File imgFile = new File("/data/data/ua.bridera.clientandroie/images/"
					+ cur.getString(cur.getColumnIndex("icon")) + ".png");
			if (imgFile.exists()) {
				holder.imgLogo.setImageBitmap(BitmapFactory.decodeFile(imgFile.getAbsolutePath()));
			} else {
				// The placeholder is set explicitly, because a recycled row could otherwise keep
				// another payment's logo.
				holder.imgLogo.setImageResource(R.drawable.ic_logo_empty);
			}

			v.setBackgroundResource((cur.getPosition() % 2 == 0) ? R.drawable.selector_list1
					: R.drawable.selector_list2);
		}
	}

	/**
	 * Same words and colours as DialogReportInfo; an unknown status shows nothing. Also used by
	 * AdapterListWalletHistory.
	 */
	static void setStatus(Context context, TextView txtStatus, int statusId) {
		// Ids 1, 2, 3, 5 and 6 have words; 4 and every other id fall to default.
		switch (statusId) {
		case 1:
			txtStatus.setText("в ожидании");
			txtStatus.setTextColor(context.getResources().getColor(R.color.gray));
			break;
		case 2:
			txtStatus.setText("принят");
			txtStatus.setTextColor(context.getResources().getColor(R.color.green));
			break;
		case 3:
			txtStatus.setText("отклонён");
			txtStatus.setTextColor(context.getResources().getColor(R.color.red));
			break;
		case 5:
			txtStatus.setText("в обработке");
			txtStatus.setTextColor(context.getResources().getColor(R.color.blue));
			break;
		case 6:
			// Only this status takes its text from a string resource; the others use literal text.
			txtStatus.setText(context.getResources().getText(R.string.transaction_hold));
			txtStatus.setTextColor(context.getResources().getColor(R.color.blue));
			break;
		default:
			// The text is cleared so a recycled view doesn't keep an older row's status; the
			// colour is left as it was.
			txtStatus.setText("");
			break;
		}
	}

	private class ViewHolder {
		TextView txtName;
		TextView txtComment;
		TextView txtDate;
		TextView txtSumm;
		TextView txtPenny;
		TextView txtStatus;
		ImageView imgLogo;
	}

}
